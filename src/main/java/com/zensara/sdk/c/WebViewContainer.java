/*
 * Wraps a single WebView that fills a RelativeLayout, handing callers the container to add to a
 * layout and the web view through getWebView.
 */
package com.zensara.sdk.c;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.delight.pushlibrary.R;

@SuppressWarnings("WeakerAccess")
public final class WebViewContainer extends RelativeLayout {

    private WebView webView;

    public WebViewContainer(Context context) {
        super(context);

        this.webView = new WebView(context);

        // A fixed id lets the web view be found by id and have its state saved.
        this.webView.setId(R.id.web_view);

        // Not treated as a scroll container, so the window does not resize this view when a soft
        // keyboard opens.
        this.webView.setScrollContainer(false);

        // Add new webview to layout, filling the parent and aligned to its bottom.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        this.webView.setLayoutParams(params);

        this.addView(this.webView);
    }

    public final WebView getWebView() {
        return webView;
    }
}
