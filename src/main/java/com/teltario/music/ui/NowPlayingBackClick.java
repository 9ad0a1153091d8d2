/*
 * Expands the activity's sliding panel when the attached view is clicked, the counterpart of
 * BrowseBackClick's collapse.
 */
package com.teltario.music.ui;

import android.view.View;

final class NowPlayingBackClick implements View.OnClickListener {
    final BaseActivity activity;

    NowPlayingBackClick(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.slidingPanel.expandPanel();
    }
}
