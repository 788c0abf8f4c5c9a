package id.co.raltatec.android.sdk.core.model;

import com.google.gson.annotations.SerializedName;

/**
 * A secret question the password reset asks to answer.
 */
public class SSecretQuestion {
	@SerializedName("id")
	private String mId;

	@SerializedName("question")
	private String mQuestion;

	public String getId() {
		return mId;
	}

	public String getQuestion() {
		return mQuestion;
	}
}
