/*
 * Starts the welcome activity with the intent extras the game passes and gives the tests helpers
 * for its dialogs and the mock server. setUp clears singletons, the shared settings file and the
 * static sign-in state of the sign-in stubs before each test. dialog() idles the main looper and
 * runs pending fragment transactions, then looks the dialog up by its simple class name. answer()
 * queues server replies that request() later pairs with the requests taken.
 */
package id.co.raltatec.android.sdk.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.linecorp.linesdk.api.LineApiClient;
import com.melteza.android.oceanking.R;

import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.SdkTestSupport;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

import java.io.File;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts RaltatecWelcomeActivity as the game does and reads its dialogs; the platform API is
 * SdkTestSupport.SERVER.
 */
public abstract class WelcomeTestBase {
	/**
	 * These two permissions are granted by grantStorage and passed to onRequestPermissionsResult,
	 * in this order.
	 */
	static final String[] KStorage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	Application mApp;
	RaltatecWelcomeActivity mActivity;

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.reset(SharedPreferencesManager.class, SharedSettingsManager.class, MgSdkOkHttp3RequestFactory.class,
				AccountManager.class, InitializationManager.class, RaltatecAndroidSdk.class);
		new File(Environment.getExternalStorageDirectory(), "raltatec/shared_settings.json").delete();
		// The Facebook, Google and LINE sign-in classes keep static state, so it is cleared to
		// stop one test's sign-in carrying into the next.
		AccessToken.setCurrentAccessToken(null);
		GoogleSignIn.setLastSignedInAccount(null);
		LineApiClient.setCurrentAccessToken(null);
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Only the request code and the update-credentials flag vary between tests; fullscreen and
	 * modal mode are always off.
	 */
	RaltatecWelcomeActivity start(int aRequestCode, boolean aUpdateCredentials) {
		Intent intent = new Intent(mApp, RaltatecWelcomeActivity.class)
				.putExtra("id.co.raltatec.android.sdk.requestCode", aRequestCode)
				.putExtra("id.co.raltatec.android.sdk.login.enabledflags", 31)
				.putExtra("id.co.raltatec.android.sdk.login.fullscreen", false)
				.putExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", aUpdateCredentials)
				.putExtra("id.co.raltatec.android.sdk.modalMode", false);
		// setup() drives the activity through create, start and resume, and idle() then runs the
		// work those steps posted.
		mActivity = Robolectric.buildActivity(RaltatecWelcomeActivity.class, intent).setup().get();
		idle();
		return mActivity;
	}

	void grantStorage() {
		shadowOf(mApp).grantPermissions(KStorage);
	}

	void pref(String aKey, String aValue) {
		// commit writes the value before the method returns, so the activity reads it when it
		// starts.
		mApp.getSharedPreferences("id.co.raltatec.android.sdk", 0).edit().putString(aKey, aValue).commit();
	}

	void idle() {
		// Robolectric's main looper runs posted tasks only when idled, and fragment transactions
		// committed by those tasks still have to be executed before findFragmentByTag sees them.
		shadowOf(Looper.getMainLooper()).idle();
		if (mActivity != null) {
			mActivity.getFragmentManager().executePendingTransactions();
		}
	}

	@SuppressWarnings("unchecked")
	<T extends DialogFragment> T dialog(Class<T> aClass) {
		idle();
		// The result is null when no dialog of that class is shown.
		return (T) mActivity.getFragmentManager().findFragmentByTag(aClass.getSimpleName());
	}

	void type(DialogFragment aDialog, int aId, String aText) {
		((EditText) aDialog.getView().findViewById(aId)).setText(aText);
	}

	String text(DialogFragment aDialog, int aId) {
		return ((TextView) aDialog.getView().findViewById(aId)).getText().toString();
	}

	/** The message of the status dialog shown last, or null. */
	String status() {
		StatusDialogFragment status = dialog(StatusDialogFragment.class);
		return status == null ? null : text(status, R.id.txt_message);
	}

	String str(int aId, Object... aArgs) {
		return mApp.getString(aId, aArgs);
	}

	static void answer(String aJson) {
		// MockWebServer replies in the order they are queued, so a reply must be queued before the
		// click that sends its request.
		SdkTestSupport.SERVER.enqueue(new MockResponse().setBody(aJson));
	}

	/**
	 * For example, member("bob", "tok-b") gives id "7", full name "bob Full" and token "tok-b"
	 * with error 0.
	 */
	static String member(String aUsername, String aToken) {
		return "{\"error\":0,\"member\":{\"id\":\"7\",\"username\":\"" + aUsername + "\",\"fullname\":\"" + aUsername
				+ " Full\",\"token\":\"" + aToken + "\"}}";
	}

	/** The next request sent, which must go to aPath: its path with query, then its body. */
	static String request(String aPath) throws InterruptedException {
		RecordedRequest request = SdkTestSupport.takeRequest();
		// Only the encoded path is compared, with "/v1" put in front: request("/member/auth")
		// expects "/v1/member/auth". The returned path still includes the query.
		assertEquals("/v1" + aPath, request.getRequestUrl().encodedPath());
		return request.getPath() + " " + request.getBody().readUtf8();
	}

	void awaitStatus(String aMessage) throws InterruptedException {
		// Polls until the status dialog shows exactly this message.
		SdkTestSupport.idleUntil(() -> aMessage.equals(status()));
	}

	static void answer(int aCode) {
		SdkTestSupport.SERVER.enqueue(new MockResponse().setResponseCode(aCode));
	}

	void awaitLogin(String aUsername) throws InterruptedException {
		// Waits for the activity to finish, then expects RESULT_OK and this user saved as the last
		// member.
		SdkTestSupport.idleUntil(() -> mActivity.isFinishing());
		assertEquals(android.app.Activity.RESULT_OK, shadowOf(mActivity).getResultCode());
		assertEquals(aUsername, SharedPreferencesManager.getInstance(mApp).loadLastMember().getUsername());
	}
}
