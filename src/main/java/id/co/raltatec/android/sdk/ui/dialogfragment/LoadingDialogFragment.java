/*
 * Displays a message in dialog_loading. Because setCancelable(false) is called in newInstance,
 * back presses and outside taps cannot close it, and the base onCancel listener is never told.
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
 * A progress message that the user cannot dismiss; the code that shows it hides it.
 */
public class LoadingDialogFragment extends BaseDialogFragment {

	private String mMessage;
	private boolean mInterruptIfExist;

	public static LoadingDialogFragment newInstance(Context aContext, String aMessage) {
		LoadingDialogFragment dialog = new LoadingDialogFragment();
		dialog.mMessage = aMessage;
		// Set on the fragment, and DialogFragment applies it to the dialog it creates.
		dialog.setCancelable(false);
		return dialog;
	}

	public void setInterruptIfExist(boolean aInterruptIfExist) {
		mInterruptIfExist = aInterruptIfExist;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_loading");
		((TextView) view.findViewById(ViewUtil.getId("txt_message"))).setText(mMessage);
		return view;
	}
}
