/*
 * Starts the user center activity with a character id and checks the drawer it opens, the signed
 * web pages and invite that its entries start, and how back closes the drawer before finishing.
 * Each test clears the SDK singletons and resyncs the animation clock; start then steps the
 * drawer's slide to its end, so assertions see it fully open or closed. Web pages are read from
 * the WebViewDialogFragment's container, and the invite request goes to MockWebServer.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;

import com.zensara.sdk.c.WebViewContainer;

import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AppInviteManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.fragment.UserCenterFragment;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RaltatecUserCenterActivityTest {

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset(SharedPreferencesManager.class, SharedSettingsManager.class, MgSdkOkHttp3RequestFactory.class, AppInviteManager.class);
		// The clock restarts with each test but AnimationUtils keeps the last time it reported (the
		// drawer's slide would start in an earlier test's future): a call now brings it back
		AnimationUtils.currentAnimationTimeMillis();
	}

	// setup() draws the window once: its pre-draw opens the drawer, which then slides in frame by frame
	private RaltatecUserCenterActivity start() {
		// This characterId extra is what the invite entry later sends as char_id.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), RaltatecUserCenterActivity.class)
				.putExtra("id.co.raltatec.android.sdk.usercenter.characterId", "char7");
		RaltatecUserCenterActivity activity = Robolectric.buildActivity(RaltatecUserCenterActivity.class, intent).setup().get();
		slide(activity);
		return activity;
	}

	// The drawer's slide ends in the first frame drawn after its time is up
	private void slide(RaltatecUserCenterActivity aActivity) {
		// Moves the clock past the slide, makes the drawer compute its final position, then runs
		// the callbacks that follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		aActivity.findViewById(ViewUtil.getId("drawer_layout")).computeScroll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private UserCenterFragment fragment(RaltatecUserCenterActivity aActivity) {
		// The drawer fragment lives in the support fragment manager under its container id, while
		// the dialogs use the framework one.
		return (UserCenterFragment) aActivity.getSupportFragmentManager().findFragmentById(ViewUtil.getId("navigation_drawer"));
	}

	private View entry(RaltatecUserCenterActivity aActivity, String aId) {
		return aActivity.findViewById(ViewUtil.getId(aId));
	}

	@Test
	public void startsFullScreenWithTheDrawerOpen() {
		RaltatecUserCenterActivity activity = start();

		// Full screen comes from the window flags and translucency from the theme, so each is
		// checked where it is set.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(activity.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
		assertTrue(fragment(activity).isDrawerOpen());
		for (String id : new String[] {"txt_profile", "txt_contact_support", "txt_topup_history", "txt_app_invite"}) {
			assertTrue(entry(activity, id).isShown());
		}
	}

	@Test
	public void entriesOpenSignedPagesAndTheInvite() throws Exception {
		// Stored before start, so token tok9 appears in every page URL.
		RuntimeEnvironment.getApplication().getSharedPreferences("id.co.raltatec.android.sdk", Context.MODE_PRIVATE)
				.edit().putString("mg_token", "tok9").putString("last_server_id", "3").commit();
		RaltatecUserCenterActivity activity = start();

		String[][] pages = {{"txt_profile", "/member/profile"}, {"txt_contact_support", "/member/support"}, {"txt_topup_history", "/member/topupHistory"}};
		for (String[] page : pages) {
			entry(activity, page[0]).performClick();
			// The click shows the web dialog through a fragment transaction, run now so the dialog
			// and its WebView exist.
			activity.getFragmentManager().executePendingTransactions();
			DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("WebViewDialogFragment");
			String url = shadowOf(((WebViewContainer) dialog.getView()).getWebView()).getLastLoadedUrl();
			// Each page is the API host plus its path, with token and sign in the query.
			assertTrue(url, url.startsWith(SdkTestSupport.SERVER.url("/v1" + page[1]) + "?"));
			assertTrue(url, url.contains("token=tok9&") && url.contains("&sign="));
			// Dismissed and flushed so the next entry's lookup under the same tag finds its own
			// dialog.
			dialog.dismiss();
			activity.getFragmentManager().executePendingTransactions();
		}

		// Enqueued before the click so the invite request is answered at once; the answer has no
		// image or message, so the invite shows null and the game's default text.
		SdkTestSupport.SERVER.enqueue(new MockResponse().setBody("{\"error\":0,\"app_link_url\":\"https://app.example/link\",\"promo_code\":\"P1\"}"));
		entry(activity, "txt_app_invite").performClick();
		RecordedRequest request = SdkTestSupport.takeRequest();
		assertEquals("/v1/member/invite/init", request.getPath());
		assertTrue(request.getBody().readUtf8().contains("char_id=char7"));
		SdkTestSupport.idleUntil(() -> !ShadowLog.getLogsForTag("AppInviteDialog").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("AppInviteDialog").get(0).msg.contains("https://app.example/link / null / Ocean Fishing / P1"));
	}

	@Test
	public void backClosesTheDrawerThenFinishes() {
		RaltatecUserCenterActivity activity = start();

		// The first back only closes the drawer; the activity stays.
		activity.onBackPressed();
		slide(activity);
		assertFalse(fragment(activity).isDrawerOpen());
		assertFalse(activity.isFinishing());

		// A result from a page the user center started goes through the fragment first
		Intent page = new Intent(Intent.ACTION_VIEW);
		// The result arrives while the drawer is closed and must not finish the activity.
		activity.startActivityForResult(page, 5);
		shadowOf(activity).receiveResult(page, android.app.Activity.RESULT_OK, null);
		assertFalse(activity.isFinishing());

		// With the drawer already closed, back finishes.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
