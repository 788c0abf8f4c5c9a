/*
 * Feeds a list of SAccount to an AdapterView. Each account gets one inflated item_account row
 * showing its user name. Taps on the row and on its delete button go to the listener set with
 * setAccountListAdapterListener. The delete call also passes this adapter along with the account.
 */
package id.co.raltatec.android.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SAccount;

import java.util.List;

/**
 * A row per stored account: tapping the row logs in with it, its delete control asks to remove it.
 */
public class AccountListAdapter extends BaseAdapter {

	public interface AccountListAdapterListener {
		void doLoginAccount(SAccount aAccount);

		void doDeleteAccount(AccountListAdapter aAdapter, SAccount aAccount);
	}

	private final Context mContext;
	/**
	 * Kept by reference, not copied: changes the owner makes to this list appear after
	 * notifyDataSetChanged.
	 */
	private final List<SAccount> mAccounts;
	private AccountListAdapterListener mListener;

	public AccountListAdapter(Context aContext, List<SAccount> aAccounts) {
		mContext = aContext;
		mAccounts = aAccounts;
	}

	public void setAccountListAdapterListener(AccountListAdapterListener aListener) {
		mListener = aListener;
	}

	@Override
	public int getCount() {
		return mAccounts.size();
	}

	@Override
	public Object getItem(int aPosition) {
		return mAccounts.get(aPosition);
	}

	@Override
	public long getItemId(int aPosition) {
		// The position doubles as the id, so ids shift when accounts are removed.
		return aPosition;
	}

	@Override
	public View getView(int aPosition, View aConvertView, ViewGroup aParent) {
		View view = aConvertView;
		// A recycled row skips inflation, but still gets its text and both listeners set again
		// below, because it may have shown another account.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(ViewUtil.getLayoutId(mContext, "item_account"), aParent, false);
		}

		// Final so that both click listeners capture this row's account rather than a later
		// position.
		final SAccount account = mAccounts.get(aPosition);
		((TextView) view.findViewById(ViewUtil.getId("txt_username"))).setText(account.getUsername());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// With no listener set, taps do nothing.
				if (mListener != null) {
					mListener.doLoginAccount(account);
				}
			}
		});
		view.findViewById(ViewUtil.getId("btn_delete")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				if (mListener != null) {
					mListener.doDeleteAccount(AccountListAdapter.this, account);
				}
			}
		});
		return view;
	}
}
