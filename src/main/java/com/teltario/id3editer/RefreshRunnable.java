package com.teltario.id3editer;

import android.os.Message;

/**
 * Refreshes the current tag, then queues the finish step (what 3).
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
            this.activity.id3Tag.invalidate();
        }
        final Message message = this.activity.thumbnailHandler.obtainMessage(3);
        // Drops pending progress (1) and lyrics (2) messages so only the finish step remains
        // queued.
        this.activity.thumbnailHandler.removeMessages(1);
        this.activity.thumbnailHandler.removeMessages(2);
        this.activity.thumbnailHandler.sendMessage(message);
    }
}
