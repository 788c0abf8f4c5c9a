/*
 * Collects an email and, when the reset step returned secret questions, the chosen question and
 * its answer. newInstance keeps the starting values, and onCreateView finds the fields and then
 * calls refreshView. refreshView can be called again later to show new questions. The getters read
 * the fields, so they work only after the view exists. The submit button goes to the base click
 * handler.
 */
package id.co.raltatec.android.sdk.ui.dialogfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import id.co.raltatec.android.sdk.common.ViewUtil;
import id.co.raltatec.android.sdk.core.model.SSecretQuestion;

import java.util.ArrayList;

/**
 * The password reset form: an email, then, when the reset asks for it, a secret question to
 * answer.
 */
public class ForgotPasswordDialogFragment extends BaseDialogFragment {
	private String mEmail;
	private ArrayList<SSecretQuestion> mQuestions;
	private EditText mEdtEmail;
	private Spinner mSpnSecretQuestion;
	private EditText mEdtSecretAnswer;
	private View mBtnSubmit;

	public static ForgotPasswordDialogFragment newInstance(Context aContext, String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		ForgotPasswordDialogFragment dialog = new ForgotPasswordDialogFragment();
		dialog.mEmail = aEmail;
		dialog.mQuestions = aQuestionList;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedInstanceState) {
		View view = inflateLayout(aInflater, aContainer, "dialog_forgot_password");
		mEdtEmail = view.findViewById(ViewUtil.getId("edt_email"));
		mSpnSecretQuestion = view.findViewById(ViewUtil.getId("spn_secret_question"));
		mEdtSecretAnswer = view.findViewById(ViewUtil.getId("edt_secret_answer"));
		mBtnSubmit = bindClick(view, "btn_submit");
		refreshView(mEmail, mQuestions);
		return view;
	}

	/**
	 * Shows the email and, when there are any, the secret questions.
	 */
	public void refreshView(String aEmail, ArrayList<SSecretQuestion> aQuestionList) {
		mEmail = aEmail;
		// An empty list is treated like null, so the code below only checks mQuestions for null. A
		// list with zero questions hides both the spinner and the answer field.
		mQuestions = aQuestionList != null && aQuestionList.size() > 0 ? aQuestionList : null;
		mEdtEmail.setText(aEmail);

		// Spinner labels follow the order of mQuestions, so a selected position indexes straight
		// into mQuestions in getSecretQuestionId.
		ArrayList<String> questions = new ArrayList<>();
		if (mQuestions != null) {
			for (SSecretQuestion question : mQuestions) {
				questions.add(question.getQuestion());
			}
		}
		// Each call sets a new adapter that replaces the old labels. With no questions the adapter
		// is empty and the spinner is hidden.
		mSpnSecretQuestion.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, questions));
		mSpnSecretQuestion.setVisibility(mQuestions != null ? View.VISIBLE : View.GONE);
		mEdtSecretAnswer.setVisibility(mQuestions != null ? View.VISIBLE : View.GONE);
	}

	public View getSubmitButton() {
		return mBtnSubmit;
	}

	public String getEmail() {
		return mEdtEmail.getText().toString();
	}

	/**
	 * Null while no secret question is asked.
	 */
	public String getSecretQuestionId() {
		// The spinner's selected position is used as an index into mQuestions. Position 1, for
		// example, gives the id of the second question.
		return mQuestions != null ? mQuestions.get(mSpnSecretQuestion.getSelectedItemPosition()).getId() : null;
	}

	public String getSecretQuestionAnswer() {
		// The typed answer is returned only while questions are shown, so text left in the hidden
		// field is never returned.
		return mQuestions != null ? mEdtSecretAnswer.getText().toString() : null;
	}
}
