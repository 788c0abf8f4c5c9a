package id.co.raltatec.android.sdk.common;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.Toast;

import id.co.raltatec.android.sdk.ui.dialogfragment.LoadingDialogFragment;
import id.co.raltatec.android.sdk.ui.dialogfragment.StatusDialogFragment;

/**
 * The SDK's message ids, looked up by name among its string resources, and the dialogs that show
 * them on any activity.
 */
public class SdkUtils {

	public static final int msgConnectingToRaltatec = ViewUtil.getStringId("msg_connecting_to_raltatec");
	public static final int lblCantReadMessage = ViewUtil.getStringId("lbl_cant_read_message");
	public static final int lblConnectionProblem = ViewUtil.getStringId("lbl_connection_problem");
	public static final int msgErrorServer = ViewUtil.getStringId("msg_error_server");
	public static final int msgPasswordChanged = ViewUtil.getStringId("msg_password_changed");
	public static final int msgSignatureTimeout = ViewUtil.getStringId("msg_signature_timeout");
	public static final int msgUnknownProblem = ViewUtil.getStringId("msg_unknown_problem");
	public static final int lblNeedTopupVerification = ViewUtil.getStringId("lbl_need_topup_verification");
	public static final int msgUsernameNotExist = ViewUtil.getStringId("msg_username_not_exist");
	public static final int msgRetryConnect = ViewUtil.getStringId("msg_retry_connect");
	public static final int msgFbBindFailed = ViewUtil.getStringId("msg_fb_bind_failed");
	public static final int msgWelcomeUsername = ViewUtil.getStringId("msg_welcome_username");
	public static final int msgCancelUpdateVerifyId = ViewUtil.getStringId("msg_cancel_update_verify_id");
	public static final int msgConnectingToFb = ViewUtil.getStringId("msg_connecting_to_fb");
	public static final int msgConnectingToGoogle = ViewUtil.getStringId("msg_connecting_to_google");
	public static final int msgConnectingToLine = ViewUtil.getStringId("msg_connecting_to_line");
	public static final int msgBlankUsernamePassword = ViewUtil.getStringId("msg_blank_username_password");
	public static final int lblPleaseEnterAnEmail = ViewUtil.getStringId("lbl_please_enter_an_email");
	public static final int lblEmailIsNotValid = ViewUtil.getStringId("lbl_email_is_not_valid");
	public static final int lblAllFieldsRequired = ViewUtil.getStringId("lbl_all_fields_required");
	public static final int lblPasswordDoNotMatch = ViewUtil.getStringId("lbl_password_do_not_match");
	public static final int msgEulaLink = ViewUtil.getStringId("msg_eula_link");
	public static final int msgInvalidToken = ViewUtil.getStringId("msg_invalid_token");
	public static final int msgRemoveAccount = ViewUtil.getStringId("msg_remove_account");

	/**
	 * Null for an answer that can be read, else the message to show: a connection problem for
	 * status -1 (no answer), a server error for any other status that is not a success.
	 */
	public static String validateResponse(Context aContext, int aStatusCode, byte[] aResponse) {
		if (aStatusCode == -1) {
			return aContext.getString(lblConnectionProblem);
		}
		if (aStatusCode < 200 || aStatusCode > 299 || aResponse == null) {
			return aContext.getString(msgErrorServer);
		}
		return null;
	}

	// A dialog shown moments ago is found too: an answer can come before its showing is committed
	private static DialogFragment findLoadingDialog(Activity aActivity) {
		aActivity.getFragmentManager().executePendingTransactions();
		return (DialogFragment) aActivity.getFragmentManager().findFragmentByTag(LoadingDialogFragment.class.getSimpleName());
	}

	/**
	 * A loading dialog already shown is replaced only when aInterruptIfExist is true.
	 */
	public static void showLoadingDialog(Activity aActivity, String aMessage, boolean aInterruptIfExist) {
		DialogFragment opened = findLoadingDialog(aActivity);
		if (opened != null) {
			if (!aInterruptIfExist) {
				return;
			}
			opened.dismissAllowingStateLoss();
		}

		LoadingDialogFragment dialog = LoadingDialogFragment.newInstance(aActivity, aMessage);
		dialog.showDialog(aActivity.getFragmentManager());
		dialog.setInterruptIfExist(aInterruptIfExist);
	}

	public static void hideLoadingDialog(Activity aActivity) {
		DialogFragment opened = findLoadingDialog(aActivity);
		if (opened != null) {
			opened.dismissAllowingStateLoss();
		}
	}

	/**
	 * With aFinishActivity, the activity finishes once the message is acknowledged.
	 */
	public static void showStatusDialog(Activity aActivity, String aMessage, boolean aFinishActivity) {
		StatusDialogFragment.newInstance(aActivity, aMessage, aFinishActivity).showDialog(aActivity.getFragmentManager());
	}

	public static boolean isPermissionGranted(Context aContext, String aPermission) {
		return ContextCompat.checkSelfPermission(aContext, aPermission) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * A short message at the top of the screen.
	 */
	public static void showTopToast(Context aContext, String aMessage) {
		Toast toast = Toast.makeText(aContext, aMessage, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.show();
	}
}
