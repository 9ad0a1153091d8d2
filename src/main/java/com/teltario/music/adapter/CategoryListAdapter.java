/*
 * Binds Category items to rows of the filterable_list_item layout, using a CategoryViewHolder kept
 * in each view's tag to avoid repeated view lookups. Each bind sets the sort title and a
 * track-count subtitle and applies theme colors and an accent tint. In selection mode, each row
 * also shows a check box wired to FolderItemClickListener, with its state taken from
 * PlaylistUtils.isSetSelected. Selection mode is turned on through the inherited enableSelection,
 * which here only sets the flag and loads no tracks.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.teltario.music.R;
import com.teltario.music.model.Category;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.PlaylistUtils;

public final class CategoryListAdapter extends SelectionArrayAdapter<Category> {

	private final int layoutResId;
	protected ViewPositionListener clickListener;

	public CategoryListAdapter(Context context, int placeholder, ViewPositionListener listener) {
		super(context, R.layout.filterable_list_item);
		layoutResId = R.layout.filterable_list_item;
		clickListener = listener;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		CategoryViewHolder holder;
		if (convertView != null) {
			holder = (CategoryViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			convertView.setTag(holder = new CategoryViewHolder(this, convertView));
		}
		Category item = getItem(position);
		holder.titleView.get().setText(item.sortTitle);
		holder.subtitleView.get().setVisibility(View.VISIBLE);
		holder.subtitleView.get().setText(MusicStringUtils.getTrackCountText(getContext(), item.size));
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
		ThemeUtils.applyImageAccentTint(holder.artView.get());
		CheckBox check = holder.checkBox.get();
		// With no check box in the layout, the row shows no selection state.
		if (check != null) {
			if (selectionMode) {
				check.setVisibility(View.VISIBLE);
				// A new listener on every bind captures this position, so recycled rows report the
				// item they now show.
				check.setOnClickListener(new FolderItemClickListener(this, position));
				boolean isSelected = PlaylistUtils.isSetSelected(item);
				check.setChecked(isSelected);
			} else {
				check.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
}
