package com.wellarel.util;

import android.os.Build;

import com.wellarel.wifidas.pad.Env;

/**
 * Screen class and device quirks. Env.ScreenSize is the diagonal in inches that Main computes.
 */
public class CompatibilityUtil {

	private static final double TABLET_MIN_INCHES = 7.0;

	public static boolean isTablet() {
		return Env.ScreenSize >= TABLET_MIN_INCHES;
	}

	public static boolean isPhone() {
		return !isTablet();
	}

	public static boolean isKindleFire() {
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER) && Build.MODEL != null
				&& (Build.MODEL.startsWith("Kindle") || Build.MODEL.startsWith("KF"));
	}
}
