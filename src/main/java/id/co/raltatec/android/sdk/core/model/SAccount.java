package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * An account stored on the device for the platform's games: its token logs in again without the
 * password. A play-now account is the guest account made for the device.
 */
public class SAccount {
	@SerializedName("username")
	private String mUsername;

	@SerializedName("token")
	private String mToken;

	@SerializedName("login_source")
	private String mLoginSource;

	@SerializedName("play_now")
	private boolean mPlayNowAccount;

	public SAccount(String aUsername, String aToken, String aLoginSource, boolean aPlayNowAccount) {
		mUsername = aUsername;
		mToken = aToken;
		mLoginSource = aLoginSource;
		mPlayNowAccount = aPlayNowAccount;
	}

	public String getUsername() {
		return mUsername;
	}

	public String getToken() {
		return mToken;
	}

	public String getLoginSource() {
		return mLoginSource;
	}

	public boolean isPlayNowAccount() {
		return mPlayNowAccount;
	}
}
