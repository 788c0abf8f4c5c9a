/*
 * Each test starts the welcome activity with a request code and a flag through WelcomeTestBase,
 * answers the SDK from MockWebServer, and checks the dialog shown, the request path and form, the
 * stored login state and how the activity finishes. Answers are mostly enqueued before the step
 * that sends the request, so the SDK is answered as soon as it asks. Storage permission is granted
 * where a test relies on the accounts kept in shared settings.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.api.LineApiClient;
import com.melteza.android.oceanking.R;

import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 5-8 of the login screen: automatic login, the request codes' pages, update-credentials
 * mode, and the Facebook, Google and Line sign-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class RaltatecWelcomeActivityModesTest extends WelcomeTestBase {

	@Test
	public void automaticLoginAuthenticatesTheStoredToken() throws Exception {
		grantStorage();
		pref("mg_token", "tok-s");
		pref("login_source", "platform");
		// A stored token with login source platform lets code 17 log in without a dialog,
		// authenticating the token at /member.
		start(17, false);
		assertTrue(request("/member").contains("token=tok-s"));
		answer(member("sam", "tok-s"));
		awaitLogin("sam");
	}

	@Test
	public void automaticLoginWithoutTokenFallsBackOnStoredAccounts() throws Exception {
		grantStorage();
		SharedSettingsManager settings = SharedSettingsManager.getInstance(mApp);
		SAccount alice = new SAccount("alice", "tok-a", "platform", false);
		settings.saveSharedAccount(alice);
		settings.saveSharedAccount(new SAccount("bob", "tok-b", "platform", false));
		// With two stored accounts and no token the welcome dialog appears instead of a login.
		start(17, false);
		assertNotNull(dialog(WelcomeDialogFragment.class));

		settings.removeSharedAccount(alice);
		// With one account left, restarting logs in with its stored token, and the answer returns
		// a new token tok-b2.
		answer(member("bob", "tok-b2"));
		start(17, false);
		assertTrue(request("/member").contains("token=tok-b"));
		awaitLogin("bob");

		// An account carrying only the username is enough to remove the stored one, as the guest
		// registration below shows.
		settings.removeSharedAccount(new SAccount("bob", null, null, false));
		pref("mg_token", "");
		answer(member("OKguest", "tok-g"));
		start(17, false);
		// With neither token nor stored account the SDK registers a play-now guest whose username
		// starts with OK.
		assertTrue(request("/member/register").contains("username=OK"));
		awaitLogin("OKguest");
		// The guest is stored as a play-now account in shared settings, while the play-now token
		// preference stays empty.
		assertTrue(settings.loadSharedAccount(true).get(0).isPlayNowAccount());
		assertEquals("", SharedPreferencesManager.getInstance(mApp).loadPlayNowToken());
	}

	@Test
	public void automaticLoginOffersARetryAfterAFailedConnection() throws Exception {
		grantStorage();
		pref("mg_token", "tok-s");
		// The first connection drops at once, so the automatic login offers a retry; the
		// successful answer is queued before OK is pressed.
		SdkTestSupport.SERVER.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
		start(17, false);
		awaitStatus(str(SdkUtils.msgRetryConnect));
		answer(member("sam", "tok-s"));
		dialog(StatusDialogFragment.class).getView().findViewById(R.id.btn_ok).performClick();
		awaitLogin("sam");
	}

	@Test
	public void serverSelectionKeepsTheChosenServer() throws Exception {
		pref("mg_token", "tok-s");
		answer("{\"error\":0,\"servers\":[{\"id\":1,\"name\":\"One\"},{\"id\":2,\"name\":\"Two\"}]}");
		// Code 3 fetches the server list with the stored token and shows it in the server dialog.
		start(3, false);
		assertTrue(request("/game/server/list").contains("token=tok-s"));
		ListView servers = mActivity.getFragmentManager().findFragmentByTag("ServerDialogFragment").getView().findViewById(R.id.lv_server);
		SdkTestSupport.idleUntil(() -> servers.getAdapter() != null);
		answer("{\"error\":0}");
		// Position 1 is the second server, id 2, which the server login sends and the prefs keep
		// as the last server id.
		servers.performItemClick(null, 1, 1);
		assertTrue(request("/game/server/login").contains("server_id=2"));
		SdkTestSupport.idleUntil(() -> mActivity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals("2", SharedPreferencesManager.getInstance(mApp).loadLastServerId());
	}

	@Test
	public void requestCodesOpenTheirSignedPagesAndCloseWithThem() throws Exception {
		// Without a token a page code shows the invalid-token status, and OK finishes the
		// activity.
		start(12, false);
		assertEquals(str(SdkUtils.msgInvalidToken), status());
		dialog(StatusDialogFragment.class).getView().findViewById(R.id.btn_ok).performClick();
		assertTrue(mActivity.isFinishing());

		pref("mg_token", "tok-s");
		String[] paths = {"/member/profile", "/member/support", "/member/topupHistory"};
		// Codes 12, 16 and 24 open the profile, support and top-up history pages, matching paths
		// by index.
		int[] codes = {12, 16, 24};
		for (int i = 0; i < codes.length; i++) {
			start(codes[i], false);
			WebViewDialogFragment page = dialog(WebViewDialogFragment.class);
			String url = shadowOf((WebView) ((ViewGroup) page.getView()).getChildAt(0)).getLastLoadedUrl();
			// The query keeps a fixed order: site, product id, token, app id, timestamp, then
			// sign.
			assertTrue(url, url.contains("/v1" + paths[i] + "?site=oceanking&product_id=oceanking&token=tok-s&app_id=1001&timestamp="));
			assertTrue(url.contains("&sign="));
			assertFalse(mActivity.isFinishing());
			// Cancelling the page dialog finishes the activity once the main looper has run.
			page.getDialog().cancel();
			idle();
			assertTrue(mActivity.isFinishing());
		}
	}

	@Test
	public void updateCredentialsTurnsTheGuestIntoAnAccount() throws Exception {
		grantStorage();
		pref("mg_token", "tok-g");
		pref("login_source", "playnow");
		pref("last_username", "OKguest");
		SharedSettingsManager.getInstance(mApp).saveSharedAccount(new SAccount("OKguest", "tok-g", "playnow", true));
		// Code 9 with the flag set opens the verify dialog with the top-up verification message
		// for the play-now guest.
		start(9, true);
		VerifyDialogFragment verify = dialog(VerifyDialogFragment.class);
		assertEquals(str(SdkUtils.lblNeedTopupVerification), text(verify, R.id.txt_message));
		verify.getView().findViewById(R.id.btn_verify_email).performClick();

		RegistrationDialogFragment form = dialog(RegistrationDialogFragment.class);
		type(form, R.id.edt_username, "erin");
		type(form, R.id.edt_password, "pw");
		type(form, R.id.edt_password_conf, "pw");
		type(form, R.id.edt_email, "erin@mail.example");
		answer(member("erin", "tok-e"));
		form.getBtnCompleteRegistration().performClick();
		// The update sends the new credentials with the guest's old token, and the email is
		// form-encoded.
		assertTrue(request("/member/credentials/update").contains("username=erin&password=pw&email=erin%40mail.example&token=tok-g"));
		awaitLogin("erin");
		// The first stored account now holds the new username and no longer counts as play-now.
		SAccount account = SharedSettingsManager.getInstance(mApp).loadSharedAccount(true).get(0);
		assertEquals("erin", account.getUsername());
		assertFalse(account.isPlayNowAccount());
	}

	@Test
	public void lineGuestRegistersWithoutPasswordAndBackAsksToConfirm() throws Exception {
		pref("mg_token", "tok-l");
		pref("login_source", "line");
		start(0, true);
		RegistrationDialogFragment form = dialog(RegistrationDialogFragment.class);
		// A Line login source hides the password field, and the update later sends
		// change_password=false.
		assertEquals(View.GONE, form.getView().findViewById(R.id.edt_password).getVisibility());

		mActivity.onBackPressed();
		ConfirmDialogFragment confirm = dialog(ConfirmDialogFragment.class);
		assertEquals(str(SdkUtils.msgCancelUpdateVerifyId), text(confirm, R.id.txt_message));
		// OK on the cancel confirmation keeps the activity and form open; cancel, tried at the
		// end, finishes it.
		confirm.getView().findViewById(R.id.btn_ok).performClick();
		assertFalse(mActivity.isFinishing());

		type(form, R.id.edt_username, "lina");
		type(form, R.id.edt_email, "lina@mail.example");
		answer(member("lina", "tok-l"));
		form.getBtnCompleteRegistration().performClick();
		assertTrue(request("/member/credentials/update").contains("change_password=false"));
		awaitLogin("lina");
		// The login source stays line after the credentials update.
		assertEquals("line", SharedPreferencesManager.getInstance(mApp).loadLoginSource());

		start(0, true);
		mActivity.onBackPressed();
		dialog(ConfirmDialogFragment.class).getView().findViewById(R.id.btn_cancel).performClick();
		assertTrue(mActivity.isFinishing());
	}

	@Test
	public void facebookVerificationFailuresShowWhy() throws Exception {
		pref("mg_token", "tok-g");
		start(0, true);
		// Code 0 with the flag set shows the verify dialog with an empty message.
		assertEquals("", text(dialog(VerifyDialogFragment.class), R.id.txt_message));
		dialog(VerifyDialogFragment.class).getView().findViewById(R.id.btn_verify_facebook).performClick();
		// With no current Facebook access token binding fails, and OK leads on to the registration
		// form.
		assertEquals(str(SdkUtils.msgFbBindFailed), status());
		dialog(StatusDialogFragment.class).getView().findViewById(R.id.btn_ok).performClick();
		assertNotNull(dialog(RegistrationDialogFragment.class));

		AccessToken.setCurrentAccessToken(new AccessToken("fb-tok", Collections.singleton("email")));
		start(0, true);
		// With a token the bind request is sent, and a non-zero error shows the server's message
		// text.
		answer("{\"error\":-11,\"message\":\"Already bound\"}");
		dialog(VerifyDialogFragment.class).getView().findViewById(R.id.btn_verify_facebook).performClick();
		assertTrue(request("/member/bindFacebook").contains("access_token=fb-tok"));
		awaitStatus("Already bound");
	}

	@Test
	public void cancelledSignInsBringBackTheWelcomeAndBackCancels() throws Exception {
		grantStorage();
		start(0, false);
		WelcomeDialogFragment welcome = dialog(WelcomeDialogFragment.class);
		welcome.getBtnFbLogin().performClick();
		welcome.getBtnGpLogin().performClick();
		welcome.getBtnLineLogin().performClick();
		// The three clicks end in a permission request with code 15; granting it leaves the same
		// welcome dialog with no loading or status dialog.
		assertEquals(15, shadowOf(mActivity).getLastRequestedPermission().requestCode);
		mActivity.onRequestPermissionsResult(15, new String[] {Manifest.permission.READ_PHONE_STATE}, new int[] {0});
		assertNull(dialog(LoadingDialogFragment.class));
		assertEquals(welcome, dialog(WelcomeDialogFragment.class));
		assertNull(status());
		assertFalse(mActivity.isFinishing());

		welcome.getBtnMgLogin().performClick();
		RaltatecLoginDialogFragment login = dialog(RaltatecLoginDialogFragment.class);
		type(login, R.id.edt_username, "bob");
		type(login, R.id.edt_password, "pw");
		// The login answer is delayed a second, so back pressed while waiting cancels the
		// activity; sleeping past the delay shows the late answer brings no status dialog.
		SdkTestSupport.SERVER.enqueue(new MockResponse().setHeadersDelay(1, TimeUnit.SECONDS));
		login.getBtnLogin().performClick();
		request("/member/auth");
		mActivity.onBackPressed();
		assertTrue(mActivity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mActivity).getResultCode());
		Thread.sleep(1500);
		assertNull(status());
	}

	@Test
	public void signInsThroughTheStandInsReachThePlatform() throws Exception {
		grantStorage();
		// Phone-state permission and current tokens for all three providers let each button reach
		// its endpoint.
		shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		AccessToken.setCurrentAccessToken(new AccessToken("fb-tok", Collections.singleton("email")));
		GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount("gp-tok"));
		LineApiClient.setCurrentAccessToken(new LineAccessToken("line-tok"));
		String[] paths = {"/member/facebook", "/member/googleplus", "/member/lineChanneling"};
		String[] tokens = {"fb-tok", "gp-tok", "line-tok"};
		for (int i = 0; i < paths.length; i++) {
			start(0, false);
			WelcomeDialogFragment welcome = dialog(WelcomeDialogFragment.class);
			// Button i pairs with paths[i] and tokens[i], and each round restarts the activity.
			View[] buttons = {welcome.getBtnFbLogin(), welcome.getBtnGpLogin(), welcome.getBtnLineLogin()};
			answer(member("user" + i, "tok-" + i));
			buttons[i].performClick();
			assertTrue(request(paths[i]).contains("access_token=" + tokens[i]));
			awaitLogin("user" + i);
		}
		// The last sign-in, Line, is kept as the login source.
		assertEquals("line", SharedPreferencesManager.getInstance(mApp).loadLoginSource());
	}
}
