/*
 * Calls BaseActivity.disableDrawer for its activity, then the activity's onContentCreated hook,
 * always in that order.
 */
package com.teltario.music.ui;

final class DeferredRefreshRunnable implements Runnable {
    final BaseActivity activity;

    DeferredRefreshRunnable(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        BaseActivity.disableDrawer(this.activity);
        this.activity.onContentCreated();
    }
}
