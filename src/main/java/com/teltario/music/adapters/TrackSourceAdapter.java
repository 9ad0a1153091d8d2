/*
 * Binds TrackSource rows in a fixed track layout with title, artist, duration, album art, an
 * options button and a now-playing indicator. needReloadImage starts true, so each bind loads the
 * art until setReloadImage(false) switches to loading only when a row's album or thumbnail differs
 * from what the recycled view last showed. Options clicks report the row position to the
 * Communicatable, which subclasses can also reach.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.StringUtils;

public class TrackSourceAdapter extends SelectionArrayAdapter<TrackSource> {

    protected Communicatable mCommunicatable;

    /**
     * When true, this makes getView skip the holder comparison and load art on every bind.
     */
    private boolean needReloadImage = true;

    public TrackSourceAdapter(Context context, Communicatable communicatable) {
        super(context, 0);

        mCommunicatable = communicatable;
    }

    public void setReloadImage(boolean reloadImage) {
        this.needReloadImage = reloadImage;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // The layout is fixed here rather than passed in, so every row uses the same track layout.
        int layout = R.layout.list_item_track;

        MusicHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        TrackSource trackSource = getItem(position);
        // Load the track name
        holder.mLineOne.get().setText(trackSource.mTitle);
        // Load the artist name
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(getContext(), trackSource.mArtist));
        // Load the duration
        holder.mDurationText.get().setText(MusicUtils.makeTimeString(getContext(), trackSource.mDuration / 1000L));

        // options
        holder.mOptionsButon.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommunicatable.notifyListItemButtonClicked(v, position);
            }
        });
        
        // Load the album art
        long albumId = trackSource.mAlbumId;
        String thumbnailUri = trackSource.mThumbnailUri;
        ImageView iv = holder.mImage.get();
        int defaultArt = R.drawable.albumart_mp_unknown_list;

        // When needReloadImage is false, a row with the same album id and either a null URI or the
        // same URI keeps the image already shown.
        if (needReloadImage || holder.mAlbumId != trackSource.mAlbumId
                || (trackSource.mThumbnailUri != null && !trackSource.mThumbnailUri.equals(holder.mAlbumUri))) {
            iv.setImageResource(defaultArt);
            ImageUtils.loadImage(albumId, thumbnailUri, iv, mAnimateFirstListener, defaultArt);
        }

        // Saved after the check so the next bind of this view compares against the current art.
        holder.mAlbumId = trackSource.mAlbumId;
        holder.mAlbumUri = trackSource.mThumbnailUri;

        // With no album id and no thumbnail, the default art is forced even when no load ran.
        if (trackSource.mAlbumId < 0 && trackSource.mThumbnailUri == null) {
            iv.setImageResource(defaultArt);
        }

        MusicUtils.setNowplayingIndicator(trackSource, holder.mIndicator.get(), holder.mBuffering.get());
        return convertView;
    }

}
