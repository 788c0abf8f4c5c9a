package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SMember;

/**
 * The answer of the login, registration, credentials update and binding requests: the member
 * with its token.
 */
public class LoginResponse extends MgBaseResponse {
	@SerializedName("member")
	private SMember mMember;

	public SMember getMember() {
		return mMember;
	}
}
