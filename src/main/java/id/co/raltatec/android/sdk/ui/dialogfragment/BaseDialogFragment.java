package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * Base of the SDK's dialogs: shown under a tag equal to the class's simple name, without a title,
 * and telling its listener when the user backs out of it.
 */
public class BaseDialogFragment extends DialogFragment {

	public interface MGDialogFragmentListener {
		void onDismiss();
	}

	private MGDialogFragmentListener mListener;
	private View.OnClickListener mClickHandler;

	public void setListener(MGDialogFragmentListener aListener) {
		mListener = aListener;
	}

	public void showDialog(FragmentManager aFragmentManager) {
		show(aFragmentManager, getClass().getSimpleName());
	}

	@Override
	public Dialog onCreateDialog(Bundle aSavedInstanceState) {
		Dialog dialog = super.onCreateDialog(aSavedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	// Only the user's cancel reaches the listener: a dialog that the activity removes or replaces
	// does not.
	@Override
	public void onCancel(DialogInterface aDialog) {
		super.onCancel(aDialog);
		if (mListener != null) {
			mListener.onDismiss();
		}
	}

	protected View inflateLayout(LayoutInflater aInflater, ViewGroup aContainer, String aLayoutName) {
		return aInflater.inflate(ViewUtil.getLayoutId(getActivity(), aLayoutName), aContainer, false);
	}

	public void setClickHandler(View.OnClickListener aClickHandler) {
		mClickHandler = aClickHandler;
	}

	/**
	 * The view of that id name in aView, its clicks sent to the click handler.
	 */
	protected <T extends View> T bindClick(View aView, String aIdName) {
		T view = aView.findViewById(ViewUtil.getId(aIdName));
		view.setOnClickListener(mClickHandler);
		return view;
	}
}
