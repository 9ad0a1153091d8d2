/*
 * Binds Song rows with title, artist, album art, an options button and a now-playing indicator.
 * Unlike the TrackSource adapters, this one resets and reloads the art on every bind, by album id
 * alone, with no thumbnail URI. For the indicator, each Song is turned into a TrackSource, so
 * indicator matching works on that converted value.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.StringUtils;

public class SongAdapter extends SelectionArrayAdapter<Song> {
    protected Communicatable mCommunicatable;
    protected int mLayoutId;

    /**
     * Stores the layout id and callback that getView uses; the final String argument is not
     * stored.
     */
    @Deprecated
    public SongAdapter(Context context, int layoutId, Communicatable communicatable,
                       String deprecated) {
        super(context, 0);

        mLayoutId = layoutId;
        mCommunicatable = communicatable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        Song song = getItem(position);
        // Load the track name
        holder.mLineOne.get().setText(song.mTitle);
        // Load the artist name
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(getContext(), song.mArtist));

        // Load the album art
        long albumId = song.mAlbumId;
        // Always null, so art is looked up by album id only.
        String thumbnailUri = null;
        ImageView iv = holder.mImage.get();
        int defaultArt = R.drawable.albumart_mp_unknown_list;

        // Resets to default art before the load so a recycled view never briefly shows the
        // previous row's art. There is no holder comparison, so every bind loads again.
        iv.setImageResource(defaultArt);
        ImageUtils.loadImage(albumId, thumbnailUri, iv, mAnimateFirstListener,
                defaultArt);

        // options
        holder.mOptionsButon.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommunicatable.notifyListItemButtonClicked(v, position);
            }
        });
        
        // Converts the Song to a TrackSource to set the now-playing indicator
        MusicUtils.setNowplayingIndicator(TrackSource.cteateTrackSourceFromSong(song), holder.mIndicator.get(), holder.mBuffering.get());

        return convertView;
    }
}
