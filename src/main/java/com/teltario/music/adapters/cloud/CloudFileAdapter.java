/*
 * Binds cloud file items into list rows, reusing inflated rows by keeping a MusicHolder in each
 * row's tag. For each position it fills the title and artist lines and sends options-button taps,
 * with the row position, to the Communicatable given at construction. It also loads artwork from
 * the item's thumbnail URI over a placeholder and refreshes the now-playing indicator for a track
 * source built from the same item.
 */
package com.teltario.music.adapters.cloud;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.cloud.FileItem;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.StringUtils;

public class CloudFileAdapter extends SelectionArrayAdapter<FileItem> {
    private final int mLayoutId;
    private Communicatable mCommunicatable;

    public CloudFileAdapter(Context context, int layout, Communicatable communicatable) {
        super(context, layout);
        mLayoutId = layout;
        mCommunicatable = communicatable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder;
        // Only a new row is inflated, with attachToRoot false so the list attaches it; its holder
        // goes in the tag so later binds skip view lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(
                    mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder stored when it was first inflated.
            holder = (MusicHolder) convertView.getTag();
        }

        final FileItem cursor = this.getItem(position);
        holder.mLineOne.get().setText(cursor.getName());
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(this.getContext(), cursor.getArtist()));

        
        // The listener is replaced on every bind so a recycled row reports its current position,
        // not the one it was first built for.
        holder.mOptionsButon.get().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mCommunicatable.notifyListItemButtonClicked(v, position);
            }
        	
        });
        
        // Cloud files have no local album id; artwork comes from the thumbnail URI
        final long idLong = -1;
        final String albumUri = cursor.getThumbnailUri();
        ImageView imageView = holder.mImage.get();
        // The placeholder is set first so artwork from the row's previous item never shows while
        // the new image loads.
        imageView.setImageResource(R.drawable.albumart_mp_unknown_list);
        ImageUtils.loadImage(idLong, albumUri,
                imageView, mAnimateFirstListener,
                R.drawable.albumart_mp_unknown_list);

        // Recomputed on every bind because a recycled row may still show the indicator of the
        // track it displayed before.
        MusicUtils.setNowplayingIndicator(TrackSource.cteateTrackSourceFromCloudItem(cursor),
                holder.mIndicator.get(), holder.mBuffering.get());

        return convertView;
    }
}
