/*
 * Shows stored accounts in a grid. Its adapter must be set with setGvAccountListAdapter before the
 * view is created, because onCreateView reads mAdapter only once. The new-account button is wired
 * to the base click handler and is hidden unless the dialog was opened for play now.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import id.co.raltatec.android.sdk.common.ViewUtil;

/**
 * The accounts stored on the device. Opened for play now, it also offers a new guest account.
 */
public class AccountListDialogFragment extends BaseDialogFragment {
	/**
	 * Held in a plain field rather than in arguments, so a fragment re-created by the system
	 * starts with false.
	 */
	private boolean mPlayNow;
	private ListAdapter mAdapter;
	private View mBtnCreateNewAccount;

	public static AccountListDialogFragment newInstance(Context aContext, boolean aPlayNow) {
		AccountListDialogFragment dialog = new AccountListDialogFragment();
		dialog.mPlayNow = aPlayNow;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_account_list");
		((GridView) view.findViewById(ViewUtil.getId("gv_account_list"))).setAdapter(mAdapter);
		mBtnCreateNewAccount = bindClick(view, "btn_create_new_account");
		mBtnCreateNewAccount.setVisibility(mPlayNow ? View.VISIBLE : View.GONE);
		return view;
	}

	public void setGvAccountListAdapter(ListAdapter aAdapter) {
		mAdapter = aAdapter;
	}

	/**
	 * Null until onCreateView has run.
	 */
	public View getBtnCreateNewAccount() {
		return mBtnCreateNewAccount;
	}
}
