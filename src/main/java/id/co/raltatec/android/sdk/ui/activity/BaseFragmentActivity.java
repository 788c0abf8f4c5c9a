/*
 * Base activity that, during onCreate, removes the title bar, reads an optional modal flag from
 * the launch intent and the platform from manifest data. The user name, full name and token
 * getters read from shared preferences through mPrefsManager, so they need configure to have run
 * first. It keeps a single loading dialog that it shows or removes on the UI thread, and it opens
 * web view dialog fragments. Back presses are ignored in modal mode, and several lifecycle
 * callbacks are forwarded to the SDK event handler after the framework handles them.
 */
package id.co.raltatec.android.sdk.ui.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.RaltatecAndroidSdk;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.ui.dialogfragment.BaseDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

public class BaseFragmentActivity extends FragmentActivity {
	private static final String KTag = "BaseFragmentActivity";
	
	private String mUsername;
	private String mFullname;
	private String mMgToken;
	protected SharedPreferencesManager mPrefsManager;
	private LoadingDialogFragment mLoadingDialog;
	private Boolean mModalMode;
	private SupportedPlatforms.Platform mPlatform;

	/**
	 * Reloads from preferences whenever the cached name is null or empty, so an empty stored value
	 * is looked up again on every call.
	 */
	protected String getUsername() {
		if (mUsername == null || mUsername.length() == 0) {
			mUsername = mPrefsManager.loadLastUsername();
		}
		
		return mUsername;
	}
	
	protected String getFullname() {
		if (mFullname == null || mFullname.length() == 0) {
			mFullname = mPrefsManager.loadLastFullname();
		}
		
    	return mFullname;
    }
	
	/**
	 * Same lazy caching as the name getters; the token is re-read from preferences until a
	 * non-empty value has been cached.
	 */
	protected String getMgToken() {
		if (mMgToken == null || mMgToken.length() == 0) {
			mMgToken = mPrefsManager.loadMgToken();
		}
		
    	return mMgToken;
	}

	/**
	 * Modal mode starts as false and changes only when the intent carries the modalMode extra, so
	 * an intent without that key leaves the activity non-modal.
	 */
	protected void configure() {
		mPrefsManager = SharedPreferencesManager.getInstance(this);
		mModalMode = false;
		mPlatform = null;
		
		// Check if mode ModalMode is set
		Intent i = getIntent();
		if (i != null) {
			Bundle b = i.getExtras();
			if (b != null) {
				// Get modal mode
				if (b.containsKey("id.co.raltatec.android.sdk.modalMode")) {
					mModalMode = b.getBoolean("id.co.raltatec.android.sdk.modalMode");
				}
			}
		}
		
		mPlatform = ManifestData.getPlatform(this);

		// The log line dereferences mPlatform, so this method relies on ManifestData.getPlatform
		// returning a platform.
		NLog.d(KTag, String.format("Configured base activity: modal mode: %s  platform: %s", mModalMode.toString(), mPlatform.getName()));
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any content view is set, so this
        // comes before configure and anything that follows super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        configure();
	}
	
	/**
	 * Example: if a loading dialog is showing and aInterruptIfExists is false, nothing changes and
	 * KErrInUse is returned. If it is true, or the old dialog is no longer showing, the old one is
	 * dismissed and a new one is shown, returning KErrNone.
	 */
	private TError showLoadingDialogPrivate(String aMessage, boolean aInterruptIfExists) {
		// Do not have to show new progress dialog while other is shown
		if (mLoadingDialog != null && mLoadingDialog.getDialog() != null) {
			if (mLoadingDialog.getDialog().isShowing() == false || aInterruptIfExists) {
				mLoadingDialog.dismissAllowingStateLoss();
			}
			else {
				return TError.KErrInUse;
			}
		}

		// The field is replaced so that a later hide removes this newest dialog.
		mLoadingDialog = LoadingDialogFragment.newInstance(this, aMessage);
		mLoadingDialog.showDialog(getFragmentManager());
		mLoadingDialog.setInterruptIfExist(aInterruptIfExists);
		
		return TError.KErrNone;
	}
	
	/**
	 * The error code from the private method is dropped here, so callers cannot tell whether their
	 * dialog was actually shown.
	 */
	protected void showLoadingDialog(final String aMessage, final boolean aInterruptIfExists) {
		// Run on UI thread since this may be called from another thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showLoadingDialogPrivate(aMessage, aInterruptIfExists);
			}
			
		});
	}
	
	/**
	 * Fills the platform name into a format string resource, so this relies on configure having
	 * set the platform.
	 */
	protected void showConnectingToPlatformDialog(boolean aInterruptIfExists) {
		String message = String.format(getString(SdkUtils.msgConnectingToRaltatec),
				                       getPlatform().getName());
		showLoadingDialog(message, aInterruptIfExists);
	}
	
	private void hideLoadingDialogPrivate() {
		if (mLoadingDialog != null) {
			try {
				// Committing while allowing state loss lets this run even after the activity state
				// was saved. Any failure is ignored, and the field keeps pointing at the removed
				// dialog.
				getFragmentManager().beginTransaction().remove(mLoadingDialog).commitAllowingStateLoss();
			}
			catch (Exception e) {}
		}
	}
	
	protected void hideLoadingDialog() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				hideLoadingDialogPrivate();
			}
			
		});
	}

	/**
	 * The listener is attached before showing, and the dialog is shown through the platform
	 * fragment manager, not the support one.
	 */
	protected void launchWebviewActivity(String aUrl, int aHttpMethod, byte[] aPostData, boolean aEnableCache,
			int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aListener) {
		// Show new WebViewDialogFragment
		WebViewDialogFragment wv = WebViewDialogFragment.newInstance(this, aRequestCode, aHttpMethod, aUrl, aEnableCache, aPostData);
		wv.setListener(aListener);
		wv.showDialog(getFragmentManager());
	}

	// HTTP method 1 is GET, 2 is POST
	protected void launchWebviewActivity(String url, BaseDialogFragment.MGDialogFragmentListener aListener) {
		// Uses GET (method 1) with caching on and request code 10 as the default.
		launchWebviewActivity(url, 1, null, true, 10, aListener);
	}

	protected void launchWebviewActivity(String url, int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aListener) {
		launchWebviewActivity(url, 1, null, true, aRequestCode, aListener);
	}

	/**
	 * Uses POST (method 2) with caching off, since the body is sent with the request.
	 */
	public void launchWebviewActivity(String url, byte[] postData, int aRequestCode, BaseDialogFragment.MGDialogFragmentListener aListener) {
		launchWebviewActivity(url, 2, postData, false, aRequestCode, aListener);
	}
	
	protected SupportedPlatforms.Platform getPlatform() {
		return mPlatform;
	}

	@Override
	public void onBackPressed() {
		// In modal mode the back press is swallowed, so the user cannot leave the activity with
		// the back key.
		if (mModalMode == false) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Returns true only for a non-null dialog whose tag equals aTag, with two null tags treated as
	 * equal. For example, an opened dialog tagged "login" checked against "login" gives true, and
	 * a null dialog always gives false.
	 */
	protected boolean isDialogAlreadyOpened(DialogFragment aOpenedDialog, String aTag) {
		boolean result = false;
		
		if (aOpenedDialog != null) {
			String openedTag = aOpenedDialog.getTag();
			if (aTag == null ? openedTag == null : aTag.equals(openedTag)) {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Each forwarding override calls super first, then hands this activity to the SDK events
		// handler.
		RaltatecAndroidSdk.getInstance(this).events().onStart(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		RaltatecAndroidSdk.getInstance(this).events().onRestoreInstanceState(this, savedInstanceState);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		RaltatecAndroidSdk.getInstance(this).events().onNewIntent(this, intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		NLog.d(KTag, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
		// The SDK sees outState after the framework has written to it, so it can add its own
		// entries.
		RaltatecAndroidSdk.getInstance(this).events().onSaveInstanceState(this, outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		RaltatecAndroidSdk.getInstance(this).events().onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		RaltatecAndroidSdk.getInstance(this).events().onStop(this);
	}
	
}
