package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.AppInviteContent;

/**
 * Stand-in for the Facebook SDK's app invite dialog (a sign-in service, not rebuilt here): it can
 * always show, and showing only logs the invite.
 */
public class AppInviteDialog {
    private static final String TAG = "AppInviteDialog";

    public static boolean canShow() {
        return true;
    }

    public static void show(Activity activity, AppInviteContent content) {
        Log.d(TAG, "show: " + content);
    }
}
