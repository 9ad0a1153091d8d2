/*
 * Pairs an album id with its album art path for ArtistLoader's cover lookup.
 */
package com.teltario.music.loader;

final class AlbumInfo {
    public long albumId;
    public String albumArt;

    public AlbumInfo(long albumId, String albumArt) {
        this.albumId = albumId;
        this.albumArt = albumArt;
    }
}
