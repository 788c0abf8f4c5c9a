/*
 * Keeps the invite's fields only for toString, which joins them with slashes; the Facebook SDK's
 * class also has getters for them, which this stub lacks.
 */
package com.facebook.share.model;

/**
 * Stand-in for the Facebook SDK's app invite content.
 */
public final class AppInviteContent {
    private final String mApplinkUrl;
    private final String mPreviewImageUrl;
    private final String mPromotionText;
    private final String mPromotionCode;

    private AppInviteContent(Builder builder) {
        mApplinkUrl = builder.mApplinkUrl;
        mPreviewImageUrl = builder.mPreviewImageUrl;
        mPromotionText = builder.mPromotionText;
        mPromotionCode = builder.mPromotionCode;
    }

    @Override
    public String toString() {
        return mApplinkUrl + " / " + mPreviewImageUrl + " / " + mPromotionText + " / " + mPromotionCode;
    }

    public static final class Builder {
        private String mApplinkUrl;
        private String mPreviewImageUrl;
        private String mPromotionText;
        private String mPromotionCode;

        public Builder setApplinkUrl(String applinkUrl) {
            mApplinkUrl = applinkUrl;
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            mPreviewImageUrl = previewImageUrl;
            return this;
        }

        public Builder setPromotionDetails(String promotionText, String promotionCode) {
            mPromotionText = promotionText;
            mPromotionCode = promotionCode;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
