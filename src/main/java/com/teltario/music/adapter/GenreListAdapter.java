/*
 * Binds TrackCollection items to rows through a tag-stored ItemViewHolder, showing a genre display
 * name and a track count and hiding the duration view. In selection mode, each row's check box
 * uses GenreItemClickListener and is checked from PlaylistUtils.isSetSelected. Art goes through
 * AlbumArtUtils with the shared imageCache. The request is skipped when the item has no title, or
 * when a recycled row in selection mode already holds the same rowId.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.model.TrackCollection;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.PlaylistUtils;

/**
 * TrackCollection list where selection matches the whole item, while art and view reuse use rowId.
 */
public final class GenreListAdapter extends SelectionArrayAdapter<TrackCollection> {

	private final int layoutResId;
	private final int placeholderResId;
	protected ViewPositionListener clickListener;

	public GenreListAdapter(Context context, int resource, int placeholder, ViewPositionListener listener) {
		super(context, 0);
		layoutResId = resource;
		placeholderResId = placeholder;
		clickListener = listener;
	}

	@Override
	public final void enableSelection() {
		super.enableSelection();
		// Loads tracks into PlaylistUtils only when the base call left selection mode on.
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
		TrackCollection item = getItem(position);
		holder.titleView.get().setText(MusicStringUtils.getDisplayGenre(getContext(), item.name));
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
				check.setOnClickListener(new GenreItemClickListener(this, position));
				boolean isSelected = PlaylistUtils.isSetSelected(item);
				check.setChecked(isSelected);
			} else {
				check.setVisibility(View.GONE);
			}
		}
		final long albumId = item.rowId;
		final ImageView imageView = holder.albumArtView.get();
		final int resource = placeholderResId;
		boolean needLoading = true;
		// The test here is a null title, not a cover path: such items get the placeholder and no
		// load request.
		if (item.title == null) {
			imageView.setImageResource(resource);
			ThemeUtils.applyImageBackground(imageView);
			needLoading = false;
		} else if (holder.id == item.rowId && selectionMode) {
			// the recycled view already shows this art
			needLoading = false;
		}
		// Clearing first leaves the row blank rather than showing the art of whatever item the
		// recycled view held before.
		if (needLoading) {
			imageView.setImageDrawable(null);
			AlbumArtUtils.loadAlbumArtOrPath(albumId, null, imageView, imageCache, resource);
		}
		// Saved after every bind so a later bind can compare its rowId against it.
		holder.id = item.rowId;
		return convertView;
	}
}
