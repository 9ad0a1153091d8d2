/*
 * Binds Playlist items into rows that show the playlist name, its source count as a song count,
 * and a cover image. Each row starts from the default album drawable and uses the cover bitmap
 * from ImageUtils.getPlaylistCoverBitmap when one exists. Otherwise it gathers the album ids of
 * the playlist's sources for ImageUtils.ImageRetringLoader. The adapter takes no Communicatable
 * and does not branch on pick mode.
 */
package com.teltario.music.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.music.R;
import com.teltario.music.adapter.SelectionArrayAdapter;
import com.teltario.music.model.Playlist;
import com.teltario.music.model.source.PlayListSource;
import com.teltario.music.ui.MusicHolder;
import com.teltario.music.utils.ImageUtils;
import com.teltario.music.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PlayListAdapter extends SelectionArrayAdapter<Playlist> {
    private final int mLayoutId;

    public PlayListAdapter(Context context, int layoutId) {
        super(context, 0);
        mLayoutId = layoutId;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MusicHolder holder = null;
        if (convertView == null) {
            // create Holder
            convertView = LayoutInflater.from(getContext()).inflate(mLayoutId, parent, false);
            holder = new MusicHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MusicHolder) convertView.getTag();
        }

        Playlist playList = getItem(position);
        long playlistId = playList.mPlayListId;
        List<PlayListSource> playlistSources = playList.mPlayListSources;

        holder.mLineOne.get().setText(playList.mPlayListName);
        // The count is the size of mPlayListSources, so that list must not be null; a playlist
        // with 12 sources shows the string for 12 songs.
        holder.mLineTwo.get().setText(
                StringUtils.makeNumSongString(getContext(),
                        playlistSources.size()));
        holder.mLineThree.get().setVisibility(View.GONE);
        // Set first so that a recycled row drops the previous playlist's image before any cover is
        // found.
        holder.mImage.get().setImageResource(R.drawable.albumart_mp_unknown_album_list);

        Bitmap bmp = ImageUtils.getPlaylistCoverBitmap(getContext(), playlistId);
        if (bmp != null) {
            holder.mImage.get().setImageBitmap(bmp);
        } else {
            // Use retriever to find image
            List<Long> idFinder = new ArrayList<Long>();
            Iterator<PlayListSource> sourceItor = playlistSources.iterator();
            while (sourceItor.hasNext()) {
                PlayListSource source = sourceItor.next();
                idFinder.add(source.mAlbumId);
            }

            ImageUtils.ImageRetringLoader loader = new ImageUtils.ImageRetringLoader(holder.mImage.get(),
                    idFinder, R.drawable.albumart_mp_unknown_album_list);
            loader.executeLoading();
        }
        return convertView;
    }
}
