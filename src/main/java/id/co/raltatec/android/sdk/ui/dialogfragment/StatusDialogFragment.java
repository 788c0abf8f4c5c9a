/*
 * Shows one message with an OK button. newInstance sets the message and the finish flag, and the
 * setter adds an optional listener. onCreateView wires all three to the button.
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
 * A message with an OK button. OK tells the click listener, closes the dialog and, when asked
 * for, finishes the activity.
 */
public class StatusDialogFragment extends BaseDialogFragment {

	public interface StatusDialogFragmentClickListener {
		void onOK();
	}

	private String mMessage;
	private boolean mFinishActivity;
	private StatusDialogFragmentClickListener mClickListener;

	public static StatusDialogFragment newInstance(Context aContext, String aMessage, boolean aFinishActivity) {
		StatusDialogFragment dialog = new StatusDialogFragment();
		dialog.mMessage = aMessage;
		dialog.mFinishActivity = aFinishActivity;
		return dialog;
	}

	public void setStatusDialogFragmentClickListener(StatusDialogFragmentClickListener aListener) {
		mClickListener = aListener;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_status");
		((TextView) view.findViewById(ViewUtil.getId("txt_message"))).setText(mMessage);
		view.findViewById(ViewUtil.getId("btn_ok")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// The dialog is dismissed first, then the listener runs, and the activity finishes
				// last, so the listener still runs while the activity is alive.
				dismissAllowingStateLoss();
				// With no listener set, OK only closes the dialog and, if asked for, finishes the
				// activity.
				if (mClickListener != null) {
					mClickListener.onOK();
				}
				// The flag comes only from newInstance and defaults to false.
				if (mFinishActivity) {
					getActivity().finish();
				}
			}
		});
		return view;
	}
}
