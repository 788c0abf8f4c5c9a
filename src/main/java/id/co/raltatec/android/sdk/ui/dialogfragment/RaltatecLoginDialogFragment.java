/*
 * Shows the login form, filled in when an account is given, and exposes its buttons and typed text
 * through getters for the code that handles clicks. All four buttons go to the base click handler,
 * so that handler must be set before the view is created. The getters need the view to exist.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

/**
 * The platform's login form. Opened for a stored account, it shows that account's user name and
 * a masked password: its token logs in.
 */
public class RaltatecLoginDialogFragment extends BaseDialogFragment {
	/**
	 * Placeholder put in the password field for a stored account. getPassword returns it unchanged
	 * unless the user edits it, and getFromAccountList reports whether it was filled in.
	 */
	private static final String KStoredPassword = "********";

	private SAccount mAccount;
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private View mBtnLogin;
	private View mBtnLoginRegistration;
	private View mBtnAccountList;
	private View mTxtForgotPassword;

	public static RaltatecLoginDialogFragment newInstance(Context aContext, SAccount aAccount, boolean aExitOnBack) {
		RaltatecLoginDialogFragment dialog = new RaltatecLoginDialogFragment();
		dialog.mAccount = aAccount;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_login");
		mEdtUsername = view.findViewById(ViewUtil.getId("edt_username"));
		mEdtPassword = view.findViewById(ViewUtil.getId("edt_password"));
		// Null gives a blank form. With an account, only the user name and the placeholder are
		// filled in; the token goes into no field.
		if (mAccount != null) {
			mEdtUsername.setText(mAccount.getUsername());
			mEdtPassword.setText(KStoredPassword);
		}
		mBtnLogin = bindClick(view, "btn_login");
		mBtnLoginRegistration = bindClick(view, "btn_login_registration");
		mBtnAccountList = bindClick(view, "btn_account_list");
		mTxtForgotPassword = bindClick(view, "txt_forgot_password");
		return view;
	}

	public View getBtnLogin() {
		return mBtnLogin;
	}

	public String getUsername() {
		return mEdtUsername.getText().toString();
	}

	public String getPassword() {
		return mEdtPassword.getText().toString();
	}

	/**
	 * True whenever an account was passed in, even if the user edited the fields afterwards.
	 */
	public boolean getFromAccountList() {
		return mAccount != null;
	}

	public View getBtnLoginRegistration() {
		return mBtnLoginRegistration;
	}

	public View getBtnAccountList() {
		return mBtnAccountList;
	}

	public View getTxtForgotPassword() {
		return mTxtForgotPassword;
	}
}
