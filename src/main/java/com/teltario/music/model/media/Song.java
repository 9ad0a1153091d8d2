/*
 * Extends MediaItem with a song's tag and file details. size, bitrate, modified and sampleRate
 * start at -1, while duration, year and trackNumber start at 0. Unlike other MediaItem instances,
 * a new Song starts disabled.
 */
package com.teltario.music.model.media;

public final class Song extends MediaItem {

	protected String genre;

	protected String composer;

	// Artist.
	protected String artist;

	// Album name.
	protected String album;

	/**
	 * An int here, while Track stores duration as a long.
	 */
	protected int duration;

	protected long size;
	protected long bitrate;
	/**
	 * No setter exists for this, so getSampleRate returns -1 unless code in this package assigns
	 * the field.
	 */
	protected int sampleRate;
	protected long modified;

	/**
	 * year and trackNumber have setters but no getters in this class, and genre is likewise
	 * write-only here.
	 */
	protected int year;

	protected int trackNumber;

	public Song() {
		this.size = -1L;
		this.bitrate = -1L;
		this.modified = -1L;
		this.sampleRate = -1;
		// Callers must set enabled to true before the song counts as enabled.
		enabled = false;
	}

	public final void setYear(int year) {
		this.year = year;
	}

	public final void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}

	public final void setGenre(String genre) {
		this.genre = genre;
	}

	public final void setComposer(String composer) {
		this.composer = composer;
	}

	public final long getBitrate() {
		return this.bitrate;
	}

	public final long getModified() {
		return this.modified;
	}

	public final long getSize() {
		return this.size;
	}

	public final String getComposer() {
		return this.composer;
	}

	public final String getAlbum() {
		return this.album;
	}

	public final String getArtist() {
		return this.artist;
	}

	public final int getDuration() {
		return this.duration;
	}

	public final int getSampleRate() {
		return this.sampleRate;
	}

	public final void setBitrate(long bitrate) {
		this.bitrate = bitrate;
	}

	public final void setModified(long modified) {
		this.modified = modified;
	}

	public final void setSize(long size) {
		this.size = size;
	}

	public final void setAlbum(String album) {
		this.album = album;
	}

	public final void setArtist(String artist) {
		this.artist = artist;
	}

	public final void setDuration(int duration) {
		this.duration = duration;
	}

}
