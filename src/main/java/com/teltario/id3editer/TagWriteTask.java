/*
 * Background task that writes one picture into the APIC frame of each MP3 row in a cursor and
 * reports progress through the activity's handler. A row that fails clears a shared success flag
 * but does not stop the loop. Afterwards the album thumbnail is replaced only if every row
 * succeeded, and MediaStore is updated. In every case the progress dialog is dismissed, the cursor
 * closed and the activity finished.
 */
package com.teltario.id3editer;

import android.database.Cursor;
import android.os.Message;

import com.teltario.id3editer.id3common.ID3Exception;
import com.teltario.id3editer.id3common.MusicMetadata;
import com.teltario.music.util.AlbumArtUtils;
import com.teltario.music.util.AudioFormats;
import com.teltario.music.util.TrackActions;

import java.io.IOException;

final class TagWriteTask implements Runnable
{
    final ID3EditActivity activity;
    final Cursor cursor;
    final byte[] pictureData;
    final String saveName;

    TagWriteTask(final ID3EditActivity activity, final Cursor cursor, final byte[] pictureData, final String saveName) {
        this.activity = activity;
        this.cursor = cursor;
        this.pictureData = pictureData;
        this.saveName = saveName;
    }

    @Override
    public final void run() {
        boolean written = true;
        try {
        this.cursor.moveToFirst();
        do {
            final String string = this.cursor.getString(this.cursor.getColumnIndex("_data"));
            // isMp3 tests the row's own path, so each row is judged on its own file.
            if (this.cursor.getString(this.cursor.getColumnIndex("mime_type")).equals("audio/mpeg") && AudioFormats.isMp3(string)) {
                try {
                    Message message = this.activity.thumbnailHandler.obtainMessage(1);
                    // arg1 is the zero-based row position and arg2 is the row count, which the
                    // handler shows as position plus one over count.
                    message.arg1 = this.cursor.getPosition();
                    message.arg2 = this.cursor.getCount();
                    // Earlier progress and finish messages that are still queued are removed, so
                    // only this latest progress update is pending.
                    this.activity.thumbnailHandler.removeMessages(1);
                    this.activity.thumbnailHandler.removeMessages(3);
                    this.activity.thumbnailHandler.sendMessage(message);
                    if (AudioFormats.isMp3(string)) {
                        // The tag object is stored on the activity and replaces the one from the
                        // previous row.
                        this.activity.id3Tag = new MusicMetadata(this.activity, string);
                        this.activity.id3Tag.open();
                        this.activity.id3Tag.setFrameBytes("APIC", this.pictureData);
                        this.activity.id3Tag.invalidate();
                    }
                }
                catch (IOException ex) {
                    // A failure on one file only marks the run as failed; the remaining rows are
                    // still processed.
                    written = false;
                }
                catch (ID3Exception ex2) {
                    written = false;
                }
            }
        } while (this.cursor.moveToNext());
        // A track that kept its old picture leaves the album's picture as it was, and the
        // editor says so (what 4).
        if (written) {
            ID3EditActivity.replaceAlbumArtThumbnail(this.activity, this.saveName);
            AlbumArtUtils.clearImageCaches();
        } else {
            this.activity.thumbnailHandler.sendEmptyMessage(4);
        }
        // Here updateMediaStoreFields gets true, while the handler's finish step passes false.
        if (ID3EditActivity.updateMediaStoreFields(this.activity, this.activity.trackSource, true)) {
            ID3EditActivity.updateMediaStore(this.activity, this.activity.trackSource);
        }
        else if (!this.activity.lyricsEdit.getText().toString().equals(this.activity.tagData.getComposer())) {
            TrackActions.sendBroadcast(this.activity, "com.teltario.music.id3tagchanged");
        }
        }
        finally {
            this.activity.dismissProgress();
            // Closed here whether or not an exception occurred earlier in run().
            this.cursor.close();
            this.activity.finish();
        }
    }
}
