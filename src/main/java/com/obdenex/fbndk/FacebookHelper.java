/*
 * Holds the single Facebook SDK session used by the game. setUpFacebook initialises the SDK,
 * creates the callback manager and registers one login callback. It must run before loginFacebook
 * or loginShareFacebook, which use the LoginManager it stores. Plain logins and share-triggered
 * logins use that same callback and are told apart by _isLoginFb. Share outcomes go to the
 * FBNDKManager set with setFBNDKManager and are also shown in an alert. The hosting activity has
 * to pass its results to onActivityResult for any callback to fire.
 */
package com.obdenex.fbndk;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.melteza.android.oceanking.BanCaSieuThi_2dx;
import com.melteza.android.oceanking.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;
import java.util.List;

public class FacebookHelper {
    private List<String> permissionNeeds = Arrays.asList("user_photos", "email");
    private List<String> permissionNeedsShare = Arrays.asList("publish_actions");
    private LoginManager loginManager;	
    private AccessToken accessToken;
    private String _shareTitle = "";
    private String _shareContent = "";
    private String _shareUrlImage = "";
    private String _shareUrl = "";
    private boolean _loginShare = false;
    private FBNDKManager _fbndkManager;
	
	private static FacebookHelper _instance = null;
	
	private CallbackManager callbackManager = null;
	
    /**
     * Lazily creates the instance under the class lock, so concurrent first calls still get one
     * object.
     */
    public static synchronized FacebookHelper getInstance()
    {
    	if(_instance == null)
    		_instance = new FacebookHelper();
    	
    	return _instance;
    }
    
    public void setFBNDKManager(FBNDKManager manager) {
    	_fbndkManager = manager;
    }
    
    public void setUpFacebook() {
        FacebookSdk.sdkInitialize(BanCaSieuThi_2dx.s_Context, new FacebookSdk.InitializeCallback() {
			@Override
			public void onInitialized() {
				AccessToken accessToken = AccessToken.getCurrentAccessToken();
				if (accessToken == null) {
				    // NOT logged in
				    Log.d("datnd", "not logged in yet");
				} else {
				    // Logged in
				    Log.d("datnd", "Logged in");
				    // getCurrentAccessToken is static, so calling it through the local variable
				    // still reads the SDK's current token.
				    if (accessToken.getCurrentAccessToken().getPermissions().contains("public_profile")) {
				        // Have permissions of type
				    	Log.d("datnd", "init token");
				    	
				    }
				}
			}
		});
        // The share dialogs later register their callbacks on this same manager, so it must exist
        // before shareFacebook runs.
        callbackManager = CallbackManager.Factory.create();
        accessToken = AccessToken.getCurrentAccessToken();
        
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			
			@Override
			public void onSuccess(LoginResult loginResult) {
				// When _isLoginFb is set, a successful login stores the new token as current.
				// Otherwise the login came from the share path, and the pending share is retried
				// with the fields saved by shareFacebook.
				if (loginResult.getAccessToken() != null) {
					if(_isLoginFb){
							Log.d("datnd", "registerCallback token fb : " + loginResult.getAccessToken().getToken());
							Log.d("datnd", "" + loginResult.getAccessToken().getPermissions().toString());
				            AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
				            Handler handler = new Handler();
				            handler.postDelayed(new Runnable() {

				                @Override
				                public void run() {
				                }
				            }, 1000);
					}else{
						shareFacebook(_shareTitle, _shareContent,_shareUrlImage, _shareUrl);
					}
				}
				// Reset after every outcome, so the next login counts as a share login unless
				// loginFacebook sets the flag again.
				_isLoginFb = false;
			}
			
			@Override
			public void onCancel() {
				Log.d("datnd", "fb cancel");
				if(_isLoginFb){
					
				}
				_isLoginFb = false;
			}
			
			@Override
			public void onError(FacebookException error) {
				// On an authorization failure the current session is logged out, but only if a
				// token existed when setUpFacebook ran.
				if (error instanceof FacebookAuthorizationException) {
					if (accessToken != null) {
						if (AccessToken.getCurrentAccessToken() != null) {
							loginManager.logOut();
						}
					}
				}
				if(_isLoginFb){
					
				}
				_isLoginFb = false;
				Log.e("datnd", error.getMessage());
			}
		});
		if (accessToken != null) {
		}
    }
    
    private boolean _isLoginFb = false;
    /**
     * Does nothing when a token with public_profile already exists. Otherwise it marks the login
     * as a plain login and requests the permissions in permissionNeedsShare.
     */
    public void loginFacebook() {
        if (!isLoggedIn()) {
        	_isLoginFb = true;
        	loginManager.logInWithReadPermissions(BanCaSieuThi_2dx.s_Activity, permissionNeedsShare);
        }
    }
    
    /**
     * Clears both the LoginManager state and the SDK's current token. A failure, such as
     * loginManager not being created yet, is only printed.
     */
    public void logoutFacebook() {
    	try {
            loginManager.logOut();
            AccessToken.setCurrentAccessToken(null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Leaves _isLoginFb unchanged, so when it is false a successful login re-enters shareFacebook.
     */
    public void loginShareFacebook() {
    	loginManager.logInWithPublishPermissions(BanCaSieuThi_2dx.s_Activity, Arrays.asList("publish_actions"));
    }
    
    /**
     * Saves the arguments in fields first so a retry after login can reuse them, then does the
     * rest on the UI thread. Without publish_actions it starts a publish login and returns, and
     * the retry happens in the login callback.
     */
    public void shareFacebook(final String title, final String content, final String imageUrl, final String url) {
    	
        _shareContent = content;
    	_shareTitle = title;
    	
    	_shareUrl = url;
    	_shareUrlImage = imageUrl;

    	BanCaSieuThi_2dx.s_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() { 
            	if (isLoggedInPublishAction()) {
        			Log.d("datnd", "share isLoggedIn");
        			_loginShare = false;
                    if (ShareDialog.canShow(ShareLinkContent.class)) {
            			Log.d("datnd", "share canShow");            	
                    	ShareLinkContent linkContent = new ShareLinkContent.Builder()
                        .setContentTitle(_shareTitle)
                        .setContentDescription(_shareContent)
                        .setContentUrl(Uri.parse(_shareUrl))
                        .build();

                    	// Each share builds a new dialog and registers its callback on the shared
                    	// callbackManager. Results go to _fbndkManager, which must already be set,
                    	// and then to an alert.
                    	ShareDialog shareDialog = new ShareDialog(BanCaSieuThi_2dx.s_Activity);
                        shareDialog.registerCallback(callbackManager, 
                            new FacebookCallback<Sharer.Result>() {

							@Override
							public void onCancel() {
								_fbndkManager.onShareCancel();
							}

							@Override
							public void onError(FacebookException error) {
								Log.d("datnd", "share onError");
								_fbndkManager.onShareError();								
								BanCaSieuThi_2dx.s_Activity.runOnUiThread(new Runnable() {
						            @Override
						            public void run() {
						            	String title = BanCaSieuThi_2dx.s_Activity.getResources().getString(R.string.app_name);
					                      String msg = BanCaSieuThi_2dx.s_Activity.getResources().getString(R.string.message_facebook_share_fail);	  
					                      String ok = BanCaSieuThi_2dx.s_Activity.getResources().getString(R.string.message_facebook_box_close_btn);
					                      
					                      // Falls back to "OK" when the close-button string
					                      // resource is empty.
					                      if (!(ok.length() >= 1)) {
					                    	  ok = "OK";
					                      }
					                      
					                      new AlertDialog.Builder(BanCaSieuThi_2dx.s_Activity)
					                      .setTitle(title)
					                      .setMessage(msg)
					                      .setNegativeButton(ok, new DialogInterface.OnClickListener() {
					                          public void onClick(DialogInterface dialog, int which) { 
					                              // do nothing
					                          }
					                       })
					                       .show();
						            }
					            });
							}								

							@Override
							public void onSuccess(Sharer.Result result) {
								Log.d("datnd", "share onSuccess");
								_fbndkManager.onShareSuccess();								
								BanCaSieuThi_2dx.s_Activity.runOnUiThread(new Runnable() {
						            @Override
						            public void run() {
					                    String title = BanCaSieuThi_2dx.s_Activity.getResources().getString(R.string.app_name);
					                    String msg = BanCaSieuThi_2dx.s_Activity.getResources().getString(R.string.message_facebook_share_success);
					                    String ok = BanCaSieuThi_2dx.s_Activity.getResources().getString(R.string.message_facebook_box_close_btn);	  
					                    
					                    if (!(ok.length() >= 1)) {
					                    	ok = "OK";
									    }
					                    
					                    new AlertDialog.Builder(BanCaSieuThi_2dx.s_Activity)
					                    .setTitle(title)
					                    .setMessage(msg)
					                    .setNegativeButton(ok, new DialogInterface.OnClickListener() {
					                        public void onClick(DialogInterface dialog, int which) { 
					                            // do nothing
					                        }
					                     })
					                     .show();
						            }
					            });
							}								
                        });

                    if (ShareDialog.canShow(ShareLinkContent.class)) {
                        shareDialog.show(linkContent);
                    }
                }
                } else {
                	Log.d("datnd", "loginShareFacebook onError");
                	loginShareFacebook();
                	_loginShare = true;
                }
                }
            
        });
    }
    
    public boolean isLoggedInPublishAction(){
    	boolean ret_value = false;
    	// Reads the SDK's current token through the static accessor, so this works even when the
    	// accessToken field is null. Returns true only when that token holds publish_actions.
    	if(this.accessToken.getCurrentAccessToken() != null){
    		if(this.accessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
    			ret_value = true;
    		}else{
    			ret_value = false;
    		}
    	}else{
    		ret_value = false;
    	}
    	return ret_value;
    }
    
    public boolean isLoggedIn(){
    	boolean ret_value = false;
    	if(this.accessToken.getCurrentAccessToken() != null){
    		// True only when the SDK's current token holds public_profile.
    		if(this.accessToken.getCurrentAccessToken().getPermissions().contains("public_profile")){
    			ret_value = true;
    		}else{
    			ret_value = false;
    		}
    	}else{
    		ret_value = false;
    	}
    	return ret_value;
    }
    
    /**
     * Must be called from the activity's own onActivityResult, or no login or share callback
     * fires. Before setUpFacebook it does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (callbackManager != null) {
    		callbackManager.onActivityResult(requestCode, resultCode, data);
    	}
	}
    
    /* private native method */
    private native void nativeOnLoginFacebook(String inforFb);
    private native void nativeOnLoOutFacebook();
    private native void nativeInitFacebook(String key);
}
