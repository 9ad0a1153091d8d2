/*
 * Receives the Tag Manager container load result and stores it in GoogleAnalyticsConfig whether or
 * not loading succeeded, then logs a failure status. On success it stores it again and reads the
 * container.
 */
package com.teltario.music.util;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;

final class ContainerLoadCallback implements ResultCallback {
    @Override
    public final void onResult(Result result) {

        // The cast relies on the result coming from loadContainerPreferNonDefault, which delivers
        // a ContainerHolder.
        ContainerHolder container = (ContainerHolder) result;

        GoogleAnalyticsConfig.setContainerHolder(container);

        if (!container.getStatus().isSuccess()) {
            Log.e("GoogleTagManager", "failure loading container");
        } else {
            GoogleAnalyticsConfig.setContainerHolder(container);
            GoogleAnalyticsConfig.getContainerHolder().getContainer();
        }
    }
}
