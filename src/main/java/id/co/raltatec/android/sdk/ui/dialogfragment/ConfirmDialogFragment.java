/*
 * Asks a yes-or-no question: the message goes into txt_message. A single click handler serves both
 * buttons, and it is installed before the buttons are bound.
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
 * A question with OK and Cancel: either closes the dialog and tells the click listener.
 */
public class ConfirmDialogFragment extends BaseDialogFragment {

	public interface ConfirmDialogFragmentClickListener {
		void onOK();

		void onCancel();
	}

	private String mMessage;
	private ConfirmDialogFragmentClickListener mClickListener;

	public static ConfirmDialogFragment newInstance(Context aContext, String aMessage) {
		ConfirmDialogFragment dialog = new ConfirmDialogFragment();
		dialog.mMessage = aMessage;
		return dialog;
	}

	public void setConfirmDialogFragmentClickListener(ConfirmDialogFragmentClickListener aListener) {
		mClickListener = aListener;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		final View view = inflateLayout(aInflater, aContainer, "dialog_confirm");
		((TextView) view.findViewById(ViewUtil.getId("txt_message"))).setText(mMessage);
		// Must come before bindClick, which hands each button the handler current at that moment.
		// Buttons bound earlier would get null.
		setClickHandler(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// Dismisses first, allowing state loss so that a click arriving after the activity
				// saved its state does not throw. The listener then runs while the dialog is
				// already closing.
				dismissAllowingStateLoss();
				if (mClickListener != null) {
					// Any view other than btn_ok counts as cancel.
					if (aView.getId() == ViewUtil.getId("btn_ok")) {
						mClickListener.onOK();
					} else {
						mClickListener.onCancel();
					}
				}
			}
		});
		bindClick(view, "btn_ok");
		bindClick(view, "btn_cancel");
		return view;
	}
}
