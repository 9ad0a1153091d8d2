/*
 * Builds the genre list for the music library, each genre carrying its tracks, a track count and
 * optional cover art. loadInBackground first reads every music track once, keeping the TrackSource
 * list, all track ids and each track's album id. For each genre, buildGenre then reads the member
 * audio ids, tags the matching TrackSources and records them by genre id. Tracks found in no genre
 * form an "<unknown>" genre with id -1 placed first, and each genre then gets its track list. With
 * selected folders set, tracks in them are removed and empty genres dropped; the shared sets and
 * maps are cleared on every load and must be filled from the audio query before buildGenre runs.
 */
package com.teltario.music.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.util.LongSparseArray;

import com.teltario.music.model.TrackCollection;
import com.teltario.music.model.source.TrackSource;
import com.teltario.music.util.SelectedFolders;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GenreLoader extends BaseMediaLoader {

    private final String TAG = "GenreLoader";
    private ArrayList<TrackCollection> genres = new ArrayList<TrackCollection>();
    private String[] projection = new String[]{"_id", "name"};
    /**
     * Every audio id seen as a member of any genre; used afterwards to find tracks that have no
     * genre.
     */
    private Set<Long> genreAudioIds = new HashSet<Long>();
    /**
     * Starts as all music track ids, and after genre building keeps only tracks with no genre;
     * exposed through getTrackIds.
     */
    private Set<Long> trackIds = new HashSet<Long>();
    /**
     * Track id to album id, used by buildGenre to choose one album for the genre's cover.
     */
    private Map<Long, Long> albumIdByTrackId = new HashMap<Long, Long>();
    /**
     * Genre id to the TrackSources found among that genre's members.
     */
    private Map<Long, List<TrackSource>> tracksByGenreId = new HashMap<Long, List<TrackSource>>();

    /**
     * Set from the audio query at the start of loadInBackground; both buildGenre and
     * getTracksForGenre search it.
     */
    private List<TrackSource> trackSources ;

    public GenreLoader(Context context) {
        super(context);
    }


    /**
     * Reads a genre's members and returns a TrackCollection, or null when the members cursor is
     * null or empty or reading it throws. Each member goes into genreAudioIds, and its matching
     * TrackSource gets this genre's id and name and is listed under tracksByGenreId. trackCount is
     * the provider's member count, which also counts members with no matching music TrackSource.
     */
    private TrackCollection buildGenre(long genreId, String genreName) {
        Context context = getContext();
        String[] genreProjection = new String[]{"audio_id"};
        TrackCollection genre = null;
        Uri genreMembersUri = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        Cursor genreMembersCursor =
                context.getContentResolver().query(genreMembersUri, genreProjection, null, null, null);

        long albumId = -1;

        if (genreMembersCursor == null) {
            return genre;
        }
        int genreMembersCount;
        try {
            genreMembersCount = genreMembersCursor.getCount();
            if (genreMembersCount <= 0) {
                genreMembersCursor.close();
                return genre;
            }

            genreMembersCursor.moveToFirst();
            while (!genreMembersCursor.isAfterLast()) {
                int i = genreMembersCursor.getColumnIndex("audio_id");
                long audioId = genreMembersCursor.getLong(i);
                // The cover album is the album of the first member that is a known music track;
                // albumId stays -1 when none is.
                if (albumIdByTrackId.containsKey(audioId) && albumId == -1) {
                    albumId = albumIdByTrackId.get(audioId);
                }

                genreAudioIds.add(audioId);

                // build genres
                if (trackSources != null) {
                    TrackSource source = null;
                    // This is a linear search per member, so building costs members times tracks.
                    // A track in two genres ends up tagged with the later genre's id and name but
                    // stays listed under both.
                    for (TrackSource trackSource : trackSources){
                        if(trackSource.audioId == audioId){
                            source = trackSource;
                            break;
                        }
                    }

                    if (source != null) {
                        source.collectionId = genreId;
                        source.genre = genreName;
                        List<TrackSource> genreTracks = tracksByGenreId.get(genreId);
                        if (genreTracks == null) {
                            genreTracks = new ArrayList<TrackSource>();
                            tracksByGenreId.put(genreId, genreTracks);
                        }
                        genreTracks.add(source);
                    } else {
                        Log.w(TAG , "Can not find source corresponding to the audioId = " + audioId);
                    }
                } else {
                    Log.e(TAG, "TrackSources are null");
                }
                genreMembersCursor.moveToNext();
            }
            genreMembersCursor.close();
        } catch (Exception e) {
            // On any exception the whole genre is left out of the result.
            return null;
        }

        LongSparseArray<String> albumArts = loadAlbumArts();

        genre = new TrackCollection();
        genre.rowId = albumId;
        genre.trackCount = genreMembersCount;
        genre.collectionId = genreId;
        genre.name = genreName;
        // With albumId -1, or an album with no art, the lookup finds nothing and title stays null.
        genre.title = albumArts.get(albumId);
        // A cover path whose file no longer exists is cleared, so callers never get a missing
        // file.
        if(genre.title != null && !new File(genre.title).exists()) {
            genre.title = null;
        }
        return genre;
    }

    /**
     * Maps album id to album-art path using AlbumLoader.queryAlbumCursor.
     */
    private LongSparseArray<String> loadAlbumArts() {
        LongSparseArray<String> albumArts = new LongSparseArray<String>();

        Context context = getContext();
        Cursor cursor = AlbumLoader.queryAlbumCursor(context);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            do {
                int columnIndex_Id = cursor.getColumnIndexOrThrow("_id");
                int columnIndex_Art = cursor.getColumnIndexOrThrow("album_art");
                long id = cursor.getLong(columnIndex_Id);
                String albumArt = cursor.getString(columnIndex_Art);
                albumArts.put(id, albumArt);
            } while (cursor.moveToNext());
        }

        if (cursor != null) {
            cursor.close();
        }

        return albumArts;
    }

    /**
     * Returns a copy of the recorded list, so callers can change it without touching
     * tracksByGenreId. A genre with no recorded list, such as the -1 "<unknown>" genre, falls back
     * to scanning trackSources for a matching collectionId.
     */
    private List<TrackSource> getTracksForGenre(long genreId) {
        List<TrackSource> genreTracks = tracksByGenreId.get(genreId);
        if (genreTracks != null) {
            return new ArrayList<TrackSource>(genreTracks);
        }
        List<TrackSource> result = new ArrayList<TrackSource>();
        for(TrackSource source : trackSources){
            if(source.collectionId == genreId){
                result.add(source);
            }
        }

        return result;
    }

    /**
     * Meaningful only after loadInBackground has run: it then holds the ids of music tracks that
     * belong to no genre.
     */
    public final Set<Long> getTrackIds() {
        return trackIds;
    }

    @Override
    public final Object loadInBackground() {
        Uri genreUri = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Context context = getContext();
        Cursor genreCursor = context.getContentResolver()
                .query(genreUri, projection, null, null, "name");

        // The shared sets and maps are cleared, so repeated loads do not build on data from a
        // previous load.
        genreAudioIds.clear();
        trackIds.clear();
        albumIdByTrackId.clear();
        tracksByGenreId.clear();

        Uri audioUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String where = "is_music = 1";
        String audioCursorSortOrder = "title_key";

        Cursor audioCursor = getContext().getContentResolver().query(audioUri, null, where, null, audioCursorSortOrder);
        // The loop below calls moveToFirst itself, so it reads all rows wherever listFromCursor
        // left the cursor.
        trackSources = TrackSource.listFromCursor(audioCursor);

        if (audioCursor != null) {
            if (audioCursor.getCount() <= 0) {
                audioCursor.close();
            } else {
                audioCursor.moveToFirst();
                while (!audioCursor.isAfterLast()) {
                    int i = audioCursor.getColumnIndex("_id");
                    long id = audioCursor.getLong(i);
                    i = audioCursor.getColumnIndex("album_id");
                    long albumId = audioCursor.getLong(i);
                    trackIds.add(id);
                    albumIdByTrackId.put(id, albumId);
                    audioCursor.moveToNext();
                }
                audioCursor.close();
            }
        }

        ArrayList<TrackCollection> allGenres = new ArrayList<TrackCollection>();
        if (genreCursor != null) {
            if (genreCursor.getCount() <= 0) {
                genreCursor.close();
            } else {
                genreCursor.moveToFirst();
                while (!genreCursor.isAfterLast()) {
                    long id = genreCursor.getLong(genreCursor.getColumnIndexOrThrow("_id"));
                    String name = genreCursor.getString(genreCursor.getColumnIndexOrThrow("name"));
                    // Genres whose members are missing, empty or unreadable are dropped here.
                    TrackCollection genre = buildGenre(id, name);
                    if(genre != null){
                        allGenres.add(genre);
                    }
                    genreCursor.moveToNext();
                }
                genreCursor.close();
            }
        }


        // Tracks that belong to no genre remain in trackIds
        for (Long id : genreAudioIds) {
            if (trackIds.contains(id)) {
                trackIds.remove(id);
            }
        }

        // Example: with 100 music tracks of which 90 belong to some genre, an "<unknown>" genre
        // with trackCount 10 is inserted at index 0.
        if (trackIds.size() > 0) {
            TrackCollection genre = new TrackCollection();
            genre.collectionId = -1;
            genre.name = "<unknown>";
            genre.trackCount = trackIds.size();
            allGenres.add(0, genre);
        }

        for (TrackCollection genre : allGenres) {
            // Tracks are attached from the members that buildGenre recorded for each genre.
            List<TrackSource> tracks = getTracksForGenre(genre.collectionId);
            genre.setTracks(tracks);
        }

        genres = allGenres;

        // Tracks in selected folders are filtered out of each genre, counts are refreshed, and
        // genres left empty are collected and removed after the loop rather than during it.
        if (SelectedFolders.hasSelectedFolders()) {
            for (TrackCollection genre : genres) {
                List<TrackSource> tracks = genre.getTracks();
                List<TrackSource> result = new ArrayList<TrackSource>();
                for (TrackSource track : tracks) {
                    if(!SelectedFolders.isInSelectedFolder(track)){
                        result.add(track);
                    }
                }
                genre.setTracks(result);
            }
            Set<TrackCollection> removeSet = new HashSet<TrackCollection>();

            for (TrackCollection genre : genres) {
                genre.updateTrackCount();
                if (genre.getTracks().size() <= 0) {
                    removeSet.add(genre);
                }
            }
            genres.removeAll(removeSet);
        }

        return genres;
    }
}
