/*
 * A named collection of track sources with a stored count. The tracks list starts null and is
 * supplied through setTracks. updateTrackCount then copies its size into trackCount. Equality and
 * hashing use only collectionId and name, so rowId, title, trackCount and the list itself play no
 * part.
 */
package com.teltario.music.model;

import android.text.TextUtils;

import com.teltario.music.model.source.TrackSource;

import java.util.List;

public final class TrackCollection {
    public long rowId;
    public long collectionId;
    public String name;
    public String title;
    public int trackCount;

    private List<TrackSource> tracks;

    public final void updateTrackCount() {
        // Null counts as empty: no list gives 0, and a list of 3 gives 3. Without the null check,
        // a collection never given tracks would throw here.
        trackCount = tracks == null ? 0 : tracks.size();
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;
        // The cast keeps the low 32 bits of the id for hashing; equals compares the full long.
        result = prime * result + (int) collectionId;
        return prime * result + ((name == null) ? 0 : name.hashCode());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        TrackCollection other = (TrackCollection) o;

        if (collectionId != other.collectionId)
            return false;

        return TextUtils.equals(name, other.name);
    }

    @Override
    public final String toString() {
        return name;
    }

    public final List<TrackSource> getTracks() {
        // Returns the stored reference itself, or null if setTracks has not been called.
        return tracks;
    }

    public final void setTracks(List<TrackSource> tracks) {
        this.tracks = tracks;
    }
}
