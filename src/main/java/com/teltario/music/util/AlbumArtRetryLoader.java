/*
 * Tries album IDs in list order until one yields art, stopping after five attempts or at the end
 * of the list, and then shows a default resource. retryCount is the index of the ID being tried;
 * the shared AlbumArtFallbackListener increments it on each failure and calls loadNextImage again.
 * The view is held through a WeakReference, so the chain does not keep it reachable.
 */
package com.teltario.music.util;

import android.graphics.Color;
import android.util.Log;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

public final class AlbumArtRetryLoader {

  List<Long> albumIds;
  private WeakReference<ImageView> imageViewRef;
  private int defaultResId = -1;
  /**
   * Only the fallback listener increments this, and nothing shown resets it, so a loader runs its
   * chain once.
   */
  int retryCount = 0;

  /**
   * One listener per loader, passed to every attempt, so each failure callback updates this
   * loader's own state.
   */
  private com.nostra13.universalimageloader.core.listener.ImageLoadingListener retryListener = new AlbumArtFallbackListener(this);

  public AlbumArtRetryLoader(ImageView imageView, long[] albums, int defaultResId) {
    imageViewRef = new WeakReference<ImageView>(imageView);
    albumIds = Arrays.asList(PrimitiveArrays.toLongObjects(albums));
    this.defaultResId = defaultResId;
  }

  public AlbumArtRetryLoader(ImageView imageView, List<Long> albums, int defaultResId) {
    imageViewRef = new WeakReference<ImageView>(imageView);
    albumIds = albums;
    this.defaultResId = defaultResId;
  }

  final void showDefaultImage() {
    imageViewRef.get().setImageResource(defaultResId);
    ThemeUtils.applyImageBackground(imageViewRef.get());
  }

  /** loadNextImage under the name ui.fragments.FavoriteFragment calls. */
  public void load() {
    loadNextImage();
  }

  public void loadNextImage() {
    if (imageViewRef.get() == null) {
      Log.e("ImageUtils", "ImageRetringLoader with null ImageView");
    } else if (retryCount < 5 && retryCount < albumIds.size()) {
      // Clears the previous attempt's background and image so neither shows while this load runs.
      imageViewRef.get().setBackgroundColor(Color.TRANSPARENT);
      imageViewRef.get().setImageDrawable(null);
      long nextId = albumIds.get(retryCount);
      AlbumArtUtils.loadAlbumArtWithListener(nextId, imageViewRef.get(), retryListener, defaultResId);
    } else {
      showDefaultImage();
    }
  }

}
