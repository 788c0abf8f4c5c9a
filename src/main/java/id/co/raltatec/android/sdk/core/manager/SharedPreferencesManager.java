/*
 * Reads and writes the SDK's per-app state in one private preferences file, through a singleton
 * built on first use. Each save opens its own editor and ends with apply(): the disk write happens
 * in the background, while a load made right afterwards already sees the new value in memory.
 * saveMember stores the whole member as JSON alongside its separate fields in a single edit, and
 * loadLastMember reads that JSON back.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SServer;

/**
 * The SDK's state kept in the app's own SharedPreferences.
 */
public class SharedPreferencesManager {

	/**
	 * Name of the preferences file. Changing it, or any key below, loses the values already stored
	 * on devices.
	 */
	private static final String KPrefsName = "id.co.raltatec.android.sdk";
	private static final String KMgToken = "mg_token";
	private static final String KLastServerId = "last_server_id";
	private static final String KLastUserId = "last_user_id";
	private static final String KAdvertisingId = "advertising_id";
	private static final String KAppInvitePromotionCode = "app_invite_promotion_code";
	private static final String KDoneInvite = "done_invite";
	private static final String KLastMember = "last_member";
	private static final String KLastUsername = "last_username";
	private static final String KLastFullname = "last_fullname";
	private static final String KLoginSource = "login_source";
	private static final String KPlayNowToken = "play_now_token";
	private static final String KPlayNowIsTemporaryGuest = "play_now_is_temporary_guest";
	private static final String KIsLoginFromPlayNow = "is_login_from_play_now";

	private static SharedPreferencesManager mInstance = null;

	/**
	 * Opened from the application context, so the singleton holds only this handle and no
	 * Activity.
	 */
	private final SharedPreferences mPrefs;

	/**
	 * Only the Context of the first call opens the file; the Context passed on later calls is
	 * ignored.
	 */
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

	/**
	 * Null until a value has been stored under KAdvertisingId.
	 */
	public String loadAdvertisingId() {
		return mPrefs.getString(KAdvertisingId, null);
	}

	public String loadAppInvitePromotionCode() {
		return mPrefs.getString(KAppInvitePromotionCode, null);
	}

	public void saveAppInvitePromotionCode(String aPromotionCode) {
		mPrefs.edit().putString(KAppInvitePromotionCode, aPromotionCode).apply();
	}

	/**
	 * False until saveDoneInvite(true) has been called.
	 */
	public boolean hasDoneInvites() {
		return mPrefs.getBoolean(KDoneInvite, false);
	}

	public void saveDoneInvite(boolean aDoneInvite) {
		mPrefs.edit().putBoolean(KDoneInvite, aDoneInvite).apply();
	}

	public String loadLastUsername() {
		return mPrefs.getString(KLastUsername, null);
	}

	public String loadLastFullname() {
		return mPrefs.getString(KLastFullname, null);
	}

	/**
	 * Empty, never null, when no login source is kept.
	 */
	public String loadLoginSource() {
		return mPrefs.getString(KLoginSource, "");
	}

	public String loadPlayNowToken() {
		return mPrefs.getString(KPlayNowToken, null);
	}

	public SMember loadLastMember() {
		String member = mPrefs.getString(KLastMember, null);
		return member != null ? new Gson().fromJson(member, SMember.class) : null;
	}

	public void saveIsLoginFromPlayNow(boolean aIsLoginFromPlayNow) {
		mPrefs.edit().putBoolean(KIsLoginFromPlayNow, aIsLoginFromPlayNow).apply();
	}

	/**
	 * Keeps the member, and its id, names, token and login source as the last ones.
	 */
	public void saveMember(SMember aMember) {
		// All six values go into one editor and are applied together. aMember must not be null,
		// because its getters are called. A getter that returns null, such as a null token, acts
		// as a removal of that key, since putString with null equals remove.
		mPrefs.edit()
				.putString(KLastMember, new Gson().toJson(aMember))
				.putString(KLastUserId, aMember.getId())
				.putString(KLastUsername, aMember.getUsername())
				.putString(KLastFullname, aMember.getFullname())
				.putString(KMgToken, aMember.getToken())
				.putString(KLoginSource, aMember.getLoginSource())
				.apply();
	}

	/**
	 * Null forgets the last server.
	 */
	public void saveLastServer(SServer aServer) {
		if (aServer == null) {
			mPrefs.edit().remove(KLastServerId).apply();
		} else {
			// The long id is stored as text: id 42 is kept as "42", which is what loadLastServerId
			// returns.
			mPrefs.edit().putString(KLastServerId, String.valueOf(aServer.getId())).apply();
		}
	}

	/**
	 * Passing a null token removes the key, after which loadPlayNowToken returns null again.
	 */
	public void savePlayNowToken(String aToken) {
		mPrefs.edit().putString(KPlayNowToken, aToken).apply();
	}

	public void savePlayNowIsTemporaryGuest(boolean aIsTemporaryGuest) {
		mPrefs.edit().putBoolean(KPlayNowIsTemporaryGuest, aIsTemporaryGuest).apply();
	}
}
