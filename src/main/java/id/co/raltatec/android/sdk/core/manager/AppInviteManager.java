/*
 * Drives the Facebook app-invite flow for a game character. It has three jobs: capturing a
 * referral promo code from an incoming app link, showing the invite dialog with server-supplied
 * content, and registering the invite with the SDK backend once. State is shared through
 * SharedPreferencesManager, which holds the token, last server and user, promo code and a done
 * flag, and through a per-product SGameSetting in SharedSettingsManager.
 * doHandleAppInviteIncomingLinks is expected to store the promo code before
 * doRegisterAppInviteEvent sends it. A success marks both stores done, so later registration calls
 * return early. getInstance must be called with the current Activity before any other method.
 */
package id.co.raltatec.android.sdk.core.manager;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import id.co.raltatec.android.common.NLog;
import id.co.raltatec.android.common.TError;
import id.co.raltatec.android.sdk.common.ManifestData;
import id.co.raltatec.android.sdk.common.SdkUtils;
import id.co.raltatec.android.sdk.core.model.SGameSetting;
import id.co.raltatec.android.sdk.core.net.MgSdkOkHttp3RequestFactory;
import id.co.raltatec.android.sdk.core.net.MgSdkResponseParser;
import id.co.raltatec.android.sdk.core.net.response.AppInvitesResponse;
import id.co.raltatec.android.sdk.core.net.response.MgBaseResponse;

import java.util.ArrayList;

import okhttp3.Call;

public class AppInviteManager {

	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// INSTANCE MEMBER VARIABLES
	//
	////////////////////////////////////////////////////////////////////////////////////////////

	private final static String KTag = "AppInviteManager";
	/**
	 * Stores the per-product SGameSetting whose invite flag is checked when storage-read
	 * permission is granted.
	 */
	private SharedSettingsManager mSharedSettingsMgr;
	/**
	 * Source of the token, server id, user id and promo code, and fallback store for the done
	 * flag.
	 */
	private SharedPreferencesManager mPrefsManager;

	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// CLASS MEMBER VARIABLES
	//
	////////////////////////////////////////////////////////////////////////////////////////////

	private static AppInviteManager mInstance = null;

	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// INSTANCE MEMBER VARIABLES
	//
	////////////////////////////////////////////////////////////////////////////////////////////

	private Activity mActivity;
	/**
	 * Holds the Call handle of each request this manager starts.
	 */
	private ArrayList<Call> mCallList;

	////////////////////////////////////////////////////////////////////////////////////////////
	//
	// INSTANCE FUNCTIONS
	//
	////////////////////////////////////////////////////////////////////////////////////////////

	public static AppInviteManager getInstance(Activity aActivity) {
		// Lazily creates one shared manager, built from the first Activity passed in.
		if (mInstance == null) {
			mInstance = new AppInviteManager(aActivity);
		}

		// Rebinds on every call so dialogs, strings and callbacks use the caller's current
		// Activity rather than the one present at creation.
		mInstance.mActivity = aActivity;

		return mInstance;
	}

	/**
	 * Both settings managers are taken from the first Activity and kept for the life of the
	 * singleton.
	 */
	private AppInviteManager(Activity aActivity) {
		mPrefsManager = SharedPreferencesManager.getInstance(aActivity);
		mSharedSettingsMgr = SharedSettingsManager.getInstance(aActivity);
		mCallList = new ArrayList<>();
	}

	/**
	 * Posts the invite registration and handles the reply in the listener without showing any UI.
	 * aMemberId is accepted but not sent. Completion is recorded by clearing the stored promo
	 * code, setting the prefs done flag and saving an SGameSetting with its invite flag for this
	 * product.
	 */
	private void registerAppInviteEvent(String aMemberId, String aServerId, String aCharId, String aPromoCode, String aToken, String aSerialNumber) {
		Call call = MgSdkOkHttp3RequestFactory.getInstance(mActivity).postRegisterAppInviteEventRequestPckg(aServerId, aCharId, aPromoCode, aToken, aSerialNumber, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
			@Override

			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				NLog.d(KTag, "OnOkComplete - start");

				// A non-null result is an error text, so the body is parsed only when it is null.
				String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
				if (status != null) {
					NLog.e(KTag, "status not valid");
				} else {
					MgBaseResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, MgBaseResponse.class);
					if (regResponse == null) {
						NLog.e(KTag, "regResponse==null");
					} else {
						NLog.d(KTag, "doRegisterAppInviteEvent::OnComplete - error: " + regResponse.getError());
						NLog.d(KTag, "doRegisterAppInviteEvent::OnComplete - message: " + regResponse.getMessage());
						NLog.d(KTag, "doRegisterAppInviteEvent::OnComplete - additional_error_code: " + regResponse.getErrorCode());
						int res = regResponse.getError();
						if (res != TError.KErrNone.Number()) {
							// A negative additional error code still marks the invite as done, but a changed
							// password (-101) or a signature timeout (-102) leaves it for a later try
							if (regResponse.getErrorCode() < 0 && regResponse.getErrorCode() != -101 && regResponse.getErrorCode() != -102) {
								// All three writes together mark completion in both stores.
								// Whichever store doRegisterAppInviteEvent checks then stops
								// further registrations.
								mPrefsManager.saveAppInvitePromotionCode("");
								mPrefsManager.saveDoneInvite(true);
								mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
							}
							NLog.e(KTag, "doRegisterAppInviteEvent::error");
						} else {
							mPrefsManager.saveAppInvitePromotionCode("");
							mPrefsManager.saveDoneInvite(true);
							mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
						}
					}
				}
			}
		});
		mCallList.add(call);
	}

	/**
	 * Fetches invite content from the server for this character and shows the Facebook invite
	 * dialog. A loading dialog covers the request and is hidden first in the callback on every
	 * outcome. Server and HTTP errors appear as a status dialog.
	 */
	public void doAppinvite(String aCharId) {
		NLog.d(KTag, "doAppInvite() Called");

		final String token = mPrefsManager.loadMgToken();
		final String serverId = mPrefsManager.loadLastServerId();
		final String memberId = mPrefsManager.loadLastUserId();


		String loadingText = String.format(mActivity.getString(SdkUtils.msgConnectingToRaltatec), ManifestData.getPlatform(mActivity).getName());
		SdkUtils.showLoadingDialog(mActivity, loadingText, false);
		Call call = MgSdkOkHttp3RequestFactory.getInstance(mActivity).postAppInviteDataRequestPckg(serverId, aCharId, token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
			@Override

			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				NLog.d(KTag, "OnOkComplete - start");
				SdkUtils.hideLoadingDialog(mActivity);

				String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
				if (status != null) {
					NLog.e(KTag, "status not valid");
					SdkUtils.showStatusDialog(mActivity, status, false);
				} else {
					AppInvitesResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, AppInvitesResponse.class);
					if (regResponse == null) {
						NLog.e(KTag, "regResponse==null");
						SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.lblCantReadMessage), false);
					} else {
						NLog.d(KTag, "doAppinvite::OnComplete - error: " + regResponse.getError());
						NLog.d(KTag, "doAppinvite::OnComplete - message: " + regResponse.getMessage());
						NLog.d(KTag, "doAppinvite::OnComplete - additional_error_code: " + regResponse.getErrorCode());
						int res = regResponse.getError();
						// KErrUnknown takes precedence. Otherwise the additional code picks the
						// message: -101 gives the password-changed text, -102 the signature
						// timeout text, and anything else the generic problem text. For example,
						// error 3 with code -102 shows the signature timeout message.
						if (res != TError.KErrNone.Number()) {
							String err = "";
							if (res == TError.KErrUnknown.Number()) {
								err = mActivity.getString(SdkUtils.msgErrorServer);
							} else if (regResponse.getErrorCode() == -101) {
								err = mActivity.getString(SdkUtils.msgPasswordChanged);
							} else if (regResponse.getErrorCode() == -102) {
								err = mActivity.getString(SdkUtils.msgSignatureTimeout);
							} else {
								err = mActivity.getString(SdkUtils.msgUnknownProblem);
							}

							SdkUtils.showStatusDialog(mActivity, err, false);
							return;
						}

						// The game name from the manifest is used unless the server sends a
						// non-empty promotion message.
						String displayMessage = ManifestData.getGameName(mActivity);
						if (regResponse.getPromotionMessage() != null && ! regResponse.getPromotionMessage().isEmpty()) {
							displayMessage = regResponse.getPromotionMessage();
						}

						AppInviteContent content;
						// If the dialog cannot be shown, nothing is built and neither done flag is
						// written.
						if (AppInviteDialog.canShow()) {
							content = new AppInviteContent.Builder()
									.setApplinkUrl(regResponse.getAppLinkUrl())
									.setPreviewImageUrl(regResponse.getPreviewImageUrl())
									.setPromotionDetails(displayMessage, regResponse.getPromoCode())
									.build();

							// Both flags are written before the dialog opens, so they are set
							// whether or not the user actually sends an invite.
							mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
							mPrefsManager.saveDoneInvite(true);
							AppInviteDialog.show(mActivity, content);
						}
					}
				}
			}
		});
		mCallList.add(call);
	}

	/**
	 * Shows an invite from caller-supplied content with no server call. The member id is passed as
	 * the promo code in the promotion details. Only the shared game setting is marked, not the
	 * prefs done flag.
	 */
	public void doAppInvite(String aAppLinkUrl, String aPreviewImageUrl, String aPromoMessage, String aMemberId, String aServerId, String aCharId) {
		Log.d(KTag, "doAppInvite() Called");

		final String memberId = aMemberId;

		AppInviteContent content;
		if (AppInviteDialog.canShow()) {
			content = new AppInviteContent.Builder()
					.setApplinkUrl(aAppLinkUrl)
					.setPreviewImageUrl(aPreviewImageUrl)
					.setPromotionDetails(aPromoMessage, memberId)
					.build();

			mSharedSettingsMgr.saveGameSetting(new SGameSetting(ManifestData.getProductId(mActivity), true));
			AppInviteDialog.show(mActivity, content);
		}
	}

	/**
	 * Captures a referral promo code from how the app was opened. A direct app link is read at
	 * once. Otherwise the Facebook deferred-link lookup runs asynchronously and stores the code in
	 * its callback. The code is saved only when non-empty, and doRegisterAppInviteEvent later
	 * sends it.
	 */
	public void doHandleAppInviteIncomingLinks() {
		Log.d(KTag, "doHandleAppInviteIncomingLinks Called");

		// AppLinkData and AppLinks below are called after this, so the SDK is initialized first if
		// needed.
		if (! FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(mActivity); // Initialize Facebook SDK
		}
		//This is the Facebook SDK.  The shared link's target may or may not be one of your links
		//  if it leads into Google Play and your app is installed, that is a deferred link
		Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(mActivity, mActivity.getIntent());

		if ( targetUrl != null ) {
			NLog.i(KTag, "App Link Target URL: " + targetUrl.toString());
			//We retrieve the promoID from the dynamic link if present and save it for future use to credit reward bonus data
			String promoCode = targetUrl.getQueryParameter("referral");
			if (promoCode != null && ! promoCode.isEmpty()) {
				Log.i(KTag, "promoCode: " + promoCode);
				mPrefsManager.saveAppInvitePromotionCode(promoCode);
			} else {
				Log.i(KTag, "promoCode is null");
			}
		} else {
			Log.i(KTag, "fetchDeferredAppLinkData... ");
			//if the link into Google Play is a Facebook deferred link, this will trigger the passed completion handler and try to contact Facebook
			AppLinkData.fetchDeferredAppLinkData(mActivity,
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							Log.i(KTag, "onDeferredAppLinkDataFetched... ");
							//if appLinkData is not null there will be a target url on it that contains your link and your promoID
							if (appLinkData != null) {
								Uri targetUrl = appLinkData.getTargetUri();
								NLog.i(KTag, "App Link Target URL: " + targetUrl.toString());
								//We retrive the promoID from the dynamic link if present and save it for future use to credit reward bonus data
								String promoCode = appLinkData.getPromotionCode();
								if ( promoCode != null && ! promoCode.isEmpty()) {
									Log.i(KTag, "promoCode: " + promoCode);
									mPrefsManager.saveAppInvitePromotionCode(promoCode);
								} else {
									NLog.i(KTag, "promoCode is null");
								}
							} else {
								NLog.i(KTag, "appLinkData is null");
							}
						}
					});
		}
	}

	/**
	 * Sends the invite registration once per product. Which done flag is checked depends on
	 * storage-read permission: without it the prefs flag is used, and with it the shared
	 * SGameSetting for this product id is used. A missing SGameSetting counts as not done.
	 */
	public void doRegisterAppInviteEvent(String aCharId) {
		if (! SdkUtils.isPermissionGranted(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
			NLog.d(KTag, "READ_EXTERNAL_STORAGE denied, so use Shared Preferences instead");

			boolean doneInvite = mPrefsManager.hasDoneInvites();
			if (doneInvite) {
				NLog.d(KTag, "Has done invites.");
				return;
			}
		} else {
			SGameSetting gameSetting = mSharedSettingsMgr.getGameSettingFromProductId(ManifestData.getProductId(mActivity));
			if (gameSetting != null && gameSetting.hasDoneInvites()) {
				NLog.d(KTag, "Has done invites.");
				return;
			}
		}

		final String serverId = mPrefsManager.loadLastServerId();
		String memberId = mPrefsManager.loadLastUserId();
		final String characterId = aCharId;
		final String token = mPrefsManager.loadMgToken();
		// The device serial is sent along with the character so the server can tell devices apart.
		final String serialNumber = Build.SERIAL;
		// This holds whatever doHandleAppInviteIncomingLinks or testInitAppInvite last stored, and
		// may be empty after a completed registration cleared it.
		final String promoCode = mPrefsManager.loadAppInvitePromotionCode();

		registerAppInviteEvent(memberId, serverId, characterId, promoCode, token, serialNumber);
	}

	/**
	 * Follows the doAppinvite request path with a null character id. It stores the server's promo
	 * code locally, as if it had arrived by link, and does not set either done flag.
	 * testRegisterAppInvite can then send that code.
	 */
	public void testInitAppInvite() {
		NLog.d(KTag, "doAppInvite() Called");

		final String token = mPrefsManager.loadMgToken();
		final String serverId = mPrefsManager.loadLastServerId();
		final String characterId = null;


		String loadingText = String.format(mActivity.getString(SdkUtils.msgConnectingToRaltatec), ManifestData.getPlatform(mActivity).getName());
		SdkUtils.showLoadingDialog(mActivity, loadingText, false);
		Call call = MgSdkOkHttp3RequestFactory.getInstance(mActivity).postAppInviteDataRequestPckg(serverId, characterId, token, new MgSdkOkHttp3RequestFactory.MOkHttpListener() {
			@Override

			public void OnOkComplete(int aStatusCode, byte[] aResponse) {
				NLog.d(KTag, "OnOkComplete - start");
				SdkUtils.hideLoadingDialog(mActivity);

				String status = SdkUtils.validateResponse(mActivity, aStatusCode, aResponse);
				if (status != null) {
					NLog.e(KTag, "status not valid");
					SdkUtils.showStatusDialog(mActivity, status, false);
				} else {
					AppInvitesResponse regResponse = MgSdkResponseParser.ToResponse(aResponse, AppInvitesResponse.class);
					if (regResponse == null) {
						NLog.e(KTag, "regResponse==null");
						SdkUtils.showStatusDialog(mActivity, mActivity.getString(SdkUtils.lblCantReadMessage), false);
					} else {
						NLog.d(KTag, "doAppinvite::OnComplete - error: " + regResponse.getError());
						NLog.d(KTag, "doAppinvite::OnComplete - message: " + regResponse.getMessage());
						NLog.d(KTag, "doAppinvite::OnComplete - additional_error_code: " + regResponse.getErrorCode());
						int res = regResponse.getError();
						if (res != TError.KErrNone.Number()) {
							String err = "";
							if (res == TError.KErrUnknown.Number()) {
								err = mActivity.getString(SdkUtils.msgErrorServer);
							} else if (regResponse.getErrorCode() == -101) {
								err = mActivity.getString(SdkUtils.msgPasswordChanged);
							} else if (regResponse.getErrorCode() == -102) {
								err = mActivity.getString(SdkUtils.msgSignatureTimeout);
							} else {
								err = mActivity.getString(SdkUtils.msgUnknownProblem);
							}

							SdkUtils.showStatusDialog(mActivity, err, false);
							return;
						}

						AppInviteContent content;

						String displayMessage = ManifestData.getGameName(mActivity);
						if (regResponse.getPromotionMessage() != null && ! regResponse.getPromotionMessage().isEmpty()) {
							displayMessage = regResponse.getPromotionMessage();
						}

						NLog.d(KTag, "Saving test promo code: " + regResponse.getPromoCode());
						// The stored code is then sent by testRegisterAppInvite or
						// doRegisterAppInviteEvent.
						mPrefsManager.saveAppInvitePromotionCode(regResponse.getPromoCode());

						if (AppInviteDialog.canShow()) {
							content = new AppInviteContent.Builder()
									.setApplinkUrl(regResponse.getAppLinkUrl())
									.setPreviewImageUrl(regResponse.getPreviewImageUrl())
									.setPromotionDetails(displayMessage, regResponse.getPromoCode())
									.build();

							AppInviteDialog.show(mActivity, content);
						}
					}
				}
			}
		});
		mCallList.add(call);
	}

	/**
	 * Registers straight away with a null character id and the stored promo code, skipping the
	 * done checks in doRegisterAppInviteEvent. It pairs with testInitAppInvite, which stores the
	 * code this call sends.
	 */
	public void testRegisterAppInvite() {
		final String serverId = mPrefsManager.loadLastServerId();
		String memberId = mPrefsManager.loadLastUserId();
		final String characterId = null;
		final String token = mPrefsManager.loadMgToken();
		final String serialNumber = Build.SERIAL;
		final String promoCode = mPrefsManager.loadAppInvitePromotionCode();

		registerAppInviteEvent(memberId, serverId, characterId, promoCode, token, serialNumber);
	}

}
