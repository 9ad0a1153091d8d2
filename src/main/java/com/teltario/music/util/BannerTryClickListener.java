/*
 * Click handler for the banner body: when an action is present it runs onTryItNow and then cancels
 * the dialog; with a null action the click does nothing and the banner stays open.
 */
package com.teltario.music.util;

import android.view.View;

import com.teltario.music.view.AnimatedDialog;

final class BannerTryClickListener implements View.OnClickListener {

    final BannerAction action;
    final AnimatedDialog dialog;
    
    BannerTryClickListener(BannerAction action, AnimatedDialog dialog) {
        this.action = action;
        this.dialog = dialog;
    }
    
    @Override
    public final void onClick(View v) {
        if (this.action != null) {
            this.action.onTryItNow();
            this.dialog.cancel();
        }
    }

}
