/*
 * Holds one audio track's ids, names, timing and file details. All of them are set through a
 * single constructor and stay publicly writable afterwards. Equality is by value, so two Track
 * objects built separately from the same data compare equal. Fields that take part in equality
 * should not change while the track is used as a hash key, because its hash would no longer match
 * its bucket.
 */
package com.teltario.music.model;

import android.text.TextUtils;

/**
 * Equality and hashing use trackId, album, artist, duration and title. albumId, artistId,
 * composer, displayName, path, dateAdded and sampleRate are ignored.
 */
public final class Track {
    public long trackId;
    public long duration;
    /**
     * Holds the track title; toString returns it, and a null title makes toString return null.
     */
    public String mTitle;
    public long albumId = -1;
    public String album = null;
    public long artistId = -1;
    public String artist = null;
    public String composer = null;
    public long dateAdded = -1;
    public String displayName = null;
    public String path = null;
    public int sampleRate = -1;

    /**
     * Several neighbouring parameters share a type: duration and dateAdded are both longs, and
     * composer, displayName and path are all Strings. Passing them in the wrong order compiles
     * without error, so check argument order at call sites.
     */
    public Track(long id, String title, long albumId, String album, long artistId,
            String artist, String composer, long duration, long dateAdded,
            String displayName, String path, int sampleRate) {
        this.trackId = id;
        mTitle = title;
        this.albumId = albumId;
        this.album = album;
        this.artistId = artistId;
        this.artist = artist;
        this.composer = composer;
        this.duration = duration;
        this.dateAdded = dateAdded;
        this.displayName = displayName;
        this.path = path;
        this.sampleRate = sampleRate;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((album == null) ? 0 : album.hashCode());
        result = prime * result + ((artist == null) ? 0 : artist.hashCode());
        // Durations above the int range wrap here; equals still compares the full long value.
        result = prime * result + (int) duration;
        // As with duration, only the low 32 bits of trackId reach the hash.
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
        if (trackId != other.trackId)
            return false;
        // TextUtils.equals treats two null album names as equal, which matches the 0 hash used for
        // null.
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
