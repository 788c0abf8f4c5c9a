package id.co.raltatec.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Test helper: the platform API's stand-in (okhttp's MockWebServer), which the apiHost setting
 * points the SDK at, and what tests need between them.
 */
public final class SdkTestSupport {
	public static final MockWebServer SERVER = new MockWebServer();

	static {
		try {
			SERVER.start();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("id.co.raltatec.android.sdk.apiHost", SERVER.url("/v1").toString());
	}

	/**
	 * Drops the requests an earlier test left and the given singletons (their static mInstance),
	 * which would keep an earlier test's application.
	 */
	public static void reset(Class<?>... aSingletons) throws Exception {
		while (SERVER.takeRequest(1, TimeUnit.MILLISECONDS) != null) {
		}
		for (Class<?> singleton : aSingletons) {
			Field instance = singleton.getDeclaredField("mInstance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
	}

	public static RecordedRequest takeRequest() throws InterruptedException {
		return SERVER.takeRequest(10, TimeUnit.SECONDS);
	}

	/**
	 * Runs the main looper until aDone holds: answers reach the main thread from okhttp's threads.
	 */
	public static void idleUntil(BooleanSupplier aDone) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (aDone.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		} while (System.currentTimeMillis() < end);
		throw new AssertionError("timed out");
	}
}
