/*
 * Loads a template banner ad through the ad SDK, keeps its rendered view, and places that view
 * into a host container on request. loadAd builds or reuses the AdSlot, creates TTAdNative when it
 * is first needed, and for the first ad returned binds the interaction and dislike listeners and
 * asks it to render; onRenderSuccess stores the resulting view. renderState links the two paths:
 * if showIfReady finds no view yet, it marks a pending show and starts a load, so the next
 * successful render goes straight into the container. Every successful show starts another load to
 * prepare a fresh view, and setContainer must be called first or nothing is shown.
 */
package com.cmcm.cmgame.ad.express;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;

import java.util.List;

public class ExpressBannerAd {

    /**
     * Used to create TTAdNative and to attach the dislike callback; release sets it to null.
     */
    private Activity activity;
    private String codeId;
    private AdSlot adSlot;
    private String trackingId;
    private String sourceId;
    private TTAdNative adNative;
    private ViewGroup adContainer;
    /**
     * Last view reported by onRenderSuccess; it is not cleared after a show, so a later show
     * reuses it until a newer render replaces it.
     */
    private View adView;
    /**
     * Created on first bind and shared by every loaded ad; release nulls it, so the next bind
     * builds a new one.
     */
    private TTNativeExpressAd.ExpressAdInteractionListener interactionListener;

    // 广告渲染状态: 1 已展示, 2 等待加载完成后展示, 3 无
    private int renderState = 3;

    public ExpressBannerAd(Activity activity) {
        this.activity = activity;
    }

    private void createInteractionListener() {

        interactionListener = new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                reportEvent((byte) 2);
                AdEventTracker.reportAdAction(trackingId, 7, 2);

            }

            @Override
            public void onAdShow(View view, int i) {
                reportEvent((byte) 1);
                AdEventTracker.reportAdAction(trackingId, 7, 1);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
                reportEvent((byte) 40);
                Logger.d(TAG, "express onRenderFail:" + code + ":" + msg);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // Stored before the state check so that renderAd, called just below, finds the
                // view.
                adView = view;
                // Only a pending show (state 2) places the view at once; otherwise the view waits
                // for the next showIfReady.
                if (renderState == 2) {
                    renderAd();
                }
            }
        };
    }

    /**
     * Returns true only when the view was actually attached; both false paths leave renderState
     * explaining why.
     */
    private boolean renderAd() {

        if (adContainer == null) {
            renderState = 3;
            return false;
        }

        // No rendered view yet: mark the show as pending and load, so onRenderSuccess completes
        // it.
        if (adView == null) {
            renderState = 2;
            reloadAd();
            return false;
        }
        try {
            renderState = 1;

            // Clearing first keeps a single ad in the container and detaches adView if it is
            // already there; addView throws if the view still has a different parent, which the
            // catch turns into false.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            // Starts preparing the next view; renderState is already 1, so that render is stored
            // but not shown automatically.
            reloadAd();

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Repeats the request with the ids from the most recent loadAd call.
     */
    private void reloadAd() {
        loadAd(codeId, sourceId, trackingId);
    }

    /**
     * Container and adView are kept; a later loadAd recreates adNative from the now-null activity
     * field.
     */
    public void release() {
        activity = null;
        interactionListener = null;
        adNative = null;
    }

    /**
     * Returning here, rather than in renderAd, leaves renderState unchanged when no container is
     * set.
     */
    public boolean showIfReady() {
        if (adContainer == null) {
            return false;
        }
        return renderAd();
    }

    public void setContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    /**
     * Each call issues a new request and overwrites the stored ids that reportEvent and the
     * tracker use.
     */
    public void loadAd(final String codeId, String sourceId, final String trackingId) {
        if (TextUtils.isEmpty(codeId)) {
            Logger.d(TAG, "loadBannerAd codeId is empty");
            return;
        }

        Logger.d(TAG, "loadBannerAd ADId:" + codeId);
        // Width 320 and height 0 apply unless the banner express config is present.
        int EXPRESS_HEIGHT = 0;
        int EXPRESS_WIDTH = 320;
        if (GameDataConfig.getBannerExpressConfig() != null) {
            EXPRESS_WIDTH = GameDataConfig.getBannerExpressConfig().getExpress_width();
            EXPRESS_HEIGHT = GameDataConfig.getBannerExpressConfig().getExpress_height();
        }

        // this.codeId still holds the previous id here, since it is assigned below; the slot is
        // rebuilt only on the first call or a new id, so a changed config size takes effect only
        // with a new id.
        if (adSlot == null || !this.codeId.equals(codeId)) {
            //模板banner广告size
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setExpressViewAcceptedSize(EXPRESS_WIDTH, EXPRESS_HEIGHT)
                    .setImageAcceptedSize(640, 320)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .build();
        }
        this.codeId = codeId;
        this.sourceId = sourceId;
        this.trackingId = trackingId;
        // On failure the error is reported and this load is abandoned; the next loadAd tries to
        // create it again.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(activity);
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-模板banner", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }
        adNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(TAG, "loadExpressBannerAd  onError - code: " + code + " message: " + message);
                reportEvent((byte) 21);
                AdErrorReporter.reportError("onError-模板banner", code, message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Only the first ad is bound and rendered, matching setAdCount(1); its view
                // arrives later through onRenderSuccess.
                if (!ads.isEmpty()) {
                    Logger.d(TAG, "load success express : " + ads.size());
                    bindListeners(ads);
                    ads.get(0).render();
                    ads.remove(0);
                }
            }
        });
    }

    /**
     * Attaches the shared interaction listener and a fresh dislike callback to the first ad in the
     * list only.
     */
    private void bindListeners(List<TTNativeExpressAd> ads) {
        if (ads == null || ads.isEmpty()) {
            return;
        }

        if (interactionListener == null) {
            createInteractionListener();
        }

        //dislike设置
        TTAdDislike.DislikeInteractionCallback dislikeInteractionCallback = new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onSelected(int position, String value) {
                Logger.d(TAG, "express dislike:" + value);
                // Empties the container but leaves adView and renderState as they are.
                adContainer.removeAllViews();
            }

            @Override
            public void onCancel() {

            }
        };

        if (ads.size() > 0) {
            ads.get(0).setExpressInteractionListener(interactionListener);
            ads.get(0).setDislikeCallback(activity, dislikeInteractionCallback);
        }

    }

    /**
     * Hides instead of removing views, and resetting to 3 cancels a pending show so a later render
     * does not reappear by itself.
     */
    public void hide() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
            renderState = 3;
        }
    }

    /**
     * sourceId fills both the first and sixth arguments, with codeId as the ad id and an empty
     * third argument.
     */
    private void reportEvent(byte type) {
        gamemoneysdk_sdk_ad_action action = new gamemoneysdk_sdk_ad_action();
        action.doReportEx(sourceId, codeId, "", type,
                "模板banner", sourceId,
                "模板banner", "今日头条");
    }

    private static final String TAG = "gamesdk_ExpressBanner";
}
