/*
 * Binds Composer items into list rows with the composer name and song count, the third text line
 * hidden, and art loaded by the composer's album id. In pick mode a checkbox is shown and checked
 * by looking up the composer name in PlayListUtils, and its clicks go to the Communicatable with
 * the row position. setPickMode is not overridden, so entering pick mode does no extra
 * PlayListUtils setup here.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Composer;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.StringUtils;

public class ComposerAdapter extends SelectionArrayAdapter<Composer> {

    private final int mDefaultAlbumAtr;
    private final int mLayoutId;
    protected Communicatable mCommunicatable;

    public ComposerAdapter(Context context, int layoutId, int defautAlbumAtr,
            Communicatable communicatable) {
        super(context, 0);
        mLayoutId = layoutId;
        mDefaultAlbumAtr = defautAlbumAtr;
        mCommunicatable= communicatable;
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

        Composer composer = getItem(position);

        holder.mLineOne.get().setText(
                StringUtils.makeComposerString(getContext(), composer.mComposerName));
        holder.mLineTwo.get().setText(
                StringUtils.makeNumSongString(getContext(),
                        composer.mSongNumber));
        holder.mLineThree.get().setVisibility(View.GONE);

        CheckBox checkBox = holder.mCheckBox.get();
        if (checkBox != null) {
            if (mIsPickMode) {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCommunicatable.notifyListItemButtonClicked(view, position);
                    }
                });
                // Picked state is keyed by composer name, so two composers with the same name
                // share one checked state.
                boolean isItemPicked = PlayListUtils.isComposerPicked(composer.mComposerName);
                checkBox.setChecked(isItemPicked);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }

        long albumId = composer.mAlbumId;
        String albumUri = null;

        ImageView imageHolder = holder.mImage.get();
        final int defaultResId = mDefaultAlbumAtr;

        // Art is reset to the default and reloaded on every bind, with no album-id check. A
        // recycled row therefore shows the default image, not the previous composer's art, until
        // loadImage delivers.
        imageHolder.setImageResource(defaultResId);

        ImageUtils.loadImage(albumId, albumUri, imageHolder, mAnimateFirstListener, defaultResId);

        return convertView;
    }

}
