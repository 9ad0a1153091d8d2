/*
 * Restarts the fragment's loader when the app's cloud-content-changed broadcast arrives. The
 * fragment registers it only between onResume and onPause.
 */
package com.teltario.music.ui.fragments.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ContentChangeReceiver extends BroadcastReceiver {
    final CloudContentFragment fragment;

    ContentChangeReceiver(CloudContentFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Checking the action keeps broadcasts with any other action from triggering a reload.
        if ("com.teltario.music.cloudcontentchanged".equals(action)) {
            // reload data from database
            fragment.reloadLoader();
        }
    }
}
