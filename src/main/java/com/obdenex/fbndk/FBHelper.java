/*
 * Static facade that forwards Facebook login and logout to the shared FacebookHelper singleton.
 * Login outcomes arrive through the callback that FacebookHelper registers, not through the
 * listener passed here.
 */
package com.obdenex.fbndk;

import android.app.Activity;

public class FBHelper {
	private static final String TAG = "FBHelper";
	
	public interface FBLoginListener{
	}
	
    public static void Login(Activity activity, final FBLoginListener callback) {
    	FacebookHelper.getInstance().loginFacebook();
    }
    
    public static void logOut(Activity activity) {
    	FacebookHelper.getInstance().logoutFacebook();
    }
    
	private static final String BUNDLE_TYPE_INVITE_FRIEND_MESSAGE = "invite_message";
	private static final String BUNDLE_TYPE_INVITE_FRIENDLIST = "invite_friendlist";
	private static final String BUNDLE_TYPE_INVITE_FRIEND_URL= "invite_url";
	
	public static void sendInvinteDialog(Activity activity, String friendList, String message, String url) {
	}
	
}
