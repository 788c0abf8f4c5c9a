package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Google Sign-In's account: its ID token.
 */
public class GoogleSignInAccount {
    private final String mIdToken;

    public GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
