/*
 * Binds Folder items into rows that show the folder name and song count, with no image. In pick
 * mode a checkbox takes its state from PlayListUtils.isFolderPicked and sends its clicks to the
 * Communicatable with the row position. Rows use the private FolderHolder instead of MusicHolder,
 * and it is cached as the view tag.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Folder;
import com.teltario.music.ui.fragments.Communicatable;
import com.teltario.music.utils.PlayListUtils;
import com.teltario.music.utils.StringUtils;

import java.lang.ref.WeakReference;

public class FolderAdapter extends SelectionArrayAdapter<Folder> {

    private final int mLayoutId;
    protected Communicatable mCommunicatable;

    public FolderAdapter(Context context, int layoutId, Communicatable communicatable) {
        super(context, layoutId);
        mLayoutId = layoutId;
        mCommunicatable = communicatable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FolderHolder holder = null;
        if (convertView == null) {
            // create Holder
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new FolderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FolderHolder) convertView.getTag();
        }

        Folder folder = getItem(position);

        holder.mFolderNameText.get().setText(folder.mFolderName);

        holder.mFolderNumSongsText.get().setVisibility(View.VISIBLE);
        holder.mFolderNumSongsText.get().setText(StringUtils.makeNumSongString(getContext(), folder.mNumSongs));

        CheckBox checkBox = holder.mCheckBox.get();
        // findViewById returns null when the layout has no list_checkbox view, so get() yields
        // null and pick-mode handling is skipped.
        if (checkBox != null) {
            if (mIsPickMode) {
                checkBox.setVisibility(View.VISIBLE);
                // Replaced on each bind so that a recycled checkbox reports the position it shows
                // now.
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mCommunicatable.notifyListItemButtonClicked(view, position);
                    }
                });

                boolean isItemPicked = PlayListUtils.isFolderPicked(folder);
                checkBox.setChecked(isItemPicked);
            }
            else {
                checkBox.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's name text, count text and checkbox, looked up once per inflated view by the
     * ids line1, line2 and list_checkbox. It is stored as the view's tag and read back when the
     * view is recycled.
     */
    private class FolderHolder {
        /**
         * Held as weak references, so callers read each view through get().
         */
        public WeakReference<TextView> mFolderNameText;
        public WeakReference<TextView> mFolderNumSongsText;
        public WeakReference<CheckBox> mCheckBox;


        public FolderHolder(View view) {
            mFolderNameText = new WeakReference<TextView>((TextView) view.findViewById(R.id.line1));
            mFolderNumSongsText = new WeakReference<TextView>(
                    (TextView) view.findViewById(R.id.line2));
            mCheckBox = new WeakReference<CheckBox>((CheckBox)
                    view.findViewById(R.id.list_checkbox));
        }
    }
}
