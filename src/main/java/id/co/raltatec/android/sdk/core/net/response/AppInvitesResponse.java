package id.co.raltatec.android.sdk.core.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * The invite data answer: what the app invite shows and the promo code it carries.
 */
public class AppInvitesResponse extends MgBaseResponse {
	@SerializedName("promotion_message")
	private String mPromotionMessage;

	@SerializedName("app_link_url")
	private String mAppLinkUrl;

	@SerializedName("preview_image_url")
	private String mPreviewImageUrl;

	@SerializedName("promo_code")
	private String mPromoCode;

	public String getPromotionMessage() {
		return mPromotionMessage;
	}

	public String getAppLinkUrl() {
		return mAppLinkUrl;
	}

	public String getPreviewImageUrl() {
		return mPreviewImageUrl;
	}

	public String getPromoCode() {
		return mPromoCode;
	}
}
