/*
 * Binds Album items to list rows and reuses inflated views through an ItemViewHolder kept in each
 * view's tag. Every bind sets the text and theme colors. In selection mode, PlaylistUtils'
 * selection state, filtered by selectedId, drives the check box, its AlbumItemClickListener and
 * the divider. Album art is requested through AlbumArtUtils with the shared imageCache unless the
 * item has no cover path or a recycled row in selection mode already shows the same album. Rows
 * show selection only after enableSelection, which also loads tracks into PlaylistUtils.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.model.Album;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.PlaylistUtils;

public final class AlbumListAdapter extends SelectionArrayAdapter<Album> {

	/**
	 * Album id in string form, used as the selection filter; null means no filter.
	 */
	protected String selectedId;
	protected final int layoutResId;
	protected final int placeholderResId;
	protected ViewPositionListener clickListener;
	
	public AlbumListAdapter(Context context, int layout, int placeholder, ViewPositionListener listener) {
		super(context, 0);
		layoutResId = layout;
		placeholderResId = placeholder;
		clickListener = listener;
	}

	public final void setSelectedId(String selectedId) {
		this.selectedId = selectedId;
	}

	@Override
	public final void enableSelection() {
		super.enableSelection();
		// Tracks are loaded only once selection mode is on, since only that mode makes getView
		// query PlaylistUtils for each row.
		if (selectionMode) {
			PlaylistUtils.loadTracks(getContext());
		}
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if (convertView != null) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
			convertView.setTag(holder = new ItemViewHolder(convertView));
		}
		Album item = getItem(position);
		holder.titleView.get().setText(MusicStringUtils.getDisplayTitle(getContext(), item.name));
		holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), item.artist));
		holder.durationView.get().setText(MusicStringUtils.getTrackCountText(getContext(), item.trackCount));
		ThemeUtils.applyTextColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
		ThemeUtils.applyTextDarkColor(holder.durationView.get());
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		View divider = holder.divider.get();
		CheckBox check = holder.checkBox.get();
		// Both views are optional in the layout; if either is missing, the row skips all selection
		// UI, including hiding them.
		if (check != null && divider != null) {
			if (selectionMode) {
				check.setVisibility(View.VISIBLE);
				// A fresh listener on every bind keeps the captured position matched to the row's
				// current item after recycling.
				check.setOnClickListener(new AlbumItemClickListener(this, position));
				// Example: selectedId "42" gives filter 42 and null gives -1; a non-numeric id
				// makes parseLong throw NumberFormatException.
				long filter = (selectedId != null) ? Long.parseLong(selectedId) : -1L;
				boolean isSelected = PlaylistUtils.isFilteredSelected(item.albumId, filter);
				check.setChecked(isSelected);
				if (isSelected) {
					divider.setVisibility(View.VISIBLE);
				} else {
					divider.setVisibility(View.GONE);
				}
			} else {
				check.setVisibility(View.GONE);
				divider.setVisibility(View.GONE);
			}
		}
		final long albumId = item.albumId;
		final ImageView imageView = holder.albumArtView.get();
		final int resource = placeholderResId;
		boolean needLoading = true;
		// A null cover path shows the placeholder and never starts a load.
		if (item.coverPath == null) {
			imageView.setImageResource(resource);
			ThemeUtils.applyImageBackground(imageView);
			needLoading = false;
		} else if (holder.id == item.albumId && selectionMode) {
			// the recycled view already shows this album's art
			needLoading = false;
		}
		if (needLoading) {
			imageView.setImageDrawable(null);
			AlbumArtUtils.loadAlbumArtOrPath(albumId, null, imageView, imageCache,
					resource);
		}
		// Recorded after every bind, load or not, so the next bind of this recycled row can tell
		// whether its art already matches.
		holder.id = item.albumId;
		return convertView;
	}
}
