package com.teltario.azs.version.checker;

import com.teltario.music.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class VersionChecker {
	
	private static final boolean DEBUG = true;
	private static final String TAG = "VersionChecker";
	private static final String MARKET_HEAD = "market://details?id=";
	
	public static final String AZS_PACKAGE = "com.teltario.server.azs";
	public static final String CFS_PACKAGE = "com.teltario.service.cloudstorage";
	
	@Deprecated
	public static final String AZCS_PACKAGE = "com.teltario.server.azs";
	
	public static final String SNM_PACKAGE = "com.teltario.server.snm";
	private static final String SERVICE_PKG_NAME = "com.teltario.server.snm.SocialNetworkManagerService";

	public static final String AZS_FEATURE = "asus.software.azs";
	
	@Deprecated
	public static final String AZCS_FEATURE = "asus.software.azs";
	
	private static final int MAJOR_VERSION_CODE = 2;
	private static final int MINOR_VERSION_CODE = 100;
	/**
	 * 2 * 1000 + 100 = 2100, in the same encoding that isVersionMatch decodes from the server.
	 */
	private static final int VERSION_CODE = (MAJOR_VERSION_CODE*1000 + MINOR_VERSION_CODE);
	
	private static final int JAR_RELEASE_DATE = 150113;
	
	private static final String VC_PREF = "azs_vc_pref";
	private static final String VC_PREF_IS_DIALOG_HIDDEN_KEY = "is_dailog_hidden";
	private static final String VC_PREF_JAR_MAJOR_VERSION_CODE = "jar_major_version_code";
	
	/**
	 * This gives major.minor.0 followed by JAR_RELEASE_DATE, for example "2.100.0." plus that
	 * constant.
	 */
	private static final String VERSION_NAME = String.format("%d.%d.%d.%d",
			MAJOR_VERSION_CODE,
			MINOR_VERSION_CODE,
			0,
			JAR_RELEASE_DATE);
	
	private static final boolean MODE_READ = true;
	private static final boolean MODE_WRITE = false;
	
	@Deprecated
	private static boolean isDialogHidden = false;

	public static boolean isAZSFeatureExist(Context c) {
		if (c != null) {
			FeatureInfo[] fs = c.getPackageManager().getSystemAvailableFeatures();
			if (fs != null && fs.length > 0) {
				for (FeatureInfo f : fs) {
					if (f != null && (f.name != null && f.name.contains(AZS_FEATURE))) {
						if(DEBUG) Log.d(TAG, "Got software feature = " + f.name);
						return true;
					}
				}			
			}
		}

		return false;
	}
	
	@Deprecated
	public static boolean isAZCSFeatureExist(Context c) {
		return isAZSFeatureExist(c);
	}
	
	/**
	 * <p>
	 * Check version between client application and cloud service application.<br>
	 * The result of function return will be one of below:<br>
	 * - 0 (zero) # AZS application not found <br>
	 * - VERSION_STATUS.DEVICE_NOT_SUPPORT # device does not support AZS <br>
	 * - VERSION_STATUS.MATCH # version match, both are up-to-date<br>
	 * - VERSION_STATUS.COMPATABLE # version are compatable, but not match<br>
	 * - VERSION_STATUS.CLIENT_NOT_SUPPORT # client version not compatable<br>
	 * - VERSION_STATUS.SERVER_NOT_SUPPORT # server version not compatable<br>
	 * <br>
	 * </p>
	 * @param context
	 * 			context of current Application<br>
	 * @return result of version checker<br>
	 */
	public static int checkVersion(Context context) {

		// Every failure before the version comparison returns 0, which is the same value as
		// VERSION_STATUS.APK_NOT_FOUND.
		if (context != null) {
			
			PackageManager pm = context.getPackageManager();

			// The feature check runs before any package lookup, so a device without the feature
			// reports DEVICE_NOT_SUPPORT even when the AZS package is installed.
			if (VersionChecker.isAZSFeatureExist(context)) {
				
				if (pm != null) {
					
					PackageInfo azsPkgInfo = getPackageInfoFromPkgName(pm, VersionChecker.AZS_PACKAGE);
					PackageInfo myPkgInfo = getPackageInfoFromPkgName(pm, context.getPackageName());
					
					// The caller's own package info is only required to exist; its version is
					// never compared, because the client version comes from the constants above.
					if (azsPkgInfo != null && myPkgInfo != null) {
						
						return isVersionMatch(azsPkgInfo);
						
					} else {
						// Either local or AZS package not exist as initialization
						return 0;
					}
					
				} else {
					// Can't get package manager as initialization
					return 0;
				}
				
			} else {
				// Device does not support Cloud Service
				return VERSION_STATUS.DEVICE_NOT_SUPPORT;
			}
			
		} else {
			// Context not exist as initialization
			return 0;
		}
	}
	
	/**
	 * Check version & Popup version result dialog.
	 * @param context
	 */
	public static void checkVersionAndPopupDialog(Context context) {
		checkVersionAndPopupDialog(context, null);
	}
	
	/**
	 * Check version & Popup version result dialog.
	 * @param context
	 * @param onDialogEnentListener click listener when user click positive or negative button.
	 * @return result of version checker<br>
	 */
	public static int checkVersionAndPopupDialog(Context context, OnDialogEventListener onDialogEnentListener) {
		
		int resultCode = checkVersion(context);
		
		// Auto dismiss or popup dialog
		return popupVersionResult(context, resultCode, onDialogEnentListener);
	}
	
	/**
	 * Returns null when the package is not installed, rather than throwing.
	 */
	private static PackageInfo getPackageInfoFromPkgName(PackageManager pm, String pkgName) {
		PackageInfo pi = null;
		
		if (pm != null) {
			try {
				pi = pm.getPackageInfo(pkgName, 0);
			} catch (PackageManager.NameNotFoundException e) {
				if (DEBUG) e.printStackTrace();
			}
		}
		
		return pi;
	}
	
	/**
	 * The server's versionCode is split as major * 1000 + minor. For example, 2105 gives major 2
	 * and minor 105. Against this client's 2100 that is COMPATABLE, 3000 gives CLIENT_NOT_SUPPORT
	 * and 1999 gives SERVER_NOT_SUPPORT.
	 */
	private static int isVersionMatch(PackageInfo server) {
		// version code = major * 1000 + minor
		int versionCode = server.versionCode;
		int majorCode = versionCode / 1000;
		int minorCode = versionCode - ( majorCode * 1000 );
		String pkgName = server.packageName;
		String vName = server.versionName;
		
		if(DEBUG){
			Log.d(TAG, "AZS package = " + pkgName
					   + ", versionName = " + vName
					   + ", versionCode = " + versionCode
					   + ", MajorCode = " + majorCode
					   + ", MinorCode = " + minorCode);
		}

		//Get Jar version information
		if(DEBUG){
			Log.d(TAG, "Client version code = " + VERSION_CODE);
			Log.d(TAG, "Client version name = " + VERSION_NAME);
		}
		
		// Only the major part decides compatibility; the minor part only separates MATCH from
		// COMPATABLE.
		if (majorCode > MAJOR_VERSION_CODE) {
			return VERSION_STATUS.CLIENT_NOT_SUPPORT;
			
		} else if (MAJOR_VERSION_CODE > majorCode) {
			return VERSION_STATUS.SERVER_NOT_SUPPORT;
			
		} else {
			if (MAJOR_VERSION_CODE == majorCode) {

				// Check if client version are up-to-date
				if (minorCode == MINOR_VERSION_CODE) {
					return VERSION_STATUS.MATCH;
				} else {
					return VERSION_STATUS.COMPATABLE;
				}
			}
		}

		// Unknown case
		return 0;
	}

	public static int popupVersionResult(Context context, int resultCode) {		
		return popupVersionResult(context, resultCode, null);
	}
	
	public static int popupVersionResult(Context context, int resultCode, final OnDialogEventListener onDialogEnentListener) {
		
		if (context != null) {
			// AlertDialog needs an Activity context. Any other context gets no dialog and the
			// result is forced to 0.
			if (context instanceof Activity) {
				Resources localRes = context.getResources();
				String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
				// This is null unless AZS is installed and exposes a non-empty vc_version string.
				// In that case every text falls back to this library's own resources.
				Resources azsRes = getAZSResources(context);
				
				// Show proper title and alert message according to the result
				String title = null;
				String msg = null;
		
				// This is a final copy so the anonymous click listener can report the status it
				// was shown for.
				final int status = resultCode;
				
				switch(resultCode) {
				
				case 0:
					title = getStringFromRes(localRes, azsRes, "alert_title", R.string.alert_title);
					msg = getStringFromRes(localRes, azsRes, "alert_msg_not_found", R.string.alert_msg_not_found);
					break;
					
				case VERSION_STATUS.CLIENT_NOT_SUPPORT:
					title = getStringFromRes(localRes, azsRes, "alert_title_update", R.string.alert_title_update);
					msg = String.format(getStringFromRes(localRes, azsRes, "alert_msg_client_update", R.string.alert_msg_client_update), appName);							
					break;
					
				case VERSION_STATUS.SERVER_NOT_SUPPORT:
					title = getStringFromRes(localRes, azsRes, "alert_title_update", R.string.alert_title_update);
					msg = String.format(getStringFromRes(localRes, azsRes, "alert_msg_azs_update", R.string.alert_msg_azs_update), appName);							
					break;
					
				}
				
				// A dialog is shown only for not found and the two NOT_SUPPORT codes. MATCH,
				// COMPATABLE and DEVICE_NOT_SUPPORT are returned unchanged without any UI.
				if(resultCode == 0
						|| resultCode == VERSION_STATUS.CLIENT_NOT_SUPPORT
						|| resultCode == VERSION_STATUS.SERVER_NOT_SUPPORT) {
		
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {						
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch(which) {
							case DialogInterface.BUTTON_POSITIVE:
								if (onDialogEnentListener != null) {
									onDialogEnentListener.onPositiveClick(status);
								}
								break;
								
							case DialogInterface.BUTTON_NEGATIVE:
								if (onDialogEnentListener != null) {
									onDialogEnentListener.onNagativeClick(status);
								}
								break;
							}
						}
					};
					
					View view = View.inflate(context, R.layout.azs_vc_dialog, null);
					if(view != null) {
						TextView tv = (TextView) view.findViewById(R.id.tv);
						if(tv != null) {
							tv.setText(msg);
						}
						
						new AlertDialog.Builder(context)
							.setTitle(title)
							.setView(view)
							.setPositiveButton(android.R.string.ok, listener)
							.setNegativeButton(android.R.string.cancel, listener)
							.setCancelable(false)
							.show();
					}
					
				}
			}
			else {
				if (DEBUG) Log.d(TAG, "Wrong context: Activity context is required.");
				resultCode = 0;
			}
		} else {
			resultCode = 0;
		}
		
		return resultCode;
	}
	
	public static class VERSION_STATUS {
		// AZS application not found
		public static final int APK_NOT_FOUND = 0;
		// Device does not support AZS
		public static final int DEVICE_NOT_SUPPORT = 5;
		// Major version code matched and sub version codes are different
		public static final int COMPATABLE = 2;
		// Major and sub version codes are all matched
		public static final int MATCH = 1;
		// Major version not match, client need to be update
		public static final int CLIENT_NOT_SUPPORT = 3;
		// Major version not match, server need to be update
		public static final int SERVER_NOT_SUPPORT = 4;
	}
	
	/**
	 * Get package name of Social Networking Service
	 * @return SNS package name, otherwise, return null.
	 */
	public static String getSNSPackage(Context c) {
		// The AZS feature takes precedence, so the standalone SNM package is checked only on
		// devices without it.
		if (isAZSFeatureExist(c)) {
			return AZS_PACKAGE;
		}
		if (VersionChecker.isServiceExist(c, SNM_PACKAGE)) {
			return SNM_PACKAGE;
		}
		return null;
	}
	
	/**
	 * Get package name of Cloud Folder Service
	 * @return CFS package name, otherwise, return null.
	 */
	public static String getCFSPackage(Context c) {
		// As with getSNSPackage, the AZS feature wins over the standalone CFS package.
		if (isAZSFeatureExist(c)) {
			return AZS_PACKAGE;
		}
		if (VersionChecker.isServiceExist(c, CFS_PACKAGE)) {
			return CFS_PACKAGE;
		}
		return null;
	}
	
	/**
	 * True only when the given package declares the SERVICE_PKG_NAME service and the application
	 * is not disabled.
	 */
	private static boolean isServiceExist(Context c, String pkgName) {
		boolean isExist = false;
		if (pkgName != null && c != null) {

			try {
				PackageManager pm = c.getPackageManager();
				ComponentName componentName = new ComponentName(pkgName, SERVICE_PKG_NAME);
				final ServiceInfo serviceInfo = pm.getServiceInfo(componentName, PackageManager.GET_META_DATA);

				if(serviceInfo != null) {
					final int state = pm.getApplicationEnabledSetting(pkgName);
					if (isEnable(state)) {
						isExist = true;
					}
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		
		return isExist;
	}
	
	/**
	 * DEFAULT counts as enabled because it means the manifest setting applies. Any state not
	 * listed here is treated as disabled.
	 */
	private static boolean isEnable(int appState) {
		switch(appState) {
		case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
		case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
			return true;
			
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
		case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
			return false;
		}
		
		return false;
	}
	
	/**
	 * Get intent to update YOUR application in the market.<br>
	 * - Using {@link #getAZSUpdateIntent()} to update Cloud Service Storage.<br>
	 * @param pkgName
	 * 			Package name of your application.<br>
	 * @return Intent to update your application.<br>
	 */
	public static Intent getClientUpdateIntent(String pkgName) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The package name is appended as-is; a null pkgName becomes the text "null" through
		// string concatenation.
		intent.setData(Uri.parse(MARKET_HEAD + pkgName));
		return intent;
	}
	
	/**
	 * Get intent to update Cloud Service Storage in the market.
	 * @return Intent to update Cloud Service Storage.
	 */
	public static Intent getAZSUpdateIntent() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(MARKET_HEAD + AZS_PACKAGE));
		return intent;
	}
	
	/**
	 * Get package name of Cloud Service Storage.
	 * @return Package name of Cloud Service Storage.
	 */
	public static String getAZSPackageName() {
		return AZS_PACKAGE;
	}
	
	private static Resources getAZSResources(Context context) {
		
		PackageManager pm = context.getPackageManager();
		
		try {
			Resources azsRes = pm.getResourcesForApplication(AZS_PACKAGE);
			
			if(azsRes != null) {
				// This string is a probe: its presence shows the AZS resources are usable before
				// any alert text is read from them.
				final String testStrName = "vc_version";
				int id = getAZSStringId(azsRes, testStrName);
				if(id > 0){
					String azsStr = azsRes.getString(id);
					if(azsStr != null && azsStr.length() > 0) {
						// It's OK now
						return azsRes;
					}						
				}
			}				
			
			
		} catch (PackageManager.NameNotFoundException e) {
			if(DEBUG) Log.e(TAG, "AZS not found.");
		}
		
		return null;
	}
	
	/**
	 * Text is looked up by name in the AZS package first, then by localId in the local resources.
	 * This returns null only when both resource sets are missing.
	 */
	private static String getStringFromRes(Resources localRes, Resources azsRes, String strName, int localId) {
		
		String value = null;
		
		if(azsRes == null) {
			Log.w(TAG, "AZS Resources not found, use local Recources");
			if(localRes == null) {
				if(DEBUG) Log.e(TAG, "local Recources not found.");
				return value;
			}
		} else {
			if(strName != null) {
				int id = getAZSStringId(azsRes, strName);
				if(id > 0) {
					value = azsRes.getString(id);
					if(value != null) {
						return value;
					}
				}
			}
		}
		
		value = localRes.getString(localId);
		
		if(value == null) {
			value = new String("NONE");
		}
		
		return value;
	}
	
	private static int getAZSStringId(Resources azsRes, String strName) {
		if(azsRes != null && strName != null) {
			// getIdentifier returns 0 when the name is not found, which is why callers test for id
			// > 0.
			return azsRes.getIdentifier(strName, "string", AZS_PACKAGE);
		} else {
			return 0;
		}
	}
		
	public interface OnDialogEventListener {
		public void onPositiveClick(int versionCheckerPopupDialogStatus);
		public void onNagativeClick(int versionCheckerPopupDialogStatus);
	}
	
	/**
	 * A stored major version that differs from the current one resets the hidden flag, so a new
	 * major release shows the dialog again. On a first read the default equals the current major,
	 * so the stored flag, which defaults to false, is used.
	 */
	@Deprecated
	private static void accessPreferences(Context context, boolean readWrite) {
		
		if(context != null) {
			SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(VC_PREF, Context.MODE_PRIVATE);
			if(prefs != null) {
				if(readWrite == MODE_READ) {
					int majorVer = prefs.getInt(VC_PREF_JAR_MAJOR_VERSION_CODE, MAJOR_VERSION_CODE);
					if(majorVer == MAJOR_VERSION_CODE) {
						isDialogHidden = prefs.getBoolean(VC_PREF_IS_DIALOG_HIDDEN_KEY, false);
						
					} else {
						isDialogHidden = false;
					}

					Log.d(TAG, "accessPreferences(READ) - majorVersionCode = " + majorVer + ", isDialogHidden = " + isDialogHidden);
					
				} else {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(VC_PREF_IS_DIALOG_HIDDEN_KEY, isDialogHidden);
					editor.putInt(VC_PREF_JAR_MAJOR_VERSION_CODE, MAJOR_VERSION_CODE);
					// commit writes synchronously and blocks the calling thread until the write is
					// done.
					editor.commit();
					Log.d(TAG, "accessPreferences(WRITE) - majorVersionCode = " + MAJOR_VERSION_CODE + ", isDialogHidden = " + isDialogHidden);
				}
			}
		}
	}
}
