/*
 * Receives the cloud service's status for BaseCloudFragment, and only two of its events change
 * anything. onCloudReady shows the content area but leaves refreshing set. onCloudUnavailable ends
 * the refresh and starts loading what is stored locally.
 */
package com.teltario.music.ui.fragments.cloud;

import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.util.PreferenceStore;

final class CloudSyncCallback implements CloudCallback {
    final BaseCloudFragment fragment;

    CloudSyncCallback(BaseCloudFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDeviceSelected(String text, String detail, int code) {
    }

    @Override
    public final void onUriReady(String text, String detail) {
    }

    @Override
    public final void onError(String text, int code) {
    }

    @Override
    public final void onAccountChanged(String text, String detail) {
    }

    @Override
    public final void onCloudUnavailable() {
        // Clears refreshing before registerObserver, so the first load result can fill the list.
        // It also records the refresh time for the account in PreferenceStore.
        fragment.refreshing = false;
        PreferenceStore.getInstance(fragment.getActivity()).markRefreshTime(fragment.account);
        fragment.registerObserver();
    }

    @Override
    public final void onDeviceReady() {
    }

    @Override
    public final void onCloudReady() {
        fragment.showContent();
    }

}
