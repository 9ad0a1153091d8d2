/*
 * Shows the play queue as rows with title, artist, album art, an options button and a now-playing
 * indicator. needReloadImage starts true, so every bind reloads the art until
 * setReloadImage(false) is called. After that, art loads only when a row's album or thumbnail
 * differs from what the recycled view last showed. Options clicks go to the Communicatable with
 * the row position.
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

public class QueueAdapter extends SelectionArrayAdapter<TrackSource> {

    private final int mLayoutId;

    private Communicatable mCommunicatable;

    /**
     * While true, this bypasses the holder comparison in getView and forces a load on each bind.
     */
    private boolean needReloadImage = true;

    public QueueAdapter(Context context, int layoutId, Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mCommunicatable = communicatable;
    }

    public void setReloadImage(boolean reloadImage) {
        this.needReloadImage = reloadImage;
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

        TrackSource trackSource = getItem(position);

        holder.mLineOne.get().setText(trackSource.mTitle);
        // Load the artist name
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(getContext(), trackSource.mArtist));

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

        // needReloadImage short-circuits the check. When it is false, a row with the same album id
        // and either a null URI or the same URI keeps its current image.
        if (needReloadImage || holder.mAlbumId != trackSource.mAlbumId
                || (trackSource.mThumbnailUri != null && !trackSource.mThumbnailUri.equals(holder.mAlbumUri))) {
            iv.setImageResource(defaultArt);
            ImageUtils.loadImage(albumId, thumbnailUri, iv, mAnimateFirstListener, defaultArt);
        }
        // Stored after the check so the next bind of this view compares against the art it now
        // shows.
        holder.mAlbumId = trackSource.mAlbumId;
        holder.mAlbumUri = trackSource.mThumbnailUri;

        // Forces the default art when there is neither an album id nor a thumbnail, even if no
        // load ran.
        if (trackSource.mAlbumId < 0 && trackSource.mThumbnailUri == null) {
            iv.setImageResource(defaultArt);
        }

        // Unlike the other adapters here, this call also passes the queue position.
        MusicUtils.setNowplayingIndicator(trackSource, holder.mIndicator.get(), holder.mBuffering.get(),
                position);

        return convertView;
    }
}
