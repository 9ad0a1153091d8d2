/*
 * Restyles a failed album-art load: when the image loader reports a failure, the target view gets
 * the theme's image background, and then the base listener's failure handling runs. The view must
 * be an ImageView or the cast throws.
 */
package com.teltario.music.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import com.teltario.music.theme.ThemeUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;

final class AlbumArtLoadListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {
    final PlaybackPagerAdapter host;

    AlbumArtLoadListener(PlaybackPagerAdapter host) {
        super();
        this.host = host;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        ThemeUtils.applyImageBackground((ImageView)view);
        super.onLoadingFailed(imageUri, view, failReason);
    }
}
