/*
 * Shows one template feed ad from a preloaded queue inside a caller-supplied ViewGroup, and
 * refills that queue in the background. loadAdAndAutoShow builds the AdSlot and the TTAdNative
 * once, then requests one ad; its load callback replaces the queue and, when autoShow is set,
 * calls showAd. showAd takes the first queued ad, attaches the inflated item layout to the parent,
 * and renders the ad. On render success it puts the rendered view into the container and loads the
 * next ad. The parent, report scene and game id are kept in fields so later callbacks and reports
 * use the latest values.
 */
package com.cmcm.cmgame.feedad;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.DensityUtil;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏退出时展示的模板信息流广告
 */
public class ExpressFeedAd {
    /**
     * Holder inside adView that receives the rendered ad view. It is set by inflateAdView and
     * cleared by dismissAd.
     */
    private FrameLayout adContainer;
    private View adView;
    /**
     * Loaded ads not yet shown. Each load replaces the whole list and showAd takes from the front,
     * so an ad is rendered at most once.
     */
    private List<TTNativeExpressAd> ads = new ArrayList<>();
    private AdSlot adSlot;
    private TTAdNative adNative;
    private ViewGroup parentView;
    private String codeId;
    private String reportScene;
    private String gameId;

    public ExpressFeedAd(String codeId) {
        this.codeId = codeId;
    }

    /**
     * Needs parentView to be set first, since its context is used to inflate the layout. The
     * layout is inflated without attaching so that showAd can add it itself.
     */
    private void inflateAdView() {
        adView = LayoutInflater.from(parentView.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        adView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        adContainer = adView.findViewById(R.id.cmgame_sdk_ad_container);
    }

    public boolean showAd(final ViewGroup parentView, String reportScene, String gameId) {
        this.parentView = parentView;
        this.reportScene = reportScene;
        this.gameId = gameId;
        // With nothing loaded, the parent is hidden and a load is started without auto-show. The
        // caller gets false and has to call showAd again later.
        if (ads.isEmpty()) {
            Logger.info("gamesdk_ttExpressFeedAd", "showAd error ad is empty and mCodeId: " + codeId);
            this.parentView.setVisibility(View.GONE);
            loadAd();
            return false;
        }
        if (null == adView) {
            inflateAdView();
        }
        try {
            TTNativeExpressAd mTTAd = ads.get(0);
            // Removed before rendering so that a repeated showAd picks the next ad rather than
            // this one.
            ads.remove(0);
            adView.setVisibility(View.VISIBLE);
            // Removing first keeps a repeated showAd from adding the same child to this parent
            // twice, which addView rejects.
            this.parentView.removeView(adView);
            this.parentView.addView(adView);
            this.parentView.setVisibility(View.VISIBLE);
            mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Logger.debug("gamesdk_ttExpressFeedAd", "onAdClicked and mCodeId: " + codeId);
                    // The callbacks read gameId and reportScene from the fields at call time, so
                    // they use whatever the most recent showAd or loadAndShowAd stored.
                    reportAction((byte) 2);
                    AdEventTracker.reportEvent(ExpressFeedAd.this.gameId, 14, 2);
                }

                @Override
                public void onAdShow(View view, int type) {
                    Logger.debug("gamesdk_ttExpressFeedAd", "onAdShow and mCodeId: " + codeId);
                    reportAction((byte) 1);
                    AdEventTracker.reportEvent(ExpressFeedAd.this.gameId, 14, 1);
                }

                @Override
                public void onRenderFail(View view, String msg, int code) {
                    // 渲染失败时不做处理
                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    // Each render replaces the container's content with the new view. A null
                    // container means dismissAd already ran, and the view is dropped.
                    Logger.debug("gamesdk_ttExpressFeedAd", "onRenderSuccess and mCodeId: " + codeId);
                    // 替换广告视图并预加载下一条广告
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }
                    // Refills the queue for the next showAd, replacing whatever was left in it.
                    loadAd();
                }
            });
            // 在onRenderSuccess中设置新的广告视图
            mTTAd.render();
            Logger.debug("gamesdk_ttExpressFeedAd", "showAd and type: " + mTTAd.getInteractionType() + " mCodeId: " + codeId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            parentView.setVisibility(View.GONE);
            Logger.error("gamesdk_ttExpressFeedAd", "showAd error and mCodeId: " + codeId + " message: "+ e.getMessage());
        }
        return false;
    }

    /**
     * Used when no ad is queued yet. It stores where to show the ad and lets the load callback
     * call showAd once an ad arrives.
     */
    public void loadAndShowAd(final ViewGroup parentView, final String reportScene, final String gameId) {
        Logger.debug("gamesdk_ttExpressFeedAd", "loadAndShowAd mCodeId:" + codeId);
        this.parentView = parentView;
        this.reportScene = reportScene;
        this.gameId = gameId;
        loadAdAndAutoShow(true);
    }

    public void loadAd() {
        loadAdAndAutoShow(false);
    }

    public void loadAdAndAutoShow(final boolean autoShow) {
        Logger.debug("gamesdk_ttExpressFeedAd", "loadAd mCodeId:" + codeId);
        // The slot is built on the first load only, so later config changes do not alter its size.
        // For example, a 360 dp wide screen gives a width of 290, and a result of 0 or less also
        // falls back to 290. A non-null express config replaces both this width and the 235
        // height.
        if (null == adSlot) {
            float expressViewWidth = DensityUtil.getWidthInDp(AppContext.getContext()) - 70;
            if (expressViewWidth <= 0) {
                expressViewWidth = 290;
            }
            float expressViewHeight = 235;
            if (GameDataConfig.getExpressAdConfig() != null) {
                expressViewWidth = GameDataConfig.getExpressAdConfig().getExpress_width();
                expressViewHeight = GameDataConfig.getExpressAdConfig().getExpress_height();
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1)
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)  //期望模版渲染的view尺寸，单位dp。
                    .setImageAcceptedSize(600, 150)
                    .build();
        }

        if (null == adNative) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                // 上报错误
                AdErrorReporter.reportError("createAdNative-\u6e38\u620f\u9000\u51fa\u6a21\u677f\u4fe1\u606f\u6d41", 0, e.getMessage());
            }
            // If creation failed, the error has already been reported and this load is skipped;
            // the next load tries to create it again.
            if (adNative == null) {
                return;
            }
        }
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.debug("gamesdk_ttExpressFeedAd", "loadAd onError code: " + i + " message: " + s);
                reportAction((byte) 21);
                AdErrorReporter.reportError("onError-\u6e38\u620f\u9000\u51fa\u6a21\u677f\u4fe1\u606f\u6d41", i, s);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                // An empty result leaves the existing queue as it is.
                if (!list.isEmpty()) {
                    for (TTNativeExpressAd ad : list) {
                        Logger.debug("gamesdk_ttExpressFeedAd", "loadAd onNativeAdLoad imageMode: " + ad.getImageMode() + " type:" + ad.getInteractionType());
                    }
                    ads.clear();
                    ads.addAll(list);
                    // parentView is null after dismissAd, so an ad arriving after dismissal is
                    // only queued and not shown.
                    if (autoShow && parentView != null) {
                        showAd(parentView, reportScene, gameId);
                    }
                }
            }
        });
    }

    /**
     * Only acts if an item view was inflated. It clears the view references so the next showAd
     * inflates a fresh layout, while queued ads stay.
     */
    public void dismissAd() {
        if (adView != null) {
            Logger.debug("gamesdk_ttExpressFeedAd", "dismissAd");
            adView.setVisibility(View.GONE);
            parentView.setVisibility(View.GONE);
            parentView.removeView(adView);
            adContainer.removeAllViews();
            adContainer = null;
            parentView = null;
            adView = null;
        }
    }

    /**
     * Sends one ad action report for this code id and the current reportScene. The key passed is 1
     * on show, 2 on click and 21 on load error.
     */
    private void reportAction(byte reportKey) {
        gamemoneysdk_sdk_ad_action adMonitor = new gamemoneysdk_sdk_ad_action();
        adMonitor.doReportEx("", codeId, "", reportKey, "\u6e38\u620f\u9000\u51fa\u6a21\u677f\u4fe1\u606f\u6d41", reportScene,
                "\u6a21\u677f\u4fe1\u606f\u6d41", "\u4eca\u65e5\u5934\u6761");
    }
}
