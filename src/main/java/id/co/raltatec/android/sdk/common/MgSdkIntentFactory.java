package id.co.raltatec.android.sdk.common;

import android.content.Intent;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * The intents the SDK's screens hand back to the game.
 */
public class MgSdkIntentFactory {
	public static final String KMemberExtra = "id.co.raltatec.android.sdk.login.member";

	/**
	 * The login screen's result: the member who logged in.
	 */
	public static Intent GetLoginResultIntent(SMember aMember) {
		Intent intent = new Intent();
		intent.putExtra(KMemberExtra, aMember);
		return intent;
	}
}
