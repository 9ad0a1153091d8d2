/*
 * A TrackSource that also carries a favorite id, passing every constructor argument straight to
 * TrackSource. Two favorites are equal only when favoriteId and trackId both match, whatever their
 * other track fields.
 */
package com.teltario.music.model.source;

public class FavoriteSource extends TrackSource {

    /**
     * The constructor does not set this, so it stays -1 until assigned; two unassigned favorites
     * with the same trackId compare equal.
     */
    public long favoriteId = -1;

    public FavoriteSource(long audioId, String cloudId, String cloudType, String uri, String mTitle,
            long albumId, String album, long artistId, String artist, String composer, String genre,
            long duration, String thumbnailUri, long dateAdded, String displayName, String account,
            int cloudFileId, int sampleRate) {
        super(audioId, cloudId, cloudType, uri, mTitle, albumId, album, artistId, artist, composer, genre,
                duration, thumbnailUri, dateAdded, displayName, account, cloudFileId, sampleRate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // The exact-class check means an instance of a subclass never equals a plain
        // FavoriteSource.
        if (getClass() != o.getClass()) {
            return false;
        }
        FavoriteSource otherPlaylist = (FavoriteSource) o;
        if (this.favoriteId != otherPlaylist.favoriteId) {
            return false;
        }
        // trackId is inherited from TrackSource.
        return this.trackId == otherPlaylist.trackId;
    }
}
