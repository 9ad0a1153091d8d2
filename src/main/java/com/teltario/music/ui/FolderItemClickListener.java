package com.teltario.music.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

/**
 * A tap on a folder row toggles its checkbox, with the same effect as a tap on the checkbox.
 */
final class FolderItemClickListener implements AdapterView.OnItemClickListener {

    final HideFoldersActivity activity;

    FolderItemClickListener(HideFoldersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = ((FolderViewHolder) view.getTag()).checkBox.get();
        checkBox.toggle();
        new FolderCheckListener((HideFolderAdapter) parent.getAdapter(), checkBox).onClick(checkBox);
    }
}
