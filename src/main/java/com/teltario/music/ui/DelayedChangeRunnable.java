/*
 * Retry posted by ContentChangeObserver for a throttled change. When it runs, it replays onChange
 * with the saved selfChange flag, unless a reload since then has set pendingRefresh.
 */
package com.teltario.music.ui;

final class DelayedChangeRunnable implements Runnable {
    final ContentChangeObserver observer;
    final boolean selfChange;

    DelayedChangeRunnable(ContentChangeObserver observer, boolean selfChange) {
        this.observer = observer;
        this.selfChange = selfChange;
    }

    @Override
    public final void run() {
        if (this.observer.activity.pendingRefresh) {
            return;
        }
        this.observer.onChange(this.selfChange);
    }
}
