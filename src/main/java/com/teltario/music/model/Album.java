/*
 * Holds one album's fields and a growable list of its tracks. Callers append with addTrack and
 * then call updateTrackCount so trackCount matches the list size. Until then trackCount keeps the
 * value passed to the constructor. trackCount feeds equals and hashCode, so updating it changes
 * both. An album should therefore not be changed while it sits in a HashSet or HashMap key.
 */
package com.teltario.music.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Equality and hashing use the id, name, artist, track count and year. The cover path and the
 * tracks list play no part.
 */
public final class Album {

	/**
	 * The constructor always overwrites this value, so -1 is only seen if the field is reset
	 * afterwards.
	 */
	public long albumId = -1;
	public String name;
	public String artist;
	public int trackCount;
	public String year;
	public String coverPath;

	public List<Track> tracks = new ArrayList<Track>();

	public Album(long id, String name, String artist, int count, String year) {
		this.albumId = id;
		this.name = name;
		this.artist = artist;
		this.trackCount = count;
		this.year = year;
	}

	public final void addTrack(Track track) {
		tracks.add(track);
	}

	public final void updateTrackCount() {
		// Example: a constructor count of 12 with 10 tracks added becomes 10 here.
		trackCount = tracks.size();
	}

	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		// The cast keeps only the low 32 bits, so ids that differ only above them hash alike,
		// while equals still tells them apart.
		result = prime * result + (int) albumId;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((artist == null) ? 0 : artist.hashCode());
		result = prime * result + (int) (trackCount);
		return prime * result
				+ ((year == null) ? 0 : year.hashCode());
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		Album other = (Album) o;

		if (albumId != other.albumId)
			return false;

		// TextUtils.equals treats two null names as equal, which matches the 0 hash used for null.
		if (!TextUtils.equals(name, other.name))
			return false;

		if (!TextUtils.equals(artist, other.artist))
			return false;

		if (trackCount != other.trackCount)
			return false;

		if (!TextUtils.equals(year, other.year))
			return false;

		return true;
	}

	@Override
	public final String toString() {
		// Returns null when the album has no name.
		return name;
	}

}
