/*
 * Builds the tag update from the editor's nine text fields and hands it to the activity's tag
 * reader. Each field is turned into default-charset bytes and compared with the matching original
 * tag. Only changed fields go into the FieldKey map, plus the artwork path whenever one is set.
 */
package com.teltario.ideditor;

import android.os.Message;

import java.util.Arrays;
import java.util.HashMap;

import org.jaudiotagger.tag.FieldKey;

/**
 * Background task that writes only the tag fields the user changed, then posts message 3 to the
 * activity handler, or message 4 when the file was not written.
 */
final class SaveTagsTask implements Runnable {
    final M4AEditActivity activity;

    SaveTagsTask(M4AEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // getBytes uses the platform default charset, so a field counts as unchanged only when its
        // bytes match the stored raw tag exactly.
        byte[] title = this.activity.titleEdit.getText().toString().getBytes();
        byte[] artist = this.activity.artistEdit.getText().toString().getBytes();
        byte[] album = this.activity.albumEdit.getText().toString().getBytes();
        byte[] year = this.activity.yearEdit.getText().toString().getBytes();
        byte[] lyrics = this.activity.lyricsEdit.getText().toString().getBytes();
        byte[] track = this.activity.trackEdit.getText().toString().getBytes();
        byte[] genre = this.activity.genreEdit.getText().toString().getBytes();
        byte[] composer = this.activity.composerEdit.getText().toString().getBytes();
        byte[] albumArtist = this.activity.albumArtistEdit.getText().toString().getBytes();
        // Fields equal to the original tags are left out of the update
        if (Arrays.equals(title, this.activity.originalTags.getTitle())) {
            title = null;
        }
        if (Arrays.equals(artist, this.activity.originalTags.getArtist())) {
            artist = null;
        }
        if (Arrays.equals(album, this.activity.originalTags.getAlbum())) {
            album = null;
        }
        if (Arrays.equals(year, this.activity.originalTags.getYear())) {
            year = null;
        }
        if (Arrays.equals(lyrics, this.activity.originalTags.getLyrics())) {
            lyrics = null;
        }
        if (Arrays.equals(track, this.activity.originalTags.getTrack())) {
            track = null;
        }
        if (Arrays.equals(genre, this.activity.originalTags.getGenre())) {
            genre = null;
        }
        if (Arrays.equals(composer, this.activity.originalTags.getComposer())) {
            composer = null;
        }
        if (Arrays.equals(albumArtist, this.activity.originalTags.getAlbumArtist())) {
            albumArtist = null;
        }
        HashMap<FieldKey, Object> newTagValues = new HashMap<>();
        if (title != null) {
            newTagValues.put(FieldKey.TITLE, title);
        }
        if (artist != null) {
            newTagValues.put(FieldKey.ARTIST, artist);
        }
        if (album != null) {
            newTagValues.put(FieldKey.ALBUM, album);
        }
        if (year != null) {
            // YEAR goes in as a String, matching the String cast that AudioTagEditor.update
            // applies to it.
            newTagValues.put(FieldKey.YEAR, new String(year));
        }
        if (lyrics != null) {
            newTagValues.put(FieldKey.LYRICS, lyrics);
        }
        // The artwork path is added whenever it is non-null, with no comparison against the
        // current cover.
        if (this.activity.artworkPath != null) {
            newTagValues.put(FieldKey.COVER_ART, this.activity.artworkPath);
        }
        if (track != null) {
            // TRACK is stored as the editable text String rather than the compared bytes, again
            // matching the String cast on the writing side.
            newTagValues.put(FieldKey.TRACK, this.activity.trackEdit.getEditableText().toString());
        }
        if (genre != null) {
            newTagValues.put(FieldKey.GENRE, genre);
        }
        if (composer != null) {
            newTagValues.put(FieldKey.COMPOSER, composer);
        }
        if (albumArtist != null) {
            newTagValues.put(FieldKey.ALBUM_ARTIST, albumArtist);
        }
        // tagReader must already be set when run starts, since it is used here without a null
        // check.
        if (!this.activity.tagReader.writeTags(newTagValues)) {
            // The file was not written, so the editor stays open with the edits (what 4).
            this.activity.handler.sendEmptyMessage(4);
            return;
        }
        // Setting sourcePath to the saved file makes MediaScanTask skip this file when it copies
        // artwork to the album's other tracks.
        this.activity.sourcePath = this.activity.filePath;
        Message msg = this.activity.handler.obtainMessage(3);
        // Queued progress and lyrics messages are dropped so that they are not handled after the
        // save message.
        this.activity.handler.removeMessages(1);
        this.activity.handler.removeMessages(2);
        this.activity.handler.sendMessage(msg);
    }
}
