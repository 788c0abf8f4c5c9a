/*
 * Shows the registration fields and lets the calling code read them through getters once the view
 * exists. The complete and EULA buttons go to the base click handler. The mode from newInstance
 * matters only when it equals KModeLine, in which case both password fields are hidden.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * The registration form. In mode 27 (a Line account: no password) only the user name and email
 * are asked for.
 */
public class RegistrationDialogFragment extends BaseDialogFragment {
	/**
	 * Compared with mMode once, in onCreateView. Any other mode keeps all four fields visible.
	 */
	private static final int KModeLine = 27;

	/**
	 * Held in a plain field rather than in arguments, so a fragment re-created by the system has
	 * mode 0 and shows every field.
	 */
	private int mMode;
	private EditText mEdtUsername;
	private EditText mEdtPassword;
	private EditText mEdtPasswordConf;
	private EditText mEdtEmail;
	private View mBtnCompleteRegistration;
	private View mBtnEula;

	public static RegistrationDialogFragment newInstance(Context aContext, int aMode) {
		RegistrationDialogFragment dialog = new RegistrationDialogFragment();
		dialog.mMode = aMode;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_registration");
		mEdtUsername = view.findViewById(ViewUtil.getId("edt_username"));
		mEdtPassword = view.findViewById(ViewUtil.getId("edt_password"));
		mEdtPasswordConf = view.findViewById(ViewUtil.getId("edt_password_conf"));
		mEdtEmail = view.findViewById(ViewUtil.getId("edt_email"));
		// Hidden fields stay in the view, so getPassword and getPasswordConf still read them in
		// this mode.
		if (mMode == KModeLine) {
			mEdtPassword.setVisibility(View.GONE);
			mEdtPasswordConf.setVisibility(View.GONE);
		}
		mBtnCompleteRegistration = bindClick(view, "btn_complete_registration");
		mBtnEula = bindClick(view, "btn_eula");
		return view;
	}

	public View getBtnCompleteRegistration() {
		return mBtnCompleteRegistration;
	}

	public String getUsername() {
		return mEdtUsername.getText().toString();
	}

	public String getPassword() {
		return mEdtPassword.getText().toString();
	}

	public String getPasswordConf() {
		return mEdtPasswordConf.getText().toString();
	}

	public String getEmail() {
		return mEdtEmail.getText().toString();
	}

	public View getBtnEula() {
		return mBtnEula;
	}
}
