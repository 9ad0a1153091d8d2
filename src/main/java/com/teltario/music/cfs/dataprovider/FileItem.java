/*
 * A music file entry: it extends the folder record with the ID of a folder, a MIME type code,
 * artist, album, duration, and thumbnail and raw-file URIs, all kept in plain fields behind
 * getters and setters.
 */
package com.teltario.music.cfs.dataprovider;

public class FileItem extends FolderItem {

    /**
     * Written only through setFolderID and read only through getFolderID; nothing here checks it
     * against an existing folder.
     */
    protected int Folder_ID;

    protected int MimeType;

    protected String Artist;

    protected String Album;

    protected int Duration;

    protected String Thumbnail_Uri;

    protected String RawFile_Uri;

    public int getDuration() {
        return Duration;
    }

    public void setDuration(int d) {
        this.Duration = d;
    }

    public String getArtist() {
        return Artist;
    }

    public void setArtist(String artist) {
        this.Artist = artist;
    }

    public String getAlbum() {
        return Album;
    }

    public void setAlbum(String album) {
        this.Album = album;
    }

    /**
     * Clears the inherited isFolder flag, which starts out true, so code that tests isFolder
     * treats this entry as a file.
     */
    public FileItem() {
        isFolder = false;
    }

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

    public void setFolderID(int FID) {
        this.Folder_ID = FID;
    }

    public void setMimeType(int MimeType) {
        this.MimeType = MimeType;
    }

    public void setThumbnailUri(String Thum_Uri) {
        this.Thumbnail_Uri = Thum_Uri;
    }

    public void setRawFileUri(String Raw_Uri) {
        this.RawFile_Uri = Raw_Uri;
    }
}
