/*
 * Saves and applies the theme picked in the theme dialog when its Done button is pressed. If the
 * stored theme already equals ThemeUtils.selectedTheme, nothing happens and the dialog just
 * closes. Otherwise it stores the new code and the playlist name, rebuilds ThemeUtils from
 * preferences, schedules a relaunch and a one-shot theme broadcast through AlarmManager, and ends
 * the process.
 */
package com.teltario.music.theme;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;

import com.teltario.music.util.PreferenceStore;

final class ThemeApplyClickListener implements DialogInterface.OnClickListener {
    final Activity activity;

    ThemeApplyClickListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        if (PreferenceStore.getInstance(this.activity).getTheme() != ThemeUtils.selectedTheme) {
            PreferenceStore.getInstance(this.activity).setTheme(ThemeUtils.selectedTheme);
            PreferenceStore.getInstance(this.activity).setPlaylistName(ThemeUtils.currentPlaylistName);
            SystemClock.sleep(500);
            // init reads the theme back from PreferenceStore, so it must run after setTheme;
            // isDarkTheme() below then describes the new theme.
            ThemeUtils.init(activity);
            final Intent intent = new Intent("com.teltario.music.action.COLOR_THEME");
            intent.putExtra("com.teltario.music.extra.IS_DARK_THEME", ThemeUtils.isDarkTheme());
            intent.putExtra("com.teltario.music.extra.SELECTED_THEME_CODE", ThemeUtils.selectedTheme);
            final PendingIntent broadcast = PendingIntent.getBroadcast(this.activity.getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
            final PendingIntent activity = PendingIntent.getActivity(this.activity.getBaseContext(), 0, new Intent(this.activity.getIntent()), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Restart the app so the new theme is applied everywhere
            final AlarmManager alarmManager = (AlarmManager) this.activity.getSystemService("alarm");
            // Alarm type 1 is AlarmManager.RTC (wall clock): the activity relaunches 800 ms from
            // now with a copy of its launch intent, and the broadcast fires 600000 ms (ten
            // minutes) later.
            alarmManager.set(1, System.currentTimeMillis() + 800L, activity);
            alarmManager.set(1, System.currentTimeMillis() + 600000L, broadcast);
            System.exit(0);
        }
    }
}
