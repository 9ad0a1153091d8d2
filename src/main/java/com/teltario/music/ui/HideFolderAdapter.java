/*
 * Binds folder categories to rows of the hide-folders list. Each row shows the sort title, the
 * track count and the subtitle. Its checkbox is checked when the subtitle is not in the activity's
 * hiddenFolders set, and rows for hidden folders are drawn at 40% opacity. Checkbox clicks go to a
 * FolderCheckListener, which edits hiddenFolders and triggers a rebind.
 */
package com.teltario.music.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import com.teltario.music.R;
import com.teltario.music.model.Category;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.MusicStringUtils;

final class HideFolderAdapter extends ArrayAdapter<Category> {

    final HideFoldersActivity activity;
    private int layoutId = R.layout.list_item_folder;

    public HideFolderAdapter(HideFoldersActivity hideFoldersActivity,
            Context context, int resource) {
        super(context, R.layout.list_item_folder);
        this.activity = hideFoldersActivity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        FolderViewHolder mHolder;
        View convertView1;
        // Only new rows are inflated and given a holder; recycled rows reuse the holder kept in
        // their tag.
        if (convertView == null) {
            convertView1 = LayoutInflater.from(getContext()).inflate(
                    layoutId, parent, false);
            mHolder = new FolderViewHolder(this, convertView1);
            convertView1.setTag(mHolder);
        } else {
            mHolder = (FolderViewHolder) convertView.getTag();
            convertView1 = convertView;
        }

        Category category = getItem(position);
        mHolder.titleView.get().setText(category.sortTitle);
        mHolder.durationView.get()
                .setText(MusicStringUtils.getTrackCountText(getContext(), category.size));

        mHolder.detailView.get().setText(category.subtitle);

        ThemeUtils.applyTextTertiaryColor(mHolder.titleView.get());
        ThemeUtils.applyTextDarkColor(mHolder.durationView.get());
        ThemeUtils.applyTextDarkColor(mHolder.detailView.get());
        ThemeUtils.applyImageAccentTint(mHolder.iconView.get());

        CheckBox checkbox = mHolder.checkBox.get();
        // The position is reset on every bind because a recycled checkbox still carries the old
        // row's position, and FolderCheckListener uses it to fetch the Category.
        checkbox.setTag(new Integer(position));
        // Membership is tested by subtitle. For example, a folder whose subtitle is in
        // hiddenFolders gets an unchecked box and alpha 0.4, while any other folder gets a checked
        // box and alpha 1.0.
        if (this.activity.hiddenFolders.contains(category.subtitle))
            checkbox.setChecked(false);
        else
            checkbox.setChecked(true);

        if (!checkbox.isChecked())
            convertView1.setAlpha(0.4F);
        else
            convertView1.setAlpha(1.0F);

        // setOnClickListener replaces the listener left from an earlier bind of a recycled row.
        checkbox.setOnClickListener(new FolderCheckListener(this, checkbox));

        return convertView1;
    }
}
