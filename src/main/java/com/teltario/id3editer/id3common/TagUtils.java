/*
 * Static helpers for tag editing: number and year checks whose codes feed showErrorToast,
 * genre-name mapping, EXIF and bitmap rotation, MediaStore lookups for a track's genre and an
 * album's art path, and a web image search. None keep state, and the two MediaStore lookups close
 * their own cursors.
 */
package com.teltario.id3editer.id3common;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.teltario.id3editer.GenreInfo;
import com.teltario.id3editer.data.Mp3Info;
import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class TagUtils {

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so a real 0 and a failure look
     * the same.
     */
    public static int parseIntSafe(String s) {
        int result = 0;
        try {
            result = Integer.parseInt(s);
        } catch (NumberFormatException ex) {
            result = 0;
        } catch (Exception ex) {
            result = 0;
        }
        return result;
    }

    /**
     * Returns -1 when the year is acceptable or empty, 10 when it is longer than four characters,
     * and 11 when it is not an int; these match the showErrorToast codes. Example: "20201" gives
     * 10, "19a9" gives 11 and "-12" gives -1.
     */
    public static int validateYear(String str) {
        if (str == null || str.equals("")) {
            return -1;
        } else if (str.length() > 4) {
            return 10;
        } else if (!isNumeric(str)) {
            return 11;
        }
        return -1;
    }

    /**
     * Any string Integer.parseInt accepts counts, including signed values like "+5"; null yields
     * false.
     */
    private static boolean isNumeric(String str) {
        boolean rtn = true;
        try {
            Integer.parseInt(str);
        } catch (NumberFormatException e) {
            rtn = false;
        }
        return rtn;
    }

    /**
     * A name of the form "(n)" with n inside Mp3Info.genreNames is replaced by that entry.
     * Anything else, such as "(17)Rock" or an out-of-range id, is returned unchanged. name must be
     * non-null.
     */
    public static String resolveGenreName(String name) {
        String mappedGenre = name;
        String checkGenreId;
        if (name.startsWith("(") && name.endsWith(")")) {
             checkGenreId = name.substring(name.indexOf("(") + 1,
                     name.indexOf(")"));
            if (isNumeric(checkGenreId)) {
                int genreId = Integer.parseInt(checkGenreId);
                if (genreId >= 0 && genreId < Mp3Info.genreNames.length) {
                    mappedGenre = Mp3Info.genreNames[genreId];
                }
            }
        }
        return mappedGenre;
    }

    public static int getExifRotation(String imagePath) {
        if (imagePath == null || imagePath.equals("")) {
            return 0;
        }
        try {
            // Only the three rotation orientations map to degrees; flipped or transposed
            // orientations and a missing tag give 0.
            ExifInterface exif = new ExifInterface(imagePath);
            // We only recognize a subset of orientation tag values
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException ignore) {
            // Ignore any error and assume the degree is 0.
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rotates the whole bitmap through Matrix.postRotate with filtering off; null input gives
     * null.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (bitmap == null) {
            return null;
        }

        final int bmpWidth = bitmap.getWidth();
        final int bmpHeight = bitmap.getHeight();

        Matrix m = new Matrix();
        m.postRotate(rotate);

        return Bitmap.createBitmap(bitmap, 0, 0, bmpWidth, bmpHeight, m, false);
    }

    /**
     * Takes the first genre row MediaStore returns for the track's audio id. With no row, the id
     * is never set and the name becomes "". audioSource must be non-null.
     */
    public static GenreInfo loadTrackGenre(Context context, TrackSource audioSource) {
        int rowId = (int) audioSource.audioId;
        GenreInfo genre = new GenreInfo();
        String name = null;
        String[] projection = { MediaStore.Audio.Genres._ID,
                MediaStore.Audio.Genres.NAME };
        Cursor cursor = TrackActions
                .queryMediaStore(context,
                        MediaStore.Audio.Genres.getContentUriForAudioId(
                                "external", rowId), projection, null,
                        null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                int nameIndex = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);
                int idIdex = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Genres._ID);
                genre.setId(cursor.getInt(idIdex));
                name = cursor.getString(nameIndex);
            }
            cursor.close();
        }
        if (name == null) {
            genre.setName("");
        } else {
            genre.setName(name);
        }

        return genre;
    }

    /**
     * type uses the validateYear codes (10, 11) plus 12 to 15. Any other value leaves the text
     * empty.
     */
    public static void showErrorToast(Context context, int type) {
        String text = "";
        switch (type) {
            case 10:
                text = context.getString(R.string.year_invalid);
                break;
            case 11:
                text = context.getString(R.string.year_invalid_numberic);
                break;
            case 12:
                text = context.getString(R.string.album_art_loading_err);
                break;
            case 13:
                text = context.getString(R.string.album_art_decode_err);
                break;
            case 14:
                text = context.getString(R.string.download_failed_title);
                break;
            case 15:
                text = context.getString(R.string.tag_write_err);
                break;
            default:
                break;
        }
        // The toast is still shown for an unrecognised type, with empty text.
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Builds the query like LyricsLoader.searchLyricsOnline but with a different localized
     * keyword. The non-China branch asks for image results, and no analytics event is sent.
     */
    public static void openImageSearch(Context context, TrackSource audioSource,
            final String targetArtist, final String targetAlbum,
            final String targetTitle) {
        try {
            String searchWord = URLEncoder.encode((audioSource != null && (targetArtist == null || targetArtist.equals("")) ? audioSource.artist : targetArtist)
                    + " "
                    + (audioSource != null && (targetAlbum == null || targetAlbum.equals("")) ? audioSource.album : targetAlbum)
                    + " "
                    + (audioSource != null && (targetTitle == null || targetTitle.equals(""))? audioSource.mTitle: targetTitle)
                    + " " + context.getString(R.string.lyrics_search_tags).toLowerCase(), "UTF-8");

            String searchUrl =  (MusicUtils.isChinaRegion() ? "http://www.baidu.com/s?ie=utf-8&wd="
                            + searchWord : "https://www.google.com/search?tbm=isch&q="
                            + searchWord);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(searchUrl));
            context. startActivity( intent);
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * Throws when the cast changes the value: 2147483648L casts to -2147483648, which differs,
     * while 5L returns 5.
     */
    public static int toIntExact(long value) {
        if ((int)value != value) {
            throw new IllegalArgumentException("id3editor: " +
                value + " cannot be cast to int without changing its value.");
        }
        return (int)value;
    }

    /**
     * Returns the ALBUM_ART value of the first row whose _id matches, or null when there is no
     * cursor, no row, or a null column.
     */
    public static String getAlbumArtPath(Context context, String albumId) {
        String absolutePath = null;
        String[] projection = new String[] {
            MediaStore.Audio.Albums.ALBUM_ART
        };
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                projection,
                "_id=?",
                new String[] {
                    albumId
                },
                null);

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    absolutePath = cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }

        return absolutePath;
    }
    
    /**
     * Treats null, "" and MediaStore's placeholder for unknown values as blank.
     */
    public static boolean isBlankOrUnknown(String text) {
        return text == null
                || text.equals("")
                || text.equals(MediaStore.UNKNOWN_STRING);
    }
}
