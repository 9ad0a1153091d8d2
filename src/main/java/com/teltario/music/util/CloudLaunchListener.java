/*
 * Starts the prepared cloud pick intent when its dialog button is clicked, but only if the network
 * is available at that moment, using the parent listener's activity.
 */
package com.teltario.music.util;

import android.content.DialogInterface;
import android.content.Intent;

final class CloudLaunchListener implements DialogInterface.OnClickListener {

    final CloudPickerClickListener parentListener;
    final Intent intent;

    CloudLaunchListener(CloudPickerClickListener parentListener, Intent intent) {
        this.parentListener = parentListener;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (NetworkUtils.checkNetworkAvailable(parentListener.activity)) {
            parentListener.activity.startActivity(intent);
        }
    }
}
