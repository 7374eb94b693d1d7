/*
 * Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk (not on Maven Central): a plain
 * stand-in that shows no ad. What a load asks for.
 */
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String mCodeId;
    private int mImgAcceptedWidth;
    private int mImgAcceptedHeight;
    private float mExpressViewAcceptedWidth;
    private float mExpressViewAcceptedHeight;
    private boolean mSupportDeepLink;
    private int mAdCount = 1;
    private String mRewardName;
    private int mRewardAmount;
    private String mMediaExtra;
    private String mUserID;
    private int mOrientation;
    private int mNativeAdType;

    private AdSlot() {
    }

    public String getCodeId() {
        return mCodeId;
    }

    public int getImgAcceptedWidth() {
        return mImgAcceptedWidth;
    }

    public int getImgAcceptedHeight() {
        return mImgAcceptedHeight;
    }

    public float getExpressViewAcceptedWidth() {
        return mExpressViewAcceptedWidth;
    }

    public float getExpressViewAcceptedHeight() {
        return mExpressViewAcceptedHeight;
    }

    public boolean isSupportDeepLink() {
        return mSupportDeepLink;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }

    public String getMediaExtra() {
        return mMediaExtra;
    }

    public String getUserID() {
        return mUserID;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public int getNativeAdType() {
        return mNativeAdType;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.mCodeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            slot.mImgAcceptedWidth = width;
            slot.mImgAcceptedHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.mExpressViewAcceptedWidth = width;
            slot.mExpressViewAcceptedHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            slot.mSupportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.mAdCount = adCount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            slot.mRewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            slot.mRewardAmount = rewardAmount;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            slot.mMediaExtra = mediaExtra;
            return this;
        }

        public Builder setUserID(String userID) {
            slot.mUserID = userID;
            return this;
        }

        public Builder setOrientation(int orientation) {
            slot.mOrientation = orientation;
            return this;
        }

        public Builder setNativeAdType(int nativeAdType) {
            slot.mNativeAdType = nativeAdType;
            return this;
        }

        /**
         * Returns the builder's one slot, so setters called after build() still change it; the
         * Pangle SDK's build() makes a new AdSlot each time.
         */
        public AdSlot build() {
            return slot;
        }
    }
}
