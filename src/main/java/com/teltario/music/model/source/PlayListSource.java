/*
 * A TrackSource placed in a playlist, carrying its position, playlist id and name, and insertion
 * order. Equality needs the same position, playlistId and trackId. The same track at two positions
 * in one playlist is therefore two distinct entries.
 */
package com.teltario.music.model.source;

public class PlayListSource extends TrackSource {

	/**
	 * The constructor does not set position or playlistId, so both stay -1 until assigned.
	 */
	public long position = -1;
	public long playlistId = -1;
	public String playlistName;
	/**
	 * addedOrder and playlistName take no part in equality, so entries differing only in them
	 * compare equal.
	 */
	public int addedOrder = 0;

	public PlayListSource(long audioId, String cloudId, String cloudType, String uri,
			String mTitle, long albumId, String album, long artistId,
			String artist, String composer, String genre, long duration,
			String thumbnailUri, long dateAdded, String displayName, String account,
			int cloudFileId, int sampleRate) {
		super(audioId, cloudId, cloudType, uri, mTitle, albumId, album, artistId, artist,
				composer, genre, duration, thumbnailUri, dateAdded, displayName, account,
				cloudFileId, sampleRate);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null)
			return false;
		if (getClass() != o.getClass())
			return false;
		PlayListSource otherPlaylist = (PlayListSource) o;
		if (this.position != otherPlaylist.position)
			return false;
		if (this.playlistId != otherPlaylist.playlistId)
			return false;
		if (this.trackId != otherPlaylist.trackId)
			return false;
		return true;
	}

}
