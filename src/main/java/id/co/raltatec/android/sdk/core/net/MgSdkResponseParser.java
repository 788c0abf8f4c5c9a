package id.co.raltatec.android.sdk.core.net;

import com.google.gson.Gson;

import id.co.raltatec.android.common.NLog;

import java.nio.charset.StandardCharsets;

/**
 * Reads the platform API's JSON answers.
 */
public class MgSdkResponseParser {
	private static final String KTag = "MgSdkResponseParser";

	/**
	 * The answer as aClass, or null when it can't be read.
	 */
	public static <T> T ToResponse(byte[] aResponse, Class<T> aClass) {
		try {
			return new Gson().fromJson(new String(aResponse, StandardCharsets.UTF_8), aClass);
		} catch (Exception e) {
			NLog.e(KTag, "Can't read response: " + e.getMessage());
			return null;
		}
	}
}
