/*
 * Handles clicks on the color theme preference: it retitles that preference and opens the theme
 * dialog. The dialog is stored in the settings activity so a configuration change can rebuild it.
 */
package com.teltario.music.ui;

import android.preference.Preference;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;

final class ColorThemeClickListener implements Preference.OnPreferenceClickListener {
    final MusicSettingsActivity activity;
    final Preference preference;

    ColorThemeClickListener(MusicSettingsActivity activity, Preference pref) {
        this.activity = activity;
        this.preference = pref;
    }

    public final boolean onPreferenceClick(Preference preference) {
        this.preference.setTitle(R.string.pref_feature_new_applied_title);

        activity.colorThemeDialog = ThemeUtils.createThemeDialog(activity);

        return true;
    }
}
