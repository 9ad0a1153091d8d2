/*
 * Decides from stored preferences whether the color-theme banner is due, then builds, animates and
 * shows it as an AnimatedDialog over an activity. showColorThemeBanner checks
 * shouldShowColorThemeBanner, then clears the "dialog_color_theme" flag so the banner appears only
 * once. It wires a BannerTryClickListener and a BannerCancelClickListener to one
 * ColorThemeBannerAction. The last banner shown and its activity are kept in static fields, so
 * dismiss closes it only from the screen that opened it. The version checks read integers stored
 * under fixed keys, using 0 when nothing is stored.
 */
package com.teltario.music.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.view.AnimatedDialog;

public final class ColorThemeBanner {
	
	/**
	 * Records the app's current version code under the options-menu key, which
	 * isOptionsMenuOutdated later compares against fixed thresholds.
	 */
	public static void storeOptionsMenuVersion(final Context context) {
		PreferenceStore.getInstance(context).setIntPref("feature_options_menu_vcode",
		        MusicUtils.getVersionCode(context));
	}

	/**
	 * True when the stored code is below either threshold; with nothing stored, the default 0
	 * makes it true.
	 */
	public static boolean isOptionsMenuOutdated(final Context context) {
		final int vcode =
		          PreferenceStore.getInstance(context).getIntPref(
		                  "feature_options_menu_vcode", 0);
		return (vcode < 1520000160 || vcode < 152016000);
	}

	/**
	 * With no stored value, the default 0 falls below the threshold and counts as outdated.
	 */
	public static boolean isColorThemeVersionOutdated(final Context context) {
		final int vcode =
		          PreferenceStore.getInstance(context).getIntPref(
		                  "feature_color_theme_pressed_vcode", 0);
		return (vcode < 1520000160);
	}

	/**
	 * Both conditions must hold. The flag defaults to true, so the banner is due whenever the
	 * color-theme code is outdated; once showColorThemeBanner writes false, this stays false.
	 */
	public static boolean shouldShowColorThemeBanner(Context context) {
		return PreferenceStore.getInstance(context).getBoolPref("dialog_color_theme",
		        true)
		        && isColorThemeVersionOutdated(context);
	}

	/** The banner last shown, and the screen it was shown on. */
	private static AnimatedDialog banner;
	private static Activity bannerActivity;

	/** Hides the banner if it shows on this screen. */
	public static void dismiss(Activity activity) {
		// Comparing by reference keeps one activity from closing a banner that another activity
		// opened; both fields are cleared, so a second call does nothing.
		if (banner != null && bannerActivity == activity) {
			banner.cancel();
			banner = null;
			bannerActivity = null;
		}
	}

	/**
	 * Looks the notice id up in the activity's own view hierarchy rather than consulting the
	 * static banner field.
	 */
	public static boolean isShowing(Activity activity) {
		return activity.findViewById(R.id.color_theme_notice) != null;
	}

	public static void showColorThemeBanner(Activity activity) {
		
		// The flag is written as false before the view is built, so the banner is offered at most
		// once even if building or showing it throws.
		if(shouldShowColorThemeBanner(activity)) {
			PreferenceStore.getInstance(activity).setBoolPref("dialog_color_theme",
			        false);
			
			String noticeText = activity.getString(R.string.dialog_color_theme);
			BannerAction action = new ColorThemeBannerAction(activity);
			
			View bannerView = LayoutInflater.from(activity)
                    .inflate(R.layout.color_theme_dialog, null);
            TextView noticeTextView = (TextView) bannerView
                    .findViewById(R.id.color_theme_notice_try);
            bannerView.setBackgroundColor(ThemeUtils.currentTheme.getCardBackgroundColor());

            SpannableString content = new SpannableString(activity
                    .getString(R.string.color_theme_try_navigation));
            // Underlines the whole try-it text, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            noticeTextView.setText(content);
            int color = ThemeUtils.getPrimaryColor();
            int red = Color.red(color);
            int green = Color.green(color);
            int blue = Color.blue(color);
            int alpha = Color.alpha(color);

            // Each color channel is cut by 20% and truncated, and alpha is kept. Because 0.2f
            // widened to double is slightly above 0.2, a red of 200 gives 159.9999994, which
            // becomes 159.
            int darkerRed = (int) Math.max(0, red - red * (double) 0.2f);
            int darkerGreen = (int) Math.max(0, green - green * (double) 0.2f);
            int darkerBlue = (int) Math.max(0, blue - blue * (double) 0.2f);
            noticeTextView.setTextColor(Color.argb(alpha, darkerRed, darkerGreen,
                    darkerBlue));

            ImageView cancel = ((ImageView) bannerView
                    .findViewById(R.id.color_theme_try_cancel));
            cancel.setColorFilter(Color.DKGRAY);

            TextView notice = (TextView) bannerView
                    .findViewById(R.id.color_theme_notice);
            notice.setText(noticeText);

            // Measure first to get the banner height for the animations
            bannerView.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so this is the layout's natural height. It
            // is taken before the navigation-bar padding is added below, so the slide distance
            // excludes that padding.
            int height = bannerView.getMeasuredHeight();

            // Keep the banner above the navigation bar in portrait mode
            if (MusicUtils.hasNavigationBar(activity)) {
                boolean isPortrait = (activity.getResources()
                        .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
                if (isPortrait) {
                    int navHeight = MusicUtils.getNavigationBarHeight(activity);
                    // setPadding replaces all four sides, so any left, top or right padding from
                    // the layout becomes 0; in landscape the padding is left as inflated.
                    bannerView.setPadding(0, 0, 0, navHeight);
                }
            }

            AnimatedDialog dialog = new AnimatedDialog(activity, bannerView);

            // The show set slides the view up from height pixels below its place while fading
            // alpha from 0.3 to 1, and the hide set reverses both. A 120-pixel banner starts 120
            // pixels low.
            TranslateAnimation showAnimX = new TranslateAnimation(0, 0, height, 0);
            TranslateAnimation hideAnimX = new TranslateAnimation(0, 0, 0, height);
            AlphaAnimation showAnimY = new AlphaAnimation(0.3f, 1);
            AlphaAnimation hideAnimY = new AlphaAnimation(1, 0.3f);
            // Passing false lets each child animation keep its own interpolator instead of sharing
            // the set's.
            AnimationSet showAnim = new AnimationSet(false);
            showAnim.addAnimation(showAnimX);
            showAnim.addAnimation(showAnimY);
            AnimationSet hideAnim = new AnimationSet(false);
            hideAnim.addAnimation(hideAnimX);
            hideAnim.addAnimation(hideAnimY);
            dialog.setShowAnimation(showAnim);
            dialog.setHideAnimation(hideAnim);
            dialog.setDuration(10000L);
            
            // The try listener is attached through the dialog and the cancel listener to the
            // cancel icon; both share the same action and dialog.
            dialog.setOnClickListener(new BannerTryClickListener(action, dialog));
            cancel.setOnClickListener(new BannerCancelClickListener(dialog, action));
            
            // The static fields are set after show, so dismiss targets this dialog and this
            // activity and replaces any earlier banner reference.
            dialog.show();
            banner = dialog;
            bannerActivity = activity;
		}
	}

}
