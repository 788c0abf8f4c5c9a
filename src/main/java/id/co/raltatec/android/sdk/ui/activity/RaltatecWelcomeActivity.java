/*
 * Runs the SDK's sign-in flow inside a blank host activity. It reads a request code, enabled flags
 * and a full-screen switch from the launching intent, then opens a server list, a web view, an
 * automatic login or a chain of dialogs (welcome, login, registration, forgot password, account
 * list). Each dialog is opened by a matching open method that removes the tracked dialog, shows
 * the new one and records it in mOpenedDialog. Each dialog's dismiss listener picks the next
 * dialog or finishes the activity. Login and registration requests go to AccountManager, and their
 * results come back through the listener callbacks here; success or a stored credential finishes
 * with RESULT_OK and a result intent. An update-credentials launch skips all of this and goes
 * straight to verification or registration.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.MgSdkIntentFactory;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AccountManager;
import id.co.raltatec.android.sdk.core.manager.AccountManagerListener;
import id.co.raltatec.android.sdk.core.manager.InitializationManager;
import id.co.raltatec.android.sdk.core.manager.InitializationManagerListener;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.manager.SharedSettingsManager;
import id.co.raltatec.android.sdk.core.manager.SmartlockManagerListener;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter;
import id.co.raltatec.android.sdk.ui.adapter.AccountListAdapter.AccountListAdapterListener;
import id.co.raltatec.android.sdk.ui.dialogfragment.AccountListDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment.MGDialogFragmentListener;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ConfirmDialogFragment.ConfirmDialogFragmentClickListener;
import id.co.raltatec.android.sdk.ui.dialogfragment.ForgotPasswordDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RaltatecLoginDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.RegistrationDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.ServerDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment.StatusDialogFragmentClickListener;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.VerifyDialogFragment.VerifyDialogFragmentClickListener;
import id.co.raltatec.android.sdk.ui.dialogfragment.WelcomeDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class RaltatecWelcomeActivity extends BaseFragmentActivity implements OnItemClickListener, 
		InitializationManagerListener, AccountManagerListener, AccountListAdapterListener, SmartlockManagerListener {
	
	private static final String KTag = "RaltatecWelcomeActivity";
	
	/**
	 * Singleton managers fetched in onCreate; every later handler relies on them being set there.
	 */
	private SharedSettingsManager mSharedSettingsMgr;
	private InitializationManager mInitMgr;
	private AccountManager mAccountMgr;
	/**
	 * Accounts last loaded from shared settings. The list is reassigned on each load, and
	 * doDeleteAccount removes entries from it directly.
	 */
	private List<SAccount> mAccounts = new ArrayList<SAccount>();
	/**
	 * Request code from the launching intent. It chooses the startup branch in onInitComplete,
	 * enables the retry dialog in onFailed (17) and the exit-on-dismiss rule in the login dialog.
	 */
	private int mRequestCode;
	private AccountListAdapter mAccountAdapterList;
	
	/**
	 * Enabled-flags extra, passed unchanged to WelcomeDialogFragment.
	 */
	private int mFlags = 0;
	/**
	 * When true, the welcome dialog is never removed by dismissOpenedDialog, and back is ignored
	 * while it is the tracked dialog.
	 */
	private boolean mIsFullScreen = false;
	/**
	 * Set when several stored accounts exist during automatic login, so onResume knows to reopen
	 * the full-screen welcome dialog; doAutomaticLogin clears it.
	 */
	private boolean mShowFullScreen = false;
	/**
	 * True once automatic login picked the single stored account. onFailed then passes it as
	 * exitOnBack, and dismissing the login dialog with request code 17 finishes instead of
	 * returning to the welcome dialog.
	 */
	private boolean mDoLoginAccount = false;
	/**
	 * Last account passed to doLoginAccount, reused by onFailed to prefill the login dialog after
	 * KErrPermissionDenied.
	 */
	private SAccount mAccount = null;
	
	/**
	 * Dialog currently shown by one of the open methods. It is checked by isDialogAlreadyOpened to
	 * avoid duplicates and removed by dismissOpenedDialog before the next dialog is shown.
	 */
	private DialogFragment mOpenedDialog;
	/**
	 * Registration mode. It stays 25 for a normal launch and becomes 26 or 27 only on the
	 * update-credentials path. Besides choosing the registration request, it decides whether back
	 * cancels directly and whether dismissing registration returns to login or finishes.
	 */
	private int mRegistrationViewMode = 25;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NLog.d(KTag, "onCreate(savedInstanceState) called");
		
		super.onCreate(savedInstanceState);
		
		
        // These must be created before any branch below, because the update-credentials path
        // returns early and still uses mAccountMgr from its listener.
        mSharedSettingsMgr = SharedSettingsManager.getInstance(this);
        mInitMgr = InitializationManager.getInstance(this);
        mAccountMgr = AccountManager.getInstance(this, this);
		
		
		int blankActvityLayoutId;
		
		Intent lIntent = getIntent();
		// Without extras, all fields keep their defaults (request code 0, flags 0, not full
		// screen), so startup falls through to the welcome dialog.
		if(lIntent != null && lIntent.getExtras() != null) {
			mRequestCode = lIntent.getIntExtra("id.co.raltatec.android.sdk.requestCode", 0);
			mFlags = lIntent.getIntExtra("id.co.raltatec.android.sdk.login.enabledflags", 0);
			mIsFullScreen = lIntent.getBooleanExtra("id.co.raltatec.android.sdk.login.fullscreen", false);
			boolean lUpdateCredentialsMode = lIntent.getBooleanExtra("id.co.raltatec.android.sdk.registration.updateCredentialsMode", false);
			
			// Update-credentials path. It returns before setContentView and before onInitComplete,
			// so none of the normal startup dialogs are shown.
			if(lUpdateCredentialsMode) {
				NLog.d(KTag, "LoginSource = " + mPrefsManager.loadLoginSource());
				// When the stored login source is "line", verification is skipped and registration
				// opens in mode 27, which asks only for username and email.
				if(mPrefsManager.loadLoginSource().equals("line")) {
					mRegistrationViewMode = 27;
					openRegistrationDialog();
					return;
				}
				
				
				String message = "";
				mRegistrationViewMode = 26;
				
				// Request codes 9 and 23 add an explanatory top-up message; any other code shows
				// the verify dialog with an empty message.
				if(mRequestCode == 9
						|| mRequestCode == 23) {
					message = getString(SdkUtils.lblNeedTopupVerification);
				}

				VerifyDialogFragment popupDialog = VerifyDialogFragment.newInstance(this, message);
				popupDialog.setVerifyDialogFragmentClickListener(new VerifyDialogFragmentClickListener() {
					
					@Override
					public void onVerifyFacebook() {
						// The connecting dialog stays up until an AccountManager callback hides
						// it, for example onBindFacebookFailed.
						RaltatecWelcomeActivity.this.showConnectingToPlatformDialog(false);
						mAccountMgr.doBindFacebookAccount();	
					}
					
					@Override
					public void onVerifyEmailAndPassword() {
						RaltatecWelcomeActivity.this.openRegistrationDialog();
					}
					
				});
				popupDialog.showDialog(getFragmentManager());

				return;
			}
		}
		
		blankActvityLayoutId = ViewUtil.getLayoutId(this, "activity_blank");
		
	    setContentView(blankActvityLayoutId);
		
		// onInitComplete is called directly with KErrNone, so on this path it always takes the
		// success branch; the loading dialog shown here is hidden there.
		showConnectingToPlatformDialog(false);
		onInitComplete(TError.KErrNone, null);
	}
	
	@Override
	public void onItemClick(AdapterView<?> aParent, View aView, int aPosition,
			long aId) {
		NLog.d(KTag, "onItemClick() called");
		
		// The adapter item may be null, which is reported as a missing username rather than
		// treated as an error.
		SAccount lSelectedAccount = (SAccount) aParent.getItemAtPosition(aPosition);
		
		if(lSelectedAccount == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
		} else {
			// The play-now flag is stored before authenticating, so it reflects the account chosen
			// here.
			mPrefsManager.saveIsLoginFromPlayNow(lSelectedAccount.isPlayNowAccount());
			if(lSelectedAccount.isPlayNowAccount()){
				
				showConnectingToPlatformDialog(false);
				mAccountMgr.doAuthenticatePlayNowToken(lSelectedAccount.getToken(), lSelectedAccount.getLoginSource());
			
			}else {
			
				// Non-play-now accounts need a password, so the login dialog opens prefilled with
				// the account and exitOnBack false.
				openMGLoginDialog(lSelectedAccount, false);
			}
		}
	}
	
	@Override
	public void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		super.onActivityResult(aRequestCode, aResultCode, aData);
		
		NLog.d(KTag, "onActivityResult: " + aRequestCode + "-"
				+ aResultCode);
		
		// Every activity result is forwarded to AccountManager, which handles the results of the
		// flows it started.
		mAccountMgr.onActivityResult(aRequestCode, aResultCode, aData);
	}
	
	

	@Override
	public void onInitComplete(TError aError, String aMessage) {
		NLog.d(KTag, "onInitComplete - called");
		
		// On error, the connection message is shown and install data is sent; no dialog flow is
		// opened.
		if(aError != TError.KErrNone) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.lblConnectionProblem), false);
			mInitMgr.doSendInstallData(this);
			
		} else {
			
			hideLoadingDialog();
			
			// Codes 3, 12, 16 and 24 open a single dedicated screen. Any other code goes to
			// openInitializationUI, unless the SDK is asking for storage permission; then
			// onRequestPermissionsResult opens it later.
			if(mRequestCode == 3) {
				ServerDialogFragment popupDialog = ServerDialogFragment.newInstance(this);
				popupDialog.showDialog(getFragmentManager());
			} else if(mRequestCode == 12) {
				openUserProfileWebView();
			} else if(mRequestCode == 16) {
				// Passing true makes the support web view finish the activity on dismiss instead
				// of returning to the welcome dialog.
				openContactSupportWebView(true);
			} else if(mRequestCode == 24) {
				openTopupHistoryWebView(true);
			}else if (!RaltatecAndroidSdk.getInstance(this).askingForStoragePermissions(this)){
				openInitializationUI();
			}
 		}
	}
	
	private void openInitializationUI(){
		// Request code 17 means login without user interaction; every other code shows the welcome
		// dialog.
		if(mRequestCode == 17) {
			doAutomaticLogin();
		} else {
			openWelcomeDialog();
		}
	}
	
	private void doAutomaticLogin() {
		NLog.d(KTag, "doAutomaticLogin()");
		
		showConnectingToPlatformDialog(false);
		
		// Cleared so onResume does not reopen the welcome dialog while automatic login runs; the
		// multi-account fallback sets it again.
		mShowFullScreen = false;

		String lastToken = mPrefsManager.loadMgToken();
		// A stored token of null or "" counts as absent and falls to the stored-account fallback.
		if(lastToken != null && lastToken.length() > 0) {
			NLog.d(KTag, "Authenticate account");

			mAccountMgr.doAuthenticatePlayNowToken(lastToken, mPrefsManager.loadLoginSource());
		} else {
		
			// No Smartlock lookup; go straight to the stored-account fallback
			NLog.d(KTag, "retrieveSmartlockCredentials()");
			onCredentialRetrieved(TError.KErrGeneral, null, 19);
		}
	}

	@Override
	public void onSuccess(TError aError, String aMessage, SMember aMember) {
		NLog.d(KTag, "onSuccess() called");
		
		// Any successful login, registration or binding reported by AccountManager ends the
		// activity with RESULT_OK, whatever the aError value.
		finishWelcomeActivity();
	}

	@Override
	public void onFailed(TError aError, String aMessage) {
		NLog.d(KTag, "onFailed() called. Error: "
				+ aError.Number() + ".\n Message: " + aMessage);
		
		hideLoadingDialog();
		
		// Chooses the reaction by error. KErrPermissionDenied reopens login with the last account,
		// KErrGeneral under request code 17 offers a retry, and KErrAbort or KErrNotFound return
		// silently to the welcome dialog. All other errors, including KErrGeneral under any other
		// code, fall through to a status dialog with aMessage.
		if(aError == TError.KErrPermissionDenied) {
			
			openMGLoginDialog(mAccount, mDoLoginAccount);
			
		} else if(aError == TError.KErrGeneral) {
			
			if(mRequestCode == 17) {
				StatusDialogFragment popupDialog = StatusDialogFragment.newInstance(this, getString(SdkUtils.msgRetryConnect), false);
				popupDialog.setStatusDialogFragmentClickListener(new StatusDialogFragmentClickListener() {
					
					@Override
					public void onOK() {
						// The retry restarts the whole automatic login, so a stored token is read
						// again.
						RaltatecWelcomeActivity.this.doAutomaticLogin();		
					}
				});
				popupDialog.showDialog(getFragmentManager());
				return;
			}
		} else if(aError == TError.KErrAbort || aError == TError.KErrNotFound) {
			NLog.d(KTag, "aError: " + aError + " - " + "KMgSmartlockRetrieveRequestCode");
			
			openWelcomeDialog();
			return;
		}
		
		SdkUtils.showStatusDialog(this, aMessage, false);
	}
	
	@Override
	public void onBindFacebookFailed(TError aError, String aMessage) {
		NLog.d(KTag, "onBindFacebookFailed() called. Error: "
				+ aError.Number() + ".\n Message: " + aMessage);
		
		hideLoadingDialog();
		
		StatusDialogFragment popupDialog = StatusDialogFragment.newInstance(this,
				(aError != TError.KErrAlreadyExists) ? getString(SdkUtils.msgFbBindFailed) : aMessage, false);
		popupDialog.setStatusDialogFragmentClickListener(new StatusDialogFragmentClickListener() {
			
			@Override
			public void onOK() {
				// Acknowledging the message falls back to the email-and-password registration
				// form.
				RaltatecWelcomeActivity.this.openRegistrationDialog();		
			}
		});
		popupDialog.showDialog(getFragmentManager());
	}
	
	@Override
	public void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList) {
		hideLoadingDialog();
		
		// Reuses the forgot-password dialog; if it is already open, it is refreshed in place with
		// the returned email and questions.
		openForgetPasswordDialog(aEmail, aSecretQuestionList);
	}
	
	@Override
	public void onResetSuccess(TError aError, String aMessage){
		hideLoadingDialog();
		
		// The login dialog is opened first so the status message appears over it.
		openMGLoginDialog();
		
		SdkUtils.showStatusDialog(this, aMessage, false);
	}
	
	@Override
	public void onCredentialDeleted(TError aError, Credential aCredential) {
		NLog.d(KTag, "onCredentialDeleted() called");
	}

	@Override
	public void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode) {
		NLog.d(KTag, "onCredentialRetrieved() called");
		
		// Request code 19 is the automatic-login lookup, which doAutomaticLogin also calls
		// directly with KErrGeneral. Code 18 only reads the id.
		if(aRequestCode == 19) {
			if(aError == TError.KErrNone) {
				NLog.d(KTag, "Login with smartlock credentials");
				
				mAccountMgr.doAuthenticatePlatformLogin(aCredential.getPassword(), "smartlock");
			} else {
				// Fallback order: a single stored account logs in directly, several accounts show
				// the welcome dialog, and no accounts lead to the play-now token or a new play-now
				// login.
				mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
				if(mAccounts != null && mAccounts.size() > 0) {
					if(mAccounts.size() == 1) {
						NLog.d(KTag, "Automatic Authenticate");
						mDoLoginAccount = true;
						// The loop runs once, because the list holds exactly one account here.
						for (SAccount account : mAccounts) {
							doLoginAccount(account);
						}
					} else {
						NLog.d(KTag, "Found more than 2 account already registered. Open normal login.");
						// Lets onResume reopen the full-screen welcome dialog when returning to
						// this activity.
						mShowFullScreen = true;
						openWelcomeDialog();
					}
				} else {
					
					
					
					// The stored play-now token is tried only when READ_EXTERNAL_STORAGE is not
					// granted; with the permission granted, a new play-now login is always
					// requested.
					if(!SdkUtils.isPermissionGranted(this,  Manifest.permission.READ_EXTERNAL_STORAGE)){
						NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
						String lastPlayNowToken = mPrefsManager.loadPlayNowToken();
						if(lastPlayNowToken != null && lastPlayNowToken.length() > 0) {
							NLog.d(KTag, "Play now token available");
							
							mAccountMgr.doAuthenticatePlayNowToken(lastPlayNowToken, mPrefsManager.loadLoginSource());
							return;
						}
					}
					
					NLog.d(KTag, "Automatic Register Play Now");
					// Passing true matches the account-list "create new account" button; the
					// welcome Play Now button passes false.
					mAccountMgr.doPlayNowLogin(true);
				}
			}
		} else if(aRequestCode == 18) {
			if(aError == TError.KErrNone) {
				aCredential.getId();
			}
		}
	}

	@Override
	public void onCredentialStored(TError aError, Credential aCredential) {
		NLog.d(KTag, "onCredentialStored() called");
		
		// A stored credential counts as a completed login and finishes with RESULT_OK.
		finishWelcomeActivity();
	}
	
	@Override
	public void onBackPressed() {
		NLog.d(KTag, "onBackPressed() Called");
		
		// Back does nothing while a full-screen welcome dialog is tracked. Otherwise a normal
		// launch (mode 25) cancels pending tasks and finishes with RESULT_CANCELED, and
		// update-credentials modes ask for confirmation first.
		if(!(mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment)) {
			if(mRegistrationViewMode == 25){
				// super.onBackPressed runs before cancelAllTask and setResult; the explicit finish
				// and RESULT_CANCELED still follow.
				super.onBackPressed();
				mAccountMgr.cancelAllTask();
				setResult(RESULT_CANCELED);
				finish();
			}
			else{
				confirmAbandonUpdateCredentials();
			}
		}
	}
	
	private void finishWelcomeActivity() {
		// Pending AccountManager tasks are cancelled before building the result, so no late
		// callback runs after the activity finishes.
		mAccountMgr.cancelAllTask();
		
		// The result intent is built from the member stored in preferences, so that member must be
		// saved before this runs.
		Intent resultIntent = MgSdkIntentFactory.GetLoginResultIntent(mPrefsManager.loadLastMember());
		setResult(RESULT_OK, resultIntent);
		
		hideLoadingDialog();
		
		// The welcome toast formats the stored full name into the localized welcome message.
		SdkUtils.showTopToast(this, String.format(getString(SdkUtils.msgWelcomeUsername), mPrefsManager.loadLastFullname()));
		
		finish();
	}
	
	private void dismissOpenedDialog() {
		NLog.d(KTag, "dismissOpenedDialog() called.");
		if(mOpenedDialog != null){
			NLog.d(KTag, "mIsFullScreen: " + mIsFullScreen + ", mOpenedDialog: " + mOpenedDialog.getClass());
			// A full-screen welcome dialog is kept as the base layer, and other dialogs open on
			// top of it. commitAllowingStateLoss lets removal happen from callbacks that may
			// arrive after the state is saved.
			if(!(mIsFullScreen && mOpenedDialog instanceof WelcomeDialogFragment)) {
				getFragmentManager().beginTransaction().remove(mOpenedDialog).commitAllowingStateLoss();
			}
		}
	}
	
	private void confirmAbandonUpdateCredentials() {
		String message = getString(SdkUtils.msgCancelUpdateVerifyId);

		ConfirmDialogFragment popupDialog = ConfirmDialogFragment.newInstance(this, message);
		popupDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragmentClickListener() {
			
			// Confirming keeps the user in the update-credentials flow; only cancelling leaves it,
			// without setting a result.
			@Override
			public void onOK() {
				
			}
			
			@Override
			public void onCancel() {
				finish();
			}
		});
		popupDialog.showDialog(getFragmentManager());
	}
	
	private void openWelcomeDialog() {
		hideLoadingDialog();
		
		// Does nothing if the welcome dialog is already tracked, so repeated calls from dismiss
		// listeners and onResume do not stack copies.
		if(!isDialogAlreadyOpened(mOpenedDialog, "WelcomeDialogFragment")) {
			final WelcomeDialogFragment popupDialog = WelcomeDialogFragment.newInstance(this, mFlags, mIsFullScreen);
			popupDialog.setClickHandler(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Every welcome button resets the play-now flag; the play-now paths rely
						// on the authentication and account-list code below to set it again.
						mPrefsManager.saveIsLoginFromPlayNow(false);
						if(v == popupDialog.getBtnMgLogin()) {
							openMGLoginDialog();
						} else if(v == popupDialog.getBtnFbLogin()) {
							showLoadingDialog(getString(SdkUtils.msgConnectingToFb), true);
							mAccountMgr.doFBLogin();
						} else if(v == popupDialog.getBtnGpLogin()) {
							showLoadingDialog(getString(SdkUtils.msgConnectingToGoogle), true);
							mAccountMgr.doGPLogin();
						} else if(v == popupDialog.getBtnLineLogin()) {
							// If the SDK starts a permission request, login waits for
							// onRequestPermissionsResult; otherwise Line login starts at once.
							if(!RaltatecAndroidSdk.getInstance(RaltatecWelcomeActivity.this).askingForLinePermissions(RaltatecWelcomeActivity.this)){
								showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
								mAccountMgr.doLineLogin(RaltatecWelcomeActivity.this);
							}
						} else if(v == popupDialog.getBtnPlayNow()) {
							String lastPlayNowToken = mPrefsManager.loadPlayNowToken();
							// A stored play-now token is authenticated directly. Without one, the
							// account list is shown, and only if no stored accounts exist is a
							// play-now login requested.
							if(lastPlayNowToken != null && !lastPlayNowToken.isEmpty()) {
								showConnectingToPlatformDialog(false);
								mAccountMgr.doAuthenticatePlayNowToken(lastPlayNowToken, mPrefsManager.loadLoginSource());
							}
							else{
								if(!openAccountListDialog(true)) {
									showConnectingToPlatformDialog(false);
									if(!SdkUtils.isPermissionGranted(RaltatecWelcomeActivity.this,  Manifest.permission.READ_EXTERNAL_STORAGE)){
										NLog.d(KTag, "No Account found and READ_EXTERNAL_STORAGE denied, login with last play now preferences");
										if(lastPlayNowToken != null && lastPlayNowToken.length() > 0) {
											NLog.d(KTag, "Play now token available");

											mAccountMgr.doAuthenticatePlayNowToken(lastPlayNowToken, mPrefsManager.loadLoginSource());
											return;
										}
									}
									mAccountMgr.doPlayNowLogin(false);
								}
							}
						} else if(v == popupDialog.getTxtContactSupport()) {
							openContactSupportWebView(false);
						}
				}
			});
			popupDialog.setListener(new MGDialogFragmentListener() {
				
				@Override
				public void onDismiss() {
					// Closing the welcome dialog cancels the whole sign-in.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			
			// The previous dialog is removed before mOpenedDialog is reassigned. The other order
			// would remove the new dialog instead of the old one.
			dismissOpenedDialog();
			popupDialog.showDialog(getFragmentManager());
			mOpenedDialog = popupDialog;
		}
	}
	
	private void openMGLoginDialog() {
		openMGLoginDialog(null, false);
	}
	
	private void openMGLoginDialog(final SAccount aAccount, final boolean exitOnBack) {
		// The no-argument overload passes no account and exitOnBack false, giving an empty login
		// form.
		if(!isDialogAlreadyOpened(mOpenedDialog, "RaltatecLoginDialogFragment")) {
			final RaltatecLoginDialogFragment popupDialog = RaltatecLoginDialogFragment.newInstance(this, aAccount, exitOnBack);
			popupDialog.setClickHandler(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v == popupDialog.getBtnLogin()) {
						String uname = popupDialog.getUsername();
						String pwd = popupDialog.getPassword();

						// Empty username or password is rejected locally, with no network request.
						if(!uname.isEmpty() && !pwd.isEmpty()) {
							
							
							showConnectingToPlatformDialog(false);
							
							// Entries from the account list log in with the stored account token
							// and login source; typed credentials go through a username and
							// password login.
							if(popupDialog.getFromAccountList()){

								mAccountMgr.doAuthenticatePlatformLogin(aAccount.getToken(), aAccount.getLoginSource());
							} else {
								mAccountMgr.doLoginPlatform(uname, pwd);
							}

						} else {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.msgBlankUsernamePassword), false);
						}
						
					} else if(v == popupDialog.getBtnLoginRegistration()) {
						openRegistrationDialog();
					} else if(v == popupDialog.getBtnAccountList()) {
						openAccountListDialog(false);
					} else if(v == popupDialog.getTxtForgotPassword()) {
						openForgetPasswordDialog();
					}
				}
			});
			popupDialog.setListener(new MGDialogFragmentListener() {
				
				@Override
				public void onDismiss() {
					// Dismissing the login dialog ends with RESULT_CANCELED only during automatic
					// login of a single stored account; otherwise it returns to the welcome
					// dialog.
					if(mRequestCode == 17 && mDoLoginAccount) {
						setResult(RESULT_CANCELED);
						finish();
					} else {
						openWelcomeDialog();
					}
				}
			});
			
			dismissOpenedDialog();
			popupDialog.showDialog(getFragmentManager());
			mOpenedDialog = popupDialog;
		}
	}
	
	private void openForgetPasswordDialog() {
		openForgetPasswordDialog(null, null);
	}
	
	private void openForgetPasswordDialog(String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		// When the dialog is already tracked, the existing instance is updated instead of
		// reopened, which keeps the user's inputs on screen.
		if(isDialogAlreadyOpened(mOpenedDialog, "ForgotPasswordDialogFragment")) {
			ForgotPasswordDialogFragment popupDialog = (ForgotPasswordDialogFragment) mOpenedDialog;
			popupDialog.refreshView(aEmail, aQuestionList);
		} else {
			final ForgotPasswordDialogFragment popupDialog = ForgotPasswordDialogFragment.newInstance(this, aEmail, aQuestionList);
			popupDialog.setClickHandler(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v == popupDialog.getSubmitButton()) {
						String email = popupDialog.getEmail();
						// The email must be non-empty and match Android's EMAIL_ADDRESS pattern
						// before the reset request is sent with the selected secret question and
						// answer.
						if (email.isEmpty()) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPleaseEnterAnEmail), false);
						} else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
						} else {
							showConnectingToPlatformDialog(false);
							mAccountMgr.doResetPassword(email, popupDialog.getSecretQuestionId(), popupDialog.getSecretQuestionAnswer());
						}
					}
				}
			});
			popupDialog.setListener(new MGDialogFragmentListener() {
				
				@Override
				public void onDismiss() {
					// Leaving forgot-password always returns to the login dialog.
					openMGLoginDialog();
				}
			});
			
			dismissOpenedDialog();
			popupDialog.showDialog(getFragmentManager());
			mOpenedDialog = popupDialog;
		}
	}
	
	private void openRegistrationDialog() {
		if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
			final RegistrationDialogFragment popupDialog = RegistrationDialogFragment.newInstance(this, mRegistrationViewMode);
			popupDialog.setClickHandler(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(v == popupDialog.getBtnCompleteRegistration()) {
						String uname = popupDialog.getUsername();
						String pwd = popupDialog.getPassword();
						String pwdConf = popupDialog.getPasswordConf();
						String email = popupDialog.getEmail();
						
						// The email is validated first in every mode. Because an empty string does
						// not match the pattern, the later empty-email check never fires.
						if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblEmailIsNotValid), false);
							return;
						}
						
						// Mode 27 sends only username and email and skips the password checks
						// below.
						if(mRegistrationViewMode == 27){
							showConnectingToPlatformDialog(true);
							mAccountMgr.doUpdateLineCredentials(uname,email);
							return;
						}

						if(uname.isEmpty() || pwd.isEmpty() || pwdConf.isEmpty() || email.isEmpty()) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblAllFieldsRequired), false);
						} else if(pwd.compareTo(pwdConf) != 0) {
							SdkUtils.showStatusDialog(RaltatecWelcomeActivity.this, getString(SdkUtils.lblPasswordDoNotMatch), false);
						} else {
							showConnectingToPlatformDialog(true);
							
							// Mode 26 updates the current account's credentials; mode 25 registers
							// a new account.
							if(mRegistrationViewMode == 26){
								mAccountMgr.doUpdateCredentials(uname, pwd, email);
							}
							else {
								mAccountMgr.doPlatformRegistration(uname, pwd, email);
							}
						}

					} else if(v == popupDialog.getBtnEula()) {
						// The EULA link is built by inserting the platform's domain name into the
						// localized link format.
						launchWebviewActivity(String.format(
								getString(SdkUtils.msgEulaLink),
								getPlatform().getDomainName()), 10, null);
					}
				}
			});
			popupDialog.setListener(new MGDialogFragmentListener() {
				
				@Override
				public void onDismiss() {
					NLog.d(KTag, "dismiss was called. index: " + mRegistrationViewMode);
					// Only a normal registration returns to login. Update-credentials modes finish
					// the activity, leaving the result unset.
					if(mRegistrationViewMode == 25){
						openMGLoginDialog();
					}
					else{
						NLog.d(KTag, "not register. finish activity now.");
						finish();
					}
				}
			});
			
			dismissOpenedDialog();
			popupDialog.showDialog(getFragmentManager());
			mOpenedDialog = popupDialog;
		}
	}
	
	private void openUserProfileWebView() {
		if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
			String token = SharedPreferencesManager.getInstance(this).loadMgToken();

	        // The profile page needs a token; a null or empty stored token shows an invalid-token
	        // status instead of opening the web view.
	        if (token != null && token.length() > 0){
	        	NLog.d(KTag, "token is available");
	        	String url = MgSdkOkHttp3RequestFactory.getInstance(this).getUserProfileWebUrl(getPlatform(), token);
	        	NLog.d(KTag, "Launching member profile view - url: " + url);
	        	dismissOpenedDialog();
	        	launchWebviewActivity(url, 10, new MGDialogFragmentListener() {
	    			
	    			@Override
	    			public void onDismiss() {
	    				finish();
	    			}
	    		});
	        } else {
	        	NLog.d(KTag, "token is null");
	        	
	        	SdkUtils.showStatusDialog(this, getString(SdkUtils.msgInvalidToken), true);
	        }
		}
	}
	
	private void openContactSupportWebView(final boolean aFromActivity) {
		if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
			String token = SharedPreferencesManager.getInstance(this)
					.loadMgToken();
			// An empty stored token is turned into null, so the URL builder sees the same value
			// for a missing token and an empty one.
			if (token != null && token.length() == 0) {
				token = null;
			}
			
        	String url = MgSdkOkHttp3RequestFactory.getInstance(this).getContactSupportWebUrl(getPlatform(), token);
        	NLog.d(KTag, "Launching support webview - url: " + url);
        	dismissOpenedDialog();
        	launchWebviewActivity(url, new MGDialogFragmentListener() {
    			
    			@Override
    			public void onDismiss() {
    				// true when started from onInitComplete (request code 16), where closing ends
    				// the activity; false from the welcome dialog, where closing returns there.
    				if(aFromActivity) {
    					finish();
    				} else {
    					openWelcomeDialog();
    				}
    			}
    		});
		}
	}
	
	private void openTopupHistoryWebView(final boolean aFromActivity) {
		if(!isDialogAlreadyOpened(mOpenedDialog, "RegistrationDialogFragment")) {
			String token = SharedPreferencesManager.getInstance(this)
					.loadMgToken();
			// Same null handling as the support web view: an empty token is passed as null.
			if (token != null && token.length() == 0) {
				token = null;
			}
			
        	String url = MgSdkOkHttp3RequestFactory.getInstance(this).getTopupHistoryWebUrl(getPlatform(), token);
        	NLog.d(KTag, "Launching topup history webview - url: " + url);
        	dismissOpenedDialog();
        	launchWebviewActivity(url, new MGDialogFragmentListener() {
    			
    			@Override
    			public void onDismiss() {
    				// Only onInitComplete calls this, with true, so dismissing the history page
    				// finishes the activity.
    				if(aFromActivity) {
    					finish();
    				} else {
    					openWelcomeDialog();
    				}
    			}
    		});
		}
	}
	
	/**
	 * Returns true only when a new dialog was shown. It returns false when the account list is
	 * already tracked or no stored accounts exist, which lets the Play Now button fall through to
	 * a play-now login.
	 */
	private boolean openAccountListDialog(final boolean aPlayNow) {
		boolean opened = false;
		
		NLog.d(KTag, "Open Account List Dialog");
		
		if(!isDialogAlreadyOpened(mOpenedDialog, "AccountListDialogFragment")) {
			mAccounts = mSharedSettingsMgr.loadSharedAccount(true);
			if(mAccounts != null && mAccounts.size() > 0) {
				final AccountListDialogFragment popupDialog = AccountListDialogFragment.newInstance(this, aPlayNow);
				popupDialog.setClickHandler(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(v == popupDialog.getBtnCreateNewAccount()) {
							// Creating a new account always requests a fresh play-now login rather
							// than reusing a stored token.
							showConnectingToPlatformDialog(true);
							mAccountMgr.doPlayNowLogin(true);
						}
					}
				});
				popupDialog.setListener(new MGDialogFragmentListener() {
					
					@Override
					public void onDismiss() {
						// Dismissing returns to whichever dialog opened the list: welcome for Play
						// Now, login otherwise.
						if(aPlayNow) {
							openWelcomeDialog();
						} else {
							openMGLoginDialog();
						}
					}
				});

				// The adapter gets this activity as listener, so selecting or deleting an entry
				// reaches doLoginAccount or doDeleteAccount below.
				mAccountAdapterList = new AccountListAdapter(this, mAccounts);
				mAccountAdapterList.setAccountListAdapterListener(this);
				popupDialog.setGvAccountListAdapter(mAccountAdapterList);
				
				dismissOpenedDialog();
				popupDialog.showDialog(getFragmentManager());
				mOpenedDialog = popupDialog;
				opened = true;
			}
		}
		
		return opened;
	}

	@Override
	public void doLoginAccount(SAccount account) {
		NLog.d(KTag, "doLoginAccount(SAccount) called");
		
		// Stored even when null, so onFailed prefills the login dialog with the account most
		// recently chosen.
		mAccount = account;
		
		if(account == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
		} else {
			
			mPrefsManager.saveIsLoginFromPlayNow(account.isPlayNowAccount());
			
			showConnectingToPlatformDialog(true);
			// Play-now accounts and platform accounts both log in by token, through different
			// AccountManager requests.
			if(account.isPlayNowAccount()){
				
				mAccountMgr.doAuthenticatePlayNowToken(account.getToken(), account.getLoginSource());
			}else {
			
				mAccountMgr.doAuthenticatePlatformLogin(account.getToken(), account.getLoginSource());
			}
		}
	}
	
	protected void saveMemberToPreferences(SMember aMember, boolean bNewMember){
		mPrefsManager.saveMember(aMember);
		
		if(bNewMember) {
			// A new member has its last server cleared so no earlier selection carries over.
			mPrefsManager.saveLastServer(null);
		}
	}
	
	public void savePlayNowToken(String aToken, boolean aIsTemporaryGuest){

		// The token is stored only when WRITE_EXTERNAL_STORAGE is not granted; otherwise "" is
		// stored. The play-now checks in this class treat "" as no token, since they require a
		// non-empty value.
		if(!SdkUtils.isPermissionGranted(this,  Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			NLog.d(KTag, "savePlayNowToken true");
			mPrefsManager.savePlayNowToken(aToken);
		}
		else{
			NLog.d(KTag, "savePlayNowToken with empty String");
			mPrefsManager.savePlayNowToken("");
		}
		
		mPrefsManager.savePlayNowIsTemporaryGuest(aIsTemporaryGuest);
	}

	@Override
	public void doDeleteAccount(final AccountListAdapter adapter, final SAccount account) {
		NLog.d(KTag, "doDeleteAccount(SAccount) called, mAccounts.size(): " + mAccounts.size());
		
		if(account == null) {
			SdkUtils.showStatusDialog(this, getString(SdkUtils.msgUsernameNotExist), false);
		} else {
			
			// The account is removed only after the user confirms; cancelling leaves everything
			// unchanged.
			ConfirmDialogFragment popupDialog = ConfirmDialogFragment.newInstance(this, 
					String.format(getString(SdkUtils.msgRemoveAccount), account.getUsername()));
			popupDialog.setConfirmDialogFragmentClickListener(new ConfirmDialogFragmentClickListener() {
				
				@Override
				public void onOK() {
					// The account is removed from shared settings and from mAccounts, then the
					// adapter is told its data changed.
					mSharedSettingsMgr.removeSharedAccount(account);
					mAccounts.remove(account);
					adapter.notifyDataSetChanged();
				}

				@Override
				public void onCancel() {
					
				}
			});
			popupDialog.showDialog(getFragmentManager());
		}
	}
	
	@Override
	protected void onResume() {
		NLog.d(KTag, "onResume() called");
		
		super.onResume();
		RaltatecAndroidSdk.getInstance(this).events().onResume(this, KTag);
		
		// The welcome dialog is reopened only in full-screen mode, when automatic login did not
		// pick a single account and the multi-account fallback set mShowFullScreen.
		if(mIsFullScreen && !mDoLoginAccount && mShowFullScreen) {
			NLog.d(KTag, "onResume, isFullScreen: true, trying to re-open the welcome dialog");
			openWelcomeDialog();
			// Replays the current configuration so the reopened dialog is laid out for it.
			onConfigurationChanged(getResources().getConfiguration());
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle aBundle) {
		NLog.d(KTag, "onSaveInstanceState()");
		super.onSaveInstanceState(aBundle);
	}
 

	@Override
	public void onRequestPermissionsResult(int aRequestCode, String[] aPermissions, int[] aGrantResults) {
		// Code 15 goes to the SDK; Line login starts only if the SDK reports the permission
		// outcome as true.
		if(aRequestCode == 15){
			boolean result = RaltatecAndroidSdk.getInstance(this).onRequestPermissionsResult(aRequestCode, aPermissions, aGrantResults, true);
			if(result) {
				showLoadingDialog(getString(SdkUtils.msgConnectingToLine), true);
				mAccountMgr.doLineLogin(this);
			}
		}
		else {
			// Any other request code resumes startup, whether or not the permission was granted.
			openInitializationUI();
		}
	}

}
