/*
 * Keeps game settings and stored accounts in one JSON file under the external storage root,
 * written by Gson so that several apps can read it. Every public method reloads the whole file
 * through load() and changes the lists in memory. Methods that write then rewrite the file with
 * save(). There is no cache, so a change written by another app is seen on the next call. The
 * public methods are synchronized on the singleton, which orders calls only within this process.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.sdk.core.model.SAccount;
import id.co.raltatec.android.sdk.core.model.SGameSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Settings shared by the platform's games on one device: one JSON file on external storage, so
 * reading it needs READ_EXTERNAL_STORAGE and writing it WRITE_EXTERNAL_STORAGE.
 */
public class SharedSettingsManager {

	private static final String KTag = "SharedSettingsManager";
	private static final String KFolderName = "raltatec";
	private static final String KFileName = "shared_settings.json";

	private static SharedSettingsManager mInstance = null;

	private final Gson mGson = new Gson();

	/**
	 * The file's JSON shape: the two lists under the keys game_settings and accounts. Gson fills
	 * them when reading and writes both back whole.
	 */
	private static class SharedSettings {
		@SerializedName("game_settings")
		List<SGameSetting> mGameSettings = new ArrayList<>();

		@SerializedName("accounts")
		List<SAccount> mAccounts = new ArrayList<>();
	}

	public static synchronized SharedSettingsManager getInstance(Context aContext) {
		if (mInstance == null) {
			mInstance = new SharedSettingsManager();
		}
		return mInstance;
	}

	private File getSettingsFile() {
		// The path ends in raltatec/shared_settings.json under the directory that Environment
		// returns.
		return new File(new File(Environment.getExternalStorageDirectory(), KFolderName), KFileName);
	}

	/**
	 * Never returns null and never leaves a list null. A missing file, an unreadable one, or JSON
	 * such as null all end in an empty SharedSettings, and any list that comes back null is
	 * replaced with an empty one.
	 */
	private SharedSettings load() {
		SharedSettings settings = null;
		File file = getSettingsFile();
		if (file.exists()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				settings = mGson.fromJson(reader, SharedSettings.class);
			} catch (Exception e) {
				NLog.e(KTag, "Failed to read shared settings.", e);
			}
		}
		if (settings == null) {
			settings = new SharedSettings();
		}
		if (settings.mGameSettings == null) {
			settings.mGameSettings = new ArrayList<>();
		}
		if (settings.mAccounts == null) {
			settings.mAccounts = new ArrayList<>();
		}
		return settings;
	}

	private void save(SharedSettings aSettings) {
		File file = getSettingsFile();
		// Creates the folder on the first save. Its result is not checked; if it fails, the error
		// surfaces as the write exception below.
		file.getParentFile().mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			mGson.toJson(aSettings, writer);
		} catch (Exception e) {
			NLog.e(KTag, "Failed to write shared settings.", e);
		}
	}

	/**
	 * Replaces the setting of the same product, if any.
	 */
	public synchronized void saveGameSetting(SGameSetting aGameSetting) {
		SharedSettings settings = load();
		// Walks backwards so that removing index i does not shift entries still to be visited.
		// Every match is dropped, duplicates included, and the new setting then goes last. A
		// setting whose product id is null matches nothing, so it is only appended.
		for (int i = settings.mGameSettings.size() - 1; i >= 0; i--) {
			String productId = settings.mGameSettings.get(i).getProductId();
			if (productId != null && productId.equals(aGameSetting.getProductId())) {
				settings.mGameSettings.remove(i);
			}
		}
		settings.mGameSettings.add(aGameSetting);
		save(settings);
	}

	/**
	 * The product's setting, or null when none is stored.
	 */
	public synchronized SGameSetting getGameSettingFromProductId(String aProductId) {
		// Returns the first match in file order. A null aProductId finds nothing.
		for (SGameSetting gameSetting : load().mGameSettings) {
			if (gameSetting.getProductId() != null && gameSetting.getProductId().equals(aProductId)) {
				return gameSetting;
			}
		}
		return null;
	}

	/**
	 * The accounts stored on the device; play-now (guest) accounts only with aIncludePlayNow.
	 */
	public synchronized List<SAccount> loadSharedAccount(boolean aIncludePlayNow) {
		// A new list, so changes made to it do not touch the file.
		List<SAccount> accounts = new ArrayList<>();
		for (SAccount account : load().mAccounts) {
			if (aIncludePlayNow || !account.isPlayNowAccount()) {
				accounts.add(account);
			}
		}
		return accounts;
	}

	/**
	 * Replaces the stored account of the same user name, if any.
	 */
	public synchronized void saveSharedAccount(SAccount aAccount) {
		SharedSettings settings = load();
		// Matching is by user name alone. A new token or login source for the same name therefore
		// replaces the old entry, which moves to the end of the list.
		removeAccount(settings.mAccounts, aAccount);
		settings.mAccounts.add(aAccount);
		save(settings);
	}

	public synchronized void removeSharedAccount(SAccount aAccount) {
		// The file is rewritten even when no account matched.
		SharedSettings settings = load();
		removeAccount(settings.mAccounts, aAccount);
		save(settings);
	}

	private void removeAccount(List<SAccount> aAccounts, SAccount aAccount) {
		// Uses the same backward removal as saveGameSetting. A stored account with a null user
		// name is never removed, and aAccount must not be null.
		for (int i = aAccounts.size() - 1; i >= 0; i--) {
			String username = aAccounts.get(i).getUsername();
			if (username != null && username.equals(aAccount.getUsername())) {
				aAccounts.remove(i);
			}
		}
	}
}
