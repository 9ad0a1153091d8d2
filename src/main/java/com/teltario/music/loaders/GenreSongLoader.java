/*
 * Loads the songs of one genre from the device media store, sorted by title. makeGenreSongCursor
 * asks getGenreWhereClause for an "_id IN (...)" selection and queries audio media with the
 * SongLoader column set, and loadInBackground turns each row into a Song. When an id array is
 * passed to the constructor, those audio ids are used instead of the genre's member rows, so
 * tracks with no genre can be listed through the same path.
 */
package com.teltario.music.loaders;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Audio.Genres;

import com.teltario.music.loader.BaseMediaLoader;
import com.teltario.music.model.Song;

import java.util.ArrayList;
import java.util.List;

public class GenreSongLoader extends BaseMediaLoader<List<Song>>{
    
    private ArrayList<Song> mGenreSongList;
    private final Long mGenreId;
    private String[] mCursorCols;
    /**
     * Audio ids to list directly; when null, the genre id is used to query member rows.
     */
    private long[] mUnknownGenres;
    
    public GenreSongLoader(Context context,Long genreId,long[] unknownGenres) {
        super(context);
        mGenreSongList = new ArrayList<Song>();
        mCursorCols = new String[] {
                Audio.Genres._ID, // genre id
                Audio.Genres.NAME // name
        };
        mGenreId = genreId;
        mUnknownGenres = unknownGenres;
    }

    @Override
    public List<Song> loadInBackground() {
        // A new list on each load, so a list returned by an earlier load is not changed.
        mGenreSongList = new ArrayList<Song>();
        Cursor c = makeGenreSongCursor();
        // A null cursor, including when no selection could be built, yields an empty list.
        if (c != null) {
            if(c.moveToFirst()){
                do {
                    // Columns are found by name, so the SongLoader projection must contain each of
                    // them.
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
                            
                    Song song = new Song(id, songName, albumId, albumName,
                            artistId, artistName, composer, duration, dateAdded,
                            displayName, data);
                    mGenreSongList.add(song);
                } while (c.moveToNext());
            }
        }
        if(c != null) c.close();
        return mGenreSongList;
    }
    
    private Cursor makeGenreSongCursor() {
        final Uri uri = Audio.Media.EXTERNAL_CONTENT_URI;
        String[] audioCols = SongLoader.mColumns;
        String genreSelection = getGenreWhereClause();
        // Without a selection no query is run, rather than querying every audio row.
        if (genreSelection != null) {
            return getContext().getContentResolver().query(uri, audioCols, genreSelection , null,
                    AudioColumns.TITLE);
        }
        return null;
    }
    
    private String getGenreWhereClause() {
        ContentResolver resolver = getContext().getContentResolver() ;
        final String[] cols = new String[] {
                Genres.Members.AUDIO_ID, Genres.Members.GENRE_ID
        };
        // Member rows of the chosen genre on external storage; only read when no id array was
        // given.
        final Uri uri = Genres.Members.getContentUri("external", mGenreId);
        StringBuilder builder = new StringBuilder();
        // Builds a selection such as "_id IN (4,9,15)", appending each id followed by a comma; the
        // comma after the last id is removed at the end.
        builder.append( AudioColumns._ID + " IN (");
        if(mUnknownGenres != null){
	        for(int i = 0; i < mUnknownGenres.length; i++){
	        	builder.append(mUnknownGenres[i]+",");
	        }
        }else{
	        Cursor gen_audio_cursor = resolver.query(uri, cols, null, null, null);
	        if (gen_audio_cursor == null) {
	        	return null;
	        }
	        // A genre with no members returns null, so the loader shows no songs.
	        if (gen_audio_cursor.getCount() > 0) {
	            gen_audio_cursor.moveToFirst();
	            while(!gen_audio_cursor.isAfterLast()){
	                long id = gen_audio_cursor.getLong(gen_audio_cursor.getColumnIndex(Genres.Members.AUDIO_ID));
	                builder.append(id + ",");
	                gen_audio_cursor.moveToNext();
	            }
	        }else{
	        	gen_audio_cursor.close();
	            return null;
	        }
	        gen_audio_cursor.close();
        }
        // drop the trailing comma
        builder.deleteCharAt(builder.length()-1).append(")");
        return builder.toString();
    }
}
