/*
 * Binds tracks for a picker in which each row has a checkbox, a title and album art; the artist
 * line is hidden. The checkbox state is read from PlayListUtils on every bind, so the shown tick
 * follows that shared pick state rather than anything kept in the adapter. A checkbox click only
 * reports the position to the Communicatable. getView fully replaces the parent's, so the parent's
 * reload flag and now-playing indicator play no part here.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.PlayListUtils;

public class TrackSourcePickAdapter extends TrackSourceAdapter {

    public TrackSourcePickAdapter(Context context, Communicatable communicatable) {
        super(context, communicatable);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Uses a pick layout that must supply the checkbox the holder reads below.
        int layout = R.layout.list_item_track_pick;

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
        // Hide artist
        holder.mLineTwo.get().setVisibility(View.GONE);

        CheckBox checkBox = holder.mCheckBox.get();
        // Set on each bind so a recycled row reports its current position.
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommunicatable.notifyListItemButtonClicked(v, position);
            }
        });

        // Re-read on every bind so a recycled checkbox does not keep the previous track's tick.
        boolean isPicked = PlayListUtils.isTrackSourcePicked(trackSource);
        checkBox.setChecked(isPicked);

        // Load the album art
        long albumId = trackSource.mAlbumId;
        String thumbnailUri = trackSource.mThumbnailUri;
        ImageView iv = holder.mImage.get();
        int defaultArt = R.drawable.albumart_mp_unknown_list;

        // Loads art only when the holder last showed a different album id or a different non-null
        // URI. The parent's reload flag is private and is not read here.
        if (holder.mAlbumId != trackSource.mAlbumId
                || (trackSource.mThumbnailUri != null && !trackSource.mThumbnailUri.equals(holder.mAlbumUri))) {
            iv.setImageResource(defaultArt);
            ImageUtils.loadImage(albumId, thumbnailUri, iv, mAnimateFirstListener, defaultArt);
        }

        holder.mAlbumId = trackSource.mAlbumId;
        holder.mAlbumUri = trackSource.mThumbnailUri;

        // With neither an album id nor a thumbnail, the default art is forced even if no load ran.
        if (trackSource.mAlbumId < 0 && trackSource.mThumbnailUri == null) {
            iv.setImageResource(defaultArt);
        }

        return convertView;
    }
}
