package id.co.raltatec.android.common;

/**
 * The clock that requests are stamped with.
 */
public class NDateTimeUtils {

	/**
	 * The current time in milliseconds since the epoch.
	 */
	public static long GetCurrentDateTime() {
		return System.currentTimeMillis();
	}
}
