/*
 * Base list adapter for tracks, extended by CheckableTrackAdapter. getView reuses recycled rows
 * through an ItemViewHolder kept in the view tag and binds title, display artist, formatted
 * duration and theme. It wires the play button to a TrackSourceClickListener, toggles a
 * high-sample-rate badge, loads album art and passes play-state display to TrackActions. The click
 * listener calls the protected listener to show the item menu.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.TrackActions;

public class TrackSourceAdapter extends SelectionArrayAdapter<TrackSource> {

	
	/**
	 * True by default, so album art is reloaded on every bind until setForceUpdate(false) turns on
	 * the holder-based check.
	 */
	private boolean forceUpdate = true;

	protected ViewPositionListener listener; 
	public TrackSourceAdapter(Context context, ViewPositionListener listener) {
		super(context, 0);
        this.listener = listener;
	}

	 /**
     * Set whether force update album art whenever  getView is called.
     * @param whether whether force update album arts.
     */
    public final void setForceUpdate(boolean whether){
    	forceUpdate = whether;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        ItemViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.dock_folder_song, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        final TrackSource trackSource = getItem(position);
        
        //Apply elements of item view holder here
        holder.titleView.get().setText(trackSource.mTitle);
        holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), trackSource.artist));
        // The duration is divided by 1000 with integer truncation before formatting, so 185500
        // becomes 185.
        holder.countView.get().setText(
                MusicStringUtils.formatElapsedTime(getContext(), trackSource.duration / 1000L));

        //Apply color theme
        ThemeUtils.applyBackgroundDrawable(holder.overflowView.get());
        ThemeUtils.applyButtonStyle(holder.playButton.get(), 1);
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
        ThemeUtils.applyTextDarkColor(holder.countView.get());
        
        // Created on each bind so a recycled button reports the position it now shows.
        holder.playButton.get().setOnClickListener(new TrackSourceClickListener(this, position));
        // Apply album art
        long albumId = trackSource.albumId;
        String thumbnailUri = trackSource.thumbnailUri;
        ImageView imageView = holder.albumArtView.get();
        ImageView hiRes = holder.artistImageView.get();
        hiRes.setTag(trackSource.uri);
        // A negative stored rate is replaced by a MusicDataUtils query on the track uri, run on
        // every bind of that row.
        int sampleRate = (trackSource.sampleRate >= 0) ? trackSource.sampleRate :
                MusicDataUtils.querySampleRate(trackSource.uri);
        Log.i("TrackSourceAdapter", "--SampleRate->" + sampleRate);
        // The badge shows only above 80000, so 88200 and 96000 show it while 44100 and 80000 hide
        // it.
        if(sampleRate > 80000){
            hiRes.setVisibility(View.VISIBLE);
        }else{
            hiRes.setVisibility(View.GONE);
        }  

        // Forced updates always reload. Otherwise a reload needs a different album id, or a
        // non-null thumbnail whose reference differs from the stored one; for example, switching
        // from album 7 to album 9 reloads.
        if (forceUpdate
                || holder.id != trackSource.albumId
                || (holder.title != trackSource.thumbnailUri && trackSource.thumbnailUri != null)) {
        	imageView.setImageResource(R.drawable.ic_default_cover_view);
            AlbumArtUtils.loadAlbumArtOrPath(
                    albumId, thumbnailUri, imageView, imageCache, R.drawable.ic_default_cover_view);
            
        }

        // Stored so the next bind of this recycled row can compare against it.
        holder.id = trackSource.albumId;
        holder.title = trackSource.thumbnailUri;
        // No album and no thumbnail leaves nothing to load, so the default cover is set directly.
        if (trackSource.albumId < 0 && trackSource.thumbnailUri == null) {
            imageView.setImageResource(R.drawable.ic_default_cover_view);
        }

        TrackActions.bindPlayState(trackSource, holder.rightBeatView.get(), holder.progressBar.get());

        return view;
    }
}
