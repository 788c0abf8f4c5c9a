/*
 * Drives the app-invite flow against the MockWebServer from SdkTestSupport, checking the form each
 * request carries, what the SDK shows and which done flags it stores. Each test clears the four
 * singletons and seeds the SDK's preferences with a token, server id and user id, so the managers
 * rebuilt by getInstance read that state. Results reach the main thread later, so assertions wait
 * with idleUntil, reading the invite through its log tag and the status through its dialog
 * fragment's tag.
 */
package id.co.raltatec.android.sdk.core.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SGameSetting;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppInviteManagerTest {
	private Activity mActivity;
	private SharedPreferencesManager mPrefs;
	private SharedSettingsManager mSettings;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset(SharedPreferencesManager.class, SharedSettingsManager.class, MgSdkOkHttp3RequestFactory.class, AppInviteManager.class);
		mActivity = Robolectric.buildActivity(Activity.class).setup().get();
		// Committed before the managers are built, so token tok and server 7 lead every request
		// form below.
		mActivity.getSharedPreferences("id.co.raltatec.android.sdk", 0).edit()
				.putString("mg_token", "tok").putString("last_server_id", "7").putString("last_user_id", "u1").commit();
		mPrefs = SharedPreferencesManager.getInstance(mActivity);
		mSettings = SharedSettingsManager.getInstance(mActivity);
	}

	private AppInviteManager manager() {
		return AppInviteManager.getInstance(mActivity);
	}

	/**
	 * The SDK's request may already be waiting at the server; enqueueing first lets it be
	 * answered, and takeRequest then returns it, waiting up to 10 seconds.
	 */
	private RecordedRequest answer(String aBody) throws Exception {
		SdkTestSupport.SERVER.enqueue(new MockResponse().setBody(aBody));
		return SdkTestSupport.takeRequest();
	}

	private String shownInvite() throws Exception {
		SdkTestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("AppInviteDialog").isEmpty());
		return ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg;
	}

	/**
	 * After reading txt_message the dialog is dismissed and flushed, so the next call in a loop
	 * finds only the next status dialog.
	 */
	private String statusShown() throws Exception {
		SdkTestSupport.idleUntil(() -> {
			mActivity.getFragmentManager().executePendingTransactions();
			DialogFragment status = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("StatusDialogFragment");
			return status != null && status.getView() != null;
		});
		DialogFragment status = (DialogFragment) mActivity.getFragmentManager().findFragmentByTag("StatusDialogFragment");
		String text = ((TextView) status.getView().findViewById(ViewUtil.getId("txt_message"))).getText().toString();
		status.dismiss();
		mActivity.getFragmentManager().executePendingTransactions();
		return text;
	}

	/**
	 * Show and dismiss are committed asynchronously, and findFragmentByTag sees only executed
	 * transactions.
	 */
	private boolean loadingShown() {
		mActivity.getFragmentManager().executePendingTransactions();
		return mActivity.getFragmentManager().findFragmentByTag("LoadingDialogFragment") != null;
	}

	@Test
	public void appInviteFetchesDataShowsInviteAndMarksDone() throws Exception {
		manager().doAppinvite("c1");
		assertTrue(loadingShown());
		RecordedRequest request = answer("{\"error\":0,\"promotion_message\":\"Join me\",\"app_link_url\":\"http://l\",\"preview_image_url\":\"http://p\",\"promo_code\":\"PC1\"}");
		assertEquals("/v1/member/invite/init", request.getPath());
		// Only the leading fields are fixed; app id, timestamp and sign follow with varying
		// values.
		assertTrue(request.getBody().readUtf8().startsWith("token=tok&server_id=7&char_id=c1&product_id=oceanking&"));

		// Once the invite shows, loading is gone and both the prefs flag and the shared setting
		// for oceanking record that invites were done.
		assertEquals("show: http://l / http://p / Join me / PC1", shownInvite());
		assertFalse(loadingShown());
		assertTrue(mPrefs.hasDoneInvites());
		assertTrue(mSettings.getGameSettingFromProductId("oceanking").hasDoneInvites());
	}

	@Test
	public void inviteThatCannotBeSentHidesLoadingAndShowsConnectionProblem() throws Exception {
		// Without a stored server id nothing is sent: loading is hidden at once and the
		// connection-problem status appears without any server answer.
		mActivity.getSharedPreferences("id.co.raltatec.android.sdk", 0).edit().remove("last_server_id").commit();
		manager().doAppinvite("c1");
		assertFalse(loadingShown());
		assertEquals(mActivity.getString(ViewUtil.getStringId("lbl_connection_problem")), statusShown());
	}

	@Test
	public void errorAnswersShowTheirMessage() throws Exception {
		// Answer body and expected message: error -2 with -101 or -102, error -19 which gives the
		// server message despite -101, an unlisted additional code, and a body that is not JSON.
		String[][] cases = {
				{"{\"error\":-2,\"additional_error_code\":-101}", "msg_password_changed"},
				{"{\"error\":-2,\"additional_error_code\":-102}", "msg_signature_timeout"},
				{"{\"error\":-19,\"additional_error_code\":-101}", "msg_error_server"},
				{"{\"error\":-2,\"additional_error_code\":-5}", "msg_unknown_problem"},
				{"<html>oops", "lbl_cant_read_message"}};
		for (String[] c : cases) {
			manager().doAppinvite("c1");
			answer(c[0]);
			assertEquals(c[0], mActivity.getString(ViewUtil.getStringId(c[1])), statusShown());
		}
		assertTrue(ShadowLog.getLogsForTag("AppInviteDialog").isEmpty());
		assertFalse(mPrefs.hasDoneInvites());
	}

	@Test
	public void testInviteWithoutCharacterSavesCodeThatRegisterSends() throws Exception {
		// Without a character no char_id is sent; the empty promotion_message is replaced by the
		// game's default text, and link and image show null.
		manager().testInitAppInvite();
		assertFalse(answer("{\"error\":0,\"promotion_message\":\"\",\"promo_code\":\"PC2\"}").getBody().readUtf8().contains("char_id"));
		assertEquals("show: null / null / Ocean Fishing / PC2", shownInvite());

		// The promo code PC2 from the init answer was saved and is sent here as inviter_id.
		manager().testRegisterAppInvite();
		RecordedRequest request = answer("{\"error\":0}");
		assertEquals("/v1/member/invite/execute", request.getPath());
		String body = request.getBody().readUtf8();
		assertTrue(body, body.startsWith("token=tok&server_id=7&inviter_id=PC2&"));
	}

	@Test
	public void registerEventSkipsDoneInviteFromPrefsOrSharedSettings() throws Exception {
		mPrefs.saveAppInvitePromotionCode("PC3");
		mPrefs.saveDoneInvite(true);
		mSettings.saveGameSetting(new SGameSetting("oceanking", false));
		shadowOf(mActivity.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// With storage permission denied, the prefs flag set to done above decides, and nothing is
		// sent.
		manager().doRegisterAppInviteEvent("c1");

		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		mSettings.saveGameSetting(new SGameSetting("oceanking", true));
		manager().doRegisterAppInviteEvent("c2");

		mSettings.saveGameSetting(new SGameSetting("oceanking", false));
		// With permission granted the shared setting decides: it is false now, so c3 is sent
		// although the prefs flag still says done.
		manager().doRegisterAppInviteEvent("c3");
		assertTrue(answer("{\"error\":0}").getBody().readUtf8().contains("char_id=c3&"));
		// 200 ms without a request shows c1 and c2 left nothing queued.
		assertNull(SdkTestSupport.SERVER.takeRequest(200, TimeUnit.MILLISECONDS));
	}

	@Test
	public void registerEventClearsCodeOnSuccessOrNegativeCode() throws Exception {
		shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// A positive additional code keeps PC4 and leaves invites not done; a negative one or
		// success clears the code to "" and marks done in both stores.
		String[][] cases = {{"{\"error\":-2,\"additional_error_code\":5}", "PC4"},
				{"{\"error\":-2,\"additional_error_code\":-3}", ""}, {"{\"error\":0}", ""}};
		for (String[] c : cases) {
			ShadowLog.clear();
			mPrefs.saveAppInvitePromotionCode("PC4");
			mPrefs.saveDoneInvite(false);
			mSettings.saveGameSetting(new SGameSetting("oceanking", false));
			manager().doRegisterAppInviteEvent("c1");
			assertTrue(answer(c[0]).getBody().readUtf8().contains("inviter_id=PC4&"));
			// The log line naming additional_error_code appears even for the plain success, so it
			// marks the answer as handled before the stores are read.
			SdkTestSupport.idleUntil(() -> ShadowLog.getLogsForTag("AppInviteManager").stream().anyMatch(l -> l.msg.contains("additional_error_code")));

			boolean done = c[1].isEmpty();
			assertEquals(c[0], c[1], mPrefs.loadAppInvitePromotionCode());
			assertEquals(c[0], done, mPrefs.hasDoneInvites());
			assertEquals(c[0], done, mSettings.getGameSettingFromProductId("oceanking").hasDoneInvites());
		}
	}

	@Test
	public void incomingLinkSavesReferralAndDirectInviteShows() {
		// The referral query value R1 inside target_url becomes the saved promotion code.
		Bundle appLink = new Bundle();
		appLink.putString("target_url", "http://game.example/invite?referral=R1");
		Intent link = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", appLink);
		mActivity = Robolectric.buildActivity(Activity.class, link).setup().get();
		manager().doHandleAppInviteIncomingLinks();
		assertEquals("R1", mPrefs.loadAppInvitePromotionCode());

		// No request is involved; the fourth argument u9 fills the slot that the promo code fills
		// in the fetched flow.
		manager().doAppInvite("http://l", "http://p", "Play", "u9", "7", "c1");
		assertEquals("show: http://l / http://p / Play / u9", ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg);
		assertTrue(mSettings.getGameSettingFromProductId("oceanking").hasDoneInvites());
	}
}
