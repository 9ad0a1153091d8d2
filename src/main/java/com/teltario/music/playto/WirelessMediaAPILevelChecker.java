/*
 * Checks that a set of related system packages declare the same wireless media API level as the
 * calling app, and offers an update path when they do not. Levels come from an integer meta-data
 * entry read through getApplicationInfo, which treats missing, disabled and non-system packages as
 * absent. compatibleWirelessAPILevel is the check itself. showUpdateDialog builds the prompt from
 * the labels of the present packages and from text in the play-to package's resources.
 * startMyDownloadActivity opens the store app's downloads screen.
 */
package com.teltario.music.playto;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.WindowManager.LayoutParams;

public class WirelessMediaAPILevelChecker {
    private static final String TAG = "WirelessMediaAPILevelChecker";
    private static boolean DEBUG = false;

    public static final String SYSTEM_FEATURE_AZCS = "asus.software.azs";
    private static final String PACKAGE_GOOGLEPLAYSTORE = "com.android.vending";
    public static final String PACKAGE_PLAYTO = "com.teltario.playto";
    public static final String PACKAGE_DLNA = "com.teltario.DLNA";
    public static final String PACKAGE_ASUSGALLERY = "com.teltario.gallery";
    public static final String PACKAGE_ASUSMUSIC = "com.teltario.music";

    /**
     * Sentinels returned by the meta-data level lookup: -1 when the package is treated as absent,
     * 0 when it is present but declares no level.
     */
    public static int PACKAGE_NOT_FOUND = -1;
    public static int API_LEVEL_NOT_FOUND = 0;

    private static final String METADATA_WIRELESS_MEDIA_APILEVEL = "WirelessMediaAPILevel";

    private static final String ACTION_GOOGLEPLAYSTORE_MYDOWNLOADS = "com.google.android.finsky.VIEW_MY_DOWNLOADS";
    private static final String CLASS_GOOGLEPLAYSTORE_MYDOWNLOADS = "com.google.android.finsky.activities.MainActivity";

    private static final String VERSION_CHECKER_TITLE = "Updates";
    private static final String VERSION_CHECKER_CONTENT = "Please update the following apps to use this feature:\n\n%s\nUpdate now?";

    /**
     * An absent package never blocks compatibility; otherwise the levels must match exactly. With
     * a current level of 3, packages at 2 or 4 both fail, and a package lacking the meta-data (0)
     * matches only a current level of 0.
     */
    private static boolean isCompatibleLevel(int WirelessAPILevelCurrent, int WirelessAPILevel) {
        return (PACKAGE_NOT_FOUND == WirelessAPILevel || WirelessAPILevel == WirelessAPILevelCurrent);
    }

    /**
     * Turns a missing label into an empty string, so absent packages drop out of the dialog list;
     * each present label ends with the platform line separator.
     */
    private static String refineApplicationLabel(String label) {
        return (label == null ? "" : label + System.getProperty("line.separator"));
    }

    private static String getString(Context context, String packageName, String resName) {
        String textStr = null;
        Resources res = null;
        try {
            res = context.getPackageManager().getResourcesForApplication(packageName);
            // Example: "com.teltario.playto:string/version_checker_title". If no such resource exists,
            // the id is 0, this returns null, and the caller falls back to the built-in English
            // text.
            String fullName = String.format("%s:string/%s", packageName, resName);
            // Look up the string resource id by its fully qualified name
            int resId = res.getIdentifier(fullName, null, null);
            if (resId != 0) {
                // getText returns a CharSequence, and concatenating an empty string converts it to
                // a String.
                textStr = context.getPackageManager().getText(packageName, resId, null) + "";
            }
        } catch(NameNotFoundException e) {
            Log.w(TAG, "getString NameNotFoundException: " + packageName);
        }
        return textStr;
    }

    /**
     * Unlike getApplicationInfo below, this accepts any installed package, system or not, and
     * reports only its enabled flag; a missing package gives false.
     */
    private static boolean isPackageEnable(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        boolean pkgEnabled = false;
        try {
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            return pkgEnabled;
        }
        pkgEnabled = info.enabled;

        return pkgEnabled;
    }

    private static ApplicationInfo getApplicationInfo(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = null;
        try {
            info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (NameNotFoundException e) {
            return null;
        }

        // Disabled and non-system packages are treated as absent, so they neither fail the
        // compatibility check nor appear in the dialog.
        if (info == null || !info.enabled) {
            info = null;
        } else if ((info.flags&ApplicationInfo.FLAG_SYSTEM) == 0) {//only system apps count
            info = null;
        }

        return info;
    }

    private static String getApplicationLabel(Context context, String packageName) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        return (info != null ? context.getPackageManager().getApplicationLabel(info) + "" : null);
    }

    private static int getAsusAPILevel(Context context, String packageName, String key) {
        ApplicationInfo info = getApplicationInfo(context, packageName);
        // Bundle.getInt returns API_LEVEL_NOT_FOUND both when the key is absent and when it holds
        // a non-integer value.
        return (info == null ? PACKAGE_NOT_FOUND :
                (info.metaData != null? info.metaData.getInt(key, API_LEVEL_NOT_FOUND) : API_LEVEL_NOT_FOUND));
    }

    public static int getWirelessAPILevel(Context context, String packageName) {
        return getAsusAPILevel(context, packageName, METADATA_WIRELESS_MEDIA_APILEVEL);
    }

    public static boolean compatibleWirelessAPILevel(Context context) {
        boolean compatible = true;
        //only check compatibility on devices with the AZCS feature
        if (!context.getPackageManager().hasSystemFeature(SYSTEM_FEATURE_AZCS)) {
            if (DEBUG) Log.w(TAG, "No AZCS feature, no need to update apps");
        } else {
    	    // The reference level is the calling app's own entry, read through the same filters as
    	    // the four packages below.
    	    int WirelessAPILevelCurrent = getWirelessAPILevel(context, context.getPackageName());
    	    int PlayToWirelessAPILevel = getWirelessAPILevel(context, PACKAGE_PLAYTO);
    	    int DLNAWirelessAPILevel = getWirelessAPILevel(context, PACKAGE_DLNA);
    	    int GalleryWirelessAPILevel = getWirelessAPILevel(context, PACKAGE_ASUSGALLERY);
    	    int MusicWirelessAPILevel = getWirelessAPILevel(context, PACKAGE_ASUSMUSIC);
    	    if (DEBUG) {
    	    	Log.v(TAG, String.format("%s: %d", PACKAGE_PLAYTO, PlayToWirelessAPILevel));
    	    	Log.v(TAG, String.format("%s: %d", PACKAGE_DLNA, DLNAWirelessAPILevel));
    	    	Log.v(TAG, String.format("%s: %d", PACKAGE_ASUSGALLERY, GalleryWirelessAPILevel));
    	    	Log.v(TAG, String.format("%s: %d", PACKAGE_ASUSMUSIC, MusicWirelessAPILevel));
    	    }
    	    // && stops at the first mismatch. Example: a current level of 2, with play-to at 2,
    	    // DLNA missing (-1), gallery at 2 and music at 1, gives false because of music.
    	    compatible = isCompatibleLevel(WirelessAPILevelCurrent, PlayToWirelessAPILevel)
    	    		&& isCompatibleLevel(WirelessAPILevelCurrent, DLNAWirelessAPILevel)
    	    		&& isCompatibleLevel(WirelessAPILevelCurrent, GalleryWirelessAPILevel)
    	    		&& isCompatibleLevel(WirelessAPILevelCurrent, MusicWirelessAPILevel);
        }
        return compatible;
    }

    public static void showUpdateDialog(Context context, 
    		OnClickListener okOnClickListener,
    		OnClickListener cancelOnClickListener) {
        Builder alertDialogBuilder = new Builder(
                new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light));
        // Title and content come from the play-to package's resources when it defines them, and
        // otherwise from the English defaults. Content is used as a format string with one %s for
        // the app list.
        String title = getString(context, PACKAGE_PLAYTO, "version_checker_title");
        if (title == null) {
            title = VERSION_CHECKER_TITLE;
        }
        String content = getString(context, PACKAGE_PLAYTO, "version_checker_content");
        if (content == null) {
            content = VERSION_CHECKER_CONTENT;
        }

        // Lists every package of the four that passes getApplicationInfo, not only the mismatched
        // ones; with DLNA absent, for example, the list holds three lines.
        String appListStr = refineApplicationLabel(getApplicationLabel(context, PACKAGE_PLAYTO))
        		+ refineApplicationLabel(getApplicationLabel(context, PACKAGE_DLNA))
                + refineApplicationLabel(getApplicationLabel(context, PACKAGE_ASUSGALLERY))
                + refineApplicationLabel(getApplicationLabel(context, PACKAGE_ASUSMUSIC));
        String okStr = context.getString(android.R.string.ok);
        String cancelStr = context.getString(android.R.string.cancel);
        
    	// Not cancelable, so the dialog can close only through one of the two buttons, which runs
    	// the matching listener.
    	AlertDialog alertDialog = alertDialogBuilder
    			.setTitle(title)
    			.setMessage(String.format(content, appListStr))
    			.setPositiveButton(okStr, okOnClickListener)
    			.setNegativeButton(cancelStr, cancelOnClickListener)
    			.setCancelable(false)
    			.create();
    	// Without an Activity there is no window token, so the dialog is raised as a system alert
    	// window; that requires the app to hold the system alert window permission.
    	if (!(context instanceof Activity)) {
    	    alertDialog.getWindow().setType(LayoutParams.TYPE_SYSTEM_ALERT);
        }
    	alertDialog.show();
    }

    /**
     * Returns false and logs when the store package is missing or disabled. Otherwise it returns
     * true once startActivity returns, and any exception from startActivity reaches the caller.
     */
    public static boolean startMyDownloadActivity(Context context) {
        boolean started = true;
        if (!isPackageEnable(context, PACKAGE_GOOGLEPLAYSTORE)) {
            Log.e(TAG, "Fail to startMyDownloadActivity: not found " + PACKAGE_GOOGLEPLAYSTORE);
            started = false;
        } else {
            Intent intentView = new Intent();
            intentView.setAction(ACTION_GOOGLEPLAYSTORE_MYDOWNLOADS);
            String packageName = PACKAGE_GOOGLEPLAYSTORE;
            String className = CLASS_GOOGLEPLAYSTORE_MYDOWNLOADS;
            intentView.setClassName(packageName, className);
            // NEW_TASK is required because the context may not be an Activity.
            intentView.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intentView);
        }

        return started;
    }
}
