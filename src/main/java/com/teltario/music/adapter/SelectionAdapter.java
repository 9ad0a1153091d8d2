/*
 * Shows tracks in a list where each row's overflow button marks the track as selected or not.
 * Selection is kept as a set of track unique ids, so it follows a track rather than a row
 * position. toggleSelection flips an id and redraws, and getUnselectedItems returns the remaining
 * items in adapter order. getView rebinds title, artist, theme, selection state, album art and
 * play state on every call, reusing rows through an ItemViewHolder kept in the view tag.
 */
package com.teltario.music.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SelectionAdapter extends SelectionArrayAdapter<TrackSource> {

    /**
     * Holds unique ids, not positions; tracks that share an id are selected and unselected
     * together.
     */
    private Set<String> selectedKeys;

    private final int itemLayout;
    ViewPositionListener listener;

    public SelectionAdapter(Context context, int choiceMode, ViewPositionListener listener) {
        super(context, 0);
        itemLayout = R.layout.dock_music_item;
        selectedKeys = new HashSet<String>();
        this.listener = listener;
    }

    /**
     * Flips membership of the id of the track at pos: the first call adds it and a second removes
     * it. notifyDataSetChanged then redraws the selected state of the buttons.
     */
    public final void toggleSelection(int pos) {
        String uniqueId = getItem(pos).getUniqueId();
        if (selectedKeys.contains(uniqueId)) {
            selectedKeys.remove(uniqueId);
        } else {
            selectedKeys.add(uniqueId);
        }
        notifyDataSetChanged();
    }

    /**
     * Builds a new list on each call by scanning every item. With nothing selected it holds every
     * item, and with an empty adapter it is empty.
     */
    public final List<TrackSource> getUnselectedItems() {
        List<TrackSource> unselectedList = new ArrayList<TrackSource>();

        for (int i = 0; i < getCount(); i++) {
            TrackSource trackSource = getItem(i);
            String uniqueId = trackSource.getUniqueId();
            if (!selectedKeys.contains(uniqueId)) {
                unselectedList.add(trackSource);
            }
        }

        return unselectedList;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        View view;
        if (convertView == null) {
            view = LayoutInflater.from(getContext()).inflate(itemLayout, parent, false);
            holder = new ItemViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ItemViewHolder) view.getTag();
        }

        final TrackSource trackSource = getItem(position);
        // Apply title and subtitle
        holder.titleView.get().setText(trackSource.mTitle);
        holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), trackSource.artist));

        //Apply color theme
        ThemeUtils.applyBackgroundDrawable(holder.overflowView.get());
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        ThemeUtils.applyTextDarkColor(holder.subtitleView.get());

        ImageButton overflowButton = holder.menuButton.get();
        // Rebuilt on each bind so a recycled button toggles the track now shown in this row.
        overflowButton.setOnClickListener(new SelectionClickListener(this, position));
        // Apply the selection state
        String uniqueId = trackSource.getUniqueId();
        if (selectedKeys.contains(uniqueId)) {
            overflowButton.setSelected(true);
        } else {
            overflowButton.setSelected(false);
        }

        // Apply album art
        long albumId = trackSource.albumId;
        String thumbnailUri = trackSource.thumbnailUri;
        ImageView imageView = holder.albumArtView.get();
        // There is no cached id check here, so each bind resets the view to the default cover and
        // loads the art again.
        imageView.setImageResource(R.drawable.ic_default_cover_view);
        AlbumArtUtils.loadAlbumArtOrPath(
                albumId, thumbnailUri, imageView, imageCache, R.drawable.ic_default_cover_view);

        TrackActions.bindPlayState(trackSource, holder.rightBeatView.get(), holder.progressBar.get());

        return view;
    }
}
