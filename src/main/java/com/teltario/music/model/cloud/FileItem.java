/*
 * Represents a cloud file as a FolderItem whose folder flag is cleared. It adds a folder link,
 * mime type, URIs, duration, artist, album and local ids. A factory builds one from a database
 * cursor row, reading columns by name and fixing the cloud type. The three ids stay at -1 unless
 * they are set afterwards.
 */
package com.teltario.music.model.cloud;

import android.database.Cursor;

public class FileItem extends FolderItem {

    protected int Folder_ID;
    protected int MimeType;
    protected String Thumbnail_Uri;
    protected String RawFile_Uri;
    protected int Duration;
    protected String Artist;
    protected String Album;

    /**
     * These start at -1 and change only through their setters, and the cursor factory leaves them
     * at -1.
     */
    protected long AudioId = -1L;
    protected long AlbumId = -1L;
    protected long ArtistId = -1L;

    public FileItem() {
        super();
        // This overrides the true value set by the FolderItem constructor, which runs first
        // through super().
        isFolder = false;
    }

    /**
     * The cursor must already be positioned on a row and contain every named column.
     * getColumnIndex returns -1 for an absent column, and reading at -1 throws. Audio, album and
     * artist ids are not read here.
     */
    public static FileItem createFileItemByCursor(Cursor cursor) {
        FileItem file = new FileItem();
        file.setID(cursor.getInt(cursor.getColumnIndex("_id")));
        file.setCloudUID(cursor.getString(cursor.getColumnIndex("cloud_id")));
        file.setName(cursor.getString(cursor.getColumnIndex("name")));

        file.setFolderID(cursor.getInt(cursor.getColumnIndex("folder_id")));
        file.setMimeType(cursor.getInt(cursor.getColumnIndex("mimetype")));
        file.setThumbnailUri(cursor.getString(cursor.getColumnIndex("thumbnail_uri")));
        file.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
        // Cloud type is always stored as the string "2" for cursor-built items, whatever the row
        // holds.
        file.setCloudType(String.valueOf(2));
        file.setRawFileUri(cursor.getString(cursor.getColumnIndex("rawfile_uri")));
        file.setArtist(cursor.getString(cursor.getColumnIndex("artist")));
        file.setAlbum(cursor.getString(cursor.getColumnIndex("album")));
        file.setAccount(cursor.getString(cursor.getColumnIndex("user_id")));
        return file;
    }

    public int getDuration() { return Duration; }
    public void setDuration(int duration) { Duration = duration; }

    public String getArtist() { return Artist; }
    public void setArtist(String artist) { Artist = artist; }

    public String getAlbum() { return Album; }
    public void setAlbum(String album) { Album = album; }

    public int getFolderID() {
        return Folder_ID;
    }

    public int getMimeType() {
        return MimeType;
    }

    public String getThumbnailUri() {
        return Thumbnail_Uri;
    }

    public String getRawFileUri() {
        return RawFile_Uri;
    }

    public void setFolderID(int folderID) {
        Folder_ID = folderID;
    }

    public void setMimeType(int mimeType) {
        MimeType = mimeType;
    }

    public void setThumbnailUri(String thumbnailUri) {
        Thumbnail_Uri = thumbnailUri;
    }

    public void setRawFileUri(String rawFileUri) {
        RawFile_Uri = rawFileUri;
    }

    public void setAlbumId(long albumId) {
        AlbumId = albumId;
    }

    public void setArtistId(long artistId) {
        ArtistId = artistId;
    }

    public void setAudioId(long audioId) {
        AudioId = audioId;
    }

    public long getAlbumId() {
        return AlbumId;
    }

    public long getArtistId() {
        return ArtistId;
    }

    public long getAudioId() {
        return AudioId;
    }
}
