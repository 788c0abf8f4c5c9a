/*
 * Holds a logged-in member as Gson reads it from an answer. Gson sets the fields; only the login
 * source can be changed later, through setLoginSource. saveMember also keeps a member as JSON, so
 * these key names are what stored copies are read back with.
 */
package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The member the platform logged in: Gson maps the answer's member keys onto these fields.
 */
public class SMember implements Serializable {
	@SerializedName("id")
	private String mId;

	@SerializedName("username")
	private String mUsername;

	@SerializedName("fullname")
	private String mFullname;

	@SerializedName("token")
	private String mToken;

	@SerializedName("login_source")
	private String mLoginSource;

	public String getId() {
		return mId;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getFullname() {
		return mFullname;
	}

	public String getToken() {
		return mToken;
	}

	public String getLoginSource() {
		return mLoginSource;
	}

	public void setLoginSource(String aLoginSource) {
		mLoginSource = aLoginSource;
	}
}
