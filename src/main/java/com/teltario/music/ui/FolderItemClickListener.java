package com.teltario.music.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.teltario.music.R;

/**
 * A tap on a folder row toggles its checkbox, which shows or hides the folder.
 */
final class FolderItemClickListener implements AdapterView.OnItemClickListener {
    final HideFoldersActivity activity;

    FolderItemClickListener(HideFoldersActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
        checkBox.toggle();
        String folder = ((com.teltario.music.model.Category) parent.getItemAtPosition(position)).subtitle;
        if (checkBox.isChecked()) {
            activity.hiddenFolders.remove(folder);
        } else {
            activity.hiddenFolders.add(folder);
        }
        ((android.widget.BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        activity.invalidateOptionsMenu();
    }
}
