/*
 * Binds server DataItems to list rows, drawing containers as folder rows and tracks as full rows
 * with artist, album art and play state. Each row reuses an ItemViewHolder kept in the view's tag.
 * On a track row, the holder's playButton opens the row menu through ItemClickListener and
 * menuListener, which DLNAFragment implements. IncomingHandler and DLNAFragment add and clear
 * items through the inherited array adapter methods.
 */
package com.teltario.music.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.ItemViewHolder;
import com.teltario.music.ui.fragments.ViewPositionListener;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;

public final class DataItemAdapter extends SelectionArrayAdapter<DataItem> {
    private ArrayList<DataItem> dataItems = new ArrayList<>();
    private int itemCount = 0;
    private int currentPosition = -1;
    private int itemLayoutId = R.layout.asus_layout_list_item_common;
    /**
     * Receives row button clicks; DLNAFragment passes itself here.
     */
    ViewPositionListener menuListener;

    public DataItemAdapter(Context context, int resource,
            ViewPositionListener listener) {
        super(context, R.layout.asus_layout_list_item_common);
        this.menuListener = listener;
    }

    /**
     * Containers and tracks share one row layout, so each branch must set every view it changes: a
     * recycled row may last have shown the other kind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    itemLayoutId, parent, false);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        DataItem item = getItem(position);
        ImageView iv = holder.albumArtView.get();
        // Cancels any album art load still pending on the recycled image view, so an earlier row's
        // art cannot land on this one.
        AlbumArtUtils.cancelLoad(iv);

        final String title = item.getTitle();
        final String album = item.getAlbum();
        final String artist = item.getArtist();
        String uri;

        // Container rows hide the play, subtitle, beat and progress views and show a folder icon
        // at its natural size.
        if (item.isContainer()) {
            holder.playButton.get().setVisibility(View.GONE);
            holder.subtitleView.get().setVisibility(View.GONE);
            holder.rightBeatView.get().setVisibility(View.GONE);
            holder.progressBar.get().setVisibility(View.GONE);
            holder.titleView.get().setText(title);
            ViewGroup.LayoutParams params = holder.albumArtView.get().getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.albumArtView.get().setLayoutParams(params);
            holder.albumArtView.get().setImageResource(R.drawable.asus_ic_list_folder_without_color);

        } else {
            // Made visible again because a recycled view may have been hidden for a container.
            holder.playButton.get().setVisibility(View.VISIBLE);
            holder.subtitleView.get().setVisibility(View.VISIBLE);
            // Art fills its slot for tracks, undoing the wrap sizing used by container rows.
            ViewGroup.LayoutParams params = holder.albumArtView.get().getLayoutParams();
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            holder.albumArtView.get().setLayoutParams(params);
            holder.titleView.get().setText(title);
        	holder.subtitleView.get().setText(MusicStringUtils.getDisplayArtist(getContext(), artist));
            ThemeUtils.applyBackgroundDrawable(holder.overflowView.get());
            ThemeUtils.applyTextTertiaryColor(holder.titleView.get());
            ThemeUtils.applyTextDarkColor(holder.subtitleView.get());
            ThemeUtils.applyButtonStyle(holder.playButton.get(), 1);
            uri = item.getThumbnailUri();

            // The placeholder shows until the load finishes, and the same drawable is passed as
            // the default.
            iv.setImageResource(R.drawable.asus_ic_albumart_mini);
            AlbumArtUtils.loadAlbumArtOrDefault(-1, uri,
                    iv, imageCache, R.drawable.asus_ic_albumart_mini);

            // The listener captures this position, so a recycled row gets a new one on each bind.
            holder.playButton.get().setOnClickListener(
                    new ItemClickListener(this, position));
            TrackActions.bindPlayState(TrackSource.fromDataItem(item),
                    holder.rightBeatView.get(), holder.progressBar.get());
        }
        return convertView;
    }
}
