/*
 * Carries one audio track's metadata, filled in full by the constructor. Equality and hashing use
 * five fields: audio id, album, artist, duration and title. Other fields such as the ids,
 * composer, date and path are ignored, so two songs that differ only there are equal.
 */
package com.teltario.music.model;

import android.text.TextUtils;

public class Song {

    public long mAudioId;
    public String mTitle;
    /**
     * These -1L and null initial values are overwritten by the only constructor, so every instance
     * ends up with the values passed in.
     */
    public long mAlbumId = -1L;
    public String mAlbum = null;
    public long mArtistId = -1L;
    public String mArtist = null;
    public String mComposer = null;
    public long mDuration;
    public long mDateAdded = -1L;
    public String mDisplayName = null;
    public String mData = null;

    public Song(long audio_id, String title, long album_ID, String album, long artist_ID, String artist,
                String composer, long duration, long date_added, String display_name, String data) {
        mAudioId = audio_id;
        mTitle = title;
        mAlbumId = album_ID;
        mAlbum = album;
        mArtistId = artist_ID;
        mArtist = artist;
        mComposer = composer;
        mDuration = duration;
        mDateAdded = date_added;
        mDisplayName = display_name;
        mData = data;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        result = prime * result + ((mAlbum == null) ? 0 : mAlbum.hashCode());
        result = prime * result + ((mArtist == null) ? 0 : mArtist.hashCode());
        // Duration and audio id are cast to int, which drops their high bits. Equals compares them
        // as full longs, so equal songs still share a hash.
        result = prime * result + (int) mDuration;
        result = prime * result + (int) mAudioId;
        result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());

        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        final Song other = (Song) obj;
        // The cheap numeric id check runs first, so most unequal songs are rejected before any
        // string comparison.
        if (mAudioId != other.mAudioId) {
            return false;
        }

        if (!TextUtils.equals(mAlbum, other.mAlbum)) {
            return false;
        }

        if (!TextUtils.equals(mArtist, other.mArtist)) {
            return false;
        }

        if (mDuration != other.mDuration) {
            return false;
        }

        return TextUtils.equals(mTitle, other.mTitle);
    }

    @Override
    public String toString() {
        return mTitle;
    }
}
