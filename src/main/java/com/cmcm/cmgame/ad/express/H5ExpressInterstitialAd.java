/*
 * Loads a template interstitial for the H5 game activity and displays it once rendering succeeds,
 * unless the activity's quit dialog is showing at that moment. loadAd builds or reuses the ad
 * slot, lazily creates the ad loader and requests the ad. The load callback keeps the first ad,
 * attaches a listener created once, and renders the ad. The render-success callback calls bindAd,
 * which checks the activity before showing. Load errors, render failures, shows and clicks are
 * reported through reportEvent; shows, clicks and dismissals also go to AdEventTracker.
 */
package com.cmcm.cmgame.ad.express;

import android.text.TextUtils;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;

import java.util.List;

/**
 * 模板插屏广告
 */
public class H5ExpressInterstitialAd {
    /**
     * Latest ad from a successful load; bindAd shows it after rendering.
     */
    private TTNativeExpressAd expressAd;
    private AdSlot adSlot;
    private TTAdNative adNative;
    private TTNativeExpressAd.AdInteractionListener interactionListener;
    /**
     * Kept as H5GameActivity rather than a plain Activity because bindAd asks it whether the quit
     * dialog is showing.
     */
    private H5GameActivity activity;
    private String codeId;
    private String sourceId = "";
    private String posId = "";

    public H5ExpressInterstitialAd(H5GameActivity activity) {
        this.activity = activity;
    }

    /**
     * 展示已渲染完成的广告，退出对话框显示时不展示
     * @return 广告存在且未出错时为true
     */
    private boolean bindAd() {
        Logger.log("gamesdk_gload_AD", "bindAd");
        if (expressAd == null) {
            return false;
        }
        try{
            // While the quit dialog is up the rendered ad is not displayed, yet true is still
            // returned because no exception occurred.
            if (activity.isQuitDialogIsShowing()){
                Logger.log("gamesdk_gload_AD", "isQuitDialogIsShowing");
            } else {
                Logger.log("gamesdk_gload_AD", "showGameLooading_EIAD");
                expressAd.showInteractionExpressAd(activity);
            }
        } catch (Exception e) {
            // Errors from the dialog check or from showing are swallowed here and reported to the
            // caller only as false.
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 加载模板插屏广告
     * @param codeId 广告位ID
     */
    public void loadAd(String codeId) {
        if (TextUtils.isEmpty(codeId)) {
            Logger.log("gamesdk_gload_AD", "loadInteraction codeId is empty");
            return;
        }
        Logger.log("gamesdk_gload_AD", "loadInteraction ADId:" + codeId);
        // Without a GameDataConfig the requested express size falls back to 320 wide and 0 high.
        float height = 0;
        float width = 320;
        GameDataConfig config = GameDataConfig.getConfig();
        if (config != null) {
            height = config.getExpress_height();
            width = config.getExpress_width();
        }
        // Reuse the slot when the same ID is requested again. Because the first-call test comes
        // first, the null codeId field is never dereferenced. A new ID rebuilds the slot with the
        // current config size.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(width, height)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        this.codeId = codeId;
        // Loader creation failures are reported and abort this load; the field stays null, so the
        // next call retries creation.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-游戏加载模板插屏", 0,e.getMessage());
            }
            if(adNative == null) return;
        }
        adNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.log("gamesdk_gload_AD", "loadInteraction  onError - code: " + i + " message: " + s);
                reportEvent((byte) 21);
                AdErrorReporter.reportError("onError-游戏加载模板插屏",i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // Only a non-empty list changes state: the first ad becomes current, gets the
                // listener and starts rendering, and the callback's list is then cleared.
                if (!list.isEmpty()) {
                    Logger.log("gamesdk_gload_AD", "loadInteraction load success express : " + list.size());
                        expressAd = list.get(0);
                        bindListener(expressAd);
                        expressAd.render();
                        list.clear();
                }
            }
        });
    }

    /**
     * 绑定广告交互监听
     *
     * @param calendarAd 广告对象
     */
    private void bindListener(TTNativeExpressAd calendarAd) {
        if (calendarAd == null) {
            return;
        }
        // The listener is shared across loads, so it is built only once.
        if (interactionListener == null) {
            createInteractionListener();
        }
        calendarAd.setExpressInteractionListener(interactionListener);
    }

    private void createInteractionListener() {
        interactionListener = new TTNativeExpressAd.AdInteractionListener() {
            @Override
            public void onRenderSuccess(View view, float v, float v1) {
                // Every successful render triggers a display attempt through bindAd, which still
                // respects the quit-dialog check.
                bindAd();
            }

            @Override
            public void onAdDismiss() {
                Logger.log("gamesdk_gload_AD", "onAdDismiss");
                AdEventTracker.report(posId, 11, 3);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                reportEvent((byte) 40);
                Logger.log("gamesdk_gload_AD", "express onRenderFail:" + i + ":" + s);
            }

            @Override
            public void onAdClicked(View view, int i) {
                reportEvent((byte) 2);
                AdEventTracker.report(posId, 11, 2);
            }

            @Override
            public void onAdShow(View view, int i) {
                reportEvent((byte) 1);
                AdEventTracker.report(posId, 11, 1);
            }
        };
    }
    /**
     * One report per event, tagged with the current slot ID. The action byte is 21 for load
     * errors, 40 for render failures, 1 for shows and 2 for clicks.
     */
    private void reportEvent(byte action) {
        new gamemoneysdk_sdk_ad_action().doReportEx(
                sourceId,
                codeId,
                "",
                action,
                "游戏加载模板插屏",
                sourceId,
                "模板插屏",
                "今日头条");

    }
}
