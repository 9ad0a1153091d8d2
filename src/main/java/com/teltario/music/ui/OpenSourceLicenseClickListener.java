/*
 * Opens OpenSourceLicenseActivity from the settings activity when its preference is clicked, and
 * returns true to mark the click as handled.
 */
package com.teltario.music.ui;

import android.content.Intent;
import android.preference.Preference;

final class OpenSourceLicenseClickListener implements Preference.OnPreferenceClickListener {
    final MusicSettingsActivity activity;

    OpenSourceLicenseClickListener(MusicSettingsActivity activity) {
        this.activity = activity;
    }

    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent();
        intent.setClass(activity, OpenSourceLicenseActivity.class);
        activity.startActivity(intent);
        return true;
    }
}
