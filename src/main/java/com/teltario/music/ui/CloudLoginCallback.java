/*
 * Receives cloud login results for the settings screen; only onError and onAccountChanged do
 * anything, and every other callback is empty. On success it clears the stored refresh time keyed
 * by message and sets a boolean sync flag in PreferenceStore.
 */
package com.teltario.music.ui;

import android.util.Log;

import com.teltario.music.cloud.CloudCallback;
import com.teltario.music.util.PreferenceStore;

final class CloudLoginCallback implements CloudCallback {

	final MusicSettingsActivity activity;

	CloudLoginCallback(MusicSettingsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCloudReady() {
	}

	@Override
	public final void onCloudUnavailable() {
	}

	@Override
	public final void onUriReady(String message, String sync) {
	}

	@Override
	public final void onDeviceReady() {
	}

	@Override
	public final void onDeviceSelected(String message, String sync, int vType) {
	}

	@Override
	public final void onError(String message, int vType) {
		// Only logs at warning level; no dialog or preference changes on failure.
		Log.w("MusicSettingsActivity",
				"Login account failed, result = " + message + ", message = " + vType);
	}

	@Override
	public final void onAccountChanged(String message, String sync) {
		Log.v("MusicSettingsActivity",
				"Login account success with type: " + sync);
		PreferenceStore.getInstance(this.activity.getApplicationContext())
				.clearRefreshTime(message);

		// Only when sync is "2" is message appended to the prefix, so for message "a" the key
		// becomes the prefix plus "a", one flag per message value; any other sync value shares a
		// single prefix key.
		String mKey = PreferenceStore.getSyncPrefix(sync);
		if (sync.equals("2"))
			mKey = mKey + message;
		PreferenceStore.getInstance(this.activity.getApplicationContext())
				.setBoolPref(mKey, true);
	}
}
