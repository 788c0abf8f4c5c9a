/*
 * Thin static wrappers that pass the tag, the message and an optional throwable straight to
 * android.util.Log at debug, info or error level.
 */
package id.co.raltatec.android.common;

import android.util.Log;

/**
 * The SDK's logging, over android.util.Log.
 */
public class NLog {

	public static void d(String aTag, String aMessage) {
		Log.d(aTag, aMessage);
	}

	public static void i(String aTag, String aMessage) {
		Log.i(aTag, aMessage);
	}

	public static void e(String aTag, String aMessage) {
		Log.e(aTag, aMessage);
	}

	public static void e(String aTag, String aMessage, Throwable aThrowable) {
		Log.e(aTag, aMessage, aThrowable);
	}
}
