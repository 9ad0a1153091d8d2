/*
 * Content observer that reloads every registered playback listener when the observed content
 * changes, at most once per second. A change that arrives too soon is retried a second later
 * through DelayedChangeRunnable. The pendingRefresh flag on the activity lets that retry drop out
 * if a reload happened in the meantime.
 */
package com.teltario.music.ui;

import android.database.ContentObserver;
import android.os.Handler;

import com.teltario.music.ui.fragments.PlaybackListener;

import java.util.Iterator;

final class ContentChangeObserver extends ContentObserver {
    final BaseMusicFragmentActivity activity;

    public ContentChangeObserver(BaseMusicFragmentActivity activity) {
        super(new Handler());
        this.activity = activity;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Changes arriving within a second of the last refresh are retried later.
        if (System.currentTimeMillis() - this.activity.lastUpdate < 1000) {
            // Example: a reload at t=0 and a change at t=400 clear the flag and schedule a retry
            // at t=1400. A change at t=1200 then reloads and sets the flag, so the retry does
            // nothing.
            synchronized (this) {
                this.activity.pendingRefresh = false;
            }
            new Handler().postDelayed(new DelayedChangeRunnable(this, selfChange), 1000);
            return;
        }
        Iterator it = this.activity.trackListeners.iterator();
        while (it.hasNext()) {
            PlaybackListener listener = (PlaybackListener) it.next();
            if (listener != null) {
                listener.onReload();
            }
        }
        synchronized (this) {
            this.activity.pendingRefresh = true;
        }
        this.activity.lastUpdate = System.currentTimeMillis();
    }
}
