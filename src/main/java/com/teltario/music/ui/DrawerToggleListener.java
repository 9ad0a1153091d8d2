/*
 * Extends the drawer toggle so each drawer open or close refreshes the options menu, and each
 * close replays a deferred drawer choice stored in the activity's pendingPosition.
 */
package com.teltario.music.ui;

import android.app.Activity;
import android.view.View;

import com.teltario.commonui.drawerlayout.DrawerLayout;
import com.teltario.commonui.drawerlayout.DrawerToggle;

/**
 * The drawer toggle: a drawer entry chosen while the drawer was open is opened once it has closed.
 */
final class DrawerToggleListener extends DrawerToggle {
    final BaseActivity activity;

    DrawerToggleListener(BaseActivity activity, Activity host, DrawerLayout drawerLayout, int drawerImageRes,
            int openDescRes, int closeDescRes) {
        super(host, drawerLayout, drawerImageRes, openDescRes, closeDescRes);
        this.activity = activity;
    }

    @Override
    public final void onDrawerClosed(View view) {
        super.onDrawerClosed(view);
        this.activity.invalidateOptionsMenu();
        // A negative pendingPosition means no choice is waiting; position 0 is valid.
        if (this.activity.pendingPosition >= 0) {
            int position = this.activity.pendingPosition;
            // This is reset to -1 before launching, so a later close does not reopen the same
            // entry: a pendingPosition of 3 is used once.
            this.activity.pendingPosition = -1;
            this.activity.launchMainWithPosition(position);
        }
    }

    @Override
    public final void onDrawerOpened(View view) {
        super.onDrawerOpened(view);
        this.activity.invalidateOptionsMenu();
    }
}
