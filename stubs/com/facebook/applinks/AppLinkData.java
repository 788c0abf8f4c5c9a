package com.facebook.applinks;

import android.content.Context;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's deferred app links (a sign-in service, not rebuilt here): there
 * is no deferred link here, so the handler is always handed null.
 */
public class AppLinkData {
    private Uri mTargetUri;
    private String mPromotionCode;

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }

    public Uri getTargetUri() {
        return mTargetUri;
    }

    public String getPromotionCode() {
        return mPromotionCode;
    }
}
