/*
 * Binds the TrackSource items of one album into track rows that show the title and a one-based
 * track number in place of art. The playing track is marked through MusicUtils, and options-button
 * clicks are reported to the Communicatable with the row position.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.MusicUtils;

public class AlbumSongAdapter extends TrackSourceAdapter {
    public AlbumSongAdapter(Context context, Communicatable communicatable) {
        super(context, communicatable);
        mCommunicatable = communicatable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder = null;
        // The layout is fixed here rather than passed in, so every row uses list_item_track.
        int layout = R.layout.list_item_track;
        if (convertView == null) {
            // create Holder
            convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        TrackSource trackSource = getItem(position);

        holder.mLineOne.get().setText(trackSource.mTitle);
        holder.mLineTwo.get().setVisibility(View.GONE);

        // The number comes from list order, not from the track data: position 0 shows 1 and
        // position 4 shows 5.
        holder.mNumberText.get().setText(String.valueOf(position + 1));
        holder.mNumberText.get().setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE, so the image keeps its layout space while it is hidden.
        holder.mImage.get().setVisibility(View.INVISIBLE);

        MusicUtils.setNowplayingIndicator(trackSource, holder.mNumberText.get(), holder.mIndicatorFront.get());

        holder.mOptionsButon.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommunicatable.notifyListItemButtonClicked(v, position);
            }
        });

        return convertView;
    }
}
