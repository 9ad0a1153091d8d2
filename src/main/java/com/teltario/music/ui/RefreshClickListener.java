/*
 * Tap handler for the overflow button. It rebuilds the options menu, shows it as a popup anchored
 * on overflowButton, then invalidates the activity's options menu so it is recreated.
 */
package com.teltario.music.ui;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    final BaseActivity activity;

    RefreshClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.buildOptionsMenu();
        BaseActivity.showOptionsPopup(this.activity, this.activity.overflowButton);
        this.activity.invalidateOptionsMenu();
    }
}
