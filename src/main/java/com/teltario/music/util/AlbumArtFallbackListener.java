/*
 * Drives the retry chain of one AlbumArtRetryLoader. A successful load fades in over 300 ms. Each
 * failure clears the view, advances the loader's shared retryCount, and then either asks the
 * loader for the next album ID or shows its default image.
 */
package com.teltario.music.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;

final class AlbumArtFallbackListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

  final AlbumArtRetryLoader loader;

  AlbumArtFallbackListener(AlbumArtRetryLoader imageRetringLoader) {
    loader = imageRetringLoader;
  }

  @Override
  public final void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
    ImageView imageView = (ImageView) view;
    com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 300);
  }

  @Override
  public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    ImageView imageView = (ImageView) view;
    imageView.setImageBitmap(null);
    // Example: with three album IDs, failures raise retryCount to 1 and then 2, and each time the
    // next ID is tried; at 3 the size check fails and the default shows. Five attempts is the cap
    // for longer lists.
    loader.retryCount++;
    if (loader.retryCount < 5
        && loader.retryCount < loader.albumIds.size()) {
      loader.loadNextImage();
    } else {
      loader.showDefaultImage();
    }
  }
}
