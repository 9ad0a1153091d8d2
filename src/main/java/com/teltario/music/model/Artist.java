/*
 * Holds one artist's id, name, album and track counts, plus an optional cover path and track list.
 * The counts come only from the constructor or direct assignment; nothing here recomputes them
 * from tracks. Because the counts take part in equality, changing either one changes equals and
 * hashCode.
 */
package com.teltario.music.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing use artistId, name and both counts. albumId, coverPath and tracks play no
 * part.
 */
public final class Artist {

	/**
	 * The constructor does not set this, so it stays -1 unless assigned directly.
	 */
	public long albumId = -1;
	public long artistId;
	public String name;
	public String coverPath;
	public int albumCount;
	public int trackCount;
	public List<Track> tracks = new ArrayList<Track>();

	/**
	 * count is the track count and albums the album count; both are ints, so swapping them still
	 * compiles.
	 */
	public Artist(long id, String name, int count, int albums) {
		this.artistId = id;
		this.name = name;
		this.trackCount = count;
		this.albumCount = albums;
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + albumCount;
		// The cast drops the high 32 bits of the id for hashing only; equals compares the full
		// long.
		result = prime * result + (int) artistId;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return prime * result + trackCount;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		Artist other = (Artist) o;
		if (albumCount != other.albumCount)
			return false;
		if (artistId != other.artistId)
			return false;
		if (!TextUtils.equals(name, other.name))
			return false;
		if (trackCount != other.trackCount)
			return false;
		return true;
	}

	@Override
	public final String toString() {
		return name;
	}

}
