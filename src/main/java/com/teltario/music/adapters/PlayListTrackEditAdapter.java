/*
 * Binds playlist rows for an edit screen where rows can be marked one at a time or all at once,
 * then dropped. Marked rows live in a set that getView reads to set each delete button's selected
 * state. toggleSelectItem and toggleSelectAll change that set and call notifyDataSetChanged so
 * visible rows redraw. getAllSourcesAfterEdited keeps only unmarked rows, in adapter order. The
 * delete button only reports its position to the Communicatable; the set changes only through the
 * toggle methods.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.StringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class PlayListTrackEditAdapter extends PlayListTrackAdapter {

    /**
     * Marked rows, matched by the items' equals and hashCode; results are ordered by adapter
     * position, not by this set's insertion order.
     */
    private LinkedHashSet<TrackSource> mSelectedSet = new LinkedHashSet<TrackSource>(); 

    public PlayListTrackEditAdapter(Context context, int layoutId, Communicatable communicatable) {
        super(context, layoutId, communicatable);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        MusicHolder holder;

        if (convertView == null) {
            // Inflates only when no recycled view is offered; the holder kept as the tag avoids
            // repeating view lookups on later binds.
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        // Load the track name
        final PlayListSource playlistSource = getItem(position);
        holder.mLineOne.get().setText(playlistSource.mTitle);

        // Load the artist name
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(getContext(), playlistSource.mArtist));
        holder.mImage.get().setBackgroundResource(R.drawable.albumart_mp_unknown_list);

        // delete button state change
        ImageButton imageButton = holder.mDeleteButton.get();
        // Set both ways because a recycled view may still carry the previous row's selected state.
        boolean isSelected = mSelectedSet.contains(playlistSource);
        if (isSelected) {
            imageButton.setSelected(true);
        } else {
            imageButton.setSelected(false);
        }

        // Load the album art
        long albumId = playlistSource.mAlbumId;
        String thumbnailUri = playlistSource.mThumbnailUri;
        ImageView iv = holder.mImage.get();
        int defaultArt = R.drawable.albumart_mp_unknown_list;

        // Reloads only when the holder last showed a different album id or a different non-null
        // thumbnail URI. For example, if the holder showed album 7 with no URI and the row is
        // album 7 with no URI, the current image is kept; if the row is album 7 with URI "x", it
        // reloads.
        if (holder.mAlbumId != playlistSource.mAlbumId
                || (playlistSource.mThumbnailUri != null && !playlistSource.mThumbnailUri.equals(holder.mAlbumUri))) {
            iv.setImageResource(defaultArt);
            ImageUtils.loadImage(albumId, thumbnailUri, iv, mAnimateFirstListener, defaultArt);
        }

        // Recorded after the check so the next bind of this view compares against what it shows
        // now.
        holder.mAlbumId = playlistSource.mAlbumId;
        holder.mAlbumUri = playlistSource.mThumbnailUri;

        // A row with no album id and no thumbnail gets the default art even when the check above
        // skipped loading.
        if (playlistSource.mAlbumId < 0 && playlistSource.mThumbnailUri == null) {
            iv.setImageResource(defaultArt);
        }

        holder.mDeleteButton.get().setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new listener is set on each bind, so a recycled view reports its
                        // current position, not an old one.
                        mCommunicatable.notifyListItemButtonClicked(v, position);
                    }
                });

        return convertView;
    }

    public void toggleSelectItem(int position) {
        PlayListSource playlistSource = getItem(position);
        if (mSelectedSet.contains(playlistSource)) {
            mSelectedSet.remove(playlistSource);
        } else {
            mSelectedSet.add(playlistSource);
        }
        notifyDataSetChanged();
    }

    /**
     * Marks every row if any row is unmarked, and clears only when all rows are already marked.
     * With 3 rows and 2 marked, one call marks the third row.
     */
    public void toggleSelectAll() {
        if (!isAllItemSelected()) {
            for (int i = 0; i < getCount(); i++) {
                PlayListSource playlistSource = getItem(i);
                mSelectedSet.add(playlistSource);
            }
        } else {
            mSelectedSet.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when there are no rows, so toggleSelectAll on an empty list clears the set.
     */
    public boolean isAllItemSelected() {
        for (int i = 0; i < getCount(); i++) {
            PlayListSource playlistSource = getItem(i);
            if (!mSelectedSet.contains(playlistSource))
                return false;
        }
        return true;
    }

    public List<TrackSource> getAllSourcesAfterEdited() {

        List<TrackSource> result = new ArrayList<TrackSource>();
        List<PlayListSource> sources = getAllItems();
        // PlayListSource items are read as TrackSource here, and the result omits every marked
        // row.
        for (TrackSource source : sources) {
            if(!mSelectedSet.contains(source)) {
                result.add(source);
            }
        }

        return result;
    }
}
