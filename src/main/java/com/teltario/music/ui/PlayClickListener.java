package com.teltario.music.ui;

import android.view.View;

import com.teltario.music.util.TrackActions;

/**
 * The nav button shows or hides the lyrics of the now-playing page, only when both the service and
 * the now-playing fragment exist. Otherwise the tap does nothing.
 */
final class PlayClickListener implements View.OnClickListener {
    final BaseActivity activity;

    PlayClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (TrackActions.sService != null &&
                this.activity.nowPlayingFragment != null) {
            this.activity.nowPlayingFragment.refreshPage();
        }
    }
}
