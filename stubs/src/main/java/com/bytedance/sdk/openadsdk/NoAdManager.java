/*
 * Stand-in for the Pangle (CSJ) ad SDK, com.bytedance.sdk.openadsdk (not on Maven Central): a plain
 * stand-in that shows no ad. Every load is answered with onError(NO_AD, ...) on the main thread.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

final class NoAdManager implements TTAdManager {

    /** The SDK's "no ad filled" error code. */
    static final int NO_AD = 20001;
    static final String NO_AD_MESSAGE = "no ad";

    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative() {
            @Override
            public void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadInteractionExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadNativeAd(AdSlot adSlot, NativeAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadFeedAd(AdSlot adSlot, FeedAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener) {
                noAd(listener);
            }

            @Override
            public void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener) {
                noAd(listener);
            }
        };
    }

    private void noAd(final TTAdNative.ErrorListener listener) {
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(NO_AD, NO_AD_MESSAGE);
            }
        });
    }

    /**
     * Fixed at "0" in this stub; the Pangle SDK returns its own version string.
     */
    @Override
    public String getSDKVersion() {
        return "0";
    }
}
