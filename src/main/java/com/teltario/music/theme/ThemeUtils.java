/*
 * Holds the app-wide theme state and the helpers that paint views with it. currentTheme is built
 * by init from the stored theme code. selectedTheme is the working choice in the theme dialog:
 * createThemeDialog seeds it, the pager classes change it, and ThemeApplyClickListener saves it.
 * Codes are 0 for the default, 1 to 9 for standard colours and 100 to 900 for dark ones. The
 * apply* helpers do nothing when their target or currentTheme is null; the setRemote* helpers have
 * no such check.
 */
package com.teltario.music.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.util.ColorUtils;
import com.teltario.music.util.MusicUtils;
import com.teltario.music.util.PreferenceStore;
import com.astuetz.PagerSlidingTabStrip;
import com.teltario.music.view.beatview.BeatView;

import java.util.HashMap;
import java.util.Map;

public final class ThemeUtils {
    /**
     * -1 stands for the default theme, so it matches the default circle's entry in itemsByPage.
     */
    static int selectedTheme;
    /**
     * Stays null until init runs; most helpers below then silently do nothing.
     */
    public static ThemeColors currentTheme;
    /**
     * Playlist name the playlist screen shows after a rename, saved across the theme restart.
     * Static, so it outlives that fragment. Its onCreate resets it to null, and only a rename
     * returned under request code 800 sets it again.
     */
    public static String currentPlaylistName = null;
    static final int LIGHT_GRAY;
    private static final int ACCENT_BLUE;
    static final int MID_GRAY;
    /**
     * Maps page index (0 standard, 1 dark) to each circle and its code. Only populateColorGrid
     * writes it, replacing a page's map on each rebuild.
     */
    static Map<Integer, Map<ColorCircleView, Integer>> itemsByPage;

    static {
        selectedTheme = -1;
        LIGHT_GRAY = Color.parseColor("#dcdcdc");
        ACCENT_BLUE = Color.parseColor("#0dafed");
        MID_GRAY = Color.parseColor("#adadad");
        itemsByPage = new HashMap<Integer, Map<ColorCircleView, Integer>>();
    }

    public static void noOp() {

    }

    /**
     * Builds and shows the theme picker. Wiring the pager is deferred to ThemePagerSetup, which
     * runs after layout. Cancel has no listener and only dismisses; Done goes to
     * ThemeApplyClickListener.
     */
    public static Dialog createThemeDialog(final Activity activity) {
        final View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_theme, null);
        dialogView.measure(View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(ViewGroup.LayoutParams.WRAP_CONTENT, View.MeasureSpec.UNSPECIFIED));
        // Needs init to have run: currentTheme is dereferenced here without a null check. Seeding
        // the selection from it checks the current theme's circle.
        selectedTheme = ThemeUtils.currentTheme.themeId;
        boolean isDark = ThemeUtils.currentTheme.isDarkTheme();
        PagerSlidingTabStrip pagerTabStrip = (PagerSlidingTabStrip) dialogView.findViewById(R.id.color_theme_pager_tab);
        ViewPager pager = (ViewPager) dialogView.findViewById(R.id.color_theme_pager);
        pagerTabStrip.setTextColor(MID_GRAY);
        pagerTabStrip.setIndicatorColor(ACCENT_BLUE);
        pagerTabStrip.setUnderlineColor(ACCENT_BLUE);
        dialogView.getViewTreeObserver().addOnGlobalLayoutListener(new ThemePagerSetup(activity, pager, pagerTabStrip, isDark, dialogView));
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setTitle(R.string.settings_theme_name);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setNegativeButton(R.string.audioeffect_cancel, null);
        dialogBuilder.setPositiveButton(R.string.general_done, new ThemeApplyClickListener(activity));
        final Dialog dialog = dialogBuilder.create();
        dialog.show();
        // Stores the app's version code under this key each time the dialog is shown.
        PreferenceStore.getInstance(activity).setIntPref("feature_color_theme_pressed_vcode", MusicUtils.getVersionCode(activity));
        return dialog;
    }

    /** Whether a colour theme other than the default is chosen. */
    public static boolean isCustomTheme() {
        // Any positive id counts, light (1 to 9) or dark (100 to 900). Id 0, or no init yet, gives
        // false.
        return currentTheme != null && currentTheme.themeId > 0;
    }

    public static boolean isDarkTheme() {
        if (currentTheme != null) {
            return currentTheme.isDarkTheme();
        }
        return false;
    }

    public static int getPrimaryColor() {
        if (currentTheme != null) {
            return currentTheme.getThemeColor();
        }
        // -1 as an ARGB int is opaque white (0xFFFFFFFF).
        return -1;
    }

    public static void applyBackgroundColor(final View view) {
        if (view != null && currentTheme != null) {
            view.setBackgroundColor(ThemeUtils.currentTheme.getHighlightColor());
        }
    }

    public static void applyBackgroundDrawable(final View view) {
        if (view != null && currentTheme != null) {
            view.setBackground(ThemeUtils.currentTheme.createIndicatorDrawable());
        }
    }

    public static void applyPanelBackground(final View view) {
        if (view != null && currentTheme != null) {
            view.setBackgroundColor(ThemeUtils.currentTheme.getPressedBackgroundColor());
        }
    }

    public static void applySeekBarTheme(final Context context, final ProgressBar bar, final boolean forceApply) {
        // Runs only below API 21 unless forceApply is set.
        if (currentTheme == null || bar == null || !(Build.VERSION.SDK_INT < 21 || forceApply)) {
            return;
        }
        try {
            final int themeColor = currentTheme.getThemeColor();
            ThemeUtils.currentTheme.getSeparatorColor();
            ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress).setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            if (bar instanceof SeekBar) {
                ((SeekBar) bar).setThumb(new TintStateDrawable(context));
            }
        } catch (final Exception ex) {
            Log.e("ExampleMusic.ThemeUtils", "Apply theme to seekbar error: " + ex.getMessage());
        }
    }

    public static void applyMenuIconTint(final Menu menu) {
        if (currentTheme != null && menu != null) {
            for (int i = 0; i < menu.size(); ++i) {
                final MenuItem item = menu.getItem(i);
                final Drawable icon = item.getIcon();
                // Every icon except the equalizer_log item is tinted with the title colour.
                if (icon != null && item.getItemId() != R.id.equalizer_log) {
                    icon.setColorFilter(ThemeUtils.currentTheme.getTitleColor(), PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    public static void applyImageTint(final ImageView view) {
        if (view != null && currentTheme != null) {
            view.setColorFilter(ThemeUtils.currentTheme.getThemeColor());
        }
    }

    /**
     * The setRemote* helpers dereference currentTheme directly, so init must run first.
     * RemoteViews.setInt calls the named method on the remote view.
     */
    public static void setRemoteBackgroundColor(final RemoteViews remoteViews, final int viewId) {
        remoteViews.setInt(viewId, "setBackgroundColor", currentTheme.getAccentColor());
    }

    /**
     * Styles 1 to 6 pick the colours; any other style, a null button or no theme leaves the button
     * untouched.
     */
    public static void applyButtonStyle(final ColorfulImageButton imageButton, final int style) {
        if (currentTheme == null || imageButton == null) {
            return;
        }
        final int themeColor = currentTheme.getThemeColor();
        switch (style) {
            case 1: {
                imageButton.setStateColorsWithEnabled(ThemeUtils.currentTheme.getBorderColor(), themeColor);
                imageButton.setBackground(ThemeColors.createFocusDrawable(0, themeColor, 0));
                break;
            }
            case 2: {
                imageButton.setStateColorsWithEnabled(ThemeUtils.currentTheme.getTitleColor(), themeColor);
                imageButton.setBackground(ThemeColors.createFocusDrawable(0, themeColor, 0));
                break;
            }
            case 3: {
                imageButton.setColor(ThemeUtils.currentTheme.getTitleColor());
                break;
            }
            case 4: {
                final int themeColor2 = currentTheme.getThemeColor();
                final int scaleColor = ColorUtils.scaleColor(themeColor2, 1.2f);
                // Here getPrimaryColor() returns the same theme colour, so dark themes scale it by
                // 1.35 and light themes by 1.2.
                imageButton.setStateColorsWithEnabled(themeColor2, ThemeUtils.currentTheme.isDarkTheme() ? ColorUtils.scaleColor(getPrimaryColor(), 1.35f) : scaleColor);
                imageButton.setBackground(ThemeColors.createFocusDrawable(0, themeColor, 0));
                break;
            }
            case 5: {
                imageButton.setImageDrawable(new LightingStateDrawable(imageButton));
                imageButton.setBackground(ThemeColors.createFocusDrawable(0, themeColor, 0));
                break;
            }
            case 6: {
                final int cardColor = ThemeUtils.currentTheme.getCardBackgroundColor();
                final int actionBarColor = ThemeUtils.currentTheme.getActionBarColor();
                final int scaleColor = ColorUtils.scaleColor(actionBarColor, 1.2f);
                // The card colour, the action bar colour and a scaled action bar colour (1.35 for
                // dark themes, 1.2 otherwise) feed the three states named in the setter.
                imageButton.setPressedFocusSelectedColors(cardColor, actionBarColor, ThemeUtils.currentTheme.isDarkTheme() ? ColorUtils.scaleColor(actionBarColor, 1.35f) : scaleColor);
                break;
            }
            default: {
                break;
            }
        }
    }

    public static void applyBeatViewColor(final BeatView beatView) {
        if (beatView != null && currentTheme != null) {
            beatView.setColor(ThemeUtils.currentTheme.getThemeColor());
        }
    }

    /**
     * A plain range test: 500 is true and 5 is false. The page-change listener uses it to tell
     * dark codes from standard ones.
     */
    public static boolean isMajorThemeCode(final int themeCode) {
        return themeCode >= 100 && themeCode <= 900;
    }

    /**
     * Gives the colour resource for a circle in the grid. Codes with no case, including 0 and -1,
     * fall to theme_default.
     */
    public static int getThemeIconRes(final int themeCode) {
        int resId;
        switch (themeCode) {
            case 1: {
                resId = R.color.theme_light_red;
                break;
            }
            case 2: {
                resId = R.color.theme_light_orange;
                break;
            }
            case 3: {
                resId = R.color.theme_light_purple;
                break;
            }
            case 4: {
                resId = R.color.theme_light_navy;
                break;
            }
            case 5: {
                resId = R.color.theme_light_blue;
                break;
            }
            case 6: {
                resId = R.color.theme_light_sky;
                break;
            }
            case 7: {
                resId = R.color.theme_light_seagreen;
                break;
            }
            case 8: {
                resId = R.color.theme_light_cyan;
                break;
            }
            case 9: {
                resId = R.color.theme_light_pink;
                break;
            }
            case 100: {
                resId = R.color.theme_dark_red;
                break;
            }
            case 200: {
                resId = R.color.theme_dark_orange;
                break;
            }
            case 300: {
                resId = R.color.theme_dark_purple;
                break;
            }
            case 400: {
                resId = R.color.theme_dark_navy;
                break;
            }
            case 500: {
                resId = R.color.theme_dark_blue;
                break;
            }
            case 600: {
                resId = R.color.theme_dark_sky;
                break;
            }
            case 700: {
                resId = R.color.theme_dark_seagreen;
                break;
            }
            case 800: {
                resId = R.color.theme_dark_cyan;
                break;
            }
            case 900: {
                resId = R.color.theme_dark_pink;
                break;
            }
            default: {
                resId = R.color.theme_default;
                break;
            }
        }
        return resId;
    }

    public static void applyImageAccentTint(final ImageView view) {
        if (view != null && currentTheme != null) {
            view.setColorFilter(ThemeUtils.currentTheme.getTitleColor());
        }
    }

    public static void setRemoteTextColor(final RemoteViews remoteViews, final int viewId) {
        remoteViews.setTextColor(viewId, currentTheme.getSubtitleColor());
    }

    public static void applyTextColor(final TextView textView) {
        if (textView != null && currentTheme != null) {
            textView.setTextColor(ThemeUtils.currentTheme.getThemeColor());
        }
    }

    public static void applyDrawableTint(final Drawable drawable) {
        if (drawable != null && currentTheme != null) {
            drawable.setColorFilter(ThemeUtils.currentTheme.getTitleColor(), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void applyImageBackground(final ImageView view) {
        if (view != null && currentTheme != null) {
            view.setBackgroundColor(ThemeUtils.currentTheme.getThemeColor());
        }
    }

    public static void setRemoteSecondaryTextColor(final RemoteViews remoteViews, final int viewId) {
        remoteViews.setTextColor(viewId, currentTheme.getHintColor());
    }

    public static void applyTextAccentColor(final TextView view) {
        if (view != null && currentTheme != null) {
            view.setTextColor(ThemeUtils.currentTheme.getTitleColor());
        }
    }

    public static void applyTextTertiaryColor(final TextView view) {
        if (view != null && currentTheme != null) {
            view.setTextColor(ThemeUtils.currentTheme.getSubtitleColor());
        }
    }

    public static void applyActivityTheme(final Activity activity) {
        if (currentTheme != null && activity != null) {
            ThemeUtils.currentTheme.applyTheme(activity);
        }
    }

    public static void setRemoteColorFilter(final RemoteViews remoteViews, final int viewId) {
        remoteViews.setInt(viewId, "setColorFilter", currentTheme.getThemeColor());
    }

    public static void applyTextDarkColor(final TextView textView) {
        if (textView != null && currentTheme != null) {
            textView.setTextColor(ThemeUtils.currentTheme.getHintColor());
        }
    }

    public static void setRemoteBackgroundResource(final RemoteViews remoteViews, final int viewId) {
        remoteViews.setInt(viewId, "setBackgroundResource", currentTheme.getTabIconAltResId());
    }

    public static void setRemoteAccentColorFilter(final RemoteViews remoteViews, final int viewId) {
        remoteViews.setInt(viewId, "setColorFilter", currentTheme.getTitleColor());
    }

    /**
     * Rebuilds currentTheme from the stored code. ThemeApplyClickListener calls it again after
     * saving a new code.
     */
    public static void init(final Context context) {
        final int theme = PreferenceStore.getInstance(context).getTheme();
        new ThemeDefaults();
        switch (theme) {
            // Java tries the listed cases first, so this default branch covers 0 and any code with
            // no case; it uses the green colour and the DefautlGreen style.
            default: {
                currentTheme = new ThemeColors(context, theme, R.color.asus_green, R.style.MusicActionBarTheme_DefautlGreen);
                break;
            }
            case 1: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_red, R.style.MusicActionBarTheme_Red);
                break;
            }
            case 2: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_orange, R.style.MusicActionBarTheme_Orange);
                break;
            }
            case 3: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_purple, R.style.MusicActionBarTheme_Purple);
                break;
            }
            case 4: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_navy, R.style.MusicActionBarTheme_Navy);
                break;
            }
            case 5: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_blue, R.style.MusicActionBarTheme_Blue);
                break;
            }
            case 6: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_sky, R.style.MusicActionBarTheme_Sky);
                break;
            }
            case 7: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_seagreen, R.style.MusicActionBarTheme_Seagreen);
                break;
            }
            case 8: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_cyan, R.style.MusicActionBarTheme_Cyan);
                break;
            }
            case 9: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_light_pink, R.style.MusicActionBarTheme_Pink);
                break;
            }
            case 100: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_red, R.style.MusicActionBarTheme_Dark_Red);
                break;
            }
            case 200: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_orange, R.style.MusicActionBarTheme_Dark_Orange);
                break;
            }
            case 300: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_purple, R.style.MusicActionBarTheme_Dark_Purple);
                break;
            }
            case 400: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_navy, R.style.MusicActionBarTheme_Dark_Navy);
                break;
            }
            case 500: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_blue, R.style.MusicActionBarTheme_Dark_Blue);
                break;
            }
            case 600: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_sky, R.style.MusicActionBarTheme_Dark_Sky);
                break;
            }
            case 700: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_seagreen, R.style.MusicActionBarTheme_Dark_Seagreen);
                break;
            }
            case 800: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_cyan, R.style.MusicActionBarTheme_Dark_Cyan);
                break;
            }
            case 900: {
                currentTheme = new ThemeColors(context, theme, R.color.theme_dark_pink, R.style.MusicActionBarTheme_Dark_Pink);
                break;
            }
        }
    }
}
