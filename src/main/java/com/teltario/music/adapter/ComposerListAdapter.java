/*
 * Binds Folder rows into recycled list item views: the title comes from the folder path, the
 * subtitle from its track count, plus theme colours, a selection checkbox and art. Each checkbox
 * click goes through a ComposerItemClickListener to the ViewPositionListener's showItemMenu with
 * that row's position. The holder's id records which folder's art the view last showed, so a
 * recycled view in selection mode can skip reloading it.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.model.Folder;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.PlaylistUtils;

/**
 * Folder list with no enableSelection override, so unlike AlbumListAdapter and
 * ArtistListAdapter, turning selection on loads no tracks here.
 */
public final class ComposerListAdapter extends SelectionArrayAdapter<Folder> {

	private final int layoutResId;
	private final int placeholderResId;
	protected ViewPositionListener clickListener;

	public ComposerListAdapter(Context context, int resource, int placeholder, ViewPositionListener listener) {
		// getView inflates layoutResId itself, so the superclass is given resource 0.
		super(context, 0);
		layoutResId = resource;
		placeholderResId = placeholder;
		clickListener = listener;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		// A recycled view carries the holder that was stored in its tag when it was first inflated
		// below.
		if (convertView != null) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			convertView.setTag(holder = new ItemViewHolder(convertView));
		}
		Folder item = getItem(position);
		holder.titleView.get().setText(MusicStringUtils.getDisplayAlbum(getContext(), item.path));
		holder.subtitleView.get().setText(MusicStringUtils.getTrackCountText(getContext(), item.trackCount));
		holder.durationView.get().setVisibility(View.GONE);
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
		ThemeUtils.applyTextDarkColor(holder.durationView.get());
		CheckBox check = holder.checkBox.get();
		if (check != null) {
			if (selectionMode) {
				check.setVisibility(View.VISIBLE);
				check.setOnClickListener(new ComposerItemClickListener(this, position));
				// The checked state is looked up by folder path on every bind, so it follows the
				// folder rather than the recycled view.
				boolean isSelected = PlaylistUtils.isNameSelected(item.path);
				check.setChecked(isSelected);
			} else {
				check.setVisibility(View.GONE);
			}
		}
		final long albumId = item.folderId;
		final ImageView imageView = holder.albumArtView.get();
		final int resource = placeholderResId;
		boolean needLoading = true;
		// With no folderTitle there is no art to load, so the placeholder is shown on the theme's
		// image background.
		if (item.folderTitle == null) {
			imageView.setImageResource(resource);
			ThemeUtils.applyImageBackground(imageView);
			needLoading = false;
		} else if (holder.id == item.folderId && selectionMode) {
			// the recycled view already shows this art
			needLoading = false;
		}
		if (needLoading) {
			// Cleared first so a recycled view does not keep the previous row's art while loading;
			// the placeholder id is passed along.
			imageView.setImageDrawable(null);
			AlbumArtUtils.loadAlbumArtOrPath(albumId, null, imageView, imageCache, resource);
		}
		// Recorded after binding so the next bind of this view can compare against it.
		holder.id = item.folderId;
		return convertView;
	}
}
