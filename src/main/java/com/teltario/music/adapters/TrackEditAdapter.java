/*
 * Binds tracks for an edit screen where tapping a row's delete button marks or unmarks it for
 * removal. Marks are kept as the tracks' getUniId strings, so two items with the same id share one
 * mark. Each click toggles the mark, redraws through notifyDataSetChanged, then tells the
 * Communicatable. getReorderedTraks returns the remaining tracks in current adapter order, so it
 * reflects any reordering of the adapter's items and drops every marked one.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TrackEditAdapter extends SelectionArrayAdapter<TrackSource> {

    /**
     * Holds getUniId values, not positions, so marks follow the track when rows move.
     */
    private Set<String> mSelectedItems;

    private final int mLayoutId;

    private Communicatable mCommunicatable;

    public TrackEditAdapter(Context context, int layoutId, Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mSelectedItems = new HashSet<String>();
        mCommunicatable = communicatable;
    }

    /**
     * Adds the id when it is absent and removes it when present. Two calls on the same position
     * leave the marks as they were.
     */
    public void toggleDeleteItem(int position) {
        TrackSource trackSource = getItem(position);
        String uniId = trackSource.getUniId();
        if (mSelectedItems.contains(uniId))
            mSelectedItems.remove(uniId);
        else
            mSelectedItems.add(uniId);

        notifyDataSetChanged();
    }

    /**
     * Returns the live set itself, so changes the caller makes alter which rows show as marked.
     */
    @Deprecated
    public Set<String> getSelectedItemsKey() {
        return mSelectedItems;
    }

    public List<TrackSource> getReorderedTraks() {

        List<TrackSource> result = new ArrayList<TrackSource>();

        // Walks positions 0 to getCount() - 1, so the output order is the adapter's current order.
        // With rows A, B, C and B marked, the result is A, C.
        for (int i = 0; i < getCount(); i++) {
            TrackSource trackSource = getItem(i);
            String uniId = trackSource.getUniId();
            if (!mSelectedItems.contains(uniId))
                result.add(trackSource);
        }

        return result;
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

        final TrackSource trackSource = getItem(position);

        holder.mLineOne.get().setText(trackSource.mTitle);
        // Load the artist name
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(getContext(), trackSource.mArtist));

        final ImageButton imageButton = holder.mDeleteButton.get();
        // delete button change image
        imageButton.setOnClickListener(new View.OnClickListener() {
            // Toggles before notifying, so the Communicatable sees the mark already updated; it
            // receives the button itself, not the clicked view.
            @Override
            public void onClick(View v) {
                toggleDeleteItem(position);
                mCommunicatable.notifyListItemButtonClicked(imageButton, position);
            }
        });

        String uniId = trackSource.getUniId();
        // Set both ways so a recycled view does not keep the previous row's marked state.
        if (mSelectedItems.contains(uniId)) {
            imageButton.setSelected(true);
        } else {
            imageButton.setSelected(false);
        }

        // Load the album art
        long albumId = trackSource.mAlbumId;
        String thumbnailUri = trackSource.mThumbnailUri;
        ImageView iv = holder.mImage.get();
        int defaultArt = R.drawable.albumart_mp_unknown_list;

        // Resets and reloads the art on every bind; there is no holder comparison in this adapter.
        iv.setImageResource(defaultArt);
        ImageUtils.loadImage(albumId, thumbnailUri, iv, mAnimateFirstListener,
                defaultArt);

        MusicUtils.setNowplayingIndicator(trackSource, holder.mIndicator.get(), holder.mBuffering.get());
        return convertView;
    }

}
