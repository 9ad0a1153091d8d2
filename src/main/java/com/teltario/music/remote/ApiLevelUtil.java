/*
 * Reads an integer API level from the meta-data of an installed, enabled system package. It
 * returns defaultLevel when the package is missing, disabled or not a system app, and
 * fallbackLevel when the package has no meta-data or lacks the key.
 */
package com.teltario.music.remote;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ApiLevelUtil
{
	private static boolean DEBUG = false;
	/**
	 * Both sentinels are public and mutable, and getApiLevel reads them on each call, so changes
	 * apply at once.
	 */
	public static int defaultLevel = -1;
	public static int fallbackLevel = 0;

	private static ApplicationInfo getEnabledSystemApp(Context context, String packageName)
	{
		ApplicationInfo appInfo;
		try
		{
			appInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			if (appInfo == null)
				return null;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
		// Only enabled system apps (FLAG_SYSTEM) are accepted
		if ((appInfo.enabled) && ((0x1 & appInfo.flags) != 0))
			return appInfo;
		return null;
	}

	public static int getApiLevel(Context context, String packageName)
	{
		ApplicationInfo appInfo = getEnabledSystemApp(context, packageName);
		if (appInfo == null)
			return defaultLevel;
		if (appInfo.metaData != null)
			return appInfo.metaData.getInt("WirelessMediaAPILevel", fallbackLevel);
		return fallbackLevel;
	}
}
