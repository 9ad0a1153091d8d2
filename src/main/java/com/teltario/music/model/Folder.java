/*
 * Represents a folder identified by its path. equals, hashCode and toString all depend only on
 * path. Two Folder objects with the same path are therefore interchangeable as set members or map
 * keys, whatever their id, title, count or tracks.
 */
package com.teltario.music.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public final class Folder {

    public long folderId;
    public String folderTitle;
    public int trackCount;
    public String path;
    /**
     * Only addTrack writes this list and no getter exposes it, so trackCount after
     * updateTrackCount is its only visible result.
     */
    private List<Track> tracks = new ArrayList<Track>();

    public Folder(String path) {
        this.path = path;
    }

    public final void addTrack(Track track) {
        tracks.add(track);
    }

    public final void updateTrackCount() {
        trackCount = tracks.size();
    }

    @Override
    public final int hashCode() {
        // A null path hashes to 31, consistent with equals treating two null paths as equal.
        return 31 + ((path == null) ? 0 : path.hashCode());
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        Folder other = (Folder) o;
        return TextUtils.equals(path, other.path);
    }

    @Override
    public final String toString() {
        return path;
    }

}
