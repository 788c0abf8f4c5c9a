package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the bridge to the native game engine, which is not here: no engine receives the
 * messages, so each one is only logged with its method name and parameters.
 */
public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";

    public static void SendMessageWithParameters(String methodName, JSONObject prms) {
        Log.d(TAG, methodName + " " + prms);
    }
}
