/*
 * Tags messages with a fixed prefix plus the caller's context and logs them only when DEBUG is
 * set, or DEBUG_V for verbose messages.
 */
package com.teltario.sensorapi.utility;

import android.os.SystemProperties;
import android.util.Log;

public class MyLog
{
	public static final String LOG_TAG = "Sensorapi->";
	/**
	 * An unset persist.sensor.debug defaults to 5, making both flags true. A value of 0 or less
	 * leaves DEBUG true only when ro.debuggable is 1, and any value other than 5 turns DEBUG_V
	 * off.
	 */
	public static boolean DEBUG = SystemProperties.getInt("persist.sensor.debug", 5) > 0 ? true : 1 == SystemProperties.getInt("ro.debuggable", 0);
	public static boolean DEBUG_V = SystemProperties.getInt("persist.sensor.debug", 5) == 5 ? true : false;

	public static void d(String context, String log)
	{
		if (DEBUG)
		{
			Log.d(LOG_TAG + context, log);
		}
	}

	/**
	 * Without this call the flags keep the values they were given when the class loaded.
	 */
	public static void reloadDebugFlag()
	{
		DEBUG = SystemProperties.getInt("persist.sensor.debug", 5) > 0 ? true : 1 == SystemProperties.getInt("ro.debuggable", 0);
		DEBUG_V = SystemProperties.getInt("persist.sensor.debug", 5) == 5 ? true : false;
	}

	public static void e(String context, String log)
	{
		if (DEBUG)
		{
			Log.e(LOG_TAG + context, log);
		}
	}
	
	public static void v(String context, String log)
	{
		if (DEBUG_V)
		{
			Log.v(LOG_TAG + context, log);
		}
	}

	public static void i(String context, String log)
	{
		if (DEBUG)
		{
			Log.i(LOG_TAG + context, log);
		}
	}

	public static void w(String context, String log)
	{
		if (DEBUG)
		{
			Log.w(LOG_TAG + context, log);
		}
	}
}
