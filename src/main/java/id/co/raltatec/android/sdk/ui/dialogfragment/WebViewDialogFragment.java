/*
 * Builds its view in code from a WebViewContainer instead of inflating a layout. It enables
 * JavaScript, picks the cache mode and loads mUrl by POST when mHttpMethod is 2, or by GET
 * otherwise.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zensara.sdk.c.WebViewContainer;

/**
 * A web page in a dialog, fetched with GET (HTTP method 1) or POST (2), with or without the
 * cache. Backing out of it tells the listener.
 */
public class WebViewDialogFragment extends BaseDialogFragment {

	/**
	 * Only the value 2 posts. Any other value, including the 1 that UserCenterFragment passes,
	 * loads with GET.
	 */
	private static final int KHttpMethodPost = 2;

	private int mHttpMethod;
	private String mUrl;
	private boolean mEnableCache;
	private byte[] mPostData;

	public static WebViewDialogFragment newInstance(Context aContext, int aRequestCode, int aHttpMethod, String aUrl, boolean aEnableCache, byte[] aPostData) {
		WebViewDialogFragment dialog = new WebViewDialogFragment();
		dialog.mHttpMethod = aHttpMethod;
		dialog.mUrl = aUrl;
		dialog.mEnableCache = aEnableCache;
		dialog.mPostData = aPostData;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		WebViewContainer container = new WebViewContainer(getActivity());
		WebView webView = container.getWebView();
		// A plain WebViewClient makes links open inside this web view instead of being handed to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		// LOAD_DEFAULT lets the web view use its cache. LOAD_NO_CACHE always fetches the page from
		// the network.
		webView.getSettings().setCacheMode(mEnableCache ? WebSettings.LOAD_DEFAULT : WebSettings.LOAD_NO_CACHE);
		if (mHttpMethod == KHttpMethodPost) {
			// mPostData is sent as the request body and may be null for a GET caller, since only
			// this branch uses it.
			webView.postUrl(mUrl, mPostData);
		} else {
			webView.loadUrl(mUrl);
		}
		return container;
	}
}
