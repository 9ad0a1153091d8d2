/*
 * Loads the songs in one folder on one storage volume as Song objects. The load runs in two steps.
 * First, makeFileCursor collects the _ID of every music file in the media store's files table
 * whose parent and storage id match the constructor arguments. Then getAudioCursorInFolder fetches
 * the full audio rows for exactly those ids, sorted by the saved folder-song order. Only the
 * second query supplies the song details.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.AudioColumns;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Song;
import com.teltario.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class FolderSongLoader extends BaseMediaLoader<List<Song>> {
    private final ArrayList<Song> mSongList = new ArrayList<Song>();
    private String[] mColumns = new String[]{
        MediaStore.Files.FileColumns._ID, 
        MediaStore.Files.FileColumns.PARENT
    };

    /**
     * Set once in the constructor and written straight into the selection as numbers, so no bound
     * arguments are needed.
     */
    private final long mParentId;
    private final int mVolumeId;

    public FolderSongLoader(Context context, long parent_id, int volume_id) {
        super(context);
        mParentId = parent_id;
        mVolumeId = volume_id;
    }

    @Override
    public List<Song> loadInBackground() {
        // Unlike the other loaders, this builds a fresh list on each call.
        List<Long> mAudioIds = new ArrayList<Long>();
        List<Song> songList = new ArrayList<Song>();
        Cursor c = makeFileCursor(getContext());

        if (c != null && c.moveToFirst()) {
            do {
                long id = c.getLong(c.getColumnIndex(MediaStore.Files.FileColumns._ID));
                mAudioIds.add(id);
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
        
        // The same variable is reused for the second cursor only after the first has been closed.
        c = this.getAudioCursorInFolder(mAudioIds);
        if (c != null && c.moveToFirst()){
            do {
                long id = c.getLong(c.getColumnIndex(AudioColumns._ID));
                String songName = c.getString(c.getColumnIndex(AudioColumns.TITLE));
                long albumId = c.getLong(c.getColumnIndex(AudioColumns.ALBUM_ID));
                String albumName = c.getString(c.getColumnIndex(AudioColumns.ALBUM));
                long artistId = c.getLong(c.getColumnIndex(AudioColumns.ARTIST_ID));
                String artistName = c.getString(c.getColumnIndex(AudioColumns.ARTIST));
                String composer = c.getString(c.getColumnIndex(AudioColumns.COMPOSER));
                long duration = c.getLong(c.getColumnIndex(AudioColumns.DURATION));
                long dateAdded = c.getLong(c.getColumnIndex(AudioColumns.DATE_ADDED));
                String displayName = c.getString(c.getColumnIndex(AudioColumns.DISPLAY_NAME));
                String data = c.getString(c.getColumnIndex(AudioColumns.DATA));
                Song song = new Song(id, songName, albumId, albumName, artistId, artistName,
                        composer, duration, dateAdded, displayName, data);
                songList.add(song);
            } while (c.moveToNext());
        }
        if(c != null) {
            c.close();
        }
        return songList;
    }
    
    public final Cursor makeFileCursor(Context context) {
        // For parent 42 on volume 1, the selection reads is_music = 1  AND parent = 42 AND
        // storage_id = 1.
        String selection = "is_music = 1 " + " AND " + MediaStore.Files.FileColumns.PARENT + " = " + mParentId +
                            " AND " + "storage_id" + " = " + mVolumeId;
        Uri uri = MediaStore.Files.getContentUri("external");

        return context.getContentResolver().query(uri, mColumns, selection, null, null);
    }

    public final Cursor getAudioCursorInFolder(List<Long> audio_ids) {
        // Builds the tail of an IN clause: ids [3, 7, 9] become " IN (3,7,9)", with a comma after
        // every id but the last, and the result is appended to the audio _ID column name.
        StringBuilder where_sb = new StringBuilder();
        where_sb.append(" IN (");
        for (int i = 0; i < audio_ids.size(); i++) {
            Long id = audio_ids.get(i);
            where_sb.append(id);
            if (i < (audio_ids.size()-1)) {
                where_sb.append(",");
            }
        }
        where_sb.append(")");

        final String audio_selection = MediaStore.Audio.Media._ID + where_sb;
        // A null projection returns all audio columns, which loadInBackground then reads by name.
        Cursor c = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                       null,
                                       audio_selection,
                                       null,
                                       PreferenceUtils.getInstance(getContext()).getFolderSongOrder());
        return c;
    }
}
