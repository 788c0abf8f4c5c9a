package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

/**
 * The password reset answer: the secret questions to answer, when the reset needs one.
 */
public class PasswordResetResponse extends MgBaseResponse {
	@SerializedName("secret_questions")
	private ArrayList<SSecretQuestion> mSecretQuestions;

	public ArrayList<SSecretQuestion> getSecretQuestions() {
		return mSecretQuestions;
	}
}
