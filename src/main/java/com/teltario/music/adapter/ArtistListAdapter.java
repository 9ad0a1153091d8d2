/*
 * Binds Artist items to list rows through a tag-stored ItemViewHolder, filling the name, album
 * count and track count and applying theme colors on every bind. In selection mode, each row shows
 * a check box wired to ArtistItemClickListener and checked from PlaylistUtils.isGroupSelected. Art
 * is loaded with the shared imageCache. The load is skipped when the artist has no cover path, or
 * when a recycled row in selection mode already holds the same album id.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.model.Artist;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.PlaylistUtils;

/**
 * Artist list where selection is keyed by artistId, while art loading and view reuse use albumId.
 */
public final class ArtistListAdapter extends SelectionArrayAdapter<Artist> {

	private final int layoutResId;
	private final int placeholderResId;
	protected ViewPositionListener clickListener;

	public ArtistListAdapter(Context context, int resource, int placeholder, ViewPositionListener listener) {
		super(context, 0);
		layoutResId = resource;
		placeholderResId = placeholder;
		clickListener = listener;
	}

	@Override
	public final void enableSelection() {
		super.enableSelection();
		// Tracks are loaded into PlaylistUtils only if the base call turned selection mode on,
		// which is the only mode in which getView asks PlaylistUtils for group selection.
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
		Artist item = getItem(position);
		holder.titleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), item.name));
		holder.subtitleView.get().setText(MusicStringUtils.getAlbumCountText(getContext(), item.albumCount));
		holder.durationView.get().setText(MusicStringUtils.getTrackCountText(getContext(), item.trackCount));
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
		ThemeUtils.applyTextDarkColor(holder.durationView.get());
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		CheckBox check = holder.checkBox.get();
		// A layout without a check box leaves the selection UI untouched.
		if (check != null) {
			if (selectionMode) {
				check.setVisibility(View.VISIBLE);
				// Recreated on every bind so a recycled row reports its current position, not the
				// one it was first bound at.
				check.setOnClickListener(new ArtistItemClickListener(this, position));
				boolean isSelected = PlaylistUtils.isGroupSelected(item.artistId);
				check.setChecked(isSelected);
			} else {
				check.setVisibility(View.GONE);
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
		} else if (holder.id == albumId && selectionMode) {
			// the recycled view already shows this art
			needLoading = false;
		}
		// Clearing the drawable first keeps a recycled row from showing the previous artist's art
		// until the loader sets the new image.
		if (needLoading) {
			imageView.setImageDrawable(null);
			AlbumArtUtils.loadAlbumArtOrPath(albumId, null, imageView, imageCache,
					resource);
		}
		// Stores the album id even when no load happened, so holder.id always reflects the last
		// bound item.
		holder.id = albumId;
		return convertView;
	}
}
