/*
 * Holds ten tag fields as raw byte arrays, filled by FlacIO and M4AIO when they read a file.
 * Getters and setters store and return the array references themselves, so changing a returned
 * array changes the stored value.
 */
package org.jaudiotagger;

public class TagInfo {

	/**
	 * Every field but albumartist starts as an empty array, so its getter returns zero bytes until
	 * its setter runs.
	 */
	private byte[] year = new byte[0];
	private byte[] album = new byte[0];
	private byte[] title = new byte[0];
	private byte[] artist = new byte[0];
	/**
	 * This field has no initializer, so getAlbumArtist returns null until setAlbumArtist is
	 * called.
	 */
	private byte[] albumartist;
	private byte[] lyrics = new byte[0];
	private byte[] disc = new byte[0];
	private byte[] track = new byte[0];
	private byte[] composer  = new byte[0];
	private byte[] genre = new byte[0];
	
	public byte[] getAlbum() {
		return album;
	}
	
	public byte[] getAlbumArtist() {
		return albumartist;
	}
	
	public byte[] getArtist() {
		return artist;
	}
	
	public byte[] getComposer() {
		return composer;
	}
	
	public byte[] getDisc() {
		return disc;
	}
	
	public byte[] getGenre() {
		return genre;
	}
	
	public byte[] getLyrics() {
		return lyrics;
	}
	
	public byte[] getTitle() {
		return title;
	}
	
	public byte[] getTrack() {
		return track;
	}
	
	public byte[] getYear() {
		return year;
	}

	public void setAlbum(byte[] album) {
		this.album = album;
	}

	/**
	 * Stores into albumartist, the field getAlbumArtist reads.
	 */
	public void setAlbumArtist(byte[] album_artist) {
		this.albumartist = album_artist;
	}

	public void setArtist(byte[] artist) {
		this.artist = artist;
	}

	public void setComposer(byte[] composer) {
		this.composer = composer;
	}

	public void setDisc(byte[] disc) {
		this.disc = disc;
	}

	public void setGenre(byte[] genre) {
		this.genre = genre;
	}

	public void setLyrics(byte[] lyrics) {
		this.lyrics = lyrics;
	}

	public void setTitle(byte[] title) {
		this.title = title;
	}

	public void setTrack(byte[] track) {
		this.track = track;
	}
	
	public void setYear(byte[] year){
		this.year = year;
	}
}
