/*
 * Describes a genre with an id, a name, counts and an optional list of track sources. Equality and
 * hashing depend on the id and name only. The track list is held by reference through its setter
 * and getter.
 */
package com.teltario.music.model;

import android.text.TextUtils;

import com.teltario.music.model.source.TrackSource;

import java.util.List;

public class Genre {

    public long mGenreId;
    public String mGenreName;
    public long mAlbumId;
    public int mNumSongs;
    private List<TrackSource> mTrackSources;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The long id is truncated to int, so ids that differ only in high bits share a hash. That
        // is allowed, since equals still compares the full id.
        result = prime * result + (int) mGenreId;
        result = prime * result + ((mGenreName == null) ? 0 : mGenreName.hashCode());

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

        final Genre other = (Genre) obj;
        if (mGenreId != other.mGenreId) {
            return false;
        }

        return TextUtils.equals(mGenreName, other.mGenreName);
    }

    public void setTrackSourcesForGenre(List<TrackSource> trackSources){
        this.mTrackSources = trackSources;
    }

    public List<TrackSource> getTrackSourcesForGenre(){
        return mTrackSources;
    }

    @Override
    public String toString() {
        return mGenreName;
    }
}
