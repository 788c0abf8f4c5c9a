/*
 * Starts each login, registration, credential update and password reset as an HTTP call through
 * the request factory, and records the call in mCallList. A listener reads the answer, saves the
 * member with its login source to preferences, mirrors the account to shared settings when the
 * storage permission allows, and reports to the current AccountManagerListener. A single shared
 * instance serves every caller, and getInstance rebinds its activity and listener on each call.
 * Facebook sign-in results reach it only through onActivityResult.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.api.LineApiClient;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.LoginResponse;
import id.co.raltatec.android.sdk.core.net.response.PasswordResetResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import okhttp3.Call;

/**
 * Logs members in to the platform (password, stored token, play-now guest, Facebook, Google, Line),
 * registers them, updates their credentials and resets passwords. Each answer keeps the member,
 * token and login source in preferences and the account in shared settings, then tells the
 * listener.
 */
public class AccountManager {
	private static final String KTag = "AccountManager";

	/**
	 * Login source tags stored on the member and in the shared account; playnow also marks the
	 * shared account as a guest.
	 */
	private static final String KLoginSourcePlatform = "platform";
	private static final String KLoginSourcePlayNow = "playnow";
	private static final String KLoginSourceFacebook = "facebook";
	private static final String KLoginSourceGoogle = "google";
	private static final String KLoginSourceLine = "line";

	private static AccountManager mInstance = null;

	private Activity mActivity;
	private AccountManagerListener mListener;
	private SharedPreferencesManager mPrefsManager;
	private SharedSettingsManager mSharedSettingsMgr;
	/**
	 * Facebook's result router: LoginManager callbacks fire only after onActivityResult forwards
	 * results into it.
	 */
	private CallbackManager mCallbackManager;
	/**
	 * Every call started since the last cancelAllTask, finished or not. Listeners keep a reference
	 * to this exact list and treat a different one as cancellation.
	 */
	private ArrayList<Call> mCallList;

	public static AccountManager getInstance(Activity aActivity, AccountManagerListener aListener) {
		if (mInstance == null) {
			mInstance = new AccountManager(aActivity);
		}

		// Rebound on every call, so answers to requests already in flight go to the most recent
		// listener and activity, not the ones that started them.
		mInstance.mActivity = aActivity;
		mInstance.mListener = aListener;

		return mInstance;
	}

	private AccountManager(Activity aActivity) {
		// These managers come from the first activity passed and are kept for the life of the
		// instance.
		mPrefsManager = SharedPreferencesManager.getInstance(aActivity);
		mSharedSettingsMgr = SharedSettingsManager.getInstance(aActivity);
		mCallbackManager = CallbackManager.Factory.create();
		mCallList = new ArrayList<>();
	}

	private MgSdkOkHttp3RequestFactory requests() {
		return MgSdkOkHttp3RequestFactory.getInstance(mActivity);
	}

	/**
	 * Maps a server error number to its TError: -11 gives KErrAlreadyExists, while a number with
	 * no constant, such as 5, gives KErrUnknown.
	 */
	private static TError toError(int aNumber) {
		for (TError error : TError.values()) {
			if (error.Number() == aNumber) {
				return error;
			}
		}
		return TError.KErrUnknown;
	}

	/**
	 * Reads a login answer: a member comes back with its token; a connection problem or an
	 * unreadable answer is KErrGeneral, a refusal the server's error with its message.
	 */
	private class LoginListener implements MgSdkOkHttp3RequestFactory.MOkHttpListener {
		private final String mLoginSource;
		/**
		 * Captured when the listener is built, before its call is added. cancelAllTask later
		 * replaces mCallList, so the check below can tell cancelled calls apart.
		 */
		private final ArrayList<Call> mCalls = mCallList;

		LoginListener(String aLoginSource) {
			mLoginSource = aLoginSource;
		}

		@Override
		public void OnOkComplete(int aStatusCode, byte[] aResponse) {
			// A reference comparison: once cancelAllTask has swapped the list, this answer is
			// ignored and the listener hears nothing.
			if (mCalls != mCallList) {
				NLog.d(KTag, "answer of a cancelled request dropped");
				return;
			}

			// Fails before parsing on status -1, on any code outside 200 to 299, or on a null
			// body.
			String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
			if (status != null) {
				NLog.e(KTag, "status not valid");
				onFailed(TError.KErrGeneral, status);
				return;
			}

			LoginResponse response = MgSdkResponseParser.ToResponse(aResponse, LoginResponse.class);
			// A success code without a member counts as unreadable, so the code below can rely on
			// getMember being non-null.
			if (response == null || (response.getError() == TError.KErrNone.Number() && response.getMember() == null)) {
				NLog.e(KTag, "response can't be read");
				onFailed(TError.KErrGeneral, mActivity.getString(SdkUtils.lblCantReadMessage));
				return;
			}

			NLog.d(KTag, "login::OnComplete - error: " + response.getError() + " message: " + response.getMessage());
			if (response.getError() != TError.KErrNone.Number()) {
				String message = response.getMessage();
				// A refusal keeps the server's number, mapped through toError, and falls back to a
				// generic message when the answer carries none.
				onFailed(toError(response.getError()), message != null ? message : mActivity.getString(SdkUtils.msgUnknownProblem));
				return;
			}

			SMember member = response.getMember();
			// The source is set before saving, so both stored copies record how the member logged
			// in.
			member.setLoginSource(mLoginSource);
			mPrefsManager.saveMember(member);
			// The account is mirrored to shared settings only with the write-external-storage
			// permission. Without it the preferences copy is still saved and login still succeeds.
			// The last flag is true only for the playnow source.
			if (SdkUtils.isPermissionGranted(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				mSharedSettingsMgr.saveSharedAccount(new SAccount(member.getUsername(), member.getToken(),
						mLoginSource, KLoginSourcePlayNow.equals(mLoginSource)));
			}
			// Hook for subclasses. It runs after saving and before onSuccess, so anything it
			// stores is in place when the caller reacts.
			onLoggedIn(member);

			mListener.onSuccess(TError.KErrNone, response.getMessage(), member);
		}

		protected void onFailed(TError aError, String aMessage) {
			mListener.onFailed(aError, aMessage);
		}

		protected void onLoggedIn(SMember aMember) {
		}
	}

	/**
	 * The guest account that the update turned into this member is no longer stored.
	 */
	private class UpdateListener extends LoginListener {
		private final String mGuestUsername;

		UpdateListener(String aLoginSource) {
			super(aLoginSource);
			// Read when the listener is built, before the answer saves the new member, so it still
			// names the guest account being replaced.
			mGuestUsername = mPrefsManager.loadLastUsername();
		}

		@Override
		protected void onLoggedIn(SMember aMember) {
			// With the same username nothing is removed, since saveSharedAccount has just stored
			// that name again.
			if (mGuestUsername != null && !mGuestUsername.equals(aMember.getUsername())) {
				mSharedSettingsMgr.removeSharedAccount(new SAccount(mGuestUsername, null, null, true));
			}
		}
	}

	public void doLoginPlatform(String aUsername, String aPassword) {
		NLog.d(KTag, "doLoginPlatform() called");
		mCallList.add(requests().postMgAuthenticationRequestPckg(aUsername, aPassword, new LoginListener(KLoginSourcePlatform)));
	}

	public void doAuthenticatePlatformLogin(String aToken, String aLoginSource) {
		NLog.d(KTag, "doAuthenticatePlatformLogin() called, login source: " + aLoginSource);
		mCallList.add(requests().postMgTokenAuthenticationRequestPckg(aToken, new LoginListener(aLoginSource)));
	}

	public void doAuthenticatePlayNowToken(String aToken, String aLoginSource) {
		NLog.d(KTag, "doAuthenticatePlayNowToken() called, login source: " + aLoginSource);
		mCallList.add(requests().postMgTokenAuthenticationRequestPckg(aToken, new LoginListener(aLoginSource)));
	}

	/**
	 * Registers a new guest account for the device, named with the platform's account prefix, and
	 * hands its token to the listener to keep.
	 */
	public void doPlayNowLogin(final boolean aIsTemporaryGuest) {
		NLog.d(KTag, "doPlayNowLogin() called");
		// This gives 32 hex characters. All of them become the guest's password, and the first 10
		// form the username suffix: a UUID starting 3f2a9c01b7e4 yields the platform prefix
		// followed by 3f2a9c01b7.
		String id = UUID.randomUUID().toString().replace("-", "");
		String username = ManifestData.getPlatform(mActivity).getAccountPrefix() + id.substring(0, 10);
		mCallList.add(requests().postRegistrationRequestPckg(username, id, "", new LoginListener(KLoginSourcePlayNow) {
			@Override
			protected void onLoggedIn(SMember aMember) {
				// Replaces the no-op hook, so the token is handed over only after the member and
				// shared account are saved.
				mListener.savePlayNowToken(aMember.getToken(), aIsTemporaryGuest);
			}
		}));
	}

	public void doPlatformRegistration(String aUsername, String aPassword, String aEmail) {
		NLog.d(KTag, "doPlatformRegistration() called");
		mCallList.add(requests().postRegistrationRequestPckg(aUsername, aPassword, aEmail, new LoginListener(KLoginSourcePlatform)));
	}

	public void doUpdateCredentials(String aUsername, String aPassword, String aEmail) {
		NLog.d(KTag, "doUpdateCredentials() called");
		// Sent with the token of the member logged in now. UpdateListener then removes that
		// member's guest entry if the username changes.
		mCallList.add(requests().postUpdateCredentialsRequestPckg(aUsername, aPassword, aEmail,
				mPrefsManager.loadMgToken(), new UpdateListener(KLoginSourcePlatform)));
	}

	public void doUpdateLineCredentials(String aUsername, String aEmail) {
		NLog.d(KTag, "doUpdateLineCredentials() called");
		mCallList.add(requests().postUpdateLineCredentialsRequestPckg(aUsername, aEmail,
				mPrefsManager.loadMgToken(), new UpdateListener(KLoginSourceLine)));
	}

	/**
	 * The answer either asks for a secret question to be answered or says the reset is done.
	 */
	public void doResetPassword(final String aEmail, String aQuestionId, String aAnswer) {
		NLog.d(KTag, "doResetPassword() called");
		final ArrayList<Call> calls = mCallList;
		mCallList.add(requests().postPasswordResetRequestPckg(aEmail, aQuestionId, aAnswer, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
			@Override
			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				if (calls != mCallList) {
					NLog.d(KTag, "answer of a cancelled request dropped");
					return;
				}

				String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
				if (status != null) {
					mListener.onFailed(TError.KErrGeneral, status);
					return;
				}

				PasswordResetResponse response = MgSdkResponseParser.ToResponse(aResponse, PasswordResetResponse.class);
				if (response == null) {
					mListener.onFailed(TError.KErrGeneral, mActivity.getString(SdkUtils.lblCantReadMessage));
				} else if (response.getError() != TError.KErrNone.Number()) {
					// Unlike a login, a refusal here passes the server's message as is, which may
					// be null.
					mListener.onFailed(toError(response.getError()), response.getMessage());
				} else if (response.getSecretQuestions() != null && response.getSecretQuestions().size() > 0) {
					mListener.onGetSecretQuestion(TError.KErrNone, aEmail, response.getSecretQuestions());
				} else {
					mListener.onResetSuccess(TError.KErrNone, response.getMessage());
				}
			}
		}));
	}

	/**
	 * Signs in to Facebook (the current token if there is one) and hands the access token on;
	 * a cancelled sign-in is KErrAbort.
	 */
	private void signInFacebook(final FacebookCallback<LoginResult> aCallback) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if (accessToken != null) {
			// An existing token skips the Facebook dialog and calls back at once, on this thread.
			aCallback.onSuccess(new LoginResult(accessToken));
			return;
		}

		// Results of logInWithReadPermissions arrive only once onActivityResult feeds
		// mCallbackManager.
		LoginManager.getInstance().registerCallback(mCallbackManager, aCallback);
		LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
	}

	public void doFBLogin() {
		NLog.d(KTag, "doFBLogin() called");
		signInFacebook(new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult aResult) {
				mCallList.add(requests().postFbAuthenticationRequestPckg(aResult.getAccessToken().getToken(), new LoginListener(KLoginSourceFacebook)));
			}

			@Override
			public void onCancel() {
				mListener.onFailed(TError.KErrAbort, null);
			}

			@Override
			public void onError(FacebookException aError) {
				mListener.onFailed(TError.KErrGeneral, aError.getMessage());
			}
		});
	}

	/**
	 * Binds Facebook to the member logged in (a guest) so the account can be recovered.
	 */
	public void doBindFacebookAccount() {
		NLog.d(KTag, "doBindFacebookAccount() called");
		signInFacebook(new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult aResult) {
				// Built inside onSuccess, so the guest username is read after Facebook sign-in,
				// just before the binding request.
				mCallList.add(requests().getBindFacebookRequestPckg(aResult.getAccessToken().getToken(), mPrefsManager.loadMgToken(),
						new UpdateListener(KLoginSourceFacebook) {
					// Failures go to onBindFacebookFailed, but a successful bind still reports
					// through onSuccess, like a login.
					@Override
					protected void onFailed(TError aError, String aMessage) {
						mListener.onBindFacebookFailed(aError, aMessage);
					}
				}));
			}

			@Override
			public void onCancel() {
				mListener.onBindFacebookFailed(TError.KErrAbort, null);
			}

			@Override
			public void onError(FacebookException aError) {
				mListener.onBindFacebookFailed(TError.KErrGeneral, aError.getMessage());
			}
		});
	}

	/**
	 * Logs in with the Google account signed in; none is KErrNotFound.
	 */
	public void doGPLogin() {
		NLog.d(KTag, "doGPLogin() called");
		// Uses only an account already signed in; nothing here starts Google sign-in.
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
		if (account == null) {
			mListener.onFailed(TError.KErrNotFound, null);
			return;
		}
		mCallList.add(requests().postGpAuthenticationRequestPckg(account.getIdToken(), new LoginListener(KLoginSourceGoogle)));
	}

	/**
	 * Logs in with the Line account signed in; none is KErrNotFound.
	 */
	public void doLineLogin(Activity aActivity) {
		NLog.d(KTag, "doLineLogin() called");
		LineAccessToken accessToken = new LineApiClient(aActivity).getCurrentAccessToken();
		if (accessToken == null) {
			mListener.onFailed(TError.KErrNotFound, null);
			return;
		}
		mCallList.add(requests().postLineAuthenticationRequestPckg(accessToken.getTokenString(), new LoginListener(KLoginSourceLine)));
	}

	/**
	 * Cancels the requests still under way; their answers are dropped.
	 */
	public void cancelAllTask() {
		// Null entries are skipped. Cancelling alone does not silence listeners; swapping in the
		// new list below does, since each listener compares against the list it captured.
		for (Call call : mCallList) {
			if (call != null) {
				call.cancel();
			}
		}
		mCallList = new ArrayList<>();
	}

	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The hosting activity must forward its results here, or Facebook sign-in never completes.
		mCallbackManager.onActivityResult(aRequestCode, aResultCode, aData);
	}
}
