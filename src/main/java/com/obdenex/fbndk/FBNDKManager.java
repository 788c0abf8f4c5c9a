/*
 * Bridges JSON requests from the native game side to FacebookHelper and sends JSON replies back
 * through AndroidNDKHelper. Each public entry point first copies the request's fields into
 * instance state via parseInputParams. It then either starts a login through FacebookHelper when
 * no session exists or goes ahead with the action. Replies go to the method named by to_be_called,
 * which is static and so shared by every instance and overwritten on each request. An asynchronous
 * share result is therefore reported to whichever caller was parsed last. Capture paths are built
 * under a folder named after the app's app_name resource.
 */
package com.obdenex.fbndk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.easyndk.classes.AndroidNDKHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class FBNDKManager {
	/**
	 * Used as the Toast context in the share callbacks, so it has to be assigned before a share
	 * result arrives.
	 */
	public Context mCurrentContext;
    private Activity activity;
    private int error_code=0;
    /**
     * Timestamp pattern for capture file names; hh is the 1-12 hour field and the pattern has no
     * AM/PM marker.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss", Locale.US);
    private String message="";
    private String link="";
    private String picture="";
    private String name="";
    private String caption="";
    private String description="";
    private String img_path="";
    private String fid;
    private static String to_be_called="";
    
    public FBNDKManager(Activity activity){
        this.activity=activity;
    }
    
    /**
     * When no session exists, only the login is started. Nothing here re-runs the request after
     * the login completes.
     */
    public void login(JSONObject json){
        this.parseInputParams(json);
        if(!isLogin()){
            this.openActiveSession(activity);
        }else{
            login();
        }
    }
    
    /**
     * Logs out and echoes the request object itself back to to_be_called, so the reply carries the
     * caller's own keys.
     */
    public void logout(JSONObject json){
        this.parseInputParams(json);
        FacebookHelper.getInstance().logoutFacebook();

        AndroidNDKHelper.SendMessageWithParameters(this.to_be_called, json);
    }

    private void login(){
    }

    public void postFeed(JSONObject json){
        this.parseInputParams(json);
        if(!isLogin()){
            this.openActiveSession(activity);
        }else{
            postFeed();
        }
    }
    public void showPostFeedDialog(JSONObject json){
        this.parseInputParams(json);
        if(!isLogin()){
            this.openActiveSession(activity);
        }else{
            showPostFeedDialog();
        }
    }
    
    public void uploadPhoto(JSONObject json){
    	this.parseInputParams(json);
    	
        if(!isLogin()){
        	Log.d("uploadPhoto", "Chua login");
            this.openActiveSession(activity);
        }else{
        	Log.d("uploadPhoto", "Da login");
            uploadPhoto();
        }
    }
    
    /**
     * Unlike the other actions, this one skips the login check, because
     * FacebookHelper.shareFacebook requests publish permission itself when it is missing.
     */
    public void shareLinkDialog(JSONObject json){
        this.parseInputParams(json);
        this.publishShareLink();
    }
    
    /**
     * Replies on the same json object. On success, path holds the new file path. On failure,
     * error_code becomes -3 and path is removed, because JSONObject.put with a null value deletes
     * the key. Only the folder is created here, not the file.
     */
    public void getImgDirToCapture(JSONObject json){
        this.parseInputParams(json);
        try {
            String filePath = buildFilePath();
            if (filePath == null){
                json.put("error_code", -3);
            }
            json.put("path", filePath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AndroidNDKHelper.SendMessageWithParameters(FBNDKManager.this.to_be_called, json);
    }
    
    public void getFriendList(JSONObject json){
        this.parseInputParams(json);
        if(!isLogin()){
            this.openActiveSession(activity);
        }else{
            getFriendList();
        }
    }
    public void getUserInfo(JSONObject json){
    	this.parseInputParams(json);
        if(!isLogin()){
            this.openActiveSession(activity);
        }else{
            getUserInfo();
        }
    }
    /**
     * Public Method
     */
    public static String getUID(){
    	//check if login
    	if(isLogin()){
    	}else{
    		return null;
    	}
        return "";
    }
    public static String getAvatar(){
    	return null;
    }
    
    public static String getUserName(){
    	return null;
    }
    
    /**
     * Delegates to FacebookHelper.isLoggedIn, which requires a current token that holds the
     * public_profile permission.
     */
    public static boolean isLogin(){
        return FacebookHelper.getInstance().isLoggedIn();
    }
    
    public static String getDisplayName(){
    	if(isLogin()){
    		return "";
    	}else{
    		return "";
    	}
    }
    /*
     * Private Method
     */ 
    private void openActiveSession(Activity activity){
        FacebookHelper.getInstance().loginFacebook();
    }
    
    private void processShareImageFBSelector(){
        Log.d("FBNDKManager", "processShareImageFBSelector");

    }
    /**
     * Asks the Graph picture endpoint with redirect=false for JSON shaped like {data:{url:...}}
     * and returns that url. On a JSONException it falls back to the plain picture URL built from
     * fid.
     */
    private static String getProfileImage(String fid) {
        String response = FBNDKManager.getInputStreamFromUrl("http://graph.facebook.com/"+fid+"/picture?type=large&redirect=false");
        String url = null;
        try {
            JSONObject jsonobj = new JSONObject(response).getJSONObject("data");
            url = jsonobj.getString("url");
            if(jsonobj.getString("url")!= null){
                return url;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "https://graph.facebook.com/" + fid + "/picture";
    }
    
    private void showPostFeedDialog(){
    }

    
    /**
     * The argument order maps name to title, caption to content, picture to image URL and link to
     * the shared URL.
     */
    private void publishShareLink(){
        FacebookHelper.getInstance().shareFacebook(name,caption,picture,link);
    }
    /**
     * Called from FacebookHelper's share callback. The reply sends successful as the string
     * "true", not as a boolean; the cancel and error handlers below send "false".
     */
    public void onShareSuccess(){
    	JSONObject mJSONobj = new JSONObject();
        try {
			mJSONobj.put("successful", "true");
		} catch (JSONException e) {
		}
        Toast.makeText(mCurrentContext,"Share Success",Toast.LENGTH_SHORT).show();
        AndroidNDKHelper.SendMessageWithParameters(this.to_be_called, mJSONobj);
    }
    public void onShareCancel(){
    	JSONObject mJSONobj = new JSONObject();
        try {
			mJSONobj.put("successful", "false");
		} catch (JSONException e) {
		}
        Toast.makeText(mCurrentContext,"Share Fail",Toast.LENGTH_SHORT).show();
        AndroidNDKHelper.SendMessageWithParameters(this.to_be_called, mJSONobj);
    }
    public void onShareError(){
    	JSONObject mJSONobj = new JSONObject();
        try {
			mJSONobj.put("successful", "false");
		} catch (JSONException e) {
		}
        Toast.makeText(mCurrentContext,"Share Fail",Toast.LENGTH_SHORT).show();
        AndroidNDKHelper.SendMessageWithParameters(this.to_be_called, mJSONobj);
    }
    /*
     *
     * Create Parameters
     *
     */
    private void parseInputParams(JSONObject input){
        // Only keys present in input overwrite a field; absent keys leave the previous request's
        // value in place. For example, a share request without caption reuses the last caption.
        // The exception is to_be_called, which optString sets to an empty string when the key is
        // missing. Any JSONException is logged and leaves the remaining fields unparsed.
        try {
            this.to_be_called= input.optString("to_be_called");
            if(input.opt("status")!=null){
                this.message=input.getString("status");
            }
            if(input.opt("url")!=null){
                this.link=input.getString("url");
            }
            if(input.opt("img_url")!=null){
                this.picture=input.getString("img_url");
            }
            if(input.opt("description")!=null){
                this.description=input.getString("description");
            }
            if(input.opt("caption")!=null){
                this.caption=input.getString("caption");
            }
            if(input.opt("img")!=null){
                this.img_path=input.getString("img");
            }
            if(input.opt("fid")!=null){
                this.fid=input.getString("fid");
            }
            if(input.opt("name")!=null){
                this.name=input.getString("name");
            }
        } catch (JSONException e) {
            Log.e("setParams",e.getMessage());
        }
        
    }
    
    private void uploadPhoto(){
    }
    private Bundle buildParams(){
        Bundle params = new Bundle();
        return params;
    }
    
    private void postFeed(){
    }

    // Processing file
    private String buildFilePath(){
        // Returns null if the folder cannot be made; otherwise returns <folder>/<timestamp>.png
        // using the sdf pattern.
        String folder = createFolder(getAppName());
        if(folder == null){
            return null;
        }
        return folder + "/" + sdf.format(new Date()) + ".png";
    }
    
    private String createFolder(String folderName){
        File mediaStorageDir;
        // Uses the public Pictures directory when external storage is mounted, and the app's
        // private files directory otherwise.
        if(hasSDCard()){
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + folderName );
        }else{
            mediaStorageDir = new File(this.activity.getFilesDir() + "/" + folderName);
        }
        // Create the storage directory if it does not exist
        Boolean folderCreated = true;
        if(!mediaStorageDir.exists()){
            // mkdir makes only the last directory level, so a missing parent gives null. A folder
            // that already exists counts as success.
            folderCreated = mediaStorageDir.mkdir();
        }
        if(folderCreated){
            return mediaStorageDir.getAbsolutePath();
        }
        return null;
    }
    private boolean hasSDCard(){
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }
    
    private String getAppName(){
	    Resources appR = this.activity.getResources();
		// Resolves the app_name string resource by name at runtime. getIdentifier returns 0 when
		// no such resource exists, and getText(0) then throws Resources.NotFoundException.
		CharSequence txt = appR.getText(appR.getIdentifier("app_name", "string", this.activity.getPackageName()));
		return txt.toString();
    }
    
    private void getFriendList(){
    	
    }
    private void getUserInfo(){
    	
    }
    /**
     * Blocking HTTP GET that returns the body as one string, or null after logging any failure. On
     * the main thread Android rejects network access, and that exception is caught here as well.
     */
    private static String getInputStreamFromUrl(String url) {
    	String ret = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpResponse response = httpclient.execute(new HttpGet(url));
            InputStream iss = response.getEntity().getContent();
            ret = inputStreamToString(iss);
        } catch (Exception e) {
        	Log.e("getInputStreamFromUrl: Network exception", e.getMessage());
        }
        return ret;
    }
    
    /**
     * Joins lines without their line breaks. On an IOException it returns whatever was read before
     * the failure.
     */
    private static String inputStreamToString(InputStream iStream) {
        String textString = "";
        BufferedReader rd = new BufferedReader(new InputStreamReader(iStream));

        String line = "";

        try {
            while ((line = rd.readLine()) != null) {
                textString += line;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return textString;
    }
	
}
