/*
 * Binds queue entries into rows of one fixed layout, reusing recycled rows through an
 * ItemViewHolder kept in the view tag. Each bind sets the title, display artist and theme, and
 * wires the play button to a QueueClickListener that opens the item menu. It also toggles a
 * high-sample-rate badge, loads album art and passes play-state display to TrackActions with the
 * row position. QueueClickListener reads the listener field when a click happens.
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

public final class QueueAdapter extends SelectionArrayAdapter<TrackSource> {

    private final int itemLayout;
    ViewPositionListener listener;

    /**
     * Starts true, so every bind reloads album art until setForceUpdate(false) lets the holder's
     * cached id and thumbnail skip unchanged rows.
     */
    private boolean forceUpdate = true;

    public QueueAdapter(Context context, int choiceMode, ViewPositionListener listener) {
        super(context, 0);
        itemLayout = R.layout.dock_play_dock_queue_item;
        this.listener = listener;
    }

    public final void setForceUpdate(boolean whether) {
        forceUpdate = whether;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        final TrackSource trackSource = getItem(position);
        // Apply title and subtitle
        holder.titleView.get().setText(trackSource.mTitle);
        holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), trackSource.artist));

        //Apply color theme
        ThemeUtils.applyBackgroundDrawable(holder.overflowView.get());
        ThemeUtils.applyButtonStyle(holder.playButton.get(), 1);
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
        // Region for click events
        holder.playButton.get().setOnClickListener(new QueueClickListener(this, position));

        // Apply album art
        long albumId = trackSource.albumId;
        String thumbnailUri = trackSource.thumbnailUri;
        ImageView imageView = holder.albumArtView.get();
        ImageView hiRes = holder.artistImageView.get();
        hiRes.setTag(trackSource.uri);
        // A stored rate of zero or more is used directly; a negative rate makes MusicDataUtils
        // query it by uri on every bind of that row.
        int sampleRate = (trackSource.sampleRate >= 0) ? trackSource.sampleRate :
                MusicDataUtils.querySampleRate(trackSource.uri);
        Log.i("QueueAdapter", "--Uri->" + trackSource.uri + "--SampleRate->" + sampleRate);
        // Only rates above 80000 show the badge: 96000 shows it, while 48000 and exactly 80000
        // hide it.
        if(sampleRate > 80000){
            hiRes.setVisibility(View.VISIBLE);
        }else{
            hiRes.setVisibility(View.GONE);
        }


        // With forceUpdate set, the art always reloads; otherwise only a new album id or a
        // different non-null thumbnail resets the view to the default cover and loads again.
        if (forceUpdate
                || holder.id != trackSource.albumId
                || (holder.title != trackSource.thumbnailUri && trackSource.thumbnailUri != null)) {
            imageView.setImageResource(R.drawable.ic_default_cover_view);
            AlbumArtUtils.loadAlbumArtOrPath(
                    albumId, thumbnailUri, imageView, imageCache, R.drawable.ic_default_cover_view);
        }

        // Recording what this row now shows lets the next bind of the same album skip the reload.
        holder.id = trackSource.albumId;
        holder.title = trackSource.thumbnailUri;
        // A track with a negative album id and no thumbnail has nothing to load, so the default
        // cover is shown.
        if (trackSource.albumId < 0 && trackSource.thumbnailUri == null) {
            imageView.setImageResource(R.drawable.ic_default_cover_view);
        }
        TrackActions.bindQueuePlayState(trackSource, holder.rightBeatView.get(), holder.progressBar.get(), position);

        return view;
    }
}
