package id.co.raltatec.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.SdkUtils;

import java.util.ArrayList;

/**
 * The SDK's entry: its lifecycle events receiver and the runtime permissions its screens ask for.
 */
public class RaltatecAndroidSdk {
	private static final String KTag = "RaltatecAndroidSdk";
	private static final int KStoragePermissionsRequestCode = 14;
	private static final int KLinePermissionsRequestCode = 15;

	private static RaltatecAndroidSdk mInstance = null;

	private final RaltatecSdkEvents mEvents = new RaltatecSdkEvents();

	public static synchronized RaltatecAndroidSdk getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new RaltatecAndroidSdk();
		}
		return mInstance;
	}

	public RaltatecSdkEvents events() {
		return mEvents;
	}

	/**
	 * Asks for the storage permissions still missing; false when none had to be asked.
	 */
	public boolean askingForStoragePermissions(Activity aActivity) {
		return askingForPermissions(aActivity, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE}, KStoragePermissionsRequestCode);
	}

	/**
	 * Asks, under request code 15, for the permissions Line login still misses; false when none
	 * had to be asked.
	 */
	public boolean askingForLinePermissions(Activity aActivity) {
		return askingForPermissions(aActivity, new String[] {Manifest.permission.READ_PHONE_STATE},
				KLinePermissionsRequestCode);
	}

	private boolean askingForPermissions(Activity aActivity, String[] aPermissions, int aRequestCode) {
		ArrayList<String> missing = new ArrayList<>();
		for (String permission : aPermissions) {
			if (!SdkUtils.isPermissionGranted(aActivity, permission)) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			return false;
		}

		NLog.d(KTag, "Asking for permissions: " + missing + " request code: " + aRequestCode);
		ActivityCompat.requestPermissions(aActivity, missing.toArray(new String[missing.size()]), aRequestCode);
		return true;
	}

	/**
	 * Whether the permissions asked for were granted: all of them when aAllRequired, else at
	 * least one.
	 */
	public boolean onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults, boolean aAllRequired) {
		int granted = 0;
		for (int result : aGrantResults) {
			if (result == PackageManager.PERMISSION_GRANTED) {
				granted++;
			}
		}
		NLog.d(KTag, "onRequestPermissionsResult: " + aRequestCode + " granted " + granted + " of " + aGrantResults.length);

		return aAllRequired ? granted > 0 && granted == aGrantResults.length : granted > 0;
	}
}
