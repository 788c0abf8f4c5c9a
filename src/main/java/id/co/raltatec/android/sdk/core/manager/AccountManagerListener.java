package id.co.raltatec.android.sdk.core.manager;

import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.core.model.SMember;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

/**
 * What AccountManager answers: a login, a failure, a failed Facebook binding, the secret questions
 * of a password reset, a reset done, and the token of a new play-now (guest) account to keep.
 */
public interface AccountManagerListener {
	void onSuccess(TError aError, String aMessage, SMember aMember);

	void onFailed(TError aError, String aMessage);

	void onBindFacebookFailed(TError aError, String aMessage);

	void onGetSecretQuestion(TError aError, String aEmail, ArrayList<SSecretQuestion> aSecretQuestionList);

	void onResetSuccess(TError aError, String aMessage);

	void savePlayNowToken(String aToken, boolean aIsTemporaryGuest);
}
