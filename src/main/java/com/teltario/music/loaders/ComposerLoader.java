/*
 * Builds one Composer entry per distinct composer found among music tracks in the media store,
 * each with a sample album id and a song count. makeComposerCursor groups the audio table by
 * composer. loadInBackground turns each grouped row into a Composer, then calls
 * getComposerSongCount, which runs a separate counting query for that composer. Tracks with no
 * composer are gathered under the name "<unknown>", which the counting query recognises and
 * handles with its own selection.
 */
package com.teltario.music.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;
import android.text.TextUtils;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Composer;

import java.util.ArrayList;
import java.util.List;

public class ComposerLoader extends BaseMediaLoader<List<Composer>> {
    /**
     * Cleared and refilled on each load; the same instance is returned every time.
     */
    private final ArrayList<Composer> mComposerList = new ArrayList<Composer>();
    String[] mColumns = new String[]{
        AudioColumns._ID,
        AudioColumns.TITLE,
        AudioColumns.COMPOSER,
        AudioColumns.ALBUM_ID
    };

    public ComposerLoader(Context context) {
        super(context);
    }

    @Override
    public List<Composer> loadInBackground() {
        mComposerList.clear();
        Cursor c = makeComposerCursor(getContext());

        if (c != null && c.moveToFirst()){
            do {
                long id = c.getLong(0);
                String songName = c.getString(1);
                String composerName = c.getString(2);
                long albumId = c.getLong(3);

                // Null composers arrive here as one grouped row; that row and the literal
                // "<unknown>" both map to the same placeholder name that getComposerSongCount
                // understands.
                if (TextUtils.isEmpty(composerName) || "<unknown>".equals(composerName)) {
                    composerName = "<unknown>";
                }

                // This is one extra query per composer, so a load costs one query plus one per
                // distinct composer.
                int numSongs = getComposerSongCount(composerName);

                Composer composer = new Composer(composerName);
                composer.mAlbumId = albumId;
                composer.mSongNumber = numSongs;
                mComposerList.add(composer);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return mComposerList;
    }

    private final Cursor makeComposerCursor(Context context) {
        String selection;
        StringBuilder select = new StringBuilder();
        // Null composers are kept so they form a single group, and empty-string composers are
        // excluded here, although the "<unknown>" count below includes them.
        select.append("(" + AudioColumns.COMPOSER + " IS NULL OR ( " + AudioColumns.COMPOSER + " IS NOT NULL AND " + AudioColumns.COMPOSER + " != ''))");
        select.append(" AND " + AudioColumns.IS_MUSIC + " =1 ");
        // Closes the provider's wrapping parenthesis early so a GROUP BY can be appended
        select.append(") GROUP BY (" + AudioColumns.COMPOSER);
        
        selection = select.toString();

        return context.getContentResolver().query(
               MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
               mColumns,
               selection,
               null,
               AudioColumns.COMPOSER);
    }

    private int getComposerSongCount(String composer_name){
        int Numcount = 0;
        String selection;
        // Aggregate projection: the result has a single row whose first column is the number of
        // matching tracks.
        String[] cols = {"Count (*) as count"};

        StringBuilder selectioncomposer = new StringBuilder();
        Uri uri   = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolverComposer = getContext().getContentResolver();
        
        Cursor cursorcount = null;

        // For "<unknown>" the selection matches tracks whose composer is null or empty, the same
        // set AlbumSongLoader uses for that name.
        if (composer_name.equals("<unknown>")){
            selectioncomposer.append("(" + AudioColumns.COMPOSER + " IS NULL OR ( "
                                              + AudioColumns.COMPOSER + " IS NOT NULL AND " + AudioColumns.COMPOSER + " = ''))");
            selectioncomposer.append(" AND " + AudioColumns.IS_MUSIC + " =1 ");
            selection = selectioncomposer.toString();

            cursorcount = resolverComposer.query(
                  uri,
                  cols,
                  selection,
                  null,
                  MediaStore.Audio.Media.TITLE_KEY);
        }
        else {

            selectioncomposer.append(AudioColumns.COMPOSER +  " =? ");
            selectioncomposer.append(" AND " + AudioColumns.IS_MUSIC + " =1 ");
            selection = selectioncomposer.toString();

            cursorcount = resolverComposer.query(
                uri,
                cols,
                selection,
                new String[] { composer_name },
                MediaStore.Audio.Media.TITLE_KEY);

        }

        // Any exception while reading the count, such as one from a null cursor, yields 0.
        try {
            cursorcount.moveToFirst();
            Numcount = cursorcount.getInt(0);
            cursorcount.close();
        } catch (Exception e) {
            Numcount = 0;
        }
        return Numcount;
    }
}
