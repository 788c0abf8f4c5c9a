package com.google.android.gms.auth.api.signin;

import android.content.Context;

/**
 * Stand-in for Google Sign-In (a sign-in service, not rebuilt here): nobody is signed in until a
 * caller sets the signed-in account.
 */
public class GoogleSignIn {
    private static GoogleSignInAccount sAccount;

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sAccount;
    }

    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        sAccount = account;
    }
}
