/*
 * Binds PlayListSource tracks into rows with title, artist and album art, and forwards
 * options-button clicks to the Communicatable with the row position. A flag set through
 * setReloadImage decides whether each bind resets and reloads the art; the flag starts out true.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.StringUtils;

public class PlayListTrackAdapter extends SelectionArrayAdapter<PlayListSource> {
    protected final int mLayoutId;
    protected Communicatable mCommunicatable;
    /**
     * When false, getView leaves each row's image as it is, so a recycled row keeps the art of
     * whatever track it last showed.
     */
    private boolean needReloadImage = true;

    public PlayListTrackAdapter(Context context, int layoutId, Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mCommunicatable = communicatable;
    }

    public void setReloadImage(boolean value) {
        needReloadImage = value;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        PlayListSource playListSource = getItem(position);

        holder.mLineOne.get().setText(playListSource.mTitle);
        holder.mLineTwo.get().setText(
                StringUtils.makeArtistString(getContext(), playListSource.mArtist));
        // The background is set to the default on every bind, whatever the reload flag holds.
        holder.mImage.get().setBackgroundResource(R.drawable.albumart_mp_unknown_list);

        long albumId = playListSource.mAlbumId;
        // The track's thumbnail URI is passed along with its album id, where the other rows pass a
        // null URI.
        String albumUri = playListSource.mThumbnailUri;
        ImageView imageHolder = holder.mImage.get();
        final int defaultResId = R.drawable.albumart_mp_unknown_list;

        if (needReloadImage) {
            imageHolder.setImageResource(defaultResId);
            ImageUtils.loadImage(albumId, albumUri, imageHolder, mAnimateFirstListener, defaultResId);
        }

        // A new listener on each bind ties the button to the position this view shows now.
        holder.mOptionsButon.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommunicatable.notifyListItemButtonClicked(v, position);
            }
        });

        return convertView;
    }
}
