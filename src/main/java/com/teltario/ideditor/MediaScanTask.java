/*
 * Runs on a background thread after a save and walks every cursor row. It reports progress on each
 * audio/mp4 row with an M4A path and writes the activity's artwork into each such file except the
 * source file. Then it either refreshes the album thumbnail and image caches or sends message 4.
 * It updates the media store and releases the shared tag reader. It then refreshes the track
 * database or broadcasts a tag change when the lyrics differ from the originals. The finally block
 * always closes the dialog and the cursor and finishes the activity.
 */
package com.teltario.ideditor;

import android.database.Cursor;
import android.os.Message;

import java.util.Arrays;

import com.teltario.m4a.M4aReader;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.TrackActions;

final class MediaScanTask implements Runnable {
    final M4AEditActivity activity;
    final Cursor cursor;
    final String path;

    MediaScanTask(M4AEditActivity activity, Cursor cursor, String path) {
        this.activity = activity;
        this.cursor = cursor;
        this.path = path;
    }

    @Override
    public final void run() {
        boolean written = true;
        try {
        // The do-while reads the first row before any test, so the cursor is expected to hold at
        // least one row.
        this.cursor.moveToFirst();
        do {
            String filepath = this.cursor.getString(this.cursor.getColumnIndex("_data"));
            String strMimeType = this.cursor.getString(this.cursor.getColumnIndex("mime_type"));
            // The format test uses this row's own path.
            if (strMimeType.equals("audio/mp4") && AudioFormats.isM4a(filepath)) {
                Message updatemsg = this.activity.handler.obtainMessage(1);
                // arg1 is the zero-based row and arg2 the total, so the third of ten rows sends 2
                // and 10.
                updatemsg.arg1 = this.cursor.getPosition();
                updatemsg.arg2 = this.cursor.getCount();
                this.activity.handler.removeMessages(1);
                this.activity.handler.removeMessages(3);
                this.activity.handler.sendMessage(updatemsg);
                // The file equal to sourcePath is skipped, and SaveTagsTask sets sourcePath to the
                // file just saved.
                if (AudioFormats.isM4a(filepath) && !filepath.equals(this.activity.sourcePath)) {
                    // The shared field keeps only the newest reader, and the one left after the
                    // loop is cleared further down.
                    this.activity.tagReader = new M4aReader(filepath);
                    // A single failed write turns written false for the whole album, so the
                    // thumbnail is not replaced.
                    if (!this.activity.tagReader.writeCoverArt(this.activity.artworkPath)) {
                        written = false;
                    }
                }
            }
        } while (this.cursor.moveToNext());
        // A track that kept its old picture leaves the album's picture as it was, and the
        // editor says so (what 4).
        if (written) {
            M4AEditActivity.replaceAlbumThumbnail(this.activity, this.path);
            AlbumArtUtils.clearImageCaches();
        } else {
            this.activity.handler.sendEmptyMessage(4);
        }
        // The boolean returned here chooses between the database refresh and the lyrics comparison
        // below.
        boolean lyricsChanged = M4AEditActivity.updateMediaStore(this.activity, this.activity.trackSource, true);
        if (this.activity.tagReader != null) {
            this.activity.tagReader.clear();
            this.activity.tagReader = null;
        }
        if (lyricsChanged) {
            M4AEditActivity.refreshTrackDatabase(this.activity, this.activity.trackSource);
        } else if (!Arrays.equals(this.activity.lyricsEdit.getText().toString().getBytes(), this.activity.originalTags.getLyrics())) {
            TrackActions.sendBroadcast(this.activity, "com.teltario.music.id3tagchanged");
        }
        }
        finally {
        this.activity.dismissProgressDialog();
        this.cursor.close();
        this.activity.finish();
        }
    }
}
