package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Smart Lock for Passwords' credential (a sign-in service, not rebuilt here): an id
 * and its password.
 */
public class Credential {
    private String mId;
    private String mPassword;

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }
}
