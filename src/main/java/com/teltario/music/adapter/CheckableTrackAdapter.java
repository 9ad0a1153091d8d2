/*
 * Renders each track as a checkable row. getView reuses a recycled row or inflates a new one,
 * keeping its ItemViewHolder in the view tag, then binds the title, theme colors, checkbox and
 * album art. The checkbox state comes from PlaylistUtils for the track, and its click listener is
 * rebuilt on every bind with the current position. The holder's id and title fields remember what
 * art a row shows, so art is reloaded only when the album or thumbnail changes.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.PlaylistUtils;

/**
 * Extends TrackSourceAdapter but uses its own row layout, hides the subtitle and has no
 * force-update path for album art.
 */
public final class CheckableTrackAdapter extends TrackSourceAdapter {

    

	public CheckableTrackAdapter(Context context, ViewPositionListener listener) {
        super(context, listener);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(
            		R.layout.dock_select_song_item, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        final TrackSource trackSource = getItem(position);
        // Apply title and hide subtitle
        holder.titleView.get().setText(trackSource.mTitle);
        holder.subtitleView.get().setVisibility(View.GONE);

        //Apply color theme
        ThemeUtils.applyBackgroundDrawable(holder.overflowView.get());
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        ThemeUtils.applyTextDarkColor(holder.subtitleView.get());

        CheckBox checkBox = holder.checkBox.get();
        // A new listener on each bind is needed because a recycled checkbox would otherwise report
        // the position of the row it showed before.
        checkBox.setOnClickListener(new ItemClickListener(this, position));
        checkBox.setChecked(PlaylistUtils.isTrackSelected(trackSource));

        // Apply album art
        long albumId = trackSource.albumId;
        String thumbnailUri = trackSource.thumbnailUri;
        ImageView imageView = holder.albumArtView.get();
        // Reloads when the album id differs, or when a non-null thumbnail differs by reference
        // from the stored one. For example, a row last bound to album 12 and bound again to album
        // 12 with a null thumbnail keeps its current art.
        if (holder.id != trackSource.albumId
                || (holder.title != trackSource.thumbnailUri && trackSource.thumbnailUri != null)) {
            imageView.setImageResource(R.drawable.ic_default_cover_view);
            AlbumArtUtils.loadAlbumArtOrPath(
                    albumId, thumbnailUri, imageView, imageCache, R.drawable.ic_default_cover_view);
        }

        holder.id = trackSource.albumId;
        holder.title = trackSource.thumbnailUri;
        if (trackSource.albumId < 0 && trackSource.thumbnailUri == null) {
            imageView.setImageResource(R.drawable.ic_default_cover_view);
        }

        return view;
    }

    

}
