/*
 * Toggles a folder's hidden state from its row checkbox in HideFoldersActivity, using the row
 * position that HideFolderAdapter.getView stored in the checkbox tag.
 */
package com.teltario.music.ui;

import android.view.View;
import android.widget.CheckBox;

import com.teltario.music.model.Category;

final class FolderCheckListener implements View.OnClickListener {

	final HideFolderAdapter adapter;
	final CheckBox checkBox;

	FolderCheckListener(HideFolderAdapter adapter, CheckBox checkBox) {
		this.adapter = adapter;
		this.checkBox = checkBox;
	}

	@Override
	public final void onClick(View v) {
		int position = (Integer) v.getTag();
		Category category = this.adapter.getItem(position);
		// The click arrives after the box has toggled, so checked means the folder is now shown
		// and its subtitle leaves hiddenFolders; unchecked adds it.
		if (this.checkBox.isChecked()) {
			this.adapter.activity.hiddenFolders.remove(category.subtitle);
		} else {
			this.adapter.activity.hiddenFolders.add(category.subtitle);
		}
		// Rebinding redraws the row opacity, and invalidateOptionsMenu makes the activity re-check
		// for unsaved changes.
		this.adapter.notifyDataSetChanged();
		this.adapter.activity.invalidateOptionsMenu();
	}
}
