/*
 * Inflates the user center drawer menu and wires three items to web pages and one to the app
 * invite. Each page URL is built when its item is clicked, from the manifest's platform and the
 * stored token, and opens in WebViewDialogFragment by GET without cache. setUp supplies the
 * drawer, the drawer's fragment view and the character ID. Until it runs, isDrawerOpen returns
 * false, closeDrawer does nothing and the invite gets a null character ID.
 */
package id.co.raltatec.android.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SupportedPlatforms;
import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.manager.AppInviteManager;
import id.co.raltatec.android.sdk.core.manager.SharedPreferencesManager;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.ui.dialogfragment.WebViewDialogFragment;

/**
 * The user center drawer: the signed-in member's profile, contact support and top-up history
 * pages, shown in the web view dialog, and the app invite.
 */
public class UserCenterFragment extends Fragment {
	// Debug
	private static final String KTag = "UserCenterFragment";

	/**
	 * WebViewDialogFragment posts only for method 2, so this value loads pages with GET.
	 */
	private static final int KHttpMethodGet = 1;
	/**
	 * Each web page gets its own request code, which is passed to
	 * WebViewDialogFragment.newInstance.
	 */
	private static final int KRequestCodeProfile = 1;
	private static final int KRequestCodeContactSupport = 2;
	private static final int KRequestCodeTopupHistory = 3;

	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;
	private String mCharId;

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		// The layout ID is looked up by name at runtime through ViewUtil.
		View view = aInflater.inflate(ViewUtil.getLayoutId(getActivity(), "fragment_user_center"), aContainer, false);

		view.findViewById(ViewUtil.getId("txt_profile")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// The platform and token are read on each click rather than at creation, so a
				// token saved after this view was built is still used.
				SupportedPlatforms.Platform platform = ManifestData.getPlatform(getActivity());
				showWebPage(KRequestCodeProfile, MgSdkOkHttp3RequestFactory.getInstance(getActivity()).getUserProfileWebUrl(platform, loadToken()));
			}
		});
		view.findViewById(ViewUtil.getId("txt_contact_support")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				SupportedPlatforms.Platform platform = ManifestData.getPlatform(getActivity());
				showWebPage(KRequestCodeContactSupport, MgSdkOkHttp3RequestFactory.getInstance(getActivity()).getContactSupportWebUrl(platform, loadToken()));
			}
		});
		view.findViewById(ViewUtil.getId("txt_topup_history")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				SupportedPlatforms.Platform platform = ManifestData.getPlatform(getActivity());
				showWebPage(KRequestCodeTopupHistory, MgSdkOkHttp3RequestFactory.getInstance(getActivity()).getTopupHistoryWebUrl(platform, loadToken()));
			}
		});
		view.findViewById(ViewUtil.getId("txt_app_invite")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aView) {
				// mCharId comes from setUp and is null if the item is tapped before setUp has run.
				AppInviteManager.getInstance(getActivity()).doAppinvite(mCharId);
			}
		});
		return view;
	}

	/**
	 * Binds the fragment to the drawer that holds it (aFragmentId is the fragment's view) and
	 * keeps the character ID for the app invite.
	 */
	public void setUp(int aFragmentId, DrawerLayout aDrawerLayout, String aCharId) {
		// The ID is resolved in the activity's view tree, so setUp needs the activity to exist.
		// That view is what the drawer opens and closes.
		mFragmentContainerView = getActivity().findViewById(aFragmentId);
		mDrawerLayout = aDrawerLayout;
		mCharId = aCharId;
	}

	public boolean isDrawerOpen() {
		// The null check lets callers ask before setUp; the answer is then false.
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void closeDrawer() {
		if (mDrawerLayout != null) {
			mDrawerLayout.closeDrawer(mFragmentContainerView);
		}
	}

	private String loadToken() {
		return SharedPreferencesManager.getInstance(getActivity()).loadMgToken();
	}

	private void showWebPage(int aRequestCode, String aUrl) {
		NLog.d(KTag, "showWebPage: " + aUrl);
		// The dialog goes through the activity's platform FragmentManager, not this support
		// Fragment's own manager. Cache is off, so each opening fetches the page again.
		WebViewDialogFragment.newInstance(getActivity(), aRequestCode, KHttpMethodGet, aUrl, false, null).showDialog(getActivity().getFragmentManager());
	}
}
