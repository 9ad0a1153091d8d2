/*
 * Binds TrackSource items to list_item_track rows through a tag-stored ItemViewHolder, numbering
 * rows from one by position and hiding the subtitle and album art. TrackActions.bindTrackNumber
 * then works with the number view and the left beat view. The themed play button forwards taps
 * through DebouncedTrackClickListener.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.TrackActions;

public final class TrackListAdapter extends TrackSourceAdapter {

	public TrackListAdapter(Context context, ViewPositionListener listener) {
		super(context, listener);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder holder;
		if ( convertView != null ) {
			holder = (ItemViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_track, parent, false);
			convertView.setTag(holder = new ItemViewHolder(convertView));
		}
		TrackSource track = getItem(position);
		holder.titleView.get().setText(track.mTitle);
		holder.subtitleView.get().setVisibility(View.GONE);
		// Numbers follow adapter position, so position 0 shows 1 rather than any stored track
		// number.
		holder.trackNumberView.get().setText(String.valueOf(position + 1));
		holder.trackNumberView.get().setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the art's space in the layout.
		holder.albumArtView.get().setVisibility(View.INVISIBLE);
    	TrackActions.bindTrackNumber(track, holder.trackNumberView.get(), holder.leftBeatView.get());
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyButtonStyle(holder.playButton.get(), 1);
		holder.playButton.get().setOnClickListener(new DebouncedTrackClickListener(this, position));
		return convertView;
	}
}
