package id.co.raltatec.android.sdk.core.manager;

import com.google.android.gms.auth.api.credentials.Credential;

import id.co.raltatec.android.common.TError;

/**
 * Told what became of a Smart Lock credential deleted, retrieved (under a request code) or stored.
 */
public interface SmartlockManagerListener {
	void onCredentialDeleted(TError aError, Credential aCredential);

	void onCredentialRetrieved(TError aError, Credential aCredential, int aRequestCode);

	void onCredentialStored(TError aError, Credential aCredential);
}
