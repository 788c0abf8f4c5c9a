package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's initialization: nothing to connect to here, so it is
 * initialized at once.
 */
public final class FacebookSdk {
    private static boolean sInitialized;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized void sdkInitialize(Context context, InitializeCallback callback) {
        sInitialized = true;
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static void sdkInitialize(Context context) {
        sdkInitialize(context, null);
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }
}
