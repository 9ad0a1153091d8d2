/*
 * Banner action for the color-theme offer. Trying it opens MusicSettingsActivity with the
 * launch_color_theme extra set to true and sends an analytics event, while cancelling sends a
 * separate cancel event with the same category and label.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.Intent;

import com.teltario.music.ui.MusicSettingsActivity;

final class ColorThemeBannerAction extends BannerAction {

    final Activity activity;
    
    ColorThemeBannerAction(Activity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onTryItNow() {
        Intent intent = new Intent(activity, MusicSettingsActivity.class);
        intent.putExtra("launch_color_theme", true);
        activity.startActivity(intent);
        Analytics.sendEvent("BannerTracking", "TryItNow", "ColorTheme");
    }

    @Override
    final void onBannerCancel() {
        Analytics.sendEvent("BannerTracking", "CancelBanner", "ColorTheme");
    }

}
