/*
 * Logs each lifecycle event that the SDK's activities report, all under one tag, and keeps no
 * state. Most events name the activity by its simple class name. onResume instead logs a tag that
 * the caller supplies.
 */
package id.co.raltatec.android.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import id.co.raltatec.android.common.NLog;

/**
 * Receives the lifecycle events of the SDK's activities.
 */
public class RaltatecSdkEvents {
	private static final String KTag = "RaltatecSdkEvents";

	public void onStart(Activity aActivity) {
		NLog.d(KTag, "onStart: " + aActivity.getClass().getSimpleName());
	}

	public void onRestoreInstanceState(Activity aActivity, Bundle aSavedInstanceState) {
		NLog.d(KTag, "onRestoreInstanceState: " + aActivity.getClass().getSimpleName());
	}

	public void onNewIntent(Activity aActivity, Intent aIntent) {
		NLog.d(KTag, "onNewIntent: " + aActivity.getClass().getSimpleName());
	}

	public void onSaveInstanceState(Activity aActivity, Bundle aOutState) {
		NLog.d(KTag, "onSaveInstanceState: " + aActivity.getClass().getSimpleName());
	}

	public void onPause(Activity aActivity) {
		NLog.d(KTag, "onPause: " + aActivity.getClass().getSimpleName());
	}

	public void onStop(Activity aActivity) {
		NLog.d(KTag, "onStop: " + aActivity.getClass().getSimpleName());
	}

	/**
	 * Unlike the other events, the line logged here names the caller's tag rather than the
	 * activity, and the activity is not used.
	 */
	public void onResume(Activity aActivity, String aTag) {
		NLog.d(KTag, "onResume: " + aTag);
	}
}
