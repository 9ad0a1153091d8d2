/*
 * Holds the colors and resources of one app theme, resolved once in the constructor from a theme
 * code and resource ids, and hands them to views through getters and drawable factories. The theme
 * code decides, through ThemeUtils, whether the theme is dark; that flag then picks the accent,
 * highlight, fixed text and surface colors and tab icons. applyTheme sets the activity's theme
 * resource, styleText colors a title, and the create methods build StateListDrawables that show a
 * color only when pressed, focused or selected.
 */
package com.teltario.music.theme;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.Log;

import com.teltario.music.R;
import com.teltario.music.util.ColorUtils;

public final class ThemeColors
{
    private final String TAG = "MusicTheme";
    public int themeId;
    private boolean darkTheme;
    protected int mThemeColor;
    protected int themeResId;
    protected int accentColor;
    private int lightColor;
    private int darkColor;
    
    public ThemeColors(Context context, int themeId, int themeColorResId, int themeResId)
    {
        // Every field starts at -1; applyTheme treats a themeResId left at -1 as invalid.
        this.themeId = -1;
        mThemeColor = -1;
        this.themeResId = -1;
        accentColor = -1;
        lightColor = -1;
        darkColor = -1;
        
        this.themeId = themeId;
        
        // Resolved to an ARGB int once, so later getters do no resource lookups.
        mThemeColor = context.getResources().getColor(themeColorResId);
        
        this.themeResId = themeResId;
        darkTheme = ThemeUtils.isMajorThemeCode(themeId);
        // On a dark theme the accent comes from the icon resource for the theme code divided by
        // 100, an integer division that drops the last two digits (305 gives 3); otherwise the
        // accent is the theme color.
        if (darkTheme)
        {
            accentColor = context.getResources().getColor(ThemeUtils.getThemeIconRes(themeId / 100));
        }
        else
        {
            accentColor = mThemeColor;
        }
        
        lightColor = context.getResources().getColor(R.color.asus_music_background);
        darkColor = context.getResources().getColor(R.color.asus_music_background_dark);
    }

    /**
     * Focused is listed before pressed, so focused and pressed together shows colorSelected.
     * Pressed alone shows colorPressedFocus.
     */
    public static StateListDrawable createFocusDrawable(int colorNormal, int colorSelected, int colorPressedFocus)
    {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(colorPressedFocus));
        drawable.addState(new int[0], new ColorDrawable(colorNormal));
        
        return drawable;
    }
    
    public final Spannable styleText(Context context, CharSequence text)
    {
        Spannable result = new SpannableString(text);

        // SPAN_INCLUSIVE_INCLUSIVE makes the color also cover text inserted later at either end.
        result.setSpan(new ForegroundColorSpan(mThemeColor), 0, result.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        
        // Only from Lollipop on does the title also get a light sans-serif face and a fixed size;
        // getDimension returns pixels, truncated to int for AbsoluteSizeSpan, which takes pixels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result.setSpan(new TypefaceSpan("sans-serif-light"), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            result.setSpan(new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.actionbar_title_text_size)), 0, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return result;
    }

    public final void applyTheme(Activity activity) {
        // With themeResId -1 the activity keeps its current theme and only an error is logged.
        if (themeResId != -1) {
            activity.setTheme(themeResId);
        } else {
            Log.e(TAG, "Wrong theme resources id");
        }
    }

    public final boolean isDarkTheme()
    {
        return darkTheme;
    }

    public final int getThemeColor()
    {
        return mThemeColor;
    }

    public final int getAccentColor()
    {
        return accentColor;
    }

    public final int getHighlightColor()
    {
        return darkTheme ? darkColor : lightColor;
    }

    public final int getLightColor()
    {
        return lightColor;
    }

    public final int getDarkColor()
    {
        return darkColor;
    }

    /**
     * This and the fixed-color getters below return one of two literals picked by darkTheme and do
     * not depend on the theme color.
     */
    public final int getBorderColor()
    {
        int borderColor = darkTheme ? Color.parseColor("#A3A3A3") : Color.parseColor("#d2d2d2");
        return borderColor;
    }

    public final int getTitleColor()
    {
        int android_textviewcolor_default = darkTheme ? Color.parseColor("#EDEDED") : Color.parseColor("#505050");
        return android_textviewcolor_default;
    }

    public final int getSubtitleColor()
    {
        int android_textviewcolor_light = darkTheme ? Color.parseColor("#EDEDED") : Color.parseColor("#3a3939");
        return android_textviewcolor_light;
    }

    public final int getHintColor()
    {
        int android_textviewcolor_subhead = darkTheme ? Color.parseColor("#A3A3A3") : Color.parseColor("#828685");
        return android_textviewcolor_subhead;
    }

    public final int getPressedBackgroundColor()
    {
        int pressedBackgroundColor = darkTheme ? Color.parseColor("#515151") : Color.parseColor("#E0E0E0");
        return pressedBackgroundColor;
    }

    public final int getSeparatorColor()
    {
        int separatorColor = darkTheme ? Color.parseColor("#848484") : Color.parseColor("#dbdbdb");
        return separatorColor;
    }

    public final int getCardBackgroundColor()
    {
        int borderColor = darkTheme ? Color.parseColor("#515151") : Color.parseColor("#E6E6E6");
        return borderColor;
    }
    
    public final int getActionBarColor()
    {
        // Before Lollipop the action bar gets one fixed color whatever the theme; from Lollipop on
        // it uses the theme color.
        int actionBarColor = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? Color.parseColor("#64AED9") : mThemeColor;
        return actionBarColor;
    }
    
    public final int getTabIconResId() {
    	int resId = darkTheme ? R.drawable.asus_musicplayer_icon_more_dark : R.drawable.asus_musicplayer_icon_more;
    	return resId;
    }
    
    public final int getTabIconAltResId() {
    	int resId = darkTheme ? R.drawable.asus_widget_dark_bg : R.drawable.asus_widget_bg;
    	return resId;
    }
    
    public final int getStatusBarColor() {
        // Keeps hue and value and cuts saturation to a quarter: saturation 0.8 comes back as 0.2,
        // a paler version of the theme color.
        float[] hsv = new float[3];
        int color = mThemeColor;
        Color.colorToHSV(color, hsv);
        hsv[1] *= 0.25f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    public final StateListDrawable createIndicatorDrawable()
    {
        // Dark themes use ColorUtils.scaleColor by 0.5; light themes use scaleAlpha by 0.15.
        final int color = darkTheme ? ColorUtils.scaleColor(mThemeColor, 0.5F) : ColorUtils.scaleAlpha(mThemeColor, 0.15F);
        final int colorNormal = Color.TRANSPARENT;
        final int colorSelected = color;
        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable picks the first matching entry in the order added, so the empty state
        // set must stay last; added earlier it would match every state and hide the colored ones.
        drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(colorSelected));
        drawable.addState(new int[0], new ColorDrawable(colorNormal));

        return drawable;
    }
    
    public final StateListDrawable createAccentDrawable()
    {
        // Same state layout as createIndicatorDrawable, but the full theme color shows.
        final int color = mThemeColor;
        final int colorNormal = Color.TRANSPARENT;
        final int colorSelected = color;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(colorSelected));
        drawable.addState(new int[0], new ColorDrawable(colorNormal));
        
        return drawable;
    }

    public final StateListDrawable createNeutralDrawable()
    {
        // Uses a fixed gray per theme brightness rather than the theme color.
        final int lightElementsBgColor = Color.parseColor("#e0e0e0");
        final int darkElementsBgColor = Color.parseColor("#656566");

        final int color = darkTheme ? darkElementsBgColor : lightElementsBgColor;
        final int colorNormal = Color.TRANSPARENT;
        final int colorSelected = color;
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(colorSelected));
        drawable.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(colorSelected));
        drawable.addState(new int[0], new ColorDrawable(colorNormal));

        return drawable;
    }

}
