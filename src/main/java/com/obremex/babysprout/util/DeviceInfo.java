/*
 * Joins Build's manufacturer, model and release version into one description string, separated by
 * spaces.
 */
package com.obremex.babysprout.util;

import android.os.Build;

public class DeviceInfo {
	/** The device, e.g. "Google Pixel 7 Android 14" **/
	public static String getMobileInfo() {
		return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
	}
}
