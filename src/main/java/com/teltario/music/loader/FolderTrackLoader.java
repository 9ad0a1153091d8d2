/*
 * Loads the music tracks of one folder, identified by its MediaStore parent id and storage id.
 * loadInBackground first collects the ids of matching music files from the Files table. It then
 * fetches those rows from the audio table with queryTracksByIds, ordered by the folder sort
 * preference, and turns each row into a Track. The tracks list is cleared, refilled and returned
 * directly on every load.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.teltario.music.model.Track;
import com.teltario.music.util.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public final class FolderTrackLoader extends BaseMediaLoader {

    private final ArrayList<Track> tracks = new ArrayList<Track>();
    private String[] projection;
    /**
     * parentId and storageId together pick one folder; the Files query requires both to match.
     */
    private final long parentId;
    private final int storageId;

    public FolderTrackLoader(Context context, long parentId, int storageId) {
        super(context);
        String[] strArr = new String[]{"_id", "parent"};
        this.projection = strArr;
        this.parentId = parentId;
        this.storageId = storageId;
    }

    /**
     * Builds a selection of the form "_id IN (...)" from the ids, for example [5, 9, 12] gives
     * "_id IN (5,9,12)". The ids are longs, so they are written straight into the SQL; an empty
     * list gives "_id IN ()".
     */
    private Cursor queryTracksByIds(List<Long> list) {
        StringBuilder where = new StringBuilder();
        where.append(" IN (");

        for (int i = 0; i < list.size(); i++) {
            where.append(list.get(i));
            // Adds a comma only between items, so the last id is not followed by one.
            if (i < list.size() -1 ) {
                where.append(",");
            }

        }

        where.append(")");

        where = new StringBuilder("_id").append(where);
        // A null projection returns every audio column; the sort order comes from
        // PreferenceStore's folder sort setting.
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where.toString(), null, PreferenceStore.getInstance(getContext()).getFolderSortOrder());
        return cursor;
    }

    @Override
    public final Object loadInBackground() {
        tracks.clear();
        Cursor cursor2 = null;

        List<Long> ids = new ArrayList<Long>();
        Context context = getContext();
        // parentId and storageId are numeric fields, so they are concatenated into the selection
        // rather than bound as arguments.
        String where = "is_music = 1 " + " AND parent = " + parentId + " AND " + "storage_id" + " = " + storageId;

        Uri uri = MediaStore.Files.getContentUri("external");
        Cursor cursor = context.getContentResolver().query(uri, projection, where, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                ids.add(id);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        // A second query is needed because the Files projection holds only _id and parent; the
        // track details come from the audio table.
        cursor2 = queryTracksByIds(ids);
        if (cursor2 != null && cursor2.moveToFirst()) {
            do {
                long id;
                String title;
                long albumId;
                String album;
                long artistId;
                String artist;
                String composer;
                long duration;
                long dateAdded;
                String displayName;
                String path;

                int isFavorite;
                int columnIndex = cursor2.getColumnIndex("_id");
                id = cursor2.getLong(columnIndex);

                columnIndex = cursor2.getColumnIndex("title");
                title = cursor2.getString(columnIndex);

                columnIndex = cursor2.getColumnIndex("album_id");
                albumId = cursor2.getLong(columnIndex);

                columnIndex = cursor2.getColumnIndex("album");
                album = cursor2.getString(columnIndex);

                columnIndex = cursor2.getColumnIndex("artist_id");
                artistId = cursor2.getLong(columnIndex);

                columnIndex = cursor2.getColumnIndex("artist");
                artist = cursor2.getString(columnIndex);

                columnIndex = cursor2.getColumnIndex("composer");
                composer = cursor2.getString(columnIndex);

                columnIndex = cursor2.getColumnIndex("duration");
                duration = cursor2.getLong(columnIndex);

                columnIndex = cursor2.getColumnIndex("date_added");
                dateAdded = cursor2.getLong(columnIndex);

                columnIndex = cursor2.getColumnIndex("_display_name");
                displayName = cursor2.getString(columnIndex);

                columnIndex = cursor2.getColumnIndex("_data");
                path = cursor2.getString(columnIndex);

                // Favorite status is not read here; every track gets -1.
                isFavorite = -1;

                tracks.add(new Track(id, title, albumId, album, artistId, artist, composer, duration, dateAdded, displayName, path, isFavorite));
            } while (cursor2.moveToNext());
        }
        if (cursor2 != null) {
            cursor2.close();
        }

        return tracks;
    }

}
