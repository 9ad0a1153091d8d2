/*
 * A runnable whose run collapses the activity's sliding panel; it holds no state beyond the
 * activity.
 */
package com.teltario.music.ui;

final class DelayedPanelCollapse implements Runnable {
    final BaseActivity activity;

    DelayedPanelCollapse(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.slidingPanel.collapsePanel();
    }
}
