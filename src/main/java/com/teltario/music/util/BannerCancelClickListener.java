/*
 * Click handler for the banner's cancel icon: it closes the dialog first, then calls the action's
 * onBannerCancel hook so the action can react to the dismissal.
 */
package com.teltario.music.util;

import android.view.View;

import com.teltario.music.view.AnimatedDialog;

final class BannerCancelClickListener implements View.OnClickListener {

    final AnimatedDialog dialog;
    final BannerAction action;
    
    BannerCancelClickListener(AnimatedDialog dialog, BannerAction action) {
        this.dialog = dialog;
        this.action = action;
    }
    @Override
    public final void onClick(View v) {
        this.dialog.cancel();
        this.action.onBannerCancel();
    }

}
