/*
 * Receives the cloud service callbacks for the fragment's refresh, and only two of them act.
 * onCloudReady shows the content. onCloudUnavailable ends the refresh and starts the loader.
 */
package com.teltario.music.ui.fragments.cloud;

import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.util.PreferenceStore;

final class CloudSyncListener implements CloudCallback {
    final CloudContentFragment fragment;

    CloudSyncListener(CloudContentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onAccountChanged(String account, String type){

    }

    @Override
    public final void onCloudReady() {
        fragment.showContent();
    }

    /**
     * Clearing refreshing first lets onLoadFinished fill the list, and it also makes a pending
     * EmptyTimeoutTask do nothing. The refresh time recorded here is kept in PreferenceStore,
     * which onCreateView consults through isHourlyRefreshDue.
     */
    @Override
    public final void onCloudUnavailable() {
        fragment.refreshing = false;
        PreferenceStore.getInstance(fragment.getActivity()).markRefreshTime(fragment.account);
        fragment.initLoader();
    }

    @Override
    public final void onDeviceReady() {

    }

    @Override
    public final void onDeviceSelected(String deviceId, String name, int type){

    }

    @Override
    public final void onError(String message, int code){
    }

    @Override
    public final void onUriReady(String path, String uri){

    }
}
