/*
 * Shows a message with two verify buttons that share one click handler. The handler always
 * dismisses the dialog, then calls the listener method that matches the tapped button's ID.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Offers to verify a guest account with Facebook or with an email and password; a choice closes
 * the dialog and tells the click listener.
 */
public class VerifyDialogFragment extends BaseDialogFragment {

	public interface VerifyDialogFragmentClickListener {
		void onVerifyFacebook();

		void onVerifyEmailAndPassword();
	}

	private String mMessage;
	private VerifyDialogFragmentClickListener mClickListener;

	public static VerifyDialogFragment newInstance(Context aContext, String aMessage) {
		VerifyDialogFragment dialog = new VerifyDialogFragment();
		dialog.mMessage = aMessage;
		return dialog;
	}

	public void setVerifyDialogFragmentClickListener(VerifyDialogFragmentClickListener aListener) {
		mClickListener = aListener;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_verify");
		((TextView) view.findViewById(ViewUtil.getId("txt_message"))).setText(mMessage);
		// One handler from the base class serves every view bound with bindClick below, and it
		// tells them apart by view ID.
		setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// The dialog closes on either button, even when no listener was set.
				dismissAllowingStateLoss();
				if (mClickListener != null) {
					// Any bound view that is not the Facebook button falls into the email branch,
					// so a newly bound button would also call onVerifyEmailAndPassword.
					if (aView.getId() == ViewUtil.getId("btn_verify_facebook")) {
						mClickListener.onVerifyFacebook();
					} else {
						mClickListener.onVerifyEmailAndPassword();
					}
				}
			}
		});
		bindClick(view, "btn_verify_facebook");
		bindClick(view, "btn_verify_email");
		return view;
	}
}
