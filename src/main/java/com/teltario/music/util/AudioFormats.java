/*
 * Classifies audio files by extension and by the MIME type of a file's first track. getExtension
 * supplies the text after the last dot for every name check. matchesMimeOrExtension opens an
 * existing file at a TrackSource's uri with MediaExtractor and accepts it when track 0 has the
 * given MIME type or the display name has the given extension. isSupportedAudio runs that check
 * once per supported extension, each time against the MPEG MIME type.
 */
package com.teltario.music.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.teltario.music.model.source.TrackSource;

import java.io.File;
import java.io.IOException;

public final class AudioFormats {

  private static final String MPG_MIME = "audio/mpeg";

  private static final String MPG_EXT = "mp3";
  private static final String MP4__EXT = "m4a";
  private static final String FLAC_EXT = "flac";

  // Supported audio formats
  public static final String[] supportedExtensions = { MPG_EXT, MP4__EXT, FLAC_EXT };

  private static boolean matchesMimeOrExtension(String mime, String extension,
      TrackSource source) {
    boolean supported = false;
    // The result stays false for a null source, an audioId of -1, a missing file, or any exception
    // from the extractor, including a missing track 0 or MIME key, because every exception is
    // swallowed.
    if (source != null) {
      if (source.audioId != -1) {
        String data = source.uri;
        String title = source.displayName;

        if (new File(data).exists()) {

          MediaExtractor extractor = new MediaExtractor();
          try {
            extractor.setDataSource(data);
            MediaFormat format = extractor.getTrackFormat(0);
            // A MIME match decides first, and the extension is consulted only when the MIME type
            // differs. Example: an MPEG file named song.m4a still passes isMp3Track.
            boolean mimeTag = format.getString(MediaFormat.KEY_MIME).equals(mime);
            if (mimeTag) {
              supported = true;
            } else {
              boolean ext = getExtension(title).equalsIgnoreCase(extension);
              if (ext) {
                supported = true;
              }
            }
          } catch (IOException e) {
          } catch (Exception e) {
          } finally {
            // Releasing in finally frees the extractor on the success path and after every caught
            // exception.
            extractor.release();
          }
        }
      }
    }
    return supported;
  }

  public static int getExtensionIndex(String name) {

    int i = -1;
    String ext = getExtension(name);

    // Matching ignores case: "Song.FLAC" gives 2, "notes.txt" gives -1, and a name with no
    // extension gives "" and so -1.
    for (i = 0; i < supportedExtensions.length; i++) {
      if (ext.equalsIgnoreCase(supportedExtensions[i])) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Each of these name checks takes a whole file name and compares its extension, ignoring case.
   */
  public static boolean isMp3(String extension) {
    return getExtension(extension).equalsIgnoreCase(MPG_EXT);
  }

  public static boolean isM4a(String extension) {
    return getExtension(extension).equalsIgnoreCase(MP4__EXT);
  }

  public static boolean isFlac(String extension) {
    return getExtension(extension).equalsIgnoreCase(FLAC_EXT);
  }

  public static boolean isLrc(String extension) {
    return getExtension(extension).equalsIgnoreCase("lrc");
  }

  public static boolean isTxt(String extension) {
    return getExtension(extension).equalsIgnoreCase("txt");
  }

  public static String getExtension(String str) {
    String ext = "";
    if (str == null || str.equals("")) {
      return ext;
    }

    // Examples: "a.b.mp3" gives "mp3"; ".hidden" gives "" because its only dot is at index 0;
    // "name." gives "".
    if (str.lastIndexOf(".") == -1 || str.lastIndexOf(".") == 0) {
      return ext;
    } else {
      ext = str.substring(str.lastIndexOf(".") + 1);
    }

    return ext;
  }

  /**
   * The loop stops at the first match, and each pass reopens the file. Example: a FLAC file named
   * x.flac fails the MPEG MIME check every time, misses mp3 and m4a, and matches on the third
   * pass.
   */
  public static boolean isSupportedAudio(TrackSource source) {
    boolean supported = false;
    for (String extension : supportedExtensions) {

      extension.equals("m4a");
      extension.equals("flac");

      if (matchesMimeOrExtension(MPG_MIME, extension, source)) {
        supported = true;
        break;
      }
    }
    return supported;
  }

  public static boolean isMp3Track(TrackSource source) {
    return matchesMimeOrExtension(MPG_MIME, MPG_EXT, source);
  }
}
