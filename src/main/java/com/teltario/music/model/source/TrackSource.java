/*
 * Holds one playable track's metadata as a Parcelable and converts it to and from the app's other
 * track shapes: DLNA DataItems, Song and Track models, MediaStore audio cursors, cursors over the
 * app's own track table, and ContentValues rows. The factories go through the full constructor,
 * which leaves trackId at -1; only the Parcel constructor and fromCursorWithTrackId set it.
 * Identity rests on audioId for media-library files and on cloudId whenever that is non-empty, as
 * getUniqueId shows. List and map helpers apply the single-item factories row by row or element by
 * element, and removeCloudTracks filters tracks of cloud type "100" out of a list in place.
 */
package com.teltario.music.model.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.teltario.DLNA.DMC.DataStructure.DataItem;
import com.teltario.music.database.MusicDatabase;
import com.teltario.music.model.Track;
import com.teltario.music.model.media.Song;
import com.teltario.music.util.MusicDataUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackSource implements Parcelable {

    /**
     * Parcel readers reach the TrackSource(Parcel) constructor through this creator.
     */
    public static final Parcelable.Creator<TrackSource> CREATOR = new TrackSourceCreator();
    private final String TAG = "TrackSource";

    /**
     * Numeric fields start at -1 and strings at null to mean unknown, and the no-argument
     * constructor keeps them all that way; trackId is the row id in the app's own table.
     */
    public long trackId = -1;
    public long audioId = -1;
    /**
     * When non-empty, this replaces audioId as the unique id, whatever audioId holds.
     */
    public String cloudId = null;
    /**
     * "100" marks a track built from a DataItem and makes isCloudTrack true; any non-null value
     * makes hasCloudType true.
     */
    public String cloudType = null;
    public String uri = null;
    public String mTitle = null;
    public long albumId = -1;
    public String album = null;
    public long artistId = -1;
    public String artist = null;
    public String composer = null;
    public String genre = null;
    public long duration = -1;
    public long dateAdded = -1;   
    public String thumbnailUri = null;
    public String displayName = null;
    public String extraInfo = null;
    public String account = null;
    public int cloudFileId = -1;
    public int sampleRate = -1;
    public long collectionId = -1;
    /** The track's place in its library list, set before the list is shown at it. */
    public int mPosition = -1;

    /**
     * Sets every field except trackId, extraInfo, collectionId and mPosition, which keep their
     * defaults; callers pass -1 or null for what their source lacks.
     */
    public TrackSource(long audioId, String cloudId, String cloudType,  String uri,
            String mTitle, long albumId, String album, long artistId, String artist,
            String composer, String genre, long duration, String thumbnailUri, long dateAdded,
            String displayName, String account, int cloudFileId, int sampleRate) {
        this.audioId = audioId;
        this.cloudId = cloudId;
        this.cloudType = cloudType;
        this.uri = uri;
        this.mTitle = mTitle;
        this.albumId = albumId;
        this.album = album;
        this.artistId = artistId;
        this.artist = artist;
        this.composer = composer;
        this.genre = genre;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.thumbnailUri = thumbnailUri;
        this.displayName = displayName;
        this.account = account;
        this.cloudFileId = cloudFileId;
        this.sampleRate = sampleRate;
    }

    public TrackSource() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other. account, cloudFileId, sampleRate, collectionId and mPosition are not
     * in the parcel and return to their defaults after a round trip.
     */
    public TrackSource(Parcel in) {
        trackId = in.readLong();
        audioId = in.readLong();
        cloudId = in.readString();
        cloudType = in.readString();
        uri = in.readString();
        mTitle = in.readString();
        albumId = in.readLong();
        album = in.readString();
        artistId = in.readLong();
        artist = in.readString();
        composer = in.readString();
        genre = in.readString();
        duration = in.readLong();
        dateAdded = in.readLong();
        thumbnailUri = in.readString();
        displayName = in.readString();
        extraInfo = in.readString();
    }

    /**
     * Keeps input order and size, one track per item.
     */
    public static List<TrackSource> fromDataItems(List<DataItem> dataItems) {
        List<TrackSource> trackSources= new ArrayList<TrackSource>();
        for (DataItem dataItem : dataItems) {
            trackSources.add(fromDataItem(dataItem));
        }
        return trackSources;
    }

    /**
     * Tags the track with cloud type "100" and the item id as cloudId, so getUniqueId returns that
     * id and isCloudTrack is true; audioId -1 makes isInfoUnavailable true.
     */
    public static TrackSource fromDataItem(DataItem dataItem) {
        String displayName = dataItem.getTitle();
        String fileUri = dataItem.getUri();
        if (fileUri != null) {
            String[] uriArray = fileUri.split("\\.");
            String suffix = "";
            // The suffix is the text after the last dot, taken only when that dot follows the last
            // slash. Example: "/media/a.b/song.flac" splits into three parts ending in "flac" and
            // its last dot follows the last slash, so the title gains ".flac"; "/media/a.b/song"
            // gets no suffix because its only dot sits in a directory name.
            if (uriArray.length > 1 && fileUri.lastIndexOf('.') > fileUri.lastIndexOf('/')) {
                suffix = uriArray[uriArray.length -1];
            }
            if (!TextUtils.isEmpty(suffix)) {
                displayName += "." + suffix;
            }
        }
        return new TrackSource(-1, dataItem.getId(), "100", dataItem.getUri(),
                dataItem.getTitle(), -1, dataItem.getAlbum(), -1, dataItem.getArtist(), null,
                dataItem.getGenre(), dataItem.getDuration(), dataItem.getThumbnailUri(), 0, displayName,
                null, 0, dataItem.getSampleRate());
    }

    public static List<TrackSource> fromLocalTracks(List<Song> localTracks) {
        List<TrackSource> trackSourceList = new ArrayList<TrackSource>();
        for (Song track : localTracks) {
            trackSourceList.add(fromLocalTrack(track));
        }
        return trackSourceList;
    }

    /**
     * Maps Song getters positionally onto the constructor: getSize fills audioId, getUri cloudId,
     * getDescription cloudType, getComposer uri, getBitrate albumId, getModified artistId,
     * getLabel account and getIndex cloudFileId, with getName used for both title and displayName.
     * Since getUri lands in cloudId, a non-empty value there becomes the unique id.
     */
    public static TrackSource fromLocalTrack(Song track) {
        int sampleRate = track.getSampleRate();
        return new TrackSource(track.getSize(), track.getUri(), track.getDescription(), track.getComposer(),
                track.getName(), track.getBitrate(), track.getAlbum(), track.getModified(), track.getArtist(),
                null, null, track.getDuration(), null, 0, track.getName(), track.getLabel(),
                track.getIndex(), sampleRate);
    }

    /**
     * On API 23 or later with an SD card available, each playlist entry is replaced by what
     * MusicDatabase.refreshTrackSource returns for it; otherwise the PlayListSource entries
     * themselves go into the result. Input order is kept.
     */
    public static List<TrackSource> fromPlayListSources(List<PlayListSource> oldPlayListSources, Context context) {
        ArrayList<TrackSource> trackSources = new ArrayList<TrackSource>();
        boolean isRefreshNeeded = false;
        // Decided once before the loop, so every entry takes the same path.
        if ( Build.VERSION.SDK_INT >= 23 && MusicDataUtils.isSdCardAvailable() ) {
            isRefreshNeeded = true;
        }

        for (PlayListSource source : oldPlayListSources) {
            Log.i("jordan", "--uri->" + source.uri + "--audioId->" + source.audioId);
            if (isRefreshNeeded) {
                MusicDatabase db = MusicDatabase.getInstance(context);
                trackSources.add(db.refreshTrackSource(source, context));
            } else {
                trackSources.add(source);
            }
        }

        // Logging only; this second pass changes nothing in the list.
        for (TrackSource source : trackSources) {
            Log.i("jordan", "--newUri->" + source.uri + "--newAudioId->" + source.audioId);
        }
        return trackSources;
    }


    public static List<TrackSource> fromLibraryItems(List<Track> libraries) {
        List<TrackSource> trackSourceList = new ArrayList<TrackSource>();
        for (Track track : libraries) {
            trackSourceList.add(fromLibraryItem(track));
        }
        return trackSourceList;
    }

    
    /**
     * Track.trackId becomes audioId and Track.path becomes uri; cloud fields stay null, so the
     * result is never a cloud track and cloudFileId is -1.
     */
    public static TrackSource fromLibraryItem(Track library) {
        return new TrackSource(library.trackId, null, null, library.path, library.mTitle,
                library.albumId, library.album, library.artistId, library.artist, library.composer,
                null, library.duration, null, library.dateAdded, library.displayName, null, -1, library.sampleRate);
    }

    /**
     * A null or empty cursor gives null; otherwise only the first row is read and the cursor stays
     * on it.
     */
    public static TrackSource fromCursor(Cursor cursor) {
        if (cursor == null || !cursor.moveToFirst()) {
            return null;
        }
        return fromCursorWithTrackId(cursor);
    }

    /**
     * Reads the current row of a cursor whose column names match those written by toContentValues,
     * plus track_id, which unlike the other factories is kept. Every column named here must be in
     * the cursor's projection.
     */
    public static TrackSource fromCursorWithTrackId(Cursor cursor) {
        long trackId = cursor.getLong(cursor.getColumnIndex("track_id"));
        long audioId = cursor.getLong(cursor.getColumnIndex("audio_id"));
        String cloudId = cursor.getString(cursor.getColumnIndex("cloud_id"));
        String cloudType = cursor.getString(cursor.getColumnIndex("cloud_type"));
        String uri = cursor.getString(cursor.getColumnIndex("uri"));
        String title = cursor.getString(cursor.getColumnIndex("title"));
        long albumId = cursor.getLong(cursor.getColumnIndex("album_id"));
        String album = cursor.getString(cursor.getColumnIndex("album"));
        long artistId = cursor.getLong(cursor.getColumnIndex("artist_id"));
        String artist = cursor.getString(cursor.getColumnIndex("artist"));
        String composer = cursor.getString(cursor.getColumnIndex("composer"));
        String genre = cursor.getString(cursor.getColumnIndex("genre"));
        long duration = cursor.getLong(cursor.getColumnIndex("duration"));
        String thumbnailUri = cursor.getString(cursor.getColumnIndex("thumbnail_uri"));
        long dateAdded = cursor.getLong(cursor.getColumnIndex("date_added"));
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        String account = cursor.getString(cursor.getColumnIndex("account"));
        int cloudFileId = cursor.getInt(cursor.getColumnIndex("cloud_file_id"));
        int sampleRate = cursor.getInt(cursor.getColumnIndex("sample_rate"));

        // The constructor has no trackId parameter, so it is set afterwards.
        TrackSource trackSource = new TrackSource(audioId, cloudId, cloudType, uri,
                title, albumId, album, artistId, artist, composer, genre, duration, thumbnailUri, dateAdded,
                displayName, account, cloudFileId, sampleRate);
        trackSource.trackId = trackId;
        return trackSource;
    }

    /**
     * Leaves out track_id and sample_rate; toContentValuesWithSampleRate writes the same columns
     * plus sample_rate.
     */
    public static ContentValues toContentValues(TrackSource trackSource) {
        ContentValues cv = new ContentValues();

        cv.put("audio_id", trackSource.audioId);
        cv.put("cloud_id", trackSource.cloudId);
        cv.put("cloud_type", trackSource.cloudType);
        cv.put("uri", trackSource.uri);
        cv.put("title", trackSource.mTitle);
        cv.put("album_id", trackSource.albumId);
        cv.put("album", trackSource.album);
        cv.put("artist_id", trackSource.artistId);
        cv.put("artist", trackSource.artist);
        cv.put("composer", trackSource.composer);
        cv.put("genre", trackSource.genre);
        cv.put("duration", trackSource.duration);
        cv.put("thumbnail_uri", trackSource.thumbnailUri);
        cv.put("date_added", trackSource.dateAdded);
        cv.put("display_name", trackSource.displayName);
        cv.put("account", trackSource.account);
        cv.put("cloud_file_id", trackSource.cloudFileId);
        return cv;
    }

    public static ContentValues toContentValuesWithSampleRate(TrackSource trackSource) {
        ContentValues cv = new ContentValues();

        cv.put("audio_id", trackSource.audioId);
        cv.put("cloud_id", trackSource.cloudId);
        cv.put("cloud_type", trackSource.cloudType);
        cv.put("uri", trackSource.uri);
        cv.put("title", trackSource.mTitle);
        cv.put("album_id", trackSource.albumId);
        cv.put("album", trackSource.album);
        cv.put("artist_id", trackSource.artistId);
        cv.put("artist", trackSource.artist);
        cv.put("composer", trackSource.composer);
        cv.put("genre", trackSource.genre);
        cv.put("duration", trackSource.duration);
        cv.put("thumbnail_uri", trackSource.thumbnailUri);
        cv.put("date_added", trackSource.dateAdded);
        cv.put("display_name", trackSource.displayName);
        cv.put("account", trackSource.account);
        cv.put("cloud_file_id", trackSource.cloudFileId);
        // -1 is the unknown marker, which fromCursorBasic and fromCursorFirst always set, so rows
        // from MediaStore take the lookup branch.
        if (trackSource.sampleRate != -1) {
            cv.put("sample_rate", trackSource.sampleRate);
        } else {
            // no known sample rate: look it up from the file's uri
            cv.put("sample_rate",
                    MusicDataUtils.getCachedSampleRate(trackSource.uri));
        }
        return cv;
    }

    // only the media columns, without cloud, uri and account data
    public static ContentValues toLocalContentValues(TrackSource trackSource) {
        ContentValues cv = new ContentValues();

        // When used for an update, the columns left out here keep their stored values, because
        // ContentValues only names the columns it sets.
        cv.put("audio_id", trackSource.audioId);
        cv.put("title", trackSource.mTitle);
        cv.put("album_id", trackSource.albumId);
        cv.put("album", trackSource.album);
        cv.put("artist_id", trackSource.artistId);
        cv.put("artist", trackSource.artist);
        cv.put("composer", trackSource.composer);
        cv.put("genre", trackSource.genre);
        cv.put("duration", trackSource.duration);
        cv.put("thumbnail_uri", trackSource.thumbnailUri);
        cv.put("date_added", trackSource.dateAdded);
        cv.put("display_name", trackSource.displayName);
        return cv;
    }

    /**
     * Starts from the first row and reads each row with fromCursorBasic, so the cursor must carry
     * the MediaStore audio columns; a null or empty cursor gives an empty list. The cursor ends
     * past its last row and is not closed here.
     */
    public static List<TrackSource> listFromCursor(Cursor cursor) {
        List<TrackSource> libraries = new ArrayList<TrackSource>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                libraries.add(fromCursorBasic(cursor));
            } while(cursor.moveToNext());
        }
        return libraries;
    }

    @Override
    public Object clone() {
        return copy();
    }

    /**
     * Copies only the constructor fields, so the copy has trackId -1 and no extraInfo,
     * collectionId or mPosition, and it is always a plain TrackSource even when called on a
     * PlayListSource.
     */
    public final TrackSource copy() {
        return new TrackSource(audioId, cloudId, cloudType, uri,
                mTitle, albumId, album, artistId, artist, composer, genre, duration, thumbnailUri, dateAdded,
                displayName, account, cloudFileId, sampleRate);
    }

    /**
     * A non-empty cloudId wins over audioId. Examples: audioId 42 with cloudId null gives "42";
     * audioId 42 with cloudId "x" gives "x"; audioId -1 with an empty cloudId logs a warning and
     * gives "".
     */
    public final String getUniqueId() {
        String untiqueId = "";
        if ((audioId != -1) && TextUtils.isEmpty(cloudId)) {
            untiqueId = String.valueOf(audioId);
        } else if (!TextUtils.isEmpty(cloudId)){
            untiqueId =  cloudId;
        } else {
            Log.w(TAG, "Wrong unique id with " + mTitle);
        }
        return untiqueId;
    }

    public final boolean isCloudTrack() {
        return "100".equals(cloudType);
    }

    /**
     * Looser than isCloudTrack: any non-null cloudType counts, "100" or not.
     */
    public final boolean hasCloudType() {
        return cloudType != null;
    }

    /** Tracks that are no file of the media library have no details to show. */
    public final boolean isInfoUnavailable() {
        return audioId < 0;
    }

    /** A streamed track learns its length only once it plays, so the lock screen asks again. */
    public final boolean needsMetadataRefresh() {
        // Example: cloudType "100" with duration 0 gives true; a null cloudType gives false
        // whatever the duration.
        return hasCloudType() && duration <= 0;
    }


    /**
     * Reads the current row of a MediaStore audio cursor: _ID becomes audioId and DATA, the file
     * path, becomes uri. Genre, thumbnail, cloud fields and account stay null, and cloudFileId and
     * sampleRate stay -1.
     */
    public static TrackSource fromCursorBasic(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
        long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
        long artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
        String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
        String composer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
        long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
        String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
        String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
        TrackSource source = new TrackSource(id, null, null, uri,
                title, albumId, album, artistId, artist, composer, null, duration, null, dateAdded,
                displayName, null, -1, -1);
        return source;
    }

    // keys each track by its path below the storage volume
    public static HashMap<String, TrackSource> mapByPath(Cursor cursor){
        HashMap<String, TrackSource> mPathToRealSource = new HashMap<String, TrackSource>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                TrackSource source = fromCursorBasic(cursor);
                Log.i("Morgan createTrackSource  ", String.valueOf(source.audioId));
                Log.i("Morgan createTrackSource  ", source.uri);
                // Splits the path on "/" and joins the parts from index 3 on. Example:
                // "/storage/card/Music/a.mp3" splits into "", "storage", "card", "Music", "a.mp3",
                // giving key "Music/a.mp3"; "/storage/emulated/0/Music/a.mp3" gives key
                // "0/Music/a.mp3".
                String[] path = source.uri.split("/");
                String tempString = new String();
                StringBuilder stringBuilder= new StringBuilder();
                // Any volume name other than "emulated" is written to the shared static
                // MusicDatabase.externalStorageName, so the last such row read wins.
                if(path[1]!=null && !"emulated".equals(path[2]))MusicDatabase.externalStorageName = path[2];
                for (int i = 3; i< path.length; i++){
                    stringBuilder.append(path[i]);
                    if (i!=path.length-1)stringBuilder.append("/");
                }
                tempString = stringBuilder.toString();
                // Rows with the same key replace earlier ones.
                mPathToRealSource.put(tempString, source);
            } while (cursor.moveToNext());
        }
        return mPathToRealSource;
    }

    /**
     * Keys each MediaStore row by _ID; a repeated id keeps the later row.
     */
    public static HashMap<Long, TrackSource> mapByAudioId(Cursor cursor){
        HashMap<Long, TrackSource> mPathToRealSource = new HashMap<Long, TrackSource>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                TrackSource source = fromCursorBasic(cursor);
                mPathToRealSource.put(source.audioId, source);
            } while (cursor.moveToNext());
        }
        return mPathToRealSource;
    }

    /**
     * Reads the same columns as fromCursorBasic, but only from the first row, and returns null for
     * a null or empty cursor.
     */
    public static TrackSource fromCursorFirst(Cursor cursor) {
        TrackSource source = null;
        if (cursor != null && cursor.moveToFirst()) {
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            long albumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long artistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            String composer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.COMPOSER));
            long duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            long dateAdded = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
            String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
            source = new TrackSource(id, null, null, uri,
                    title, albumId, album, artistId, artist, composer, null, duration, null, dateAdded, 
                    displayName, null, -1, -1);
        }
        return source;
    }

    /**
     * Null entries are skipped, so the array can be shorter than the list; the order of the
     * remaining ids is kept.
     */
    public static long[] toAudioIds(List<TrackSource> trackSources) {
        List<Long> audioIds = new ArrayList<Long>();
        TrackSource trackSource = null;
        for (int i = 0; i < trackSources.size(); i++) {
            trackSource = trackSources.get(i);
            if (trackSource != null) {
                audioIds.add(trackSource.audioId);
            }
        }

        // Unboxes into a primitive array sized to the ids actually collected.
        long[] audioIdArray = new long[audioIds.size()];
        for(int i = 0; i < audioIds.size(); i++) {
            audioIdArray[i] = audioIds.get(i);
        }
        return audioIdArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(trackId);
        dest.writeLong(audioId);
        dest.writeString(cloudId);
        dest.writeString(cloudType);
        dest.writeString(uri);
        dest.writeString(mTitle);
        dest.writeLong(albumId);
        dest.writeString(album);
        dest.writeLong(artistId);
        dest.writeString(artist);
        dest.writeString(composer);
        dest.writeString(genre);
        dest.writeLong(duration);
        dest.writeLong(dateAdded);
        dest.writeString(thumbnailUri);
        dest.writeString(displayName);
        dest.writeString(extraInfo);
    }

    /** A copy of list without the media servers' tracks, which no playlist can hold. */
    public static List<TrackSource> fromList(List<TrackSource> list) {
        return removeCloudTracks(new ArrayList<TrackSource>(list));
    }

    /**
     * Mutates and returns the given list. Cloud entries are collected first and removed with one
     * removeAll, so the list is not changed while it is being iterated; removeAll goes by equals,
     * which TrackSource does not override, so matching is by identity, and null entries stay.
     */
    public static List<TrackSource> removeCloudTracks(List<TrackSource> list) {
        List<TrackSource> cloudTracks = new ArrayList<TrackSource>();
        for (TrackSource trackSource : list) {
            if (trackSource != null && trackSource.isCloudTrack()) {
                cloudTracks.add(trackSource);
            }
        }
        list.removeAll(cloudTracks);
        return list;
    }

}
