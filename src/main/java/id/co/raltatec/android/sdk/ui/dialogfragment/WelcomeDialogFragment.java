/*
 * Inflates the welcome layout and binds each login button to the base class's click handling. A
 * button shows only when its bit is set in mFlags; contact support is bound but never hidden. The
 * getters hand the bound views to the host, and they return null until onCreateView has run.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The login choices: each enabled-flags bit shows one (1 platform, 2 Facebook, 4 Google, 8 Line,
 * 16 play now); contact support is always there. Full screen, back does not close it.
 */
public class WelcomeDialogFragment extends BaseDialogFragment {
	/**
	 * Each flag is a single bit, so flags combine with OR. For example, 1 | 2 | 16 = 19 shows the
	 * platform, Facebook and play-now buttons.
	 */
	private static final int KFlagPlatform = 1;
	private static final int KFlagFacebook = 2;
	private static final int KFlagGoogle = 4;
	private static final int KFlagLine = 8;
	private static final int KFlagPlayNow = 16;

	private int mFlags;
	private View mBtnMgLogin;
	private View mBtnFbLogin;
	private View mBtnGpLogin;
	private View mBtnLineLogin;
	private View mBtnPlayNow;
	private View mTxtContactSupport;

	public static WelcomeDialogFragment newInstance(Context aContext, int aFlags, boolean aFullScreen) {
		WelcomeDialogFragment dialog = new WelcomeDialogFragment();
		dialog.mFlags = aFlags;
		if (aFullScreen) {
			// A full-screen dialog has no title and cannot be cancelled, so neither back nor an
			// outside tap closes it. Otherwise the default style stays and the dialog is
			// cancelable.
			dialog.setStyle(STYLE_NO_TITLE, android.R.style.Theme_NoTitleBar_Fullscreen);
			dialog.setCancelable(false);
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_welcome");
		mBtnMgLogin = bindLogin(view, "btn_mg_login", KFlagPlatform);
		mBtnFbLogin = bindLogin(view, "btn_fb_login", KFlagFacebook);
		mBtnGpLogin = bindLogin(view, "btn_gp_login", KFlagGoogle);
		mBtnLineLogin = bindLogin(view, "btn_line_login", KFlagLine);
		mBtnPlayNow = bindLogin(view, "btn_play_now", KFlagPlayNow);
		// Contact support gets a click binding but no flag, so it is visible whatever mFlags
		// holds.
		mTxtContactSupport = bindClick(view, "txt_contact_support");
		return view;
	}

	private View bindLogin(View aView, String aIdName, int aFlag) {
		View button = bindClick(aView, aIdName);
		// With mFlags 19, the Google check gives 19 & 4 = 0, so that button is GONE and takes no
		// layout space, while 19 & 2 = 2 keeps Facebook visible.
		button.setVisibility((mFlags & aFlag) != 0 ? View.VISIBLE : View.GONE);
		return button;
	}

	/**
	 * A hidden button is still returned here; only its visibility is GONE.
	 */
	public View getBtnMgLogin() {
		return mBtnMgLogin;
	}

	public View getBtnFbLogin() {
		return mBtnFbLogin;
	}

	public View getBtnGpLogin() {
		return mBtnGpLogin;
	}

	public View getBtnLineLogin() {
		return mBtnLineLogin;
	}

	public View getBtnPlayNow() {
		return mBtnPlayNow;
	}

	public View getTxtContactSupport() {
		return mTxtContactSupport;
	}
}
