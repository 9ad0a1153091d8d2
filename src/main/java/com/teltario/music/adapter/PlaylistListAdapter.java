/*
 * Binds Playlist items to rows of the playlist_list_item layout through a tag-stored
 * ItemViewHolder, showing the name and a track count taken from the size of the item's sources.
 * Art comes first from a custom image decoded for the playlist id. Without one, an
 * AlbumArtRetryLoader receives the album ids of all sources in order plus a fallback drawable, and
 * loadNextImage starts it.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.util.AlbumArtRetryLoader;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;

import java.util.ArrayList;
import java.util.List;

public final class PlaylistListAdapter extends SelectionArrayAdapter<Playlist> {

	private final int layoutResId;

	public PlaylistListAdapter(Context context, int placeholder) {
		super(context, 0);
		layoutResId = R.layout.playlist_list_item;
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
		Playlist item = getItem(position);
        long id = item.playlistId;
        List<PlayListSource> sources = item.sources;
		holder.titleView.get().setText(item.name);
		// sources must not be null because size() is called on it directly; an empty list shows a
		// count of zero.
		holder.subtitleView.get().setText(MusicStringUtils.getTrackCountText(getContext(), sources.size()));
		holder.durationView.get().setVisibility(View.GONE);
		ThemeUtils.applyBackgroundDrawable(holder.container.get());
		ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
		ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
		ThemeUtils.applyTextDarkColor(holder.durationView.get());
        Bitmap selfDefineArt = AlbumArtUtils.decodeAlbumArt(getContext(), id);
        // When a decoded bitmap exists, it is used and no album-based loading happens for this
        // bind.
        if (selfDefineArt != null) {
            holder.albumArtView.get().setImageBitmap(selfDefineArt);
        } else {
            // Album ids are collected in source order and passed on as is, with duplicates and
            // negatives included.
            List<Long> albumIds = new ArrayList<Long>();
            for(PlayListSource s : sources) {
                albumIds.add(s.albumId);
            }
            AlbumArtRetryLoader albumArtRetryLoader = new AlbumArtRetryLoader(holder.albumArtView.get(), albumIds, R.drawable.no_artwork_library);
            albumArtRetryLoader.loadNextImage();
        }
		return convertView;
	}
}
