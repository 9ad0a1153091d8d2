/*
 * Tap handler that sets the mode button according to whether the now-playing fragment shows its
 * playlist. If it does, updateModeButton(true) runs and navButton is revealed; otherwise
 * activateModeButton runs and navButton is hidden. nowPlayingFragment must exist when a tap
 * arrives.
 */
package com.teltario.music.ui;

import android.view.View;

final class ToggleViewClickListener implements View.OnClickListener {
    final BaseActivity activity;

    ToggleViewClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.nowPlayingFragment.isPlaylistShown()) {
            this.activity.updateModeButton(true);
            this.activity.navButton.setVisibility(View.VISIBLE);
            return;
        }
        this.activity.activateModeButton();
        this.activity.navButton.setVisibility(View.GONE);
    }
}
