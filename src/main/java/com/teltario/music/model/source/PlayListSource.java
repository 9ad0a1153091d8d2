package com.teltario.music.model.source;

public class PlayListSource extends TrackSource {

	public long position = -1;
	public long playlistId = -1;
	public String playlistName;
	public int addedOrder = 0;

	public PlayListSource(long id, String title, String genre, String artist,
			String rowid, long dateAdded, String path, long bitrate,
			String mime, String album, String composer, long duration,
			String albumTitle, long albumId, String lrc, String lyrics,
			int sampleRate, int trackNumber) {
		super(id, title, genre, artist, rowid, dateAdded, path, bitrate, mime,
				album, composer, duration, albumTitle, albumId, lrc, lyrics,
				sampleRate, trackNumber);
	}

	/**
	 * Entries match only at the same position in the same playlist with the same track. A track
	 * listed twice in one playlist therefore gives two distinct entries. addedOrder and
	 * playlistName are ignored.
	 */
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
