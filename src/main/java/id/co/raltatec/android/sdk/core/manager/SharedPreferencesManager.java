package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's state kept in the app's own SharedPreferences.
 */
public class SharedPreferencesManager {

	private static final String KPrefsName = "id.co.raltatec.android.sdk";
	private static final String KMgToken = "mg_token";
	private static final String KLastServerId = "last_server_id";
	private static final String KLastUserId = "last_user_id";
	private static final String KAdvertisingId = "advertising_id";
	private static final String KAppInvitePromotionCode = "app_invite_promotion_code";
	private static final String KDoneInvite = "done_invite";

	private static SharedPreferencesManager mInstance = null;

	private final SharedPreferences mPrefs;

	public static synchronized SharedPreferencesManager getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new SharedPreferencesManager(aContext);
		}
		return mInstance;
	}

	private SharedPreferencesManager(Context aContext) {
		mPrefs = aContext.getApplicationContext().getSharedPreferences(KPrefsName, Context.MODE_PRIVATE);
	}

	public String loadMgToken() {
		return mPrefs.getString(KMgToken, null);
	}

	public String loadLastServerId() {
		return mPrefs.getString(KLastServerId, null);
	}

	public String loadLastUserId() {
		return mPrefs.getString(KLastUserId, null);
	}

	public String loadAdvertisingId() {
		return mPrefs.getString(KAdvertisingId, null);
	}

	public String loadAppInvitePromotionCode() {
		return mPrefs.getString(KAppInvitePromotionCode, null);
	}

	public void saveAppInvitePromotionCode(String aPromotionCode) {
		mPrefs.edit().putString(KAppInvitePromotionCode, aPromotionCode).apply();
	}

	public boolean hasDoneInvites() {
		return mPrefs.getBoolean(KDoneInvite, false);
	}

	public void saveDoneInvite(boolean aDoneInvite) {
		mPrefs.edit().putBoolean(KDoneInvite, aDoneInvite).apply();
	}
}
