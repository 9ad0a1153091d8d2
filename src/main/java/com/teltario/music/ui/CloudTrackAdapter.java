/*
 * List adapter for cloud search results in QueryCloudActivity. Each row shows a track title and
 * its album/artist line, both passed through the activity's highlightMatch, plus album art. The
 * activity's cloudLoader supplies the start position of each result section. getView uses those
 * starts to pick the header label and to show the header only on a section's first row. The menu
 * button hands the row position to the ViewPositionListener given to the constructor.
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

final class CloudTrackAdapter extends SelectionArrayAdapter<TrackSource> {
    final QueryCloudActivity activity;
    private final int itemLayoutId = R.layout.list_item;
    private final ViewPositionListener positionListener;

    public CloudTrackAdapter(QueryCloudActivity activity, Context context,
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
        // hidden first. The subtitle is shown again only when this row has a description.
        holder.playButton.get().setVisibility(View.GONE);
        holder.subtitleView.get().setVisibility(View.GONE);
        ThemeUtils.applyBackgroundDrawable(convertView);
        ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
        TrackSource source = getItem(position);
        Context context = getContext();
        String title = source.mTitle;
        String description = MusicStringUtils.getTitleWithArtist(context, source.album, source.artist);
        String displayText;
        // The checks run type6, type5, type7, type4, type3, and the first start the position
        // reaches picks the label. For example, with type3Start 0, type4Start 4 and the other
        // starts above 5, row 5 gets the type4 label. Rows below every start get the not-set
        // label.
        if (position >= this.activity.cloudLoader.getType6Start()) {
            displayText = context.getString(R.string.search_divider_view);
        } else if (position >= this.activity.cloudLoader.getType5Start()) {
            displayText = context.getString(R.string.cloud_album_radio_str);
        } else if (position >= this.activity.cloudLoader.getType7Start()) {
            displayText = context.getString(R.string.ysync_cloud_type_baidu);
        } else if (position >= this.activity.cloudLoader.getType4Start()) {
            displayText = context.getString(R.string.ysync_cloud_type_microsoft);
        } else if (position >= this.activity.cloudLoader.getType3Start()) {
            displayText = context.getString(R.string.ysync_cloud_type_dropbox);
        } else {
            displayText = context.getString(R.string.state_not_set_status);
        }
        boolean isDividerVisible = false;
        // type2Start is among the header positions but not among the label checks, so a header
        // there shows whichever label the chain above picked.
        if (position == this.activity.cloudLoader.getType6Start() || position == this.activity.cloudLoader.getType5Start() || position == this.activity.cloudLoader.getType7Start() ||
                position == this.activity.cloudLoader.getType4Start() || position == this.activity.cloudLoader.getType3Start() || position == this.activity.cloudLoader.getType2Start()) {
            isDividerVisible = true;
        }
        if (isDividerVisible) {
            holder.statusView.get().setText(displayText);
            holder.container.get().setVisibility(View.VISIBLE);
        } else {
            holder.container.get().setVisibility(View.GONE);
        }
        holder.container.get().setBackgroundColor(ThemeUtils.currentTheme.getSeparatorColor());
        holder.titleView.get().setText(this.activity.highlightMatch(title));
        if (!TextUtils.isEmpty(description)) {
            holder.subtitleView.get().setText(this.activity.highlightMatch(description));
            holder.subtitleView.get().setVisibility(View.VISIBLE);
        }
        // Every row is a track, so each one opens the row menu (queue, add to playlist, share).
        final int row = position;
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
        // The default art is set first and is also passed to the loader as its fallback, so a
        // recycled row starts from the default rather than from the previous image.
        albumImageView.setImageResource(R.drawable.default_album_art);
        AlbumArtUtils.loadAlbumArtOrPath(albumId, null, albumImageView, this.imageCache, R.drawable.default_album_art);
        return convertView;
    }
}
