/*
 * Tests the welcome activity's login flows by clicking through its dialogs against a mock HTTP
 * server: platform login, registration, forgot password, stored and play-now accounts. Each test
 * first sets storage permission and starts the activity. It queues the server's reply with
 * answer() before the click that sends a request. Then request() takes the request and checks its
 * path, and awaitLogin or awaitStatus waits for the outcome. The tests check the status dialog's
 * text, the activity result, the toast and the accounts stored on the device.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.melteza.android.oceanking.R;

import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1-4 of the login screen: platform login, registration, forgot password, stored accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class RaltatecWelcomeActivityTest extends WelcomeTestBase {

	/**
	 * The login dialog is reached from the welcome dialog, and dialog() idles the looper first so
	 * the fragment shown by the click can be found.
	 */
	private RaltatecLoginDialogFragment openLogin() {
		dialog(WelcomeDialogFragment.class).getBtnMgLogin().performClick();
		return dialog(RaltatecLoginDialogFragment.class);
	}

	@Test
	public void defaultStartLogsInWithPassword() throws Exception {
		// Storage is not granted yet, so the welcome dialog stays hidden while the activity asks
		// for permission with request code 14.
		start(0, false);
		assertNull(dialog(WelcomeDialogFragment.class));
		assertEquals(14, shadowOf(mActivity).getLastRequestedPermission().requestCode);
		// Robolectric does not answer the permission request on its own, so the grant is made and
		// the result is delivered by hand; {0, 0} is PERMISSION_GRANTED for each of KStorage's two
		// permissions.
		grantStorage();
		mActivity.onRequestPermissionsResult(14, KStorage, new int[] {0, 0});

		RaltatecLoginDialogFragment login = openLogin();
		// With both fields empty the click only shows a status. Had it sent a request, the later
		// request() would take that one first and its contains check would fail.
		login.getBtnLogin().performClick();
		assertEquals(str(SdkUtils.msgBlankUsernamePassword), status());

		type(login, R.id.edt_username, "bob");
		type(login, R.id.edt_password, "secret");
		// The reply gives full name "bob Full", which yields the toast "Welcome, bob Full!"
		// checked below.
		answer(member("bob", "tok-b"));
		login.getBtnLogin().performClick();
		// request() returns the path followed by the form body, so the fields are checked in the
		// order they are encoded: username, then password.
		assertTrue(request("/member/auth").contains("username=bob&password=secret"));
		awaitLogin("bob");
		// The member comes back as a Serializable extra of the result intent, carrying the token
		// from the server's reply.
		SMember result = (SMember) shadowOf(mActivity).getResultIntent().getSerializableExtra(MgSdkIntentFactory.KMemberExtra);
		assertEquals("tok-b", result.getToken());
		assertEquals("Welcome, bob Full!", ShadowToast.getTextOfLatestToast());
		// A successful login also saves the account on the device, so the first stored account
		// holds the new token.
		List<SAccount> accounts = SharedSettingsManager.getInstance(mApp).loadSharedAccount(true);
		assertEquals("tok-b", accounts.get(0).getToken());
	}

	@Test
	public void refusedOrFailedLoginShowsWhy() throws Exception {
		// Granting before start skips the permission prompt, so the welcome dialog is there at
		// once.
		grantStorage();
		start(0, false);
		RaltatecLoginDialogFragment login = openLogin();
		type(login, R.id.edt_username, "bob");
		type(login, R.id.edt_password, "wrong");
		// A non-zero error code makes the server's message the status; the login dialog stays open
		// and the activity does not finish.
		answer("{\"error\":-46,\"message\":\"Wrong password\"}");
		login.getBtnLogin().performClick();
		// The request is taken only to check its path and consume it, so the next request() reads
		// the second attempt.
		request("/member/auth");
		awaitStatus("Wrong password");
		assertNotNull(dialog(RaltatecLoginDialogFragment.class));
		assertFalse(mActivity.isFinishing());

		// An HTTP 500 with no body gives the generic server error string instead of a server
		// message.
		answer(500);
		login.getBtnLogin().performClick();
		request("/member/auth");
		awaitStatus(str(SdkUtils.msgErrorServer));
		assertFalse(mActivity.isFinishing());
	}

	@Test
	public void registrationChecksTheFormAndRegisters() throws Exception {
		grantStorage();
		start(0, false);
		openLogin().getBtnLoginRegistration().performClick();
		RegistrationDialogFragment form = dialog(RegistrationDialogFragment.class);

		form.getBtnEula().performClick();
		WebViewDialogFragment eula = dialog(WebViewDialogFragment.class);
		// The WebView is the first child of the EULA dialog's root view.
		WebView page = (WebView) ((android.view.ViewGroup) eula.getView()).getChildAt(0);
		assertEquals("https://redfern.example/eula", shadowOf(page).getLastLoadedUrl());

		// Validation order, traced: a bad email is reported even though the username and passwords
		// are blank, so email is checked first. A valid email with matching passwords but no
		// username gives "all fields required". Adding the username with a mismatched confirmation
		// gives "passwords do not match".
		type(form, R.id.edt_email, "not-an-email");
		form.getBtnCompleteRegistration().performClick();
		assertEquals(str(SdkUtils.lblEmailIsNotValid), status());
		type(form, R.id.edt_email, "carl@mail.example");
		type(form, R.id.edt_password, "pw1");
		type(form, R.id.edt_password_conf, "pw1");
		form.getBtnCompleteRegistration().performClick();
		assertEquals(str(SdkUtils.lblAllFieldsRequired), status());
		type(form, R.id.edt_username, "carl");
		type(form, R.id.edt_password_conf, "pw2");
		form.getBtnCompleteRegistration().performClick();
		assertEquals(str(SdkUtils.lblPasswordDoNotMatch), status());

		type(form, R.id.edt_password_conf, "pw1");
		answer(member("carl", "tok-c"));
		form.getBtnCompleteRegistration().performClick();
		// The '@' of the email is form-encoded as %40.
		assertTrue(request("/member/register").contains("username=carl&password=pw1&email=carl%40mail.example"));
		awaitLogin("carl");
	}

	@Test
	public void forgotPasswordSendsTheResetAndAsksTheSecretQuestion() throws Exception {
		grantStorage();
		start(0, false);
		openLogin().getTxtForgotPassword().performClick();
		// Empty email gives "please enter an email", and "dora" gives "email is not valid".
		ForgotPasswordDialogFragment form = dialog(ForgotPasswordDialogFragment.class);
		form.getSubmitButton().performClick();
		assertEquals(str(SdkUtils.lblPleaseEnterAnEmail), status());
		type(form, R.id.edt_email, "dora");
		form.getSubmitButton().performClick();
		assertEquals(str(SdkUtils.lblEmailIsNotValid), status());

		type(form, R.id.edt_email, "dora@mail.example");
		// The first reply lists one secret question with id "3". The first request therefore
		// carries no question_id, and the same dialog then shows the answer field.
		answer("{\"error\":0,\"secret_questions\":[{\"id\":\"3\",\"question\":\"Pet?\"}]}");
		form.getSubmitButton().performClick();
		assertFalse(request("/member/forgotpassword").contains("question_id"));
		View answerField = form.getView().findViewById(R.id.edt_secret_answer);
		// The reply is handled after the click returns, so the test polls until the field becomes
		// visible.
		id.co.raltatec.android.sdk.SdkTestSupport.idleUntil(() -> answerField.getVisibility() == View.VISIBLE);
		assertEquals(form, dialog(ForgotPasswordDialogFragment.class));

		type(form, R.id.edt_secret_answer, "rex");
		answer("{\"error\":0,\"message\":\"Reset mail sent\"}");
		form.getSubmitButton().performClick();
		// The second submit sends the question id and answer from the first reply.
		assertTrue(request("/member/forgotpassword").contains("question_id=3&question_answer=rex"));
		awaitStatus("Reset mail sent");
		// After success the forgot-password dialog is gone and the login dialog is still shown.
		assertNotNull(dialog(RaltatecLoginDialogFragment.class));
		assertNull(dialog(ForgotPasswordDialogFragment.class));
	}

	@Test
	public void storedAccountsLogInAndCanBeDeleted() throws Exception {
		grantStorage();
		SharedSettingsManager settings = SharedSettingsManager.getInstance(mApp);
		settings.saveSharedAccount(new SAccount("alice", "tok-a", "platform", false));
		// The second account is flagged play-now with source "playnow"; alice is saved first, so
		// she is row 0.
		settings.saveSharedAccount(new SAccount("OKguest", "tok-g", "playnow", true));
		start(0, false);
		openLogin().getBtnAccountList().performClick();
		AccountListDialogFragment list = dialog(AccountListDialogFragment.class);
		// Opened from the login dialog, the account list hides its create-account button.
		assertEquals(View.GONE, list.getBtnCreateNewAccount().getVisibility());
		GridView grid = list.getView().findViewById(R.id.gv_account_list);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(2, adapter.getCount());

		// getView with a null convertView builds a fresh row for position 0, which is alice, and
		// its delete button asks for confirmation first.
		adapter.getView(0, null, grid).findViewById(R.id.btn_delete).performClick();
		ConfirmDialogFragment confirm = dialog(ConfirmDialogFragment.class);
		assertEquals("Remove the account alice from this device?", text(confirm, R.id.txt_message));
		confirm.getView().findViewById(R.id.btn_ok).performClick();
		// Confirming removes alice both from the adapter and from storage.
		assertEquals(1, adapter.getCount());
		assertEquals("OKguest", settings.loadSharedAccount(true).get(0).getUsername());

		answer(member("OKguest", "tok-g2"));
		// Clicking the remaining row logs in with its stored token tok-g through /member, not with
		// a password.
		adapter.getView(0, null, grid).performClick();
		assertTrue(request("/member").contains("token=tok-g"));
		awaitLogin("OKguest");
		// The login source saved is the stored account's own source, "playnow".
		assertEquals("playnow", id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager.getInstance(mApp).loadLoginSource());
	}

	@Test
	public void playNowMakesAGuestAccount() throws Exception {
		grantStorage();
		SharedSettingsManager.getInstance(mApp).saveSharedAccount(new SAccount("alice", "tok-a", "platform", false));
		start(0, false);
		// Play Now from the welcome dialog opens the account list, and there its create-account
		// button registers a new guest.
		dialog(WelcomeDialogFragment.class).getBtnPlayNow().performClick();
		AccountListDialogFragment list = dialog(AccountListDialogFragment.class);
		answer(member("OKnew", "tok-n"));
		list.getBtnCreateNewAccount().performClick();
		// The generated username sent starts with "OK".
		assertTrue(request("/member/register").contains("username=OK"));
		awaitLogin("OKnew");
		List<SAccount> accounts = SharedSettingsManager.getInstance(mApp).loadSharedAccount(true);
		// The new account is appended after alice and is flagged as a play-now account.
		assertEquals(2, accounts.size());
		assertTrue(accounts.get(1).isPlayNowAccount());
	}
}
