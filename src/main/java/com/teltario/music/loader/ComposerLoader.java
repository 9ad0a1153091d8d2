/*
 * Builds a list of composer groups from the device's music library. Each group carries a track
 * count and an optional cover-art path. loadInBackground first maps album ids to album-art paths,
 * then runs a MediaStore query grouped by composer, asks countTracks for each group's size, and
 * attaches art from the album of the row the grouping kept. When selected folders exist, local
 * tracks are matched to groups by composer, counts are rebuilt from the added tracks, and groups
 * left with no tracks are dropped. The same composers list is cleared, refilled and returned on
 * every load.
 */
package com.teltario.music.loader;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.teltario.music.model.Folder;
import com.teltario.music.model.Track;
import com.teltario.music.util.SelectedFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ComposerLoader extends BaseMediaLoader {
    /**
     * Reused across loads: cleared at the start of loadInBackground and returned directly, so
     * callers receive this instance.
     */
    private final ArrayList<Folder> composers = new ArrayList<Folder>();
    String[] projection;

    public ComposerLoader(Context context) {
        super(context);
        // loadInBackground reads these columns by position, so the order matters: 0 is id, 1 is
        // title, 2 is composer, 3 is album id.
        this.projection = new String[]{"_id", "title", "composer", "album_id"};
    }

    /**
     * Counts music rows with the given composer through a COUNT(*) projection. The placeholder
     * "<unknown>" is not bound as a value; instead it selects rows whose composer is null or
     * empty.
     */
    private int countTracks(String composer) {
        int tracksCount = 0;
        String[] countProjection = new String[]{"Count (*) as count"};
        StringBuilder where = new StringBuilder();
        Cursor cursor = null;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver resolver = getContext().getContentResolver();
        if (composer.equals("<unknown>")) {
            where.append("(composer IS NULL OR ( composer IS NOT NULL AND composer = ''))");
            where.append(" AND is_music =1 ");
            cursor = resolver.query(uri, countProjection, where.toString(), null, "title_key");
        } else {
            where.append("composer =? ");
            where.append(" AND is_music =1 ");
            // Binding the composer as a selection argument keeps quotes inside names from breaking
            // the SQL.
            cursor = resolver.query(uri, countProjection, where.toString(), new String[]{composer}, "title_key");
        }
        // If the query yields null or no row, the exception is swallowed and 0 is returned; the
        // cursor is closed only when the read succeeds.
        try {
            cursor.moveToFirst();
            tracksCount = cursor.getInt(0);
            cursor.close();
        } catch (Exception e) {
        }
        return tracksCount;
    }

    @Override
    public final Object loadInBackground() {
        composers.clear();
        Cursor albumCursor;
        // Maps album id to album-art file path, so each composer group can borrow the art of one
        // of its albums.
        LongSparseArray<String> albumArts = new LongSparseArray();
        Context context = getContext();
        albumCursor = AlbumLoader.queryAlbumCursor(context);
        if (albumCursor.moveToFirst() && albumCursor.getCount() > 0) {
            do {
                int columnIndex_Id = albumCursor.getColumnIndexOrThrow("_id");
                int columnIndex_Art = albumCursor.getColumnIndexOrThrow("album_art");
                albumArts.put(albumCursor.getLong(columnIndex_Id), albumCursor.getString(columnIndex_Art));
            } while (albumCursor.moveToNext());
        }
        // The album cursor is closed before the variable is reused for the grouped composer query.
        if (albumCursor != null) {
            albumCursor.close();
        }
        context = getContext();
        StringBuilder sb = new StringBuilder();
        sb.append("(composer IS NULL OR ( composer IS NOT NULL AND composer != ''))");
        sb.append(" AND is_music =1 ");
        // The closing parenthesis lets a GROUP BY clause follow the provider's WHERE clause
        albumCursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.projection, sb.toString() + ") GROUP BY (composer", null, "composer");
        if (albumCursor != null && albumCursor.moveToFirst()) {
            do {
                long id = albumCursor.getLong(0);
                String title = albumCursor.getString(1);
                String composer = albumCursor.getString(2);
                long albumId = albumCursor.getLong(3);
                // Null, empty and literal "<unknown>" composers all collapse to the one
                // "<unknown>" key that countTracks handles specially.
                if (TextUtils.isEmpty(composer) | "<unknown>".equals(composer)) {
                    composer = "<unknown>";
                }
                // One extra count query runs per composer group, so a library with 50 composers
                // issues 50 count queries.
                int size = countTracks(composer);
                Folder folder = new Folder(composer);
                // The album id comes from whichever row the provider kept for the group, so the
                // art is that of one of the composer's albums, not a chosen one.
                folder.folderId = albumId;
                folder.trackCount = size;
                folder.folderTitle = (String) albumArts.get(albumId);
                // An art path whose file no longer exists is cleared, so callers never get a path
                // to a missing file.
                if (folder.folderTitle != null && !new File(folder.folderTitle).exists()) {
                    folder.folderTitle = null;
                }
                this.composers.add(folder);
            } while (albumCursor.moveToNext());
        }
        if (albumCursor != null) {
            albumCursor.close();
        }
        // With folder selection active, counts are rebuilt from real tracks: each track is added
        // to every group whose path equals its composer, or to the "<unknown>" group when the
        // composer is empty, unless SelectedFolders.isInSelectedFolder reports it.
        if (SelectedFolders.hasSelectedFolders()) {
            List<Track> tracks = LocalSongLoader.getSongs(getContext());
            for (Track track : tracks) {
                String composer = track.composer;
                for (Folder folder : this.composers) {
                    if (TextUtils.equals(folder.path, composer) || folder.path == "<unknown>" && (TextUtils.isEmpty(composer) || "<unknown>".equals(composer))) {
                        if (!SelectedFolders.isInSelectedFolder(track))
                            folder.addTrack(track);
                    }
                }
            }
            // Groups to drop are gathered first and removed after the loop, because removing from
            // composers while iterating it would throw ConcurrentModificationException.
            Set<Folder> removeSet = new HashSet<Folder>();
            for (Folder folder : this.composers) {
                folder.updateTrackCount();
                if (folder.trackCount <= 0) {
                    removeSet.add(folder);
                }
            }
            this.composers.removeAll(removeSet);
        }
        return this.composers;
    }
}
