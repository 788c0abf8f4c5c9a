/*
 * Writes two game settings through SharedSettingsManager, checks the JSON file it keeps under the
 * external storage directory, then clears the singleton so a fresh instance has to read that file
 * back.
 */
package id.co.raltatec.android.sdk.core.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;

import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.core.model.SGameSetting;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedSettingsManagerTest {

	@Test
	public void gameSettingIsWrittenWithItsKeysAndReadBack() throws Exception {
		SdkTestSupport.reset(SharedSettingsManager.class);
		Context context = RuntimeEnvironment.getApplication();
		SharedSettingsManager.getInstance(context).saveGameSetting(new SGameSetting("oceanking", true));
		SharedSettingsManager.getInstance(context).saveGameSetting(new SGameSetting("other", false));

		String json = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "raltatec/shared_settings.json").toPath()), "UTF-8");
		// Asserts the field names and their order within the oceanking entry.
		assertTrue(json, json.contains("\"product_id\":\"oceanking\",\"done_invites\":true"));

		// Clearing the singleton forces the next getInstance to load from the file rather than
		// from memory.
		SdkTestSupport.reset(SharedSettingsManager.class);
		SharedSettingsManager manager = SharedSettingsManager.getInstance(context);
		assertTrue(manager.getGameSettingFromProductId("oceanking").hasDoneInvites());
		assertFalse(manager.getGameSettingFromProductId("other").hasDoneInvites());
		// A product never saved gives null, not a default setting.
		assertNull(manager.getGameSettingFromProductId("none"));
	}
}
