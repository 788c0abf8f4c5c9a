/*
 * Reports this device's install data to the platform. doSendInstallData passes fields from
 * android.os.Build to the shared request factory together with a listener. That listener checks
 * the answer and only logs it. The singleton holds no state of its own apart from its instance.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

/**
 * Tells the platform about the game's install on this device.
 */
public class InitializationManager {
	private static final String KTag = "InitializationManager";

	/**
	 * Created on the first getInstance call and never cleared afterwards; aContext is not kept.
	 */
	private static InitializationManager mInstance = null;

	/**
	 * synchronized so that two threads calling at once cannot each build an instance.
	 */
	public static synchronized InitializationManager getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new InitializationManager();
		}
		return mInstance;
	}

	/**
	 * Sends the device's model, manufacturer, brand, product and OS version; the answer is only
	 * logged.
	 */
	public void doSendInstallData(final Activity aActivity) {
		// The first two arguments are passed as null. The device values come straight from Build:
		// SDK_INT is passed as an int and RELEASE as the version text.
		MgSdkOkHttp3RequestFactory.getInstance(aActivity).postMgInstallDataRequestPckg(null, null,
				Build.MODEL, Build.MANUFACTURER, Build.BRAND, Build.PRODUCT,
				Build.VERSION.SDK_INT, Build.VERSION.RELEASE, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				// A non-null result from validateResponse is treated as a failure here: it is
				// logged as an error and the body is not parsed.
				String status = SdkUtils.validateResponse(aActivity, aStatusCode, aResponse);
				if (status != null) {
					NLog.e(KTag, "doSendInstallData: " + status);
				} else {
					MgBaseResponse response = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
					// Reached only for an accepted answer. A body that Gson cannot read makes
					// ToResponse return null, which is logged as null rather than thrown.
					NLog.d(KTag, "doSendInstallData: error: " + (response != null ? response.getError() : null));
				}
			}
		});
	}
}
