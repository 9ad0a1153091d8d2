/*
 * Searches music files on the cloud data provider for names that contain the keyword, and turns
 * each hit into a TrackSource. loadInBackground runs one query per cloud_type, in the order 2, 3,
 * 4, 7, 5, 6. After each query it records where the next type's rows will begin, then merges the
 * six cursors so the rows stay grouped by type in that order. The typeNStart getters expose those
 * offsets into the returned list, and they only describe the list after a load with a non-empty
 * keyword has finished.
 */
package com.teltario.music.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltario.music.model.media.Song;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.service.cloudstorage.dataprovider.DataProviderUris;

import java.util.ArrayList;

public final class CloudSearchLoader extends BaseMediaLoader {

    /**
     * Returned as the loader result and reused across loads; only a search with a non-empty
     * keyword clears it first.
     */
    private final ArrayList<TrackSource> tracks = new ArrayList<>();
    private String keyword;

    /**
     * Each typeNStart is the index in tracks where rows with cloud_type N begin, equal to the
     * summed row counts of the types queried before it. Example: counts 2, 0 and 3 for types 2, 3
     * and 4 give type3Start 2, type4Start 2 and type7Start 5.
     */
    private int type3Start;
    private int type2Start;
    private int type4Start;
    private int type5Start;
    private int type6Start;
    private int type7Start;

    public CloudSearchLoader(final Context context) {
        super(context);
    }

    /**
     * @param keyword The keyword to set.
     */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final int getType2Start() {
        return type2Start;
    }

    public final int getType3Start() {
        return type3Start;
    }

    public final int getType4Start() {
        return type4Start;
    }

    public final int getType7Start() {
        return type7Start;
    }

    public final int getType5Start() {
        return type5Start;
    }

    public final int getType6Start() {
        return type6Start;
    }

    @Override
    public final Object loadInBackground() {
        final Context context = getContext();
        String trackTitle;
        Cursor cursor = null;
        // With a null or empty keyword nothing is queried and cursor stays null. tracks is not
        // cleared and the offsets keep their previous values, so the list from the last load comes
        // back unchanged.
        if (!TextUtils.isEmpty(keyword)) {
            tracks.clear();
            // Lowercased to match LOWER(name) below, which makes the LIKE '%keyword%' test a
            // case-insensitive substring match; the escaped text is spliced into the SQL rather
            // than passed as a selection argument.
            final String keyword = MusicStringUtils.escapeForQuery(this.keyword.toLowerCase());
            Uri uri = DataProviderUris.fileMusicUri;
            StringBuilder builder;
            final ContentResolver resolver = context.getContentResolver();
            Cursor box = null;
            Cursor dropbox = null;
            Cursor google = null;
            Cursor onedrive = null;
            Cursor yandex = null;
            Cursor chinaCloud = null;
            // Fixed at 0 because cloud_type 2 is queried first and leads the merged cursor.
            type2Start = 0;
            trackTitle = "name";

            builder = new StringBuilder();
            builder.append(" AND LOWER(");
            builder.append(trackTitle);
            builder.append(") LIKE '%");
            builder.append(keyword);
            builder.append("%'");
            // Each selection keeps only mimetype 4 rows of a single cloud_type; the same name
            // clause is rebuilt for all six queries.
            String selectionBox = "mimetype =4 AND cloud_type = 2"
                    + builder.toString();
            box = resolver.query(uri, null, selectionBox, null, null);
            // A null cursor counts as zero rows, so the following offsets still line up with the
            // merged cursor.
            type3Start = (box != null ? box.getCount() : 0) + type2Start;

            builder = new StringBuilder();
            builder.append(" AND LOWER(");
            builder.append(trackTitle);
            builder.append(") LIKE '%");
            builder.append(keyword);
            builder.append("%'");
            String selectionDropbox = "mimetype =4 AND cloud_type = 3"
                    + builder.toString();
            dropbox = resolver.query(uri, null, selectionDropbox, null, null);
            type4Start = (dropbox != null ? dropbox.getCount() : 0) + type3Start;

            builder = new StringBuilder();
            builder.append(" AND LOWER(");
            builder.append(trackTitle);
            builder.append(") LIKE '%");
            builder.append(keyword);
            builder.append("%'");
            String selectionGoogle = "mimetype =4 AND cloud_type = 4"
                    + builder.toString();
            google = resolver.query(uri, null, selectionGoogle, null, null);
            type7Start = (google != null ? google.getCount() : 0) + type4Start;

            builder = new StringBuilder();
            builder.append(" AND LOWER(");
            builder.append(trackTitle);
            builder.append(") LIKE '%");
            builder.append(keyword);
            builder.append("%'");
            String selectionOnedrive = "mimetype =4 AND cloud_type = 7"
                    + builder.toString();
            onedrive = resolver.query(uri, null, selectionOnedrive, null, null);
            type5Start = (onedrive != null ? onedrive.getCount() : 0) + type7Start;

            builder = new StringBuilder();
            builder.append(" AND LOWER(");
            builder.append(trackTitle);
            builder.append(") LIKE '%");
            builder.append(keyword);
            builder.append("%'");
            String selectionYandex = "mimetype =4 AND cloud_type = 5"
                    + builder.toString();
            yandex = resolver.query(uri, null, selectionYandex, null, null);
            type6Start = (yandex != null ? yandex.getCount() : 0) + type5Start;

            builder = new StringBuilder();
            builder.append(" AND LOWER(");
            builder.append(trackTitle);
            builder.append(") LIKE '%");
            builder.append(keyword);
            builder.append("%'");
            String selectionChinaCloud = "mimetype =4 AND cloud_type = 6"
                    + builder.toString();
            // cloud_type 6 is queried last, so no offset is recorded after it; its rows run from
            // type6Start to the end of the list.
            chinaCloud = resolver.query(uri, null, selectionChinaCloud, null,
                    null);
            // The merged cursor reads the six results back to back in the listed order, which is
            // the order the offsets assume; closing it closes each of them.
            MergeCursor mergeCursor = new MergeCursor(new Cursor[] {
                    box, dropbox, google, onedrive, yandex, chinaCloud
            });
            cursor = mergeCursor;
        }
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Song carries the cloud columns: year gets folder_id, trackNumber gets mimetype,
                // genre gets thumbnail_uri, description gets cloud_type as text, composer gets
                // rawfile_uri and label gets user_id, before fromLocalTrack converts it.
                Song song = new Song();

                song.setIndex(cursor.getInt(cursor.getColumnIndex(
                        "_id")));
                song.setUri(cursor.getString(cursor.getColumnIndex(
                        "cloud_id")));
                song.setName(cursor.getString(cursor.getColumnIndex(
                        "name")));
                song.setYear(cursor.getInt(cursor.getColumnIndex(
                        "folder_id")));
                song.setTrackNumber(cursor.getInt(cursor.getColumnIndex(
                        "mimetype")));
                song.setGenre(cursor.getString(cursor.getColumnIndex(
                        "thumbnail_uri")));
                song.setDuration(cursor.getInt(cursor.getColumnIndex(
                        "duration")));
                String fullPath = cursor.getString(cursor.getColumnIndex(
                        "rawfile_uri"));
                // A null rawfile_uri becomes an empty string, so the composer field is never null.
                if (fullPath == null) {
                    fullPath = "";
                }
                StringBuilder path = new StringBuilder(fullPath);
                song.setDescription(String.valueOf(cursor.getInt(
                        cursor.getColumnIndex("cloud_type"))));
                song.setComposer(path.toString());
                song.setArtist(cursor.getString(cursor.getColumnIndex(
                        "artist")));
                song.setAlbum(cursor.getString(cursor.getColumnIndex(
                        "album")));
                song.setLabel(cursor.getString(cursor.getColumnIndex(
                        "user_id")));

                TrackSource track = TrackSource.fromLocalTrack(song);
                tracks.add(track);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return tracks;
    }

}
