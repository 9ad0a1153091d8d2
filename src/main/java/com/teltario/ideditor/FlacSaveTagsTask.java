/*
 * Saves the FLAC editor's fields to the file. It turns each text field into bytes, drops the ones
 * equal to the loaded tagFields values, and passes the rest, plus any chosen cover art, to
 * tagReader.update in one call. On success, FlacMessageHandler completes the save from message 3.
 */
package com.teltario.ideditor;

import android.os.Message;

import java.util.Arrays;
import java.util.HashMap;

import org.jaudiotagger.tag.FieldKey;

/**
 * Writes only the fields that differ from the loaded tags. It then queues message 3 to finish
 * saving, or message 4 when the file was not written.
 */
final class FlacSaveTagsTask implements Runnable {
    final FlacEditActivity activity;

    FlacSaveTagsTask(FlacEditActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        // getBytes uses the platform default charset, so a field counts as unchanged only when its
        // text encodes to exactly the loaded bytes.
        byte[] newTitle = activity.titleEdit.getText().toString().getBytes();
        byte[] newArtist = activity.artistEdit.getText().toString().getBytes();
        byte[] newAlbum = activity.albumEdit.getText().toString().getBytes();
        byte[] newYear = activity.yearEdit.getText().toString().getBytes();
        byte[] newLyrics = activity.lyricsEdit.getText().toString().getBytes();
        byte[] newTrack = activity.trackEdit.getText().toString().getBytes();
        byte[] newGenre = activity.genreEdit.getText().toString().getBytes();
        byte[] newComposer = activity.composerEdit.getText().toString().getBytes();
        byte[] newAlbumArtist = activity.albumArtistEdit.getText().toString().getBytes();
        // An unchanged field becomes null and is left out; for example, a title loaded as Song and
        // still Song. Arrays.equals treats a null loaded value as different from any edit text, so
        // such a field is always written.
        if (Arrays.equals(newTitle, activity.tagFields.getTitle())) {
            newTitle = null;
        }
        if (Arrays.equals(newArtist, activity.tagFields.getArtist())) {
            newArtist = null;
        }
        if (Arrays.equals(newAlbum, activity.tagFields.getAlbum())) {
            newAlbum = null;
        }
        if (Arrays.equals(newYear, activity.tagFields.getYear())) {
            newYear = null;
        }
        if (Arrays.equals(newLyrics, activity.tagFields.getLyrics())) {
            newLyrics = null;
        }
        if (Arrays.equals(newTrack, activity.tagFields.getTrack())) {
            newTrack = null;
        }
        if (Arrays.equals(newGenre, activity.tagFields.getGenre())) {
            newGenre = null;
        }
        if (Arrays.equals(newComposer, activity.tagFields.getComposer())) {
            newComposer = null;
        }
        if (Arrays.equals(newAlbumArtist, activity.tagFields.getAlbumArtist())) {
            newAlbumArtist = null;
        }
        HashMap<FieldKey, Object> map = new HashMap<>();
        if (newTitle != null) {
            map.put(FieldKey.TITLE, newTitle);
        }
        if (newArtist != null) {
            map.put(FieldKey.ARTIST, newArtist);
        }
        if (newAlbum != null) {
            map.put(FieldKey.ALBUM, newAlbum);
        }
        // Unlike the other fields, year and track are handed to update as Strings, not byte
        // arrays. Track is read again from the editor, which holds the same text that produced
        // newTrack.
        if (newYear != null) {
            map.put(FieldKey.YEAR, new String(newYear));
        }
        if (newLyrics != null) {
            map.put(FieldKey.LYRICS, newLyrics);
        }
        // Cover art is added whenever an image was chosen, even if no text field changed, and an
        // empty map is still passed to update.
        if (activity.imagePath != null) {
            map.put(FieldKey.COVER_ART, activity.imagePath);
        }
        if (newTrack != null) {
            map.put(FieldKey.TRACK, activity.trackEdit.getEditableText().toString());
        }
        if (newGenre != null) {
            map.put(FieldKey.GENRE, newGenre);
        }
        if (newComposer != null) {
            map.put(FieldKey.COMPOSER, newComposer);
        }
        if (newAlbumArtist != null) {
            map.put(FieldKey.ALBUM_ARTIST, newAlbumArtist);
        }
        if (!activity.tagReader.update(map)) {
            // The file was not written, so the editor stays open with the edits (what 4).
            activity.progressHandler.sendEmptyMessage(4);
            return;
        }
        // FlacMediaScanTask compares each track path with pendingTag and leaves this file alone,
        // because its cover art was just written here.
        activity.pendingTag = activity.filePath;
        Message msg = activity.progressHandler.obtainMessage(3);
        // Queued progress (1) and lyrics (2) messages are removed, so only the save-finished
        // message remains.
        activity.progressHandler.removeMessages(1);
        activity.progressHandler.removeMessages(2);
        activity.progressHandler.sendMessage(msg);
    }
}
