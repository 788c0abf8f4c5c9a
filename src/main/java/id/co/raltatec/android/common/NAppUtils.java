/*
 * Reads the app's own version name and code from the package manager. A failed lookup gives null
 * or 0 instead of an exception.
 */
package id.co.raltatec.android.common;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * The app's version, from its package info.
 */
public class NAppUtils {

	private static PackageInfo getPackageInfo(Context aContext) throws Exception {
		// Flag 0 requests only the basic package info, which carries both version fields.
		return aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
	}

	public static String GetVersionName(Context aContext) {
		try {
			return getPackageInfo(aContext).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static int GetVersionCode(Context aContext) {
		try {
			return getPackageInfo(aContext).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
