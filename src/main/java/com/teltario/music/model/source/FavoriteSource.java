package com.teltario.music.model.source;

public class FavoriteSource extends TrackSource {

    public long favoriteId = -1;

    public FavoriteSource(long id, String title, String genre, String artist, String rowid,
            long dateAdded, String path, long bitrate, String mime, String album, String composer,
            long duration, String albumTitle, long albumId, String lrc, String lyrics,
            int sampleRate, int trackNumber) {
        super(id, title, genre, artist, rowid, dateAdded, path, bitrate, mime, album, composer,
                duration, albumTitle, albumId, lrc, lyrics, sampleRate, trackNumber);
    }

    /**
     * Equal only for the same favorite entry holding the same track. No other TrackSource field is
     * compared. Because the class must match exactly, a subclass instance never equals a
     * FavoriteSource.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (getClass() != o.getClass()) {
            return false;
        }
        FavoriteSource otherPlaylist = (FavoriteSource) o;
        if (this.favoriteId != otherPlaylist.favoriteId) {
            return false;
        }
        return this.trackId == otherPlaylist.trackId;
    }
}
