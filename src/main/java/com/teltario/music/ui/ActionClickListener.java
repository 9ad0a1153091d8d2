/*
 * Click handler that expands the activity's sliding panel on any tap; the tapped view itself is
 * not used.
 */
package com.teltario.music.ui;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    final BaseActivity activity;

    ActionClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.slidingPanel.expandPanel();
    }
}
