/*
 * Fades album art in over 700 ms the first time each URI finishes loading through one listener
 * instance, and paints the theme's image background when a load fails. The set of URIs already
 * shown belongs to the listener, so a later completion for the same URI shows the image without
 * animation until reset empties the set.
 */
package com.teltario.music.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.teltario.music.theme.ThemeUtils;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AlbumArtDisplayListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

  /**
   * Wrapped with Collections.synchronizedSet, so each single contains, add or clear call on it is
   * atomic.
   */
  final Set<String> loadedUrls = Collections.synchronizedSet(new HashSet<String>());
  private boolean hasFaded = false;

  @Override
  public final void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
    if (loadedBitmap != null) {
      ImageView imageView = (ImageView) view;
      // Example: a first completion for a URI is not in the set, so it fades and is recorded; a
      // second completion for the same URI finds it and skips the fade.
      boolean firstDisplay = !loadedUrls.contains(imageUri);
      if (firstDisplay) {
        com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer.animate(imageView, 700);
        loadedUrls.add(imageUri);
      }
    }
  }

  @Override
  public final void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    ImageView imageView = (ImageView) view;
    // The themed background goes behind whatever failure image the load options show; the
    // superclass call follows.
    ThemeUtils.applyImageBackground(imageView);
    super.onLoadingFailed(imageUri, view, failReason);
  }

  public final void reset() {
    loadedUrls.clear();
  }
}
