/*
 * Passes a broadcast's dark-theme flag and selected theme code to Analytics, using false and -1
 * when an extra is absent.
 */
package com.teltario.music.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.music.util.Analytics;

public class ColorThemeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Analytics.trackColorTheme(intent.getBooleanExtra("com.teltario.music.extra.IS_DARK_THEME", false), intent.getIntExtra("com.teltario.music.extra.SELECTED_THEME_CODE", -1));
	}

}
