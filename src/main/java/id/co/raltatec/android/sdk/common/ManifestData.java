package id.co.raltatec.android.sdk.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;

/**
 * The SDK's settings, read from the <meta-data> of the app's manifest.
 */
public class ManifestData {
	private static final String KTag = "ManifestData";

	private static final String KPlatformKey = "id.co.raltatec.android.sdk.platform";
	private static final String KProductIdKey = "id.co.raltatec.android.sdk.productId";
	private static final String KAppIdKey = "id.co.raltatec.android.sdk.appId";
	private static final String KAppSecretKey = "id.co.raltatec.android.sdk.appSecret";
	private static final String KGameNameKey = "id.co.raltatec.android.sdk.gameName";

	private static Object getValue(Context aContext, String aKey) {
		try {
			Bundle metaData = aContext.getPackageManager().getApplicationInfo(aContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			return metaData != null ? metaData.get(aKey) : null;
		} catch (Exception e) {
			NLog.e(KTag, "Failed to read " + aKey + " from manifest.", e);
			return null;
		}
	}

	// A numeric value such as an app id is read from the manifest as a number
	private static String getString(Context aContext, String aKey) {
		Object value = getValue(aContext, aKey);
		return value != null ? value.toString() : null;
	}

	/**
	 * The platform whose PlatformType index the manifest names; PLATFORM_RALTATEC when it names
	 * none.
	 */
	public static SupportedPlatforms.Platform getPlatform(Context aContext) {
		Object value = getValue(aContext, KPlatformKey);
		Integer index = value instanceof Integer ? (Integer) value : null;
		return SupportedPlatforms.getPlatform(SupportedPlatforms.PlatformType.fromValue(index));
	}

	public static String getProductId(Context aContext) {
		return getString(aContext, KProductIdKey);
	}

	public static String getAppId(Context aContext) {
		return getString(aContext, KAppIdKey);
	}

	public static String getAppSecret(Context aContext) {
		return getString(aContext, KAppSecretKey);
	}

	public static String getGameName(Context aContext) {
		return getString(aContext, KGameNameKey);
	}
}
