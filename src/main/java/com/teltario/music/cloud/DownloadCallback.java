/*
 * Callback for track downloads started by CloudHelper.downloadTrack. It reacts only to failure:
 * onError logs the file name, result and code, then removes the cloud id from
 * CloudHelper.downloadingIds so the track can be requested again. onDeviceReady is treated as a
 * failure with code -10, and every other event is ignored.
 */
package com.teltario.music.cloud;

import android.os.Bundle;
import android.util.Log;

final class DownloadCallback implements CloudCallback {

    final Bundle bundle;
    final String trackId;

    DownloadCallback(Bundle bundle, String trackId) {
        this.bundle = bundle;
        this.trackId = trackId;
    }

    @Override
    public final void onCloudReady() {
    }

    @Override
    public final void onDeviceReady() {
        String error = "CFS download HomeCloud file, HomeCloud is unavailable...";
        Log.w(CloudHelper.TAG, error);
        onError(error, -10);
    }

    @Override
    public final void onDeviceSelected(String deviceName, String userName,
            int auth) {
    }

    @Override
    public final void onUriReady(String fileName, String streamingUrl) {
    }

    @Override
    public final void onError(String result, int message) {
        Log.e(CloudHelper.TAG, "CFS download " + bundle.getString("file_name") + " error, [result] " + result + " [message] " + message);

        CloudHelper.downloadingIds.remove(trackId);
    }

    @Override
    public final void onAccountChanged(String deviceType, String cloudType) {
    }

    @Override
    public final void onCloudUnavailable() {
    }

}
