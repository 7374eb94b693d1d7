/*
 * Loads and shows one full-screen video ad at a time, with the loading and hasAd flags gating
 * requests. loadAd does nothing while a request is in flight or a loaded ad is waiting; the load
 * callback clears loading and, on success, stores the ad, sets hasAd and attaches the playback
 * listener. show plays the stored ad and clears both fullScreenAd and hasAd at once, so the reload
 * started from onAdClose passes canLoad; with no ad it reports the miss, starts a load and returns
 * false. The isSupplement flag set by each show picks the report label for every later report,
 * including errors from the reload.
 */
package com.cmcm.cmgame.ad.express;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.cmcm.cmgame.ad.RewardAdListener;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;

public class FullScreenVideoAd {

    //广告
    private Activity activity;
    private TTAdNative adNative;
    private TTFullScreenVideoAd fullScreenAd = null;
    private AdSlot adSlot;
    private RewardAdListener rewardListener;
    /**
     * The empty default means a show before any loadAd returns false without a request, since
     * loadAd stops on an empty id.
     */
    private String adId = "";
    private String extra = "";
    private String sourceId;

    // 广告加载中
    private boolean loading = false;
    // 广告准备好可以展示了
    private boolean hasAd = false;
    // 是否是补量
    private boolean isSupplement = false;
    // 广告条是否被点击了 (一次广告周期内只发送一次点击事件)
    private boolean barClicked = false;

    public FullScreenVideoAd(Activity activity) {
        this.activity = activity;
    }

    /**
     * True only when no request is in flight and no loaded ad is waiting to be shown.
     */
    private boolean canLoad() {
        return !loading && !hasAd;
    }

    public void loadAd(final String adId, final String extra, final String sourceId) {

        // Example: during a request loading is true, and after a success hasAd is true, so calls
        // are ignored until show clears hasAd.
        if (!canLoad()) {
            Logger.d(TAG, "loadAd not need to load Ad and mLoading: " + loading + " mHasAd: " + hasAd);
            return;
        }

        /* 广告id为空就直接返回不作加载请求 */
        if (adId.isEmpty()) {
            // Returns before loading is set, so an empty id never blocks later loads.
            return;
        }
        /* 创建广告类 */
        if (adNative == null) {
            try {
                // Uses the application context, so creation does not depend on the activity that
                // release clears.
                adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-全屏视频补量", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }

        /* 设置广告的参数：代码位id */
        if (adSlot == null || !this.adId.equals(adId)) {
            // Rebuilt on the first call, a new id, or after release cleared the slot.
            adSlot = new AdSlot.Builder()
                    .setCodeId(adId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)
                    .build();
        }

        Logger.d(TAG, "loadAd mFullScreenAdID: " + adId);
        // Ids are stored only once the call passed every check, so ignored calls do not change
        // what reports carry.
        this.adId = adId;
        this.extra = extra;
        this.sourceId = sourceId;
        // Set before the request and cleared only in onError and onFullScreenVideoAdLoad.
        loading = true;
        /* 加载广告 */
        adNative.loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(TAG, "loadAd onError mFullScreenAdID: " + FullScreenVideoAd.this.adId + " code: " + code + " message: " + message);
                reportEvent((byte) 21);
                // The label reflects isSupplement from the latest show, not from when this load
                // began.
                AdErrorReporter.reportError("onError-" + (isSupplement ? "全屏视频补量" : "游戏内全屏视频"), code, message);
                loading = false;
                hasAd = false;
            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                Logger.d(TAG, "FullVideoAd loaded");
                loading = false;
                // A null result leaves hasAd false, so the next loadAd can request again.
                if (ad == null) {
                    hasAd = false;
                } else {
                    hasAd = true;
                    fullScreenAd = ad;
                    fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        // 广告播放完成
                        boolean videoCompleted = false;

                        @Override
                        public void onAdShow() {
                            // Both flags reset on each showing, since one listener serves the
                            // whole life of the ad.
                            videoCompleted = false;
                            barClicked = false;
                            Logger.d(TAG, "FullVideoAd show");
                            reportEvent((byte) 1);
                            AdEventTracker.reportAdAction(FullScreenVideoAd.this.sourceId, 4, 1);
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            Logger.d(TAG, "FullVideoAd bar click");
                            // Example: the first click in a showing sends event 5 and then 2; any
                            // further click sends only 2.
                            if (!barClicked) {
                                reportEvent((byte) 5);
                            }
                            barClicked = true;
                            reportEvent((byte) 2);
                            AdEventTracker.reportAdAction(FullScreenVideoAd.this.sourceId, 4, 2);
                        }

                        @Override
                        public void onAdClose() {
                            Logger.d(TAG, "FullVideoAd close");
                            reportEvent((byte) 20);
                            AdEventTracker.reportAdAction(FullScreenVideoAd.this.sourceId, 4, 3);

                            // The caller hears about the close before the reload starts.
                            if (rewardListener != null) {
                                rewardListener.onAdClose();
                            }
                            // Passes canLoad because show already cleared hasAd, unless an earlier
                            // request is still in flight.
                            loadAd(FullScreenVideoAd.this.adId, FullScreenVideoAd.this.extra, FullScreenVideoAd.this.sourceId);
                        }

                        @Override
                        public void onVideoComplete() {
                            videoCompleted = true;
                            Logger.d(TAG, "FullVideoAd complete");
                            reportEvent((byte) 22);
                        }

                        @Override
                        public void onSkippedVideo() {
                            Logger.d(TAG, "FullVideoAd skipped");
                            reportEvent((byte) 25);
                            AdEventTracker.reportAdAction(FullScreenVideoAd.this.sourceId, 4, 4);
                        }
                    });
                }
            }

            @Override
            public void onFullScreenVideoCached() {
                Logger.d(TAG, "FullVideoAd video cached");
            }
        });
    }

    /**
     * The first argument is fixed, and the type label switches on isSupplement.
     */
    private void reportEvent(byte adEvent) {
        String type = isSupplement ? "全屏视频补量" : "游戏内全屏视频";
        gamemoneysdk_sdk_ad_action action = new gamemoneysdk_sdk_ad_action();
        action.doReportEx("key_ad_tt", adId, extra, adEvent,
                type, extra,
                "全屏视频", "今日头条");
    }

    /**
     * The listener and flag are stored even when no ad is ready, so they apply to the load started
     * below.
     */
    public boolean show(boolean isSupplement, RewardAdListener listener) {
        this.rewardListener = listener;
        this.isSupplement = isSupplement;
        // After release the activity is null, so this takes the fallback path even if an ad is
        // stored.
        if (fullScreenAd != null && activity != null) {
            fullScreenAd.showFullScreenVideoAd(activity);
            // Cleared right away so onAdClose's reload is not blocked. fullScreenAd is dropped
            // too, so a second show() before the reload finishes reports no ad.
            fullScreenAd = null;
            hasAd = false;
            return true;
        } else {
            // Reports the miss, then requests with the stored ids; loadAd ignores this while a
            // request is pending.
            reportEvent((byte) 4);
            loadAd(adId, extra, sourceId);
            return false;
        }
    }

    /**
     * The flags and ids are left as they are; adNative and adSlot are rebuilt by the next load
     * that passes canLoad.
     */
    public void release() {
        activity = null;
        adSlot = null;
        adNative = null;
        fullScreenAd = null;
    }

    private static final String TAG = "gamesdk_FullScreen";
}
