/*
 * Supplies one ViewPager page per play-queue track. Each page is a RelativeLayout holding a
 * center-cropped album-art image and, when the sample rate exceeds 80000, a hi-res badge. The
 * queue is read from TrackActions.getPlayQueue once, in the constructor, and can be reordered by
 * an index array. instantiateItem returns the page layout itself, which is why destroyItem removes
 * the object directly and isViewFromObject compares by identity. Art loads through AlbumArtUtils,
 * and AlbumArtLoadListener restyles the image when a load fails.
 */
package com.teltario.music.ui.fragments;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.MusicDataUtils;
import com.teltario.music.util.TrackActions;

import java.util.ArrayList;
import java.util.List;

public final class PlaybackPagerAdapter extends android.support.v4.view.PagerAdapter {
    private Context mContext;
    final PlaybackFragment host;
    /**
     * Assigned only in the constructors; getCount and instantiateItem read it.
     */
    private List<TrackSource> tracks;

    public PlaybackPagerAdapter(PlaybackFragment host, Context context) {
        super();
        this.host = host;
        List<TrackSource> localList = TrackActions.getPlayQueue(context);
        this.tracks = localList;
        this.mContext = context;
    }

    public PlaybackPagerAdapter(PlaybackFragment host, Context context, int[] indexes) {
        super();
        this.host = host;
        ArrayList<TrackSource> tempList = new ArrayList<TrackSource>();
        List<TrackSource> localList = TrackActions.getPlayQueue(context);
        // The index order is only applied when it covers the whole queue
        if (indexes.length != localList.size()) {
            this.tracks = localList;
        } else {
            // For example, queue [A, B, C] with indexes {2, 0, 1} gives pages C, A, B. Each index
            // must be below the queue size or get throws.
            tempList = new ArrayList<TrackSource>();
            for (int i = 0; i < indexes.length; i++)
                tempList.add(localList.get(indexes[i]));
            this.tracks = tempList;
        }
        this.mContext = context;
    }

    public final void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    public final int getCount() {
        return this.tracks.size();
    }

    public final Object instantiateItem(ViewGroup container, int position) {
        TrackSource localTrackSource = this.tracks.get(position);
        Long localLong = Long.valueOf(localTrackSource.audioId);
        Long albumid = localTrackSource.albumId;
        String uri = localTrackSource.uri;
        int sampleRate = localTrackSource.sampleRate;
        RelativeLayout localLinearLayout = new RelativeLayout(this.mContext);
        ImageView localImageView = new ImageView(this.mContext);
        ThemeUtils.applyImageBackground(localImageView);
        // The default cover shows until the art load replaces it, and the same drawable is passed
        // to the loader as its fallback.
        localImageView.setImageResource(R.drawable.default_cover);
        localImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // -1, -1 is MATCH_PARENT in both directions, so the art fills the page.
        ViewGroup.LayoutParams localLayoutParams = new ViewGroup.LayoutParams(-1, -1);
        localImageView.setLayoutParams(localLayoutParams);
        AlbumArtUtils.loadAlbumArtOrPath(albumid.longValue(), uri, localImageView,
            new AlbumArtLoadListener(this), R.drawable.default_cover);

        // The page joins the container first and then receives the image. The returned layout is
        // the key that destroyItem and isViewFromObject use.
        container.addView(localLinearLayout);
        localLinearLayout.addView(localImageView);
        int sampleRate2;
        // A negative stored rate makes it query the rate from the track's uri on every
        // instantiation. For example, -1 triggers the query, while 44100 is used as is.
        if (localTrackSource.sampleRate >= 0) {
            sampleRate2 = localTrackSource.sampleRate;
        } else {
            sampleRate2 = MusicDataUtils.querySampleRate(localTrackSource.uri);
        }
        Log.i("PlaybackFragment", "--SampleRate->" + sampleRate2);
        // High-resolution tracks get a badge over the album art
        if (sampleRate2 > 80000) {
            ImageView hiresView = new ImageView(this.mContext);
            RelativeLayout.LayoutParams hiresParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The badge bitmap's width is subtracted from the art top padding. For example, a 24
            // px padding and a 16 px wide badge give 8 px left and top margins.
            int paddingLeft = ((BitmapDrawable)this.mContext.getResources().getDrawable(R.drawable.hires_symbol)).getBitmap().getWidth();
            int hiresContainer_height = this.mContext.getResources().getDimensionPixelSize(R.dimen.now_playing_album_art_size);
            int margin = this.mContext.getResources().getDimensionPixelSize(R.dimen.default_album_art_top_padding) - paddingLeft;
            hiresParam.setMargins(margin, margin, 0, 0);
            hiresView.setImageResource(R.drawable.hires_symbol);
            hiresView.setLayoutParams(hiresParam);
            localLinearLayout.addView(hiresView);
        }
        return localLinearLayout;
    }

    public final boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
