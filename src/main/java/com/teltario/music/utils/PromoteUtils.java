/*
 * Decides when "new feature" markers and a one-time promotion banner should appear, and builds the
 * banner. Each set...Pressed/Used method stores the value of getAsusMusicVersionCode under a
 * preference key. Each ...ShowNewIcon method reads that key back, defaulting to 0, and shows a
 * marker only while the stored number is below a fixed threshold and the matching feature switch
 * is on. Dialog flags are separate booleans that default to true and are cleared once the dialog
 * is shown. showPromoteColorThemeDialog checks its flag and its marker, clears the flag, then
 * passes a message and a listener to showPromoteToast, which inflates, animates and shows the
 * banner.
 */
package com.teltario.music.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.music.R;
import com.teltario.music.menu.IconMenuItem;
import com.teltario.music.theme.ThemeUtils;
import com.teltario.music.ui.MusicSettingsActivity;
import com.teltario.music.view.AnimatedDialog;

public class PromoteUtils {
    
    /**
     * Thresholds for the marker checks below: a stored value under the threshold counts as not yet
     * seen, and any stored value at or above it hides the marker.
     */
    public final static int VERSION_CODE_THEME = 152017000;
    public final static int VERSION_CODE_MANAGE_FOLDERS = 152016000;
    /**
     * Keys for int preferences holding the version code recorded when the user opened or used each
     * feature; DIALOG_COLOR_THEME is instead a boolean flag.
     */
    public final static String FEATURE_OPTIONS_MENU = "feature_options_menu_vcode";
    public final static String FEATURE_FOLDERS = "feature_folders_pressed_vcode";
    public final static String FEATURE_SETTINGS = "feature_settings_pressed_vcode";
    public final static String FEATURE_MANAGE_FOLDERS = "feature_manage_folders_pressed_vcode";
    public final static String FEATURE_COLOR_THEME = "feature_color_theme_pressed_vcode";
    public final static String DIALOG_COLOR_THEME = "dialog_color_theme";
    
    /**
     * Menu item id 60 uses the manage-folders check and id 2000 uses the settings check; every
     * other id gets false.
     */
    public static boolean shouldShowNewFeatureOnIconMenuItem(Context context,IconMenuItem iconMenu){
        boolean shouldShowNewIcon = false;
        switch(iconMenu.getItemId()){
            case 60:
                shouldShowNewIcon = PromoteUtils.getFeatureManageFoldersShowNewIcon(context);
                break;
            case 2000:
                shouldShowNewIcon = PromoteUtils.getFeatureSettingsShowNewIcon(context);
                break;
        }
       
        return shouldShowNewIcon;
    }
    
    /**
     * Three spaces are appended and the image span covers only the last one, so the icon replaces
     * that space and the other two separate it from the text. For example, "Hi" becomes "Hi   " of
     * length 5, and the span covers index 4 to 5.
     */
    public static SpannableString getNewFeatureIconToText(Context context , String msg){
        String appendIconMsg = msg + "   ";
        ImageSpan imgSpan = new ImageSpan(context, R.drawable.asus_new_feature_icon, ImageSpan.ALIGN_BASELINE);
        SpannableString ss = new SpannableString(appendIconMsg);
        ss.setSpan(imgSpan, appendIconMsg.length()-1, appendIconMsg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        
        return ss;
    }
    
    /**
     * Records the current version code so the matching getter stops reporting a marker, provided
     * that code is at or above the threshold being compared.
     */
    public static void setFeatureOptionsMenuPressed(Context context){
        PreferenceUtils.getInstance(context).setIntPref(FEATURE_OPTIONS_MENU, 
                AsusUtils.getAsusMusicVersionCode(context));
    }
    
    public static void setFeatureFolderPressed(Context context){
        PreferenceUtils.getInstance(context).setIntPref(FEATURE_FOLDERS, 
                AsusUtils.getAsusMusicVersionCode(context));
    }
    
    public static void setFeatureSettingsPressed(Context context){
        PreferenceUtils.getInstance(context).setIntPref(FEATURE_SETTINGS, 
                AsusUtils.getAsusMusicVersionCode(context));
    }
    
    public static void setFeatureColorThemeUsed(Context context){
        PreferenceUtils.getInstance(context).setIntPref(FEATURE_COLOR_THEME,
                AsusUtils.getAsusMusicVersionCode(context));
    }
    
    public static void setFeatureManageFoldersUsed(Context context){
        PreferenceUtils.getInstance(context).setIntPref(FEATURE_MANAGE_FOLDERS,
                AsusUtils.getAsusMusicVersionCode(context));
    }
    
    /**
     * The options menu shows a marker if either feature is unseen and enabled. For example, a
     * stored value of 152016000 is not below VERSION_CODE_MANAGE_FOLDERS but is below
     * VERSION_CODE_THEME, so the marker still shows when color themes are enabled.
     */
    public static boolean getFeatureOptionsMenuShowNewIcon(Context context){
        int notShowVersionCode = PreferenceUtils.getInstance(context).getIntPref(FEATURE_OPTIONS_MENU, 0);
        return (notShowVersionCode < VERSION_CODE_THEME && AsusUtils.enableColorTheme()) 
                || (notShowVersionCode < VERSION_CODE_MANAGE_FOLDERS && AsusUtils.enableHideFolders());
    }
    
    public static boolean getFeatureFoldersShowNewIcon(Context context){
        int notShowVersionCode = PreferenceUtils.getInstance(context).getIntPref(FEATURE_FOLDERS, 0);
        return (notShowVersionCode < VERSION_CODE_MANAGE_FOLDERS 
                && AsusUtils.enableHideFolders() ); 
    }
    
    public static boolean getFeatureSettingsShowNewIcon(Context context){
        int notShowVersionCode = PreferenceUtils.getInstance(context).getIntPref(FEATURE_SETTINGS, 0);
        return (notShowVersionCode < VERSION_CODE_THEME
                && AsusUtils.enableColorTheme());
    }
    
    public static boolean getFeatureColorThemeShowNewIcon(Context context){
        int notShowVersionCode = PreferenceUtils.getInstance(context).getIntPref(FEATURE_COLOR_THEME, 0);
        return (notShowVersionCode < VERSION_CODE_THEME 
                && AsusUtils.enableColorTheme());
    }
    
    public static boolean getFeatureManageFoldersShowNewIcon(Context context){
        int notShowVersionCode = PreferenceUtils.getInstance(context).getIntPref(FEATURE_MANAGE_FOLDERS, 0);
        return (notShowVersionCode < VERSION_CODE_MANAGE_FOLDERS 
                && AsusUtils.enableHideFolders());
    }
    
    /**
     * Writes false, so calling this hides the dialog from then on; no method shown here writes
     * true back.
     */
    public static void setShowPromoteDialog(Context context,String dialogFeature){
        PreferenceUtils.getInstance(context).setBooleanPref(dialogFeature, false);
    }
    
    public static boolean getShowPromoteDialog(Context context, String dialogFeature){
        return PreferenceUtils.getInstance(context).getBooleanPref(dialogFeature, true);
    }
    
    /**
     * Delegates only to the color theme check.
     */
    public static boolean shouldShowPormoteDialog(Context context){
        return shouldShowPormoteColorThemeDialog(context);
    }

    /**
     * True only while the dialog flag is unset and the color theme marker would still show, so
     * setFeatureColorThemeUsed suppresses the banner as well.
     */
    public static boolean shouldShowPormoteColorThemeDialog(Context context) {
        return getShowPromoteDialog(context, DIALOG_COLOR_THEME)
                && getFeatureColorThemeShowNewIcon(context);
    }
    
    public static void showPromoteColorThemeDialog(final Activity activity) {
        if (shouldShowPormoteColorThemeDialog(activity)) {
            // The flag is cleared before the banner is built, so it appears at most once even if
            // the user ignores it.
            setShowPromoteDialog(activity, DIALOG_COLOR_THEME);
            String msg = activity.getString(R.string.promote_color_theme);
            showPromoteToast(activity, msg, new OnPromoteClickListener() {
                @Override
                public void OnClick() {
                    // The extra asks the settings screen to open its color theme section.
                    Intent intent = new Intent(activity, MusicSettingsActivity.class);
                    intent.putExtra("launch_color_theme",true);
                    activity.startActivity(intent);
                    GoogleAnalyticsUtils.sendEvent("BannerTracking","TryItNow","ColorTheme");
                }
                @Override
                void OnCancel() {
                    GoogleAnalyticsUtils.sendEvent("BannerTracking","CancelBanner","ColorTheme");
                }
            });
        }
    }
    
    public static void showPromoteToast(final Activity activity,String msg, 
            final OnPromoteClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.promote_dialog, null);
        final TextView permoteLink = (TextView)v.findViewById(R.id.promote_link);
        // The background comes from the current theme, and the link below uses the theme colour
        // darkened by 0.2.
        v.setBackgroundColor(ThemeUtils.mTheme.getPormoteBackgroundColor());

        SpannableString content = new SpannableString(activity.getString(R.string.promote_try_it));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        permoteLink.setText(content);
        permoteLink.setTextColor(ColorUtils.darkenColor(ThemeUtils.getThemeColor(),0.2f));

        final ImageView cancelButton = (ImageView)v.findViewById(R.id.promote_cancel_button);
        cancelButton.setColorFilter(Color.DKGRAY);
        

        final TextView permoteMessage = (TextView)v.findViewById(R.id.promote_message);
        permoteMessage.setText(msg);
        
        // Passing 0 for both specs measures without constraints, so toastHeight is the view's
        // natural height, taken before any navigation bar padding is added.
        v.measure(0, 0);
        int toastHeight = v.getMeasuredHeight();
        
        // In portrait with a navigation bar, bottom padding equal to the bar height keeps the
        // content above the bar.
        if(AsusUtils.hasNavigationBar(activity) && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            int navibarHeight = AsusUtils.getNavigationBarHeight(activity);
            v.setPadding(0, 0, 0, navibarHeight);
        }
        
        final AnimatedDialog toast = new AnimatedDialog(activity, v);
        
        // The banner slides up from toastHeight below its resting place and fades from 0.3 to full
        // opacity; hiding reverses both. AnimationSet(false) lets each animation keep its own
        // interpolator.
        Animation inAnimTransY = new TranslateAnimation(0,0,toastHeight, 0);
        Animation outAnimTransY = new TranslateAnimation(0,0, 0,toastHeight);
        Animation animAlphaIn = new AlphaAnimation(0.3f,1.0f);
        Animation animAlphaOut = new AlphaAnimation(1.0f,0.3f);
        
        AnimationSet showAnimationSet = new AnimationSet(false);
        showAnimationSet.addAnimation(inAnimTransY);
        showAnimationSet.addAnimation(animAlphaIn);
        
        AnimationSet cancelAnimationSet = new AnimationSet(false);
        cancelAnimationSet.addAnimation(outAnimTransY);
        cancelAnimationSet.addAnimation(animAlphaOut);
        
        toast.setShowAnimation(showAnimationSet);
        toast.setHideAnimation(cancelAnimationSet);
        toast.setDuration(10000);
        // A tap on the banner runs OnClick and then dismisses it; with a null listener the tap
        // does nothing.
        toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.OnClick();
                    toast.cancel();
                }
            }
        });
        // The cancel button dismisses first and then reports OnCancel, so a failure in the
        // listener cannot leave the banner showing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                toast.cancel();
                if (null != listener) {
                    listener.OnCancel();
                }
            }
        });
        toast.show();
    }
    
    /**
     * OnClick must be implemented, while OnCancel defaults to doing nothing. Both methods are
     * package-private, so only classes in this package can implement OnClick.
     */
    public static abstract class OnPromoteClickListener {
        abstract void OnClick();
        void OnCancel(){}
    }
}
