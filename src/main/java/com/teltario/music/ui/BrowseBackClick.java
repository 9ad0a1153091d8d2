/*
 * Collapses the activity's sliding panel when the attached view is clicked; the tapped view itself
 * is ignored.
 */
package com.teltario.music.ui;

import android.view.View;

final class BrowseBackClick implements View.OnClickListener {
    final BaseActivity activity;

    BrowseBackClick(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.slidingPanel.collapsePanel();
    }
}
