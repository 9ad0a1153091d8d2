/*
 * Binds Genre items into list rows with the genre name and song count, the third line hidden, and
 * art loaded by the genre's album id. setPickMode calls
 * PlayListUtils.createAllLocalTrackSourcesList when pick mode turns on. In pick mode each row's
 * checkbox is checked from PlayListUtils.isGenrePicked and reports clicks to the Communicatable
 * with the row position.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Genre;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.StringUtils;

public class GenreAdapter extends SelectionArrayAdapter<Genre> {
    private final int mDefaultAlbumAtr;
    protected Communicatable mCommunicatable;

    private final int mLayoutId;

    public GenreAdapter(Context context, int layoutId, int defautAlbumAtr,
            Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mDefaultAlbumAtr = defautAlbumAtr;
        mCommunicatable = communicatable;
    }

    @Override
    public void setPickMode() {
        super.setPickMode();
        // Checked after super.setPickMode so that the new mode is already in effect.
        if(mIsPickMode)
        {
            PlayListUtils.createAllLocalTrackSourcesList(getContext());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder = null;
        if (convertView == null) {
            // create Holder
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        Genre genre = getItem(position);
        holder.mLineOne.get().setText(StringUtils.makeGenreString(getContext(), genre.mGenreName));
        holder.mLineTwo.get().setText(StringUtils.makeNumSongString(getContext(),
                genre.mNumSongs));
        holder.mLineThree.get().setVisibility(View.GONE);

        CheckBox checkBox = holder.mCheckBox.get();
        if (checkBox != null) {
            if (mIsPickMode) {
                checkBox.setVisibility(View.VISIBLE);
                // Reassigned on each bind so that a recycled checkbox reports its current
                // position.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCommunicatable.notifyListItemButtonClicked(view, position);
                    }
                });

                // The whole Genre object is passed for the lookup, not only an id.
                boolean isItemPicked = PlayListUtils.isGenrePicked(genre);
                checkBox.setChecked(isItemPicked);
            }
            else {
                checkBox.setVisibility(View.GONE);
            }
        }

        long albumId = genre.mAlbumId;
        String albumUri = null;
        ImageView imageHolder = holder.mImage.get();
        final int defaultResId = mDefaultAlbumAtr;

        // Outside pick mode the art always reloads. In pick mode a view rebound to the same album
        // id keeps its image: an old id of 12 and a new id of 12 skip both the reset and the load.
        if (holder.mAlbumId != genre.mAlbumId || !mIsPickMode) {
            // The default image is shown while the load runs, so the previous genre's art is not
            // left visible.
            imageHolder.setImageResource(defaultResId);
            ImageUtils.loadImage(albumId, albumUri, imageHolder, mAnimateFirstListener, defaultResId);
    	}
        // Must follow the comparison so that the next bind compares against the album this row now
        // shows.
        holder.mAlbumId = genre.mAlbumId;
        return convertView;
    }

}
