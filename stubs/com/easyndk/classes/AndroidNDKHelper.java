package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

/**
 * Stand-in for the bridge to the native game engine, which is not here: no engine receives the
 * messages, so each one is only logged with its method name and parameters. A run sends a message
 * as the native game would through ReceiveCppMessage, which calls the public method of that name
 * taking a JSONObject on the receiver that the app set.
 */
public class AndroidNDKHelper {
    private static final String TAG = "AndroidNDKHelper";
    private static Object receiver;

    public static void SetNDKReceiver(Object ndkReceiver) {
        receiver = ndkReceiver;
    }

    public static void ReceiveCppMessage(String methodName, JSONObject prms) {
        try {
            receiver.getClass().getMethod(methodName, JSONObject.class).invoke(receiver, prms);
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot call " + methodName, e);
        }
    }

    public static void SendMessageWithParameters(String methodName, JSONObject prms) {
        Log.d(TAG, methodName + " " + prms);
    }
}
