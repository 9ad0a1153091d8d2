/*
 * Binds Artist items into list rows that show the artist name, album count and song count, with
 * art loaded by an album id held on the Artist. In pick mode each row gets a checkbox whose
 * checked state comes from PlayListUtils.isArtistPicked. Turning pick mode on through setPickMode
 * also calls PlayListUtils.createAllLocalTrackSourcesList, and checkbox clicks are forwarded to
 * the Communicatable with the row position.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Artist;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.StringUtils;

public class ArtistAdapter extends SelectionArrayAdapter<Artist> {

    private final int mDefaultAlbumAtr;
    private final int mLayoutId;
    protected Communicatable mCommunicatable;

    public ArtistAdapter(Context context, int layoutId, int defautAlbumAtr,
            Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mDefaultAlbumAtr = defautAlbumAtr;
        mCommunicatable = communicatable;
    }

    @Override
    public void setPickMode() {
        super.setPickMode();
        // Tested after the super call so that it sees the mode that was just set.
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

        Artist artist = getItem(position);

        holder.mLineOne.get().setText(StringUtils.makeArtistString(getContext(), artist.mArtistName));
        holder.mLineTwo.get().setText(StringUtils.makeNumAlbumsString(getContext(),
                artist.mAlbumNumber));
        holder.mLineThree.get().setText(StringUtils.makeNumSongString(getContext(),
                artist.mSongNumber));

        CheckBox checkBox = holder.mCheckBox.get();
        // Layouts without a checkbox skip the pick-mode branch; no mask view is toggled for artist
        // rows.
        if (checkBox != null) {
            if (mIsPickMode) {
                checkBox.setVisibility(View.VISIBLE);
                // Set again on every bind so that a recycled checkbox reports its current position
                // rather than the one it was created for.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCommunicatable.notifyListItemButtonClicked(view, position);
                    }
                });

                boolean isItemPicked = PlayListUtils.isArtistPicked(artist.mArtistId);
                checkBox.setChecked(isItemPicked);
            }
            else {
                checkBox.setVisibility(View.GONE);
            }
        }

        // The art is looked up by the artist's album id, and the URI argument is null.
        long albumId = artist.mAlbumId;
        String albumUri = null;

        ImageView imageHolder = holder.mImage.get();
        final int defaultResId = mDefaultAlbumAtr;

        // In pick mode the load is skipped when this recycled view already shows the same album
        // id, so its art is not cleared and reloaded on rebind. Outside pick mode the art always
        // reloads.
        if (holder.mAlbumId != artist.mAlbumId || !mIsPickMode) {
            imageHolder.setImageDrawable(null);
            ImageUtils.loadImage(albumId, albumUri, imageHolder, mAnimateFirstListener, defaultResId);
        }

        holder.mAlbumId = artist.mAlbumId;
        return convertView;
    }
}
