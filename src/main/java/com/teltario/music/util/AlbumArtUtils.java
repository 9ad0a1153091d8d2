package com.teltario.music.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.teltario.music.R;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.theme.ThemeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public final class AlbumArtUtils {
  private static final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");

  /**
   * Init the global singleton <code>ImageLoader</code>. If the loader has been
   * initialized previously, this does nothing.
   *
   * @param context
   *          A <code>Context</code>.
   */
  public static void initImageLoader(Context context) {
    // The isInited check makes repeated calls no-ops, so any screen can call this at startup.
    if (!ImageLoader.getInstance().isInited()) {
      // With LIFO, the most recently requested image is processed first. Thread priority 3 is
      // below the normal priority of 5.
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
          .threadPriority(3).diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator())
          .diskCache(createDiskCache(context)).diskCacheSize(25 * 1024 * 1024)
          .tasksProcessingOrder(QueueProcessingType.LIFO).build();
      // Turns off the library's own logging.
      com.nostra13.universalimageloader.utils.L.writeLogs(false);
      ImageLoader.getInstance().init(config);
    }
  }

  private static com.nostra13.universalimageloader.cache.disc.DiskCache createDiskCache(Context context) {
    File dir = new File(context.getCacheDir(), "uil-images");
    try {
      return new com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache(dir,
          new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator(), 25 * 1024 * 1024);
    } catch (IOException e) {
      return new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(dir);
    }
  }

  /**
   * Calculate an appropriate inSampleSize to decode a bitmap to about
   * 512x512 pixels.
   *
   * @param options
   *          An options object with out* params already initialized (set
   *          inJustDecodeBounds to true before decoding initially.)
   * @return a power of two up to 8, or a multiple of 8 above that.
   */
  public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
      int reqHeight) {
    // Raw height and width of image
    final int height = options.outHeight;
    final int width = options.outWidth;
    int sampleSize = 1;

    final int maxPixels = 512 * 512;
    // Computed in double so the width times height product cannot overflow int for large images.
    final double pixels = (double) width * height;

    final double ratio = pixels / maxPixels;
    // n is the smallest whole factor per side that brings the pixel count to at most 512x512.
    // Example: 2000x1500 gives 3,000,000 pixels, ratio about 11.44, square root about 3.38, so n
    // is 4. Zero dimensions give n of 0, and the factor stays 1.
    final int n = (int) Math.ceil(Math.sqrt(ratio));

    // Up to 8 the factor is the smallest power of 2 not less than n,
    // above that n rounded up to a multiple of 8.
    if (n > 8) {
      // Example: 5000x5000 gives ratio about 95.4 and n of 10, so (10+7)/8*8 gives 16.
      sampleSize = ((n + 7) / 8) * 8;
    } else {
      // Doubles from 1 until it reaches at least n: n of 3 gives 4, and n from 5 to 8 gives 8.
      for (sampleSize = 1; sampleSize < n; sampleSize <<= 1)
        ;
    }

    return sampleSize;
  }

  public static void loadAlbumArt(long albumId, ImageView imageView, int placeholderId) {
    // A new listener per call, so its fade-once set only covers this one display.
    AlbumArtDisplayListener listener = new AlbumArtDisplayListener();
    DisplayImageOptions options = createDisplayOptions(placeholderId);

    ImageLoader.getInstance().displayImage(getAlbumArtUrl(albumId), imageView, options,
        listener);
  }

  public static void loadAlbumArtWithListener(long albumId, ImageView imageView,
      com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeholder) {
    // With a listener, a non-positive ID reports failure without touching the loader. With a null
    // listener, a negative ID becomes an empty URI that shows the placeholder, and zero is
    // requested as .../albumart/0.
    if (albumId <= 0 && listener != null) {
      // The message stands in the imageUri slot. For AlbumArtFallbackListener this counts as a
      // failed attempt and moves the chain on.
      listener.onLoadingFailed("Null album ID", imageView,
          new FailReason(FailReason.FailType.IO_ERROR, new Throwable("Null album ID")));
      return;
    }
    loadImage(getAlbumArtUrl(albumId), imageView, listener, placeholder);
  }

  public static void loadAlbumArtOrPath(long albumId, String path, ImageView imageView,
      com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeholder) {
    // Clearing the background first keeps a themed background from an earlier fallback from
    // showing behind the new image; this is the only difference from loadAlbumArtOrDefault. A
    // positive ID wins over the path, and the path is passed unchanged as the image URI.
    imageView.setBackgroundColor(Color.TRANSPARENT);

    if (albumId > 0) {
      loadAlbumArtWithListener(albumId, imageView, listener, placeholder);
    } else if (!TextUtils.isEmpty(path)) {
      loadImage(path, imageView, listener, placeholder);
    } else {
      imageView.setImageResource(placeholder);
      ThemeUtils.applyImageBackground(imageView);
    }
  }

  public static void loadImage(String url, ImageView imageView,
      com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeholder) {
    // Get an options object that can display an image by URL.
    DisplayImageOptions options = createDisplayOptions(placeholder);

    ImageLoader.getInstance().displayImage(url, imageView, options, listener);
  }

  private static DisplayImageOptions createDisplayOptions(int placeholder) {
    DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
    .showImageForEmptyUri(placeholder).showImageOnFail(placeholder)
      .cacheInMemory(true).cacheOnDisk(true).displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer());
    return builder.build();
  }

  /**
   * Returns null when no cover bytes are stored for the ID or when BitmapFactory cannot decode
   * them; no sampling is applied.
   */
  public static Bitmap decodeAlbumArt(Context context, long albumId) {
    Bitmap albumArt = null;
    byte[] binDataArray = MusicDatabase.getInstance(context).getPlaylistCover(albumId);

    if (binDataArray != null) {
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(binDataArray);
      albumArt = BitmapFactory.decodeStream(byteArrayInputStream);
    }
    return albumArt;
  }

  public static void loadAlbumArtOrDefault(long albumId, String path, ImageView imageView,
      com.nostra13.universalimageloader.core.listener.ImageLoadingListener listener, int placeholder) {
    // Same selection as loadAlbumArtOrPath but keeps the view's current background.
    if (albumId > 0) {
      loadAlbumArtWithListener(albumId, imageView, listener, placeholder);
    } else if (!TextUtils.isEmpty(path)) {
      loadImage(path, imageView, listener, placeholder);
    } else {
      imageView.setImageResource(placeholder);
      ThemeUtils.applyImageBackground(imageView);
    }
  }

  public static void cancelLoad(ImageView imageview) {
    ImageLoader.getInstance().cancelDisplayTask(imageview);
  }

  public static void clearImageCaches() {
    ImageLoader.getInstance().clearMemoryCache();
    ImageLoader.getInstance().clearDiskCache();
  }

  private static String getAlbumArtUrl(long albumId) {
    // Only negative IDs become the empty URI; zero and positive IDs are appended to the album art
    // base URI.
    return albumId < 0 ? "" : ContentUris.withAppendedId(albumArtUri, albumId).toString();
  }

  public static void pickImage(Fragment fragment) {
    try {
      Intent intent = new Intent(Intent.ACTION_PICK);
      intent.setType("image/*");
      // The fragment's onActivityResult receives the chosen image under request code 810.
      fragment.startActivityForResult(intent, 810);
    } catch (ActivityNotFoundException e) {
      // When no app handles the pick intent, the only effect is this warning.
      Log.w("ImageUtils", "launch intet failed: " + e.getMessage());
    }
  }
}
