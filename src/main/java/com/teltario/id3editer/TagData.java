/*
 * Mutable holder for one track's tag text: title, artist, album, composer, track, year, genre,
 * comment and lyrics, each read and written through a plain getter and setter pair, with no
 * validation or cross-field rules.
 */
package com.teltario.id3editer;

public final class TagData
{
    private String album;
    private String artist;
    private String comment;
    private String composer;
    private String genre;
    private String lyrics;
    private String title;
    private String track;
    private String year;

    /**
     * Every field starts as the empty string, so a getter returns an empty string, not null, until
     * its setter is called.
     */
    public TagData() {
        this.year = "";
        this.album = "";
        this.title = "";
        this.artist = "";
        this.composer = "";
        this.track = "";
        this.comment = "";
        this.genre = "";
        this.lyrics = "";
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getComment() {
        return this.comment;
    }

    /**
     * EditorHandler and TagWriteTask compare this value with the lyrics field text to decide
     * whether to send the tag-changed broadcast.
     */
    public final String getComposer() {
        return this.composer;
    }

    public final String getGenre() {
        return this.genre;
    }

    public final String getLyrics() {
        return this.lyrics;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTrack() {
        return this.track;
    }

    public final String getYear() {
        return this.year;
    }

    /**
     * Each setter stores its argument as given, so passing null makes the matching getter return
     * null instead of the empty default.
     */
    public final void setAlbum(final String album) {
        this.album = album;
    }

    public final void setArtist(final String artist) {
        this.artist = artist;
    }

    public final void setComment(final String comment) {
        this.comment = comment;
    }

    public final void setComposer(final String composer) {
        this.composer = composer;
    }

    public final void setGenre(final String genre) {
        this.genre = genre;
    }

    public final void setLyrics(final String lyrics) {
        this.lyrics = lyrics;
    }

    public final void setTitle(final String title) {
        this.title = title;
    }

    public final void setTrack(final String track) {
        this.track = track;
    }

    public final void setYear(final String year) {
        this.year = year;
    }
}
