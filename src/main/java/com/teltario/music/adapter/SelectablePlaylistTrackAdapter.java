/*
 * Extends the playlist track list with per-track selection held in a LinkedHashSet of track
 * sources. toggleSelection and toggleSelectAll change that set and call notifyDataSetChanged, so
 * getView redraws every row's menu button as selected or not. The menu button itself only forwards
 * taps to clickListener through TrackSelectClickListener. getUnselectedTracks walks a snapshot of
 * the adapter's items and returns those not in the set, in adapter order. Rows always use the
 * list_item_playable layout, and art is reloaded only when a recycled row's album id or thumbnail
 * URI differs.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ColorfulImageButton;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public final class SelectablePlaylistTrackAdapter extends PlayListTrackAdapter {

	/**
	 * Membership uses the tracks' equals and hashCode, so equal tracks share one entry; the
	 * adapter's clear does not touch this set.
	 */
	private LinkedHashSet<TrackSource> selectedTracks;

	public SelectablePlaylistTrackAdapter(Context context, int layoutResId, ViewPositionListener listener) {
		super(context, R.layout.list_item_playable, listener);
		selectedTracks = new LinkedHashSet<TrackSource>();
	}

	public final void toggleSelection(int position) {
		TrackSource track = getItem(position);
		if (selectedTracks.contains(track)) {
			selectedTracks.remove(track);
		} else {
			selectedTracks.add(track);
		}
		notifyDataSetChanged();
	}

	public final void toggleSelectAll() {
		// Example: with 3 items and 2 selected, all 3 become selected; with all 3 selected, the
		// set is cleared, including entries for tracks no longer in the adapter.
		boolean allSelected = isAllSelected();
		if (!allSelected) {
			for (int i = 0; i < getCount(); i++) {
				TrackSource track = getItem(i);
				selectedTracks.add(track);
			}
		} else {
			selectedTracks.clear();
		}
		notifyDataSetChanged();
	}
	
	public final boolean isAllSelected() {
		// An empty adapter counts as all selected, so toggleSelectAll on it clears the set.
		boolean result = true;
		for (int i = 0; i < getCount(); i++) {
			TrackSource track = getItem(i);
			if (!selectedTracks.contains(track)) {
				result = false;
				break;
			}
		}
		return result;
	}
	
	public final List<TrackSource> getUnselectedTracks() {
		List<TrackSource> result = new ArrayList<TrackSource>();
		for (TrackSource track : snapshotItems()) {
			if (!selectedTracks.contains(track)) {
				result.add(track);
			}
		}
		return result;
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
        PlayListSource track = getItem(position);
		holder.titleView.get().setText(track.mTitle);
		holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), track.artist));
        holder.albumArtView.get().setBackgroundResource(R.drawable.transparent_background);
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
		ColorfulImageButton menuButton = holder.menuButton.get();
		ThemeUtils.applyButtonStyle(menuButton, 6);
		if (selectedTracks.contains(track)) {
			menuButton.setSelected(true);
		} else {
			menuButton.setSelected(false);
		}	

		final long albumId = track.albumId;
		final String title = track.thumbnailUri;
		final ImageView imageView = holder.albumArtView.get();
		boolean needLoading = true;
        // A recycled row keeps its art when the album id matches and the URI is either the same
        // reference or null on the new item.
        if ((holder.id == track.albumId && (holder.title == track.thumbnailUri || track.thumbnailUri == null))) {
            needLoading = false;
        }
        if (needLoading) {
            imageView.setImageResource(R.drawable.transparent_background);
            AlbumArtUtils.loadAlbumArtOrPath(albumId, title, imageView, imageCache, R.drawable.transparent_background);
        }
		holder.id = track.albumId;
		holder.title = track.thumbnailUri;
        // A negative album id with no URI ends on the transparent drawable after any load request.
        if ((track.albumId < 0) && (track.thumbnailUri == null)) {
            imageView.setImageResource(R.drawable.transparent_background);
        }
        holder.menuButton.get().setOnClickListener(new TrackSelectClickListener(this, position));
		return convertView;
	}
}
