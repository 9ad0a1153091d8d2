/*
 * Caches a folder row's title, track count, description, checkbox and icon views, so
 * HideFolderAdapter.getView can rebind a recycled row without new lookups. One holder is made per
 * inflated row and stored as the row's tag.
 */
package com.teltario.music.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;

import java.lang.ref.WeakReference;

final class FolderViewHolder {

	public WeakReference<TextView> titleView;
	public WeakReference<TextView> durationView;
	public WeakReference<TextView> detailView;
	public WeakReference<CheckBox> checkBox;
	public WeakReference<ImageView> iconView;
	final HideFolderAdapter adapter;

	public FolderViewHolder(HideFolderAdapter adapter, View view) {
		this.adapter = adapter;
		// A weak reference does not keep a view alive; get() returns null once the view is
		// collected or if the id is missing from the layout.
		titleView = new WeakReference((TextView) view.findViewById(R.id.title));
		durationView = new WeakReference((TextView) view.findViewById(R.id.folder_duration));
		detailView = new WeakReference((TextView) view.findViewById(R.id.description));
		checkBox = new WeakReference((CheckBox) view.findViewById(R.id.check_box));
        iconView = new WeakReference((ImageView) view.findViewById(R.id.icon));
	}
}
