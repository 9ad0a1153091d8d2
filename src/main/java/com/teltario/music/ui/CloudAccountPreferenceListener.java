/*
 * Handles a settings click. If TrackActions has a service, it calls MusicUtils.openEqualizer;
 * otherwise it binds to the service, storing the returned helper and setting pendingSync on the
 * activity.
 */
package com.teltario.music.ui;

import android.preference.Preference;

import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.TrackActions;

final class CloudAccountPreferenceListener implements Preference.OnPreferenceClickListener {
    final MusicSettingsActivity activity;
    
    CloudAccountPreferenceListener(MusicSettingsActivity activity){
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Bind to the service first if it is not connected yet
        if (TrackActions.sService == null) {
            this.activity.helper = TrackActions.bindToService(this.activity, this.activity.serviceConnection);
            // pendingSync records that the click was deferred while binding, and the method
            // returns false so the click is not reported as handled.
            this.activity.pendingSync = true;
        }else{
            // The action runs now, so the deferred flag is cleared before returning true.
            this.activity.pendingSync = false;
            MusicUtils.openEqualizer(this.activity);
            return true;
        }
        return false;
    }

}
