/*
 * Handles the service binding of the settings screen. When the service connects while pendingSync
 * is set, the flag is cleared first, so one request opens the equalizer only once, and a
 * disconnection is only logged.
 */
package com.teltario.music.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.teltario.music.util.MusicUtils;

final class SettingsServiceConnection implements ServiceConnection {
    final MusicSettingsActivity activity;

    SettingsServiceConnection(MusicSettingsActivity activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder) {
        if (this.activity.pendingSync) {
            this.activity.pendingSync = false;
            MusicUtils.openEqualizer(this.activity);
        }
    }

    public final void onServiceDisconnected(ComponentName paramComponentName) {
        Log.e("Jordan", "onServiceDisconnected");
    }
}
