/*
 * List adapter for local search results in QueryLocalActivity. The activity's MusicSearchLoader
 * marks where the artist, composer, album and title sections start. getView uses those starts to
 * decide what each row shows, whether it carries a section header, and whether its menu button
 * appears. Text goes through highlightMatch so the typed query is coloured.
 */
package com.teltario.music.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;

final class LocalTrackAdapter extends SelectionArrayAdapter<TrackSource> {
    final QueryLocalActivity activity;
    private final int itemLayoutId = R.layout.list_item;
    private final ViewPositionListener positionListener;

    public LocalTrackAdapter(QueryLocalActivity activity, Context context,
                             int itemId, ViewPositionListener positionListener) {
        super(context, 0);
        this.activity = activity;
        this.positionListener = positionListener;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A new row view stores its holder as the tag, and recycled views reuse it, so view
        // lookups happen only on inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(this.itemLayoutId, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        // A recycled view may carry the previous row's state, so the play button and subtitle are
        // hidden before this row decides what to show.
        holder.playButton.get().setVisibility(View.GONE);
        holder.subtitleView.get().setVisibility(View.GONE);
        ThemeUtils.applyBackgroundDrawable(convertView);
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        TrackSource source = getItem(position);
        String title = source.mTitle;
        String album = source.album;
        String artist = source.artist;
        String composer = source.composer;
        String displayArtist = "";
        String displayText = "";
        String string = "";
        Context context = getContext();
        // The first start the position reaches, tested in the order title, album, composer,
        // artist, decides the row. Title rows show the track title and album rows the album name,
        // both with an artist subtitle; composer and artist rows show only that name, and rows
        // before artistStart stay blank. For example, with starts artist 0, composer 3, album 5
        // and title 9, row 5 shows the album header and album name, and row 6 shows only its album
        // name.
        if (position >= this.activity.loader.getTitleStart()) {
            string = context.getString(R.string.search_title_divider_view);
            displayArtist = MusicStringUtils.getDisplayArtist(context, artist);
            displayText = title;
        } else if (position >= this.activity.loader.getAlbumStart()) {
            string = context.getString(R.string.search_album_divider_view);
            displayArtist = MusicStringUtils.getDisplayArtist(context, artist);
            displayText = album;
        } else if (position >= this.activity.loader.getComposerStart()) {
            string = context.getString(R.string.search_composer_divider_view);
            displayText = composer;
        } else if (position >= this.activity.loader.getArtistStart()) {
            string = context.getString(R.string.search_artist_divider_view);
            displayText = artist;
        }
        boolean isDividerVisible = false;
        // A header appears only on a row whose position equals a section start, labelled with that
        // section's divider string.
        if (position == this.activity.loader.getTitleStart() || position == this.activity.loader.getAlbumStart() || position == this.activity.loader.getComposerStart() || position == this.activity.loader.getArtistStart()) {
            isDividerVisible = true;
        }
        if (isDividerVisible) {
            holder.statusView.get().setText(string);
            holder.container.get().setVisibility(View.VISIBLE);
        } else {
            holder.container.get().setVisibility(View.GONE);
        }
        holder.container.get().setBackgroundColor(ThemeUtils.currentTheme.getSeparatorColor());
        holder.titleView.get().setText(this.activity.highlightMatch(displayText));
        // An empty getDisplayArtist result keeps the subtitle hidden from the reset above.
        if (!TextUtils.isEmpty(displayArtist)) {
            holder.subtitleView.get().setText(this.activity.highlightMatch(displayArtist));
            holder.subtitleView.get().setVisibility(View.VISIBLE);
        }
        // The row menu (queue, add to playlist, share) acts on one track, so only title rows
        // show its button.
        final int row = position;
        holder.menuButton.get().setVisibility(position >= this.activity.loader.getTitleStart() ? View.VISIBLE : View.GONE);
        // The position is captured in a final local. A tap passes the anchor and row to the
        // ViewPositionListener only when canClickNow allows it.
        holder.menuButton.get().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canClickNow()) {
                    positionListener.showItemMenu(v, row);
                }
            }
        });
        long albumId = source.albumId;
        ImageView albumImageView = holder.albumArtView.get();
        // The default art is set first and is also the loader's fallback, so a recycled row starts
        // from the default rather than from the previous image.
        albumImageView.setImageResource(R.drawable.default_album_art);
        AlbumArtUtils.loadAlbumArtOrPath(albumId, null, albumImageView, this.imageCache, R.drawable.default_album_art);
        return convertView;
    }
}
