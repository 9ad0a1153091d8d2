package com.teltario.id3editer;

import android.os.Message;

import java.io.IOException;

/**
 * Refreshes the current tag, then queues the finish step (what 3), or the failure step (what 4)
 * when the file could not be rewritten.
 */
final class RefreshRunnable implements Runnable
{
    final ID3EditActivity activity;
    
    RefreshRunnable(final ID3EditActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.id3Tag != null) {
            try {
                this.activity.id3Tag.invalidate();
            } catch (IOException e) {
                // The file was not rewritten, so the editor stays open with the edits (what 4).
                this.activity.thumbnailHandler.sendEmptyMessage(4);
                return;
            }
        }
        final Message message = this.activity.thumbnailHandler.obtainMessage(3);
        // Drops pending progress (1) and lyrics (2) messages so only the finish step remains
        // queued.
        this.activity.thumbnailHandler.removeMessages(1);
        this.activity.thumbnailHandler.removeMessages(2);
        this.activity.thumbnailHandler.sendMessage(message);
    }
}
