/*
 * Builds the genre list from the device media store, plus a synthetic "<unknown>" genre for music
 * tracks that belong to no genre, and attaches each genre's matching track sources. getGenreList
 * first loads every music track, which fills the set of genre-less audio ids, the audio-to-album
 * map and the shared track source list. Only then does it walk the genres by name, so getGenre and
 * recordGenreIdToTrackSource can look tracks up in that state. Audio ids seen as genre members are
 * then removed from the genre-less set. Finally every genre, the synthetic one included, gets the
 * sources whose recorded genre id equals its own, and all per-load state is cleared at the start
 * of each load.
 */
package com.teltario.music.loaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.util.Log;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Genre;
import com.teltario.music.model.source.TrackSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GenreLoader extends BaseMediaLoader<List<Genre>>{
    
    private final String TAG = "GenreLoader";
    
    private ArrayList<Genre> mGenreList;
    private String[] mCursorCols;
    /**
     * Every music track as a source, filled by queryAllTrackCursor; genre ids and names are
     * written into these objects as genre members are read, and the per-genre lists are filtered
     * from it.
     */
    private List<TrackSource> mAllTrackSources;
    /**
     * Despite the name, holds audio ids: all music tracks at first, then only those in no genre
     * once the known ids are removed.
     */
    private Set<Long> mUnknownGenreId;
    /**
     * Audio ids of tracks that appear as a member of at least one genre.
     */
    private Set<Long> mknownGenreId;
    // audio id -> album id
    private Map<Long, Long> mAlbumIdMap;
    
    public GenreLoader(Context context) {
        super(context);
        mGenreList = new ArrayList<Genre>();
        mCursorCols = new String[] {
                Audio.Genres._ID, // genre id
                Audio.Genres.NAME // name
        };
        mUnknownGenreId = new HashSet<Long>();
        mknownGenreId = new HashSet<Long>();
        mAlbumIdMap = new HashMap<Long, Long>();
    }
    
    /**
     * Returns the live set, not a copy; it is cleared and refilled on every load, so its contents
     * match only the last completed load.
     */
    public Set<Long> getUnknownGenreId(){
        return mUnknownGenreId;
    }
    
    @Override
    public List<Genre> loadInBackground() {
        mGenreList = getGenreList();
        return mGenreList;
    }
    /**
     * Genres with a non-empty name, sorted by name, with the id at column 0 and the name at column
     * 1.
     */
    @Deprecated
    public static final Cursor makeGenreCursor(final Context context) {
        
        final StringBuilder selection = new StringBuilder();
        selection.append(Audio.Genres.NAME + " != ''");
        
        return context.getContentResolver().query(Audio.Genres.EXTERNAL_CONTENT_URI,new String[] {
                /* 0 */
                BaseColumns._ID,
                /* 1 */
                Audio.Genres.NAME
        }, selection.toString(), null, Audio.Genres.NAME);
    }
    
    private ArrayList<Genre> getGenreList() {
        Uri uri = Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor genCursor = getContext().getContentResolver().query(uri, mCursorCols, null, null, Audio.Genres.NAME);
        // Clearing comes before addAllAudioToUnknown, which refills the sets and the map for this
        // load; ids left from an earlier load would otherwise inflate the unknown count.
        mknownGenreId.clear();
        mUnknownGenreId.clear();
        mAlbumIdMap.clear();
        addAllAudioToUnknown();
        ArrayList<Genre> genreList = new ArrayList<Genre>();
        if(genCursor != null){
            if(genCursor.getCount() > 0){
                genCursor.moveToFirst();
                while(!genCursor.isAfterLast()){
                    long genre_id = genCursor.getLong(genCursor.getColumnIndexOrThrow(Audio.Genres._ID));
                    String genre_name = genCursor.getString(genCursor.getColumnIndexOrThrow(Audio.Genres.NAME));
                    // Null means the genre has no member rows or its query threw, so genres
                    // without tracks are left out of the list.
                    Genre info = getGenre(genre_id,genre_name);
                    if(info != null){
                        genreList.add(info);
                    }
                    genCursor.moveToNext();
                }
            }
            genCursor.close();
        }
        // Set difference: with music tracks {1,2,3} and genre members {2,5}, the unknown set ends
        // as {1,3}, giving an unknown genre with 2 songs; member 5 is not a music track, so it was
        // never in the set.
        Iterator<Long> iterator = mknownGenreId.iterator();
        while(iterator.hasNext()){
            Long _id = iterator.next();
            if(mUnknownGenreId.contains(_id)){
                mUnknownGenreId.remove(_id);
            }
        }
        if(mUnknownGenreId.size() > 0){
            Genre unknownGenre = new Genre();
            unknownGenre.mGenreId = -1;
            unknownGenre.mGenreName = "<unknown>";
            unknownGenre.mNumSongs = mUnknownGenreId.size();
            // Inserted at index 0 so the unknown entry comes before the name-sorted genres.
            genreList.add(0,unknownGenre);
        }
        
        // A track that is a member of several genres keeps only the last genre stamped on it, so
        // here it is listed under that genre alone, while mNumSongs counted it in each genre.
        Iterator<Genre> generssitor = genreList.iterator();
        while( generssitor.hasNext()) {
            Genre genre = (Genre) generssitor.next();
            long genreId = genre.mGenreId;
            genre.setTrackSourcesForGenre(getTrackSourcesByGenre(genreId));
        }

        return genreList;
    }
    
    private void addAllAudioToUnknown(){
       // Also builds mAllTrackSources as a side effect from the same cursor, before this loop
       // rewinds it with moveToFirst.
       Cursor audioCursor = queryAllTrackCursor();
       if(audioCursor != null){
           if(audioCursor.getCount() > 0){
               audioCursor.moveToFirst();
               while(!audioCursor.isAfterLast()){
                   long _id = audioCursor.getLong(audioCursor.getColumnIndex(BaseColumns._ID));
                   long album_id = audioCursor.getLong(audioCursor.getColumnIndex(AudioColumns.ALBUM_ID));
                   mUnknownGenreId.add(_id);
                   // Album ids are kept so getGenre can give each genre the album of one of its
                   // tracks.
                   mAlbumIdMap.put(_id, album_id);
                   audioCursor.moveToNext();
               }
           }
           audioCursor.close();
       }
    }
    
    private Cursor queryAllTrackCursor() {
        // Only rows flagged as music, ordered by title key; other audio rows never count as tracks
        // or as unknowns.
        final String where = AudioColumns.IS_MUSIC + " = 1";
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor audioCursor = getContext().getContentResolver().query(uri, null, where, null, AudioColumns.TITLE_KEY);
        mAllTrackSources = TrackSource.createTrakcSourcesListFromContentProvider(audioCursor);
        return audioCursor;
    } 
    
    private Genre getGenre(long genre_id,String genre_name){
        final String[] cols = new String[] {
                Audio.Genres.Members.AUDIO_ID
        };
        // Member rows of one genre on external storage; only the audio id is projected.
        final Uri uri = Audio.Genres.Members.getContentUri("external", genre_id);
        int numOfSongs;
        long albumId = -1;
        Genre genre = null;
        Cursor cursor = getContext().getContentResolver().query(uri, cols, null, null, null);
        try{
            // Counts every member row, including members that are not music tracks, so mNumSongs
            // can exceed the number of sources attached later.
            numOfSongs = cursor.getCount();
            if(numOfSongs > 0){
                cursor.moveToFirst();
                while(!cursor.isAfterLast()){
                    long known_genre_aid = cursor.getLong(cursor.getColumnIndex(Audio.Genres.Members.AUDIO_ID));
                    // The album id comes from the first member found in the music-track map:
                    // members 12 (not music) then 40 (album 7) give albumId 7, and -1 stays when
                    // no member is a music track.
                    if(mAlbumIdMap.containsKey(known_genre_aid) && albumId == -1){
                        albumId = mAlbumIdMap.get(known_genre_aid);
                    }
                    mknownGenreId.add(known_genre_aid);
                    recordGenreIdToTrackSource(known_genre_aid,genre_id,genre_name);
                    cursor.moveToNext();
                }
                cursor.close();
            }else{
                cursor.close();
                return null;
            }
        }catch(Exception e){
            return null;
        }
        genre = new Genre();
        genre.mAlbumId = albumId;
        genre.mNumSongs = numOfSongs;
        genre.mGenreId = genre_id;
        genre.mGenreName = genre_name;
        return genre;
    }
    
    /**
     * Linear scan over all track sources for the one with this audio id; a member that is not a
     * music track is only logged.
     */
    private void recordGenreIdToTrackSource(long audioId,long genreId, String gerneName){
        if(mAllTrackSources != null) {
            TrackSource source = null;
            Iterator<TrackSource> iterator = mAllTrackSources.iterator();
            while( iterator.hasNext() ) {
                TrackSource temp = (TrackSource) iterator.next();
                if (temp.mAudioId == audioId) {
                    source = temp;
                    break;
                }
            }
            if(source != null) {
                source.mGenreId = genreId;
                source.mGenre = gerneName;
            } else {
                Log.w(TAG, "Can not find source corresponding to the audioId = " + audioId);
            }
        } else {
            Log.e(TAG, "TrackSources are null");
        }
    }
    
    /**
     * Filters the shared source list by the genre id stamped in recordGenreIdToTrackSource; for
     * the synthetic id -1 it returns sources whose mGenreId equals -1.
     */
    private List<TrackSource> getTrackSourcesByGenre( long genreId) {
        List<TrackSource> sources = new ArrayList<TrackSource>();
        Iterator<TrackSource> iterator = mAllTrackSources.iterator();
        while( iterator.hasNext() ) {
            TrackSource source = (TrackSource) iterator.next();
            if( source.mGenreId == genreId ) {
                sources.add(source);
            }
        }
        return sources;
    }
}
