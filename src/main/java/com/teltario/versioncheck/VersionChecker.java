package com.teltario.versioncheck;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

/**
 * Checks the installed AZS version against the version this client was built for.
 */
public final class VersionChecker {	
	// @formatter:off
	private static final String TAG                    = "VersionChecker";
	
	/**
	 * Major is code / 1000 and minor is code % 1000. 2100 gives major 2, minor 100, which
	 * checkVersion expects of AZS.
	 */
	private static final int clientVersionCode = 2100;
	/**
	 * Gives "2.100.0.150113"; it only appears in log output.
	 */
	private static final String clientVersionName  = String.format("%d.%d.%d.%d",            //
		clientVersionCode / 1000, clientVersionCode / 1 % 1000,  0,
		150113);
	
	/**
	 * AZS string lookups and the market intent both use this package name.
	 */
	private static final String AZS_PKG_NAME           = "com.teltario.server.azs";
	private static final String AZS_FEATURE            = "asus.software.azs";
	/**
	 * AZS resources are used only while this string resource exists and is non-empty.
	 */
	private static final String AZS_RESOURCE_NAME_VC   = "vc_version";
	
	// @formatter:on
	
	/**
	 * Shows a dialog whose message depends on the {@code style} argument to
	 * prompt for installing or updating.
	 * The callback is called when the user confirms.
	 * 
	 * @param hostingActivity
	 *            {Context} Parent context of the dialog; must be an Activity.
	 * @param style
	 *            {int} Which type of message should be used in the dialog:
	 *            CHECK_RESULT_UNKNOWN shows the AZS-not-found message,
	 *            CHECK_RESULT_CLIENT_UPDATE the client update message and
	 *            CHECK_RESULT_SERVER_UPDATE the AZS update message.
	 *            Other values show no dialog.
	 * @param callback
	 *            {UpdateCallback} Callback to be called when user confirmed to
	 *            update.
	 * @return
	 * 		{@code style}, or CHECK_RESULT_UNKNOWN if the context is null or not
	 * an Activity.
	 */
	public static int showUpdateDialog(Context hostingActivity, int style, UpdateCallback callback) {
		Resources clientResources;
		String appName, title, message;
		
		// A null or non-Activity context shows nothing, since an AlertDialog needs an Activity
		// window.
		if (hostingActivity == null) {
			return CHECK_RESULT_UNKNOWN;
		} else if (!(hostingActivity instanceof Activity)) {
			Log.d(TAG, "Wrong context: Activity context is required.");
			return CHECK_RESULT_UNKNOWN;
		}
		
		clientResources = hostingActivity.getResources();
		// The app label fills the format argument of both update messages.
		appName = hostingActivity.getApplicationInfo().loadLabel(hostingActivity.getPackageManager()).toString();
		
		// Null when AZS is missing or lacks vc_version; resolveString then uses the client
		// strings.
		final Resources azsResources = getAzsResources(hostingActivity);
		
		switch (style) {
		case CHECK_RESULT_UNKNOWN:
			title = resolveString(clientResources, azsResources, "alert_title", StringIds.notFoundTitleId);
			message = resolveString(clientResources, azsResources, "alert_msg_not_found", StringIds.notFoundMessageId);
			break;
		case CHECK_RESULT_CLIENT_UPDATE:
			title = resolveString(clientResources, azsResources, "alert_title_update", StringIds.updateTitleId);
			final String rawClientUpdate = resolveString(clientResources, azsResources, "alert_msg_client_update", StringIds.clientUpdateMessageId);
			// The template carries one format argument, which takes the app name.
			message = String.format(rawClientUpdate, appName);
			break;
		case CHECK_RESULT_SERVER_UPDATE:
			title = resolveString(clientResources, azsResources, "alert_title_update", StringIds.updateTitleId);
			final String rawAzsUpdate = resolveString(clientResources, azsResources, "alert_msg_azs_update", StringIds.azsUpdateMessageId);
			message = String.format(rawAzsUpdate, appName);
			break;
		// Results such as CHECK_RESULT_NOERROR pass through without a dialog.
		default:
			return style;
		}
		
		// Bridging the update callback and the dialog
		final DialogClickListener clickListener = new DialogClickListener(callback, style);
		// If the layout lacks the message TextView, the dialog still shows but without the message
		// text.
		View view = View.inflate(hostingActivity, LayoutIds.dialogLayoutId, null);
		// When inflation yields null no dialog appears, yet style is still returned.
		if (view != null) {
			TextView descriptionText = (TextView) view.findViewById(ViewIds.messageViewId);
			if (descriptionText != null)
				descriptionText.setText(message);
			
			// Not cancelable, so it closes only through OK or Cancel; both buttons share one
			// listener.
			new AlertDialog.Builder(hostingActivity).setTitle(title).setView(view).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setCancelable(false).show();
		}
		
		return style;
	}
	
	/**
	 * Looks the name up in the AZS package namespace. 0 means absent or no resources; callers
	 * accept only positive IDs.
	 */
	private static int getStringId(Resources res, String idName) {
		int id = 0;
		if (res != null && idName != null)
			id = res.getIdentifier(idName, "string", AZS_PKG_NAME);
		return id;
	}
	
	/**
	 * The AZS string wins when the name exists there; otherwise defaultId is read from the client.
	 * Null comes back only when both resource sets are null.
	 */
	private static String resolveString(Resources defaultRes, Resources res, String idName, int defaultId) {
		if (res == null) {
			Log.w(TAG, "AZS Resources not found, use local Recources");
			if (defaultRes == null) {
				Log.e(TAG, "local Recources not found.");
				return null;
			}
		}
		
		int id = getStringId(res, idName);
		String value;
		if (id > 0) {
			value = res.getString(id);
			if (value != null)
				return value;
		}
		
		value = defaultRes.getString(defaultId);
		// Placeholder text when the client string comes back null.
		if (value == null)
			value = new String("NONE");
		
		return value;
	}
	
	/**
	 * A missing package or a null manager yields null; the exception is printed, not rethrown.
	 */
	private static PackageInfo getPackageInfoOrNull(PackageManager pm, String packageName) {
		if (pm != null) {
			try {
				return pm.getPackageInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static Intent createMarketIntent(String name) {
		Intent marketIntent = new Intent();
		marketIntent.setAction(Intent.ACTION_VIEW);
		marketIntent.setData(Uri.parse("market://details?id=" + name));
		return marketIntent;
	}
	
	public static Intent createAzsMarketIntent() {
		return createMarketIntent(AZS_PKG_NAME);
	}
	
	/**
	 * Returns AZS resources only when AZS is installed and defines a non-empty vc_version; every
	 * other case yields null.
	 */
	private static Resources getAzsResources(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			Resources azsRes = pm.getResourcesForApplication(AZS_PKG_NAME);
			if (azsRes != null) {
				int id = getStringId(azsRes, AZS_RESOURCE_NAME_VC);
				if (id > 0) {
					String vc = azsRes.getString(id);
					if (vc != null && vc.length() > 0) {
						return azsRes;
					}
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "AZS not found.");
		}
		return null;
	}
	
	/**
	 * Checks whether the client or AZS needs an update by comparing the
	 * version code of the installed AZS package with the version this client
	 * was built for.
	 * 
	 * @param context
	 *            {Context} Context used to look up the packages.
	 * @return
	 * 			'0' means the result is unknown (e.g. a package was not found),
	 * 			'1' means AZS is a proper version already,
	 * 			'2' means the major version matches but the minor version differs,
	 * 			'3' means need update client version,  
	 * 			'4' means need update AZS version, 
	 * 			'5' means the AZS feature is not present on the device.
	 */
	public static int checkVersion(Context context) {
		if (context == null)
			return CHECK_RESULT_UNKNOWN;
		
		PackageManager pm = context.getPackageManager();
		
		// Check whether if the device support AZS or not
		boolean hasAzsFeature = false;
		
		if (context != null) {
			// Only system features are scanned. A name matches when it contains AZS_FEATURE,
			// the exact name included.
			FeatureInfo[] features = context.getPackageManager().getSystemAvailableFeatures();
			if ((features != null) && (features.length > 0)) {
				for (FeatureInfo feature : features) {
					if (feature != null && feature.name != null) {
						if (feature.name.contains(AZS_FEATURE)) {
							Log.d(TAG, "Got software feature = " + feature.name);
							hasAzsFeature = true;
							break;
						}
					}
				}
			}
		}
		
		// The feature test runs before any package lookup, so FEATURE_NONE takes priority over
		// UNKNOWN.
		if (!hasAzsFeature) {
			return CHECK_RESULT_FEATURE_NONE;
		}
		
		if (pm == null)
			return CHECK_RESULT_UNKNOWN;
		
		PackageInfo azsPkg = getPackageInfoOrNull(pm, AZS_PKG_NAME);
		// Both packages must resolve; if either lookup fails the result is UNKNOWN.
		PackageInfo clientPkg = getPackageInfoOrNull(pm, context.getPackageName());
		if (azsPkg == null || clientPkg == null) {
			return CHECK_RESULT_UNKNOWN;
		}
		
		int versionCode = azsPkg.versionCode;
		// Example: versionCode 2100 splits into major 2, minor 100; 3005 gives major 3.
		int major = versionCode / 1000;
		int minor = versionCode % 1000;
		
		Log.d(TAG, "AZS package = " + azsPkg.packageName + ", versionName = " + azsPkg.versionName + ", versionCode = " + versionCode + ", MajorCode = " + major + ", MinorCode = " + minor);
		Log.d(TAG, "Client version code = " + clientVersionCode);
		Log.d(TAG, "Client version name = " + clientVersionName);
		
		// A newer AZS major means the client is behind; an older one means AZS is behind. With
		// major 2, minor must be exactly 100: 2100 gives NOERROR, 2101 gives REINSTALL.
		if (major > 2) {
			return CHECK_RESULT_CLIENT_UPDATE;
		} else if (2 > major) {
			return CHECK_RESULT_SERVER_UPDATE;
		} else {
			if (2 == major) {
				if (minor == 100) {
					return CHECK_RESULT_NOERROR;
				} else {
					return CHECK_RESULT_REINSTALL;
				}
			}
		}
		return CHECK_RESULT_UNKNOWN;
	}
	
	@Deprecated
	private static boolean deprecatedFlag = false;
	
	// =========================================================================
	// Constants
	// =========================================================================
	
	/* Version check result */
	/** AZS feature not present on device**/
	private final static int CHECK_RESULT_FEATURE_NONE       = 5;
	
	/** Unknown result, e.g. a package was not found**/ 
	private final static int CHECK_RESULT_UNKNOWN            = 0;
	
	/** AZS major version matches but the minor version differs**/ 
	private final static int CHECK_RESULT_REINSTALL          = 2;
	
	/** Client is too old, client needs update**/ 
	private final static int CHECK_RESULT_CLIENT_UPDATE      = 3;
	
	/** Server is too old, client needs AZS to update**/ 
	private final static int CHECK_RESULT_SERVER_UPDATE      = 4;
	
	/** AZS Feature found and AZS version matches **/ 
	private final static int CHECK_RESULT_NOERROR            = 1;
}
