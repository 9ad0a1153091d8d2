package com.teltario.music.model;

import android.text.TextUtils;

/**
 * Equality and hashing use trackId, album, artist, duration and title. rowId, artistId, genre,
 * path, mimeType, dateAdded and bitrate are ignored.
 */
public final class Track {
    public long trackId;
    public long duration;
    public String mTitle;
    public long rowId = -1;
    public String album = null;
    public long artistId = -1;
    public String artist = null;
    public String genre = null;
    public long dateAdded = -1;
    public String path = null;
    public String mimeType = null;
    public int bitrate = -1;

    public Track(long id, String title, long rowId, String album, long artistId,
            String artist, String genre, long duration, long dateAdded,
            String path, String mimeType, int bitrate) {
        this.trackId = id;
        mTitle = title;
        this.rowId = rowId;
        this.album = album;
        this.artistId = artistId;
        this.artist = artist;
        this.genre = genre;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.path = path;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((album == null) ? 0 : album.hashCode());
        result = prime * result + ((artist == null) ? 0 : artist.hashCode());
        // Casting duration and trackId to int keeps only their low 32 bits for the hash. equals
        // compares the full long values.
        result = prime * result + (int) duration;
        result = prime * result + (int) trackId;
        return prime * result + (mTitle == null ? 0 : mTitle.hashCode());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        Track other = (Track) o;
        // trackId is compared first, so most unequal tracks are rejected before any string
        // comparison.
        if (trackId != other.trackId)
            return false;
        if (!TextUtils.equals(album, other.album))
            return false;
        if (!TextUtils.equals(artist, other.artist))
            return false;
        if (duration != other.duration)
            return false;
        if (!TextUtils.equals(mTitle, other.mTitle))
            return false;
        return true;
    }

    @Override
    public final String toString() {
        return mTitle;
    }
}
