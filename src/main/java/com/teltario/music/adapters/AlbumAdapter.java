/*
 * Binds Album items into list rows that show the album name, artist name, song count and album
 * art. In pick mode each row also gets a checkbox and a mask view, and both follow PlayListUtils'
 * picked state for the album under the optional artist id. setPickMode updates the inherited
 * pick-mode flag and, when pick mode turns on, calls PlayListUtils.createAllLocalTrackSourcesList.
 * Checkbox clicks go back to the Communicatable together with the row position.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Album;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.MusicUtils;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.StringUtils;

public class AlbumAdapter extends SelectionArrayAdapter<Album> {
    protected final int mDefaultAlbumAtr;

    protected final int mLayoutId;
    /**
     * Decimal string id or null. When it is set, getView parses it with Long.parseLong, so a
     * non-numeric value throws NumberFormatException while a pick-mode row is being bound.
     */
    protected String mArtistId;

    protected Communicatable mCommunicatable;

    public AlbumAdapter(Context context, int layoutId, int defautAlbumAtr,
            Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mDefaultAlbumAtr = defautAlbumAtr;
        mCommunicatable = communicatable;
    }

    @Override
    public void setPickMode() {
        // The super call comes first so that mIsPickMode already holds the new mode when it is
        // tested below.
        super.setPickMode();
        if(mIsPickMode)
        {
            PlayListUtils.createAllLocalTrackSourcesList(getContext());
        }
    }

    public void setArtistId(String artistId)
    {
        mArtistId = artistId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder = null;
        // Reuses the MusicHolder stored as the tag of a recycled row, and inflates and tags a new
        // one only when the list supplies no view.
        if (convertView == null) {
            // create Holder
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        Album album = getItem(position);
        holder.mLineOne.get().setText(StringUtils.makeAlbumString(getContext(),
                album.mAlbumName));
        holder.mLineTwo.get().setText(StringUtils.makeArtistString(getContext(),
                album.mArtistName));
        holder.mLineThree.get().setText(StringUtils.makeNumSongString(getContext(),
                album.mSongNumber));

        View listMask = holder.mListMask.get();
        CheckBox checkBox = holder.mCheckBox.get();
        // Pick-mode handling needs both views, so layouts without a checkbox or a mask view skip
        // it entirely.
        if (checkBox != null && listMask != null) {
            if (mIsPickMode) {
                checkBox.setVisibility(View.VISIBLE);
                // A new listener is set on each bind and replaces the one from the row's previous
                // position, so a recycled checkbox reports the position it shows now.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCommunicatable.notifyListItemButtonClicked(view, position);
                    }
                });

                // -1 is passed when no artist id has been set.
                long artistId = -1L;
                if (mArtistId != null) {
                    artistId = Long.parseLong(mArtistId);
                }

                boolean isItemPicked = PlayListUtils.isAlbumArtistPicked(album.mAlbumId, artistId);
                checkBox.setChecked(isItemPicked);
                // The mask is shown only over picked rows, and it is hidden again on recycled rows
                // that are not picked.
                if (isItemPicked) {
                    listMask.setVisibility(View.VISIBLE);
                } else {
                    listMask.setVisibility(View.GONE);
                }
            }
            else {
                checkBox.setVisibility(View.GONE);
                listMask.setVisibility(View.GONE);
            }
        }

        long albumId = album.mAlbumId;
        String albumUri = null;
        ImageView imageHolder = holder.mImage.get();
        final int defaultResId = mDefaultAlbumAtr;

        // Outside pick mode the art is always cleared and reloaded. In pick mode it is reloaded
        // only when the recycled row last showed a different album: a row that held album 7 and is
        // bound to album 7 again keeps its current image.
        if (holder.mAlbumId != album.mAlbumId || !mIsPickMode) {
            imageHolder.setImageDrawable(null);
            ImageUtils.loadImage(albumId, albumUri, imageHolder, mAnimateFirstListener, defaultResId);
        }

        // Recorded after the comparison above so that the next bind of this view can tell whether
        // the album changed.
        holder.mAlbumId = album.mAlbumId;

        return convertView;
    }

    private void playAlbum(ImageView album, final int position) {
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final long albumId = getItem(position).mAlbumId;
                // Collects the album's song ids and passes them to playAll with index 0.
                final long[] albumList = MusicUtils.getSongListForAlbum(getContext(), albumId);
                MusicUtils.playAll(getContext(), albumList, 0, false);
            }
        });
    }
}
