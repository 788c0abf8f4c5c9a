package com.linecorp.linesdk.api;

import android.content.Context;

import com.linecorp.linesdk.LineAccessToken;

/**
 * Stand-in for the LINE SDK's API client (a sign-in service, not rebuilt here): nobody is signed
 * in until a caller sets the current access token.
 */
public class LineApiClient {
    private static LineAccessToken sCurrentAccessToken;

    public LineApiClient(Context context) {
    }

    public LineAccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    public static void setCurrentAccessToken(LineAccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }
}
