package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;

/**
 * Told when the SDK's initialization is complete.
 */
public interface InitializationManagerListener {
	void onInitComplete(TError aError, String aMessage);
}
