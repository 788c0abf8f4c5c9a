package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt here): with no
 * Facebook to share to, a share that is shown reports onCancel to the registered callback.
 */
public class ShareDialog {
    private static final String TAG = "ShareDialog";

    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        Log.d(TAG, "show: " + content);
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }
}
