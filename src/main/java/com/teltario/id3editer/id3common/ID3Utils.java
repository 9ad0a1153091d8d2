/*
 * Static helpers for the tag editor, with no shared state. They turn raw tag text into display or
 * edit values: placeholders for missing text, year checks, and numeric genre references resolved
 * against the ID3v1 genre table. They also read album art paths and genres from MediaStore, and
 * turn EXIF orientation into a rotated bitmap. The last helper opens a web image search for cover
 * art. Error codes from checkYearFormat, or chosen by callers, are turned into messages by
 * showErrorToast, and readPictureDegree produces the angle that getRotatedBitmapImage takes.
 */
package com.teltario.id3editer.id3common;

import android.content.ContentResolver;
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
import com.teltario.id3editer.id3v1.ID3V1Reader;
import com.teltario.music.R;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.utils.AsusUtils;
import com.teltario.music.utils.MusicUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ID3Utils {
    /**
     * The TYPE_ values choose which localized placeholder getFinalizedString puts in place of
     * missing text.
     */
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_ARTIST = 1;
    public static final int TYPE_COMPOSER = 2;
    public static final int TYPE_GENRE = 3;
    /**
     * The TOAST_ codes (10 to 14) are passed to showErrorToast, and checkYearFormat returns the
     * two year codes; -1 from checkYearFormat means no message is needed.
     */
    public static final int TOAST_YEAR_COUNT = 10;
    public static final int TOAST_YEAR_FORMAT = 11;
    public static final int TOAST_TITLE_EMPTY = 12;
    public static final int TOAST_BROKEN_IMAGE = 13;
    public static final int TOAST_DENY = 14;
    /**
     * Gives back src unchanged unless isNullOrUnknown holds, then the placeholder for type; a type
     * outside the four cases keeps src, which may be null.
     */
    public static String getFinalizedString(Context context, String src, int type) {
        String finalized = src;

        if (isNullOrUnknown(src)) {
            switch (type) {
            case ID3Utils.TYPE_ALBUM:
                finalized = context.getString(R.string.unknown_album_name);
                break;
            case ID3Utils.TYPE_ARTIST:
                finalized = context.getString(R.string.unknown_artist_name);
                break;
            case ID3Utils.TYPE_COMPOSER:
                finalized = context.getString(R.string.unknown_composer_name);
                break;                
            case ID3Utils.TYPE_GENRE:
                finalized = context.getString(R.string.unknown_genre_name);
                break;
            }
        }
        return finalized;
    }
    public static boolean isNullOrUnknown(String src) {
        // Null, empty and the literal "<unknown>" are all treated as a missing value.
        return ((src == null) || src.equals("") || src.equals("<unknown>"));
    }
    
    /**
     * Any input parseInt rejects, null included, gives 0, so callers cannot tell year 0 from bad
     * input; "1999" gives 1999, "19a9" gives 0.
     */
    public static int convertYearToInt(String year) {
        int change = 0;
    	try {
    	    change = Integer.parseInt(year);
    	} catch (NumberFormatException e) {
    	    change = 0;
    	} catch (Exception e) {
    	    change = 0;
    	}
		return change;	
    }
        
    /**
     * Length is tested before digits, so "12345" gives TOAST_YEAR_COUNT although numeric, while
     * "20x4" gives TOAST_YEAR_FORMAT; empty or null input is not reported and gives -1.
     */
    public static int checkYearFormat(String mYear) {
        if ( mYear == null || mYear.equals("") ) {
           return -1;
        } else if ( mYear.length() > 4 ) {
           return ID3Utils.TOAST_YEAR_COUNT;
        } else if ( !isNumberFormat(mYear) ) {
           return ID3Utils.TOAST_YEAR_FORMAT;
        } else {
           return -1;
        }
    }

    /**
     * Throws instead of silently wrapping, e.g. 2147483648L would become -2147483648 if cast.
     */
    public static int safeLongToInt(long l) {
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new IllegalArgumentException
                ("id3editor: " + l + " cannot be cast to int without changing its value.");
        }
        return (int) l;
    }
    
    /**
     * parseInt accepts a leading sign, so "-7" and "+7" count as numbers, while null and values
     * beyond int range give false.
     */
    public static boolean isNumberFormat(String chk) {
       boolean result= false;
       try{
    	   Integer.parseInt(chk);
           result =  true;
       }catch( NumberFormatException e ){
    	   result =  false;
       }
       return result;
    }   
    
    /**
     * Wraps the char in a String so the same parseInt rule decides; only the ten ASCII digits and
     * other Unicode decimal digits pass.
     */
    public static boolean isNumberFormat(char chk) {
        String chk_string = String.valueOf(chk);
        return isNumberFormat(chk_string);
    }   
 
    /**
     * Only text wrapped in parentheses is resolved, e.g. "(17)" gives genreList[17]; "(Rock)" or
     * an index outside the table leaves the input as it came. The first ")" ends the number, so
     * "(1)(2)" resolves to genreList[1].
     */
    public static String convertGenres(String genres) {
        String origin_genres = genres;
        if (origin_genres.startsWith("(") && origin_genres.endsWith(")")) {
            int start_address = genres.indexOf("(");
            int end_address = genres.indexOf(")");
            origin_genres = genres.substring(start_address + 1, end_address);
            if (ID3Utils.isNumberFormat(origin_genres)) {
                int index = Integer.parseInt(origin_genres);
                if (index >= 0 && index < ID3V1Reader.genreList.length) {
                    genres = ID3V1Reader.genreList[index];
                }
            }
        }
        return genres;
    }
    
    /**
     * A code outside the five cases still shows a toast, with empty text.
     */
    public static void showErrorToast(Context context, int errorResourceId) {
        String errorMessage = "";
        switch (errorResourceId) {
        case ID3Utils.TOAST_YEAR_FORMAT:
            errorMessage = context.getString(R.string.edit_info_enter_numbers);
            break;
        case ID3Utils.TOAST_YEAR_COUNT:
            errorMessage = context.getString(R.string.edit_info_over_limited_numbers);
            break;
        case ID3Utils.TOAST_TITLE_EMPTY:
            errorMessage = context.getString(R.string.edit_info_notice_title_empty);
            break;
        case ID3Utils.TOAST_BROKEN_IMAGE:
            errorMessage = context.getString(R.string.edit_info_notice_broken_image);
            break;
        case ID3Utils.TOAST_DENY:
            errorMessage = context.getString(R.string.edit_info_deny);
            break;
        }
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Looks up the album row by _id and returns its ALBUM_ART value. The result is null when the
     * query fails, no row matches or the column is empty. The cursor is closed whenever one was
     * returned.
     */
    public static String getAlbumArtPath(Context context,String album_id){
    
       String path = null;
       final String[] cursor_cols = {
               MediaStore.Audio.Albums.ALBUM_ART
           };
       
       ContentResolver resolver = context.getContentResolver();

       
       Cursor cursor = resolver.query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, 
               cursor_cols,
               "_id=?", 
               new String[] {album_id}, 
               null);

       if (cursor != null) {
           if (cursor.moveToFirst()) {
              path = cursor.getString(0);
           } 
      cursor.close();
      }
       
     return path;
    
    }
    
    /**
     * Turns EXIF orientation into a clockwise angle of 0, 90, 180 or 270. Null or empty paths,
     * mirrored or normal orientations, and any error while reading the file all give 0.
     */
    public static int readPictureDegree(String path) {
        int degree = 0;

        if(path==null||path.equals("")){
            degree = 0; 
        }else{
            
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
            default:
                degree = 0;
                break;
             }
          } catch (IOException e) {
        
        } catch (Exception e) {
       
       }
        
        
        }
       
        return degree;
    }
    
    /**
     * The whole source is redrawn through the rotation matrix, and createBitmap sizes the result
     * to fit, so a 90 or 270 rotation swaps width and height. Passing false turns off filtering
     * during the transform.
     */
    public static Bitmap getRotatedBitmapImage(Bitmap bitmapImage, int rotateDegree) {
        if (bitmapImage == null) { return null; }
        int w = bitmapImage.getWidth();
        int h = bitmapImage.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotateDegree);
        return Bitmap.createBitmap(bitmapImage, 0, 0, w, h, mtx, false);
    }
    
    /**
     * The audio id is narrowed to int for the per-track genres URI. Only the first genre row is
     * used, so a track in several genres reports one of them. With no row the name becomes "" and
     * the id keeps whatever GenreInfo starts with.
     */
    public static GenreInfo getGenre(Context context, TrackSource ts) {
        int id = (int)ts.mAudioId;
        GenreInfo genre_info = new GenreInfo();

        final String[] genres_cursor_cols = {
            MediaStore.Audio.Genres._ID,
            MediaStore.Audio.Genres.NAME
        };
        
        String genres_name = null;
            Cursor cursor = MusicUtils.query(context,
                MediaStore.Audio.Genres.getContentUriForAudioId("external", id),
                genres_cursor_cols, null, null, null);
            if (cursor != null) {
                // The count test adds nothing, since moveToFirst already returns false on an empty
                // cursor.
                if (cursor.moveToFirst() && (cursor.getCount() > 0)) {
                    int colidx_name = cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Genres.NAME);
                    int colidx_id = cursor.getColumnIndexOrThrow(
                            MediaStore.Audio.Genres._ID);
                    genre_info.setId(cursor.getInt(colidx_id));
                    genres_name = cursor.getString(colidx_name);
                }
                cursor.close();
            }
            
        if (genres_name == null) {
        	genre_info.setName("");
        } else {
        	genre_info.setName(genres_name);
        }
        return genre_info;
    }
 
    /**
     * Blank artist, album or title arguments are filled from the track source when one is given.
     * The three are joined by spaces with the lowercased localized word for cover, UTF-8 encoded
     * as a query, and opened in a VIEW intent. An encoding failure skips the launch without
     * notice.
     */
    public static void searchCovers(Context context,
                                    TrackSource mTrackSource,
                                    String currentArtistName, String currentAlbumName, 
                                    String currentTrackName) {
        String key_search;
        try {
            if (mTrackSource != null &&  (currentArtistName == null || currentArtistName.equals(""))) {
                currentArtistName = mTrackSource.mArtist;
            }
            if (mTrackSource != null &&  (currentAlbumName == null || currentAlbumName.equals(""))) {
                currentAlbumName = mTrackSource.mAlbum;
            }
            if (mTrackSource != null &&  (currentTrackName == null || currentTrackName.equals(""))) {
                currentTrackName = mTrackSource.mTitle;
            }
            
            key_search = URLEncoder.encode(currentArtistName + " " + currentAlbumName +
                " " + currentTrackName + " " + context.getString(R.string.edit_info_cover).toLowerCase(), "UTF-8");

            StringBuffer sUrl = new StringBuffer();
            // A region check chooses between two image search services; both take the encoded
            // query right after the prefix.
            if (!AsusUtils.isCNSku()) {
                sUrl.append("https://www.google.com.tw/search?tbm=isch&q=");
            } else {
                sUrl.append("http://www.baidu.com/s?ie=utf-8&wd=");
            }
            sUrl.append(key_search);
            Intent  intent = new Intent (Intent.ACTION_VIEW);
            intent.setData(Uri.parse(sUrl.toString()));
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
        }
    }
 
}
