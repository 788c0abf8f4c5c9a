package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * The fields of every platform API answer: its TError number, message and additional error code.
 */
public class MgBaseResponse {
	@SerializedName("error")
	private int mError;

	@SerializedName("message")
	private String mMessage;

	@SerializedName("additional_error_code")
	private int mErrorCode;

	public int getError() {
		return mError;
	}

	public String getMessage() {
		return mMessage;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
