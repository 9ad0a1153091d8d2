/*
 * Writes the chosen cover art into each FLAC track of a cursor, then refreshes the album thumbnail
 * and the media store and closes the editor. It posts message 1 to FlacMessageHandler for each
 * matching row, and message 4 when any file fails to update. The file already saved by
 * FlacSaveTagsTask is recorded in pendingTag and skipped here. This task owns the cursor and
 * closes it when it ends.
 */
package com.teltario.ideditor;

import android.database.Cursor;
import android.os.Message;

import com.teltario.ideditor.tag.AudioTagEditor;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.TrackActions;

import java.util.Arrays;
import java.util.HashMap;

import org.jaudiotagger.tag.FieldKey;

final class FlacMediaScanTask implements Runnable {
    final FlacEditActivity activity;
    final Cursor cursor;
    final String mediaPath;

    FlacMediaScanTask(FlacEditActivity act, Cursor list, String baseNameUpdate) {
        activity = act;
        cursor = list;
        mediaPath = baseNameUpdate;
    }

    @Override
    public void run() {
        boolean written = true;
        try {
        cursor.moveToFirst();
        do {
            String path = cursor.getString(cursor.getColumnIndex("_data"));
            // A row must carry the audio/flac MIME type in the media store and also pass
            // AudioFormats.isFlac on its path.
            if (cursor.getString(cursor.getColumnIndex("mime_type")).equals("audio/flac") && AudioFormats.isFlac(path)) {
                Message msg = activity.progressHandler.obtainMessage(1);
                // arg1 is the zero-based row position and the handler shows it plus one. For
                // example, position 2 of 10 displays 3/10.
                msg.arg1 = cursor.getPosition();
                msg.arg2 = cursor.getCount();
                // Older queued progress messages and any queued message 3 are removed, so only
                // this newest count waits in the queue.
                activity.progressHandler.removeMessages(1);
                activity.progressHandler.removeMessages(3);
                activity.progressHandler.sendMessage(msg);
                if (AudioFormats.isFlac(path) && !path.equals(activity.pendingTag)) {
                    HashMap<FieldKey, Object> map = new HashMap<>();
                    // With no image chosen, the map is empty, and update is still called for the
                    // file.
                    if (activity.imagePath != null) {
                        map.put(FieldKey.COVER_ART, activity.imagePath);
                    }
                    if (!new AudioTagEditor(path).update(map)) {
                        written = false;
                    }
                }
            }
        } while (cursor.moveToNext());
        // A track that kept its old picture leaves the album's picture as it was, and the
        // editor says so (what 4).
        if (written) {
            FlacEditActivity.recreateAlbumThumbnail(activity, mediaPath);
            AlbumArtUtils.clearImageCaches();
        } else {
            activity.progressHandler.sendEmptyMessage(4);
        }
        if (FlacEditActivity.updateMediaStore(activity, activity.trackSource, true)) {
            FlacEditActivity.refreshTrackInDatabase(activity, activity.trackSource);
        }
        else {
            if (!Arrays.equals(activity.lyricsEdit.getText().toString().getBytes(), activity.tagFields.getLyrics())) {
                TrackActions.sendBroadcast(activity, "com.teltario.music.id3tagchanged");
            }
        }
        }
        finally {
        activity.dismissProgress();
        // The cursor is closed here, whether or not a row failed, just before finish.
        cursor.close();
        activity.finish();
        }
    }
}
