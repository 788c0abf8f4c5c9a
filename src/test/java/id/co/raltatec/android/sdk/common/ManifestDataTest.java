/*
 * Checks that the platform key is read from the application's manifest, and that a null or
 * unmatched platform value falls back to PLATFORM_RALTATEC.
 */
package id.co.raltatec.android.sdk.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import id.co.raltatec.android.sdk.common.SupportedPlatforms.PlatformType;

@RunWith(RobolectricTestRunner.class)
public class ManifestDataTest {

	@Test
	public void platformComesFromManifestAndDefaultsToRaltatec() {
		assertEquals("oceanking", ManifestData.getPlatform(RuntimeEnvironment.getApplication()).getKey());
		assertEquals(PlatformType.PLATFORM_RALTATEC, PlatformType.fromValue(null));
		// A value that matches no type takes the same fallback as null.
		assertEquals(PlatformType.PLATFORM_RALTATEC, PlatformType.fromValue(42));
	}
}
