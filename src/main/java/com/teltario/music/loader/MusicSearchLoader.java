/*
 * Searches the device's MediaStore music for the keyword in four groups (artists, composers,
 * albums, titles) and returns the hits as one TrackSource list in that order. loadInBackground
 * runs the four queries, records the index where each group starts, and merges the cursors. When
 * folders are selected, it then removes rows from the groups and shifts the start indexes so they
 * still point at the groups. The getters return those indexes, which hold only after a load has
 * finished.
 */
package com.teltario.music.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.teltario.music.model.Track;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.MusicStringUtils;
import com.teltario.music.util.SelectedFolders;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MusicSearchLoader extends BaseMediaLoader {

    /**
     * Reused result list, cleared at the start of every load, including loads with an empty
     * keyword.
     */
    private final ArrayList<TrackSource> tracks = new ArrayList<>();
    private String keyword;

    /**
     * Start index of each group in tracks. artistStart is set to 0 and each later start adds the
     * row count of the group before it.
     */
    private int artistStart;
    private int composerStart;
    private int albumStart;
    private int titleStart;

    public MusicSearchLoader(final Context context) {
        super(context);
    }

    /**
     * @param keyword The keyword to set.
     */
    public final void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public final int getArtistStart() {
        return artistStart;
    }

    public final int getComposerStart() {
        return composerStart;
    }

    public final int getAlbumStart() {
        return albumStart;
    }

    public final int getTitleStart() {
        return titleStart;
    }

    @Override
    public final Object loadInBackground() {
        final Context context = getContext();
        tracks.clear();
        Cursor cursor;
        String sortOrder;
        // An empty keyword runs no query and leaves cursor null, so no rows are read.
        if (TextUtils.isEmpty(keyword)) {
            cursor = null;
        } else {
            // Lowercased to match the LOWER(...) columns, giving a case-insensitive substring
            // match; the escaped text goes straight into the SQL.
            String keyword = MusicStringUtils.escapeForQuery(this.keyword.toLowerCase());
            StringBuilder where = new StringBuilder();
            String mediaFilter = "is_music =1 ";
            where.append(mediaFilter);

            // The artist, composer and album criteria end in "') GROUP BY (" plus a column. This
            // relies on the provider wrapping the selection in parentheses: the quote and paren
            // close the WHERE part, and the provider's closing paren ends the GROUP BY, so each
            // artist_id, composer or album_id yields one row. Rows with the unknown artist string
            // are left out.
            String criteria = "AND artist != '"
                    + MediaStore.UNKNOWN_STRING
                    + "' "
                    + "AND LOWER("
                    + MediaStore.Audio.Artists.ARTIST
                    + ") LIKE '%"
                    + keyword + "%') GROUP BY (artist_id";
            String composerCriteria = "AND LOWER(" + MediaStore.Audio.Media.COMPOSER
                    + ") LIKE '%"
                    + keyword + "%') GROUP BY (composer";
            String albumCriteria = "AND LOWER(" + MediaStore.Audio.Media.ALBUM
                    + ") LIKE '%"
                    + keyword + "%') GROUP BY (album_id";

            // Titles are not grouped, so every matching song is its own row.
            String titleCriteria = "AND LOWER(" + MediaStore.Audio.Media.TITLE
                    + ") LIKE '%"
                    + keyword + "%'";

            // Every group is sorted by title key within itself.
            sortOrder = MediaStore.Audio.Media.TITLE_KEY;
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            final ContentResolver resolver = context.getContentResolver();

            Cursor artistCursor = null;
            Cursor composerCursor = null;
            Cursor albumCursor = null;
            Cursor titleCursor = null;

            // Each start is the running total of the rows before it. Example: 2 artist rows, 1
            // composer row and 3 album rows give composerStart 2, albumStart 3 and titleStart 6.
            artistStart = 0;
            artistCursor = resolver.query(uri, null, where.toString() + criteria,
                    null, sortOrder);
            composerStart = artistCursor.getCount() + artistStart;
            composerCursor = resolver.query(uri, null, where.toString() + composerCriteria,
                    null, sortOrder);
            albumStart = composerCursor.getCount() + composerStart;
            albumCursor = resolver.query(uri, null, where.toString() + albumCriteria,
                    null, sortOrder);
            titleStart = albumCursor.getCount() + albumStart;
            titleCursor = resolver.query(uri, null, where.toString() + titleCriteria,
                    null, sortOrder);
            // The merged cursor reads the four results in the order the starts assume; closing it
            // closes each of them.
            MergeCursor mergeCursor =
                    new MergeCursor(new Cursor[] {
                            artistCursor, composerCursor, albumCursor, titleCursor
                    });
            cursor = mergeCursor;
        }

        if (cursor != null && cursor.moveToFirst()) {
            do {

                long providerId = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Audio.Media._ID));
                String titleKey = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.TITLE));
                long albumId = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Audio.Media.ALBUM_ID));

                String albumName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.ALBUM));
                long artistId = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Audio.Media.ARTIST_ID));
                String artistName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.ARTIST));
                String composer = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.COMPOSER));

                long duration = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DURATION));

                long dateAdded = cursor.getLong(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DATE_ADDED));
                String displayName = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DISPLAY_NAME));
                String data = cursor.getString(cursor.getColumnIndex(
                        MediaStore.Audio.Media.DATA));

                // The TITLE column is passed in the titleKey position, and the last argument is
                // -1.
                TrackSource track = TrackSource.fromLibraryItem(new Track(
                        providerId, titleKey,
                        albumId, albumName, artistId,
                        artistName, composer, duration, dateAdded, displayName, data, -1));

                tracks.add(track);

            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        // The sets below are built from every local song, so each group can be checked against the
        // selected folders.
        if (SelectedFolders.hasSelectedFolders()) {
            List<Track> songs = LocalSongLoader.getSongs(getContext());
            Set<Long> albumIds = new HashSet<>();
            Set<Long> artistProviderIds = new HashSet<>();
            Set<String> composers = new HashSet<>();
            Set<Long> skipAlbumIds = new HashSet<>();
            Set<Long> skipArtistIds = new HashSet<>();
            Set<String> skipComposers = new HashSet<>();
            for (Track item : songs) {
                long albumId = item.albumId;
                long artistProviderId = item.artistId;
                String composer = item.composer;
                albumIds.add(new Long(albumId));
                artistProviderIds.add(new Long(artistProviderId));
                composers.add(composer);
                // An id or composer seen on any song outside the selected folders goes into a skip
                // set. removeAll then drops it even if other songs with that value are inside. An
                // artist with one song in and one song out is not in artistProviderIds.
                if (!SelectedFolders.isInSelectedFolder(item)) {
                    skipAlbumIds.add(new Long(albumId));
                    skipArtistIds.add(new Long(artistProviderId));
                    skipComposers.add(composer);
                }
            }

            // After removal, each set holds only the values whose songs all lie inside the
            // selected folders.
            albumIds.removeAll(skipAlbumIds);
            artistProviderIds.removeAll(skipArtistIds);
            composers.removeAll(skipComposers);

            // Rows are collected first and removed in one step at the end, so the indexes used by
            // the loops stay valid while scanning.
            Set<TrackSource> unnecessaryTracks = new HashSet<>();
            // remove unnecessary tracks from tracks
            int removeArtistCount = 0;
            // Artist rows whose artistId is in artistProviderIds are marked. Set values are
            // distinct, so a row matches at most once and the counter counts rows.
            for (int i = artistStart; i < composerStart; i++) {
                for (long artistProviderId : artistProviderIds) {
                    if (artistProviderId == tracks.get(i).artistId) {
                        unnecessaryTracks.add(tracks.get(i));
                        removeArtistCount++;
                    }
                }
            }
            int removeComposerCount = 0;
            for (int i = composerStart; i < albumStart; i++) {
                // Composer rows are compared against the composers set.
                for (String composer : composers) {
                    if (TextUtils.equals(composer, tracks.get(i).composer)) {
                        unnecessaryTracks.add(tracks.get(i));
                        removeComposerCount++;
                    }
                }
            }
            int removeAlbumCount = 0;
            for (int i = albumStart; i < titleStart; i++) {
                // Album rows compare albumId against the album ids.
                for (long albumProviderId : albumIds) {
                    if (albumProviderId == tracks.get(i).albumId) {
                        unnecessaryTracks.add(tracks.get(i));
                        removeAlbumCount++;
                    }
                }
            }
            // Title rows are marked when the track itself is inside a selected folder; they sit
            // after titleStart, so removing them moves no start.
            for (int i = titleStart; i < tracks.size(); i++) {
                if (SelectedFolders.isInSelectedFolder(tracks.get(i))) {
                    unnecessaryTracks.add(tracks.get(i));
                }
            }
            // Each start drops by the rows removed from the groups before it. Example: starts 2, 3
            // and 6 with one artist row and two album rows removed become composerStart 1,
            // albumStart 2 and titleStart 3.
            composerStart -= removeArtistCount;
            albumStart -= (removeArtistCount + removeComposerCount);
            titleStart -= (removeComposerCount + removeArtistCount + removeAlbumCount);
            tracks.removeAll(unnecessaryTracks);
        }

        return tracks;
    }

}
