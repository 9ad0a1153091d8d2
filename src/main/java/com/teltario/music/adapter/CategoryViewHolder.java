/*
 * Caches the views of one category row, looked up once by id when the row is inflated. The holder
 * keeps them only through weak references, so it does not hold them strongly reachable.
 * CategoryListAdapter stores it in the row's tag and reads each view through get() on later binds.
 */
package com.teltario.music.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;

import java.lang.ref.WeakReference;

final class CategoryViewHolder {

	public WeakReference<TextView> titleView;
	public WeakReference<TextView> subtitleView;
	public WeakReference<CheckBox> checkBox;
	public WeakReference<View> container;
	public WeakReference<ImageView> artView;
	final CategoryListAdapter adapter;

	public CategoryViewHolder(CategoryListAdapter adapter, View convertView) {
		this.adapter = adapter;
		titleView = new WeakReference<TextView>((TextView) convertView.findViewById(R.id.filter_title_textview));
		subtitleView = new WeakReference<TextView>((TextView) convertView.findViewById(R.id.filter_subtitle_textview));
		checkBox = new WeakReference<CheckBox>((CheckBox) convertView.findViewById(R.id.check_mark));
		container = new WeakReference<View>(convertView.findViewById(R.id.item_layout));
		artView = new WeakReference<ImageView>((ImageView) convertView.findViewById(R.id.AlbumArtImageView));
	}
}
