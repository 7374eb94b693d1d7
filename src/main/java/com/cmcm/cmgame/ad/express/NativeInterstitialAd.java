/*
 * Fills a caller-supplied layout with one native image interstitial at a time and controls when
 * that layout is visible. load stores the slot ID and names, then reset drops cached ads and calls
 * requestAd, which builds the loader and slot, installs a listener that retries failed loads, and
 * starts a load. Loaded ads go into a cache; showNextAd binds the head of the cache into the
 * views, registers click and show tracking, and removes it. When the cache is empty, showNextAd
 * clears hasAd and fetches again. showAd makes the layout visible only when hasAd is set, and hide
 * or the close area hides it and advances to the next ad.
 */
package com.cmcm.cmgame.ad.express;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片插屏广告
 */
public class NativeInterstitialAd {
    private String posId;
    private String gameName;
    private ViewGroup rootView;
    private String sceneName;
    /**
     * Set when showNextAd binds an ad and cleared when the cache runs dry or loading gives up;
     * show uses it to decide visibility.
     */
    private boolean hasAd = false;
    private AdSlot adSlot;
    private TTAdNative adNative;
    private ImageView imageView,iconView,logoView;
    private TextView titleView,descriptionView;
    private Button downloadButton,detailButton;
    private List<String> adPriorities = new ArrayList<>();
    private int retryCount = 0; // 当前重试加载的次数
    private boolean reportedShow = false;//是否上报展现
    /**
     * Ads returned by the loader that have not been bound yet; showNextAd consumes them from the
     * front.
     */
    private List<TTNativeAd> adCache = new ArrayList<>();

    /**
     * Replaced on every requestAd and reused by error retries and by showNextAd's refetch.
     */
    private TTAdNative.NativeAdListener adListener;

    public NativeInterstitialAd(ViewGroup parent) {
        rootView = parent;
        Logger.log("gamesdk_InterAD", "mGameName - " + gameName);
        initAdPriority();
        initViews();
    }
    /**
     * Nulling the slot forces requestAd to rebuild it with the current posId, and ads cached for a
     * previous ID are discarded.
     */
    private void reset() {
        adCache.clear();
        adSlot = null;
        requestAd();
    }
    private void requestAd() {
        // An empty slot ID means there is nothing to request.
        if (posId.isEmpty()) {
            return;
        }
        // Loader and slot are rebuilt together when either is missing. If loader creation throws,
        // the slot is still built, but the load below is skipped because the loader is null.
        if (adNative == null || adSlot == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppContext.get());
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-游戏内插屏", 0, e.getMessage());
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(posId)
                    .setSupportDeepLink(true)
                    .setNativeAdType(2)
                    .setImageAcceptedSize(720, 380)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(1)
                    .setUserID("user123")//用户id
                    .build();
            Logger.log("gamesdk_InterAD", "initAd mTTPosId: " + posId);
        }
        adListener = new TTAdNative.NativeAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.log("gamesdk_InterAD", "loadH5Interaction onError - code: " + code + " message: " + message);
                // Up to three retries follow the first failure. With retryCount starting at 0,
                // errors one to three raise it to 1, 2 and 3 and reload. The fourth error finds 3,
                // resets the count, clears hasAd and reports the failure with action 21.
                if (retryCount < 3) {
                    retryCount++;
                    if (adNative != null) {
                        adNative.loadNativeAd(adSlot, adListener);
                    }
                } else {
                    retryCount = 0;
                    hasAd = false;
                    reportEvent((byte) 21);
                    AdErrorReporter.reportError("onError-游戏内插屏",code, message);
                }
            }

            @Override
            public void onNativeAdLoad(List<TTNativeAd> list) {
                // Loaded ads are appended, and showNextAd binds the first one into the views right
                // away. The layout's visibility is left unchanged until showAd is called.
                if (list != null && list.size() > 0) {
                    adCache.addAll(list);
                    for (TTNativeAd ttNativeAd : adCache) {
                        Logger.log("gamesdk_InterAD", "loadH5Interaction onNativeAdLoad mTTPosId: " + posId + " size: "
                                + ttNativeAd.getTitle());
                    }
                    showNextAd();
                } else {
                    hasAd = false;
                }
            }
        };
        if (adNative != null) {
            adNative.loadNativeAd(adSlot, adListener);
        }
        // Resets the count after the load is issued, so each fresh request starts with a full set
        // of retries.
        retryCount = 0;
    }

    private void showNextAd() {
        try {
            if (adCache != null && adCache.size() > 0) {
                hasAd = true;
                // Binding and registration happen before removal, so the ad shown is always the
                // one taken from the head.
                TTNativeAd ttNativeAd = adCache.get(0);
                bindAdView(ttNativeAd);
                registerInteraction(ttNativeAd);
                adCache.remove(ttNativeAd);
                retryCount = 0;
            } else {
                hasAd = false;
                // Refetches with the existing loader, slot and listener when all three exist.
                // Otherwise requestAd rebuilds them, as happens after release.
                if (adNative != null && adSlot != null && adListener != null) {
                    adNative.loadNativeAd(adSlot, adListener);
                    retryCount = 0;
                } else {
                    requestAd();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The constructor seeds a default entry and nothing removes entries, so this is true for every
     * constructed instance.
     */
    private boolean hasAdPriorities() {
        return adPriorities != null && !adPriorities.isEmpty();
    }
    private void initAdPriority() {
        //默认添加tt
        if (adPriorities.isEmpty()) {
            adPriorities.add("key_ad_tt");
            Logger.log("gamesdk_InterAD", "initAdPriority default ad：key_ad_tt");
        }
    }
    private void initViews() {
        imageView = rootView.findViewById(R.id.cmgame_sdk_image_view_ad);
        iconView = rootView.findViewById(R.id.cmgame_sdk_icon_ad);
        titleView = rootView.findViewById(R.id.cmgame_sdk_ad_title);
        descriptionView = rootView.findViewById(R.id.cmgame_sdk_text_ad);
        downloadButton = rootView.findViewById(R.id.cmgame_sdk_button_ad_download);
        detailButton = rootView.findViewById(R.id.cmgame_sdk_button_ad_detail);
        logoView = rootView.findViewById(R.id.cmgame_sdk_old_interaction_ad_logo);
        RelativeLayout closeArea = rootView.findViewById(R.id.cmgame_sdk_close_button_area);
        // Closing hides the layout with INVISIBLE and advances to the next cached ad, or starts a
        // fetch if none is left. Unlike hide(), this does not check the current visibility first.
        closeArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rootView != null){
                    rootView.setVisibility(View.INVISIBLE);
                    showNextAd();
                }
            }
        });
        adjustLayout();
    }

    private void adjustLayout() {
        int width = DeviceUtils.getWidth(AppContext.get());
        // The image height is 0.527 of the screen width; a 1080-pixel-wide screen gives 569.
        int imgViewHeight = (int) (width * 0.527);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
        layoutParams.height = imgViewHeight;
        imageView.setLayoutParams(layoutParams);
        // Places the logo 30 dp above the image's bottom edge. For example, if dip2px(30) returned
        // 90, the top margin would be 569 - 90 = 479.
        int logoViewTop = (int) (imgViewHeight - DeviceUtils.dip2px(AppContext.get(), 30));
        RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams) logoView.getLayoutParams();
        logoParams.topMargin = logoViewTop;
        logoView.setLayoutParams(logoParams);
    }
    // 绑定View
    private void bindAdView(TTNativeAd nativeAdData) {
        if (nativeAdData == null) {
            return;
        }
        try {
            Logger.log("gamesdk_InterAD", "bindTouTiaoAd mTTPosId: " + posId);
            // Images load only when a URL is present; otherwise the view keeps whatever image it
            // held before.
            if (nativeAdData.getIcon() != null && !TextUtils.isEmpty(nativeAdData.getIcon().getImageUrl())) {
                ImageLoader.load(AppContext.get(), nativeAdData.getIcon().getImageUrl(), iconView);
            }
            if (nativeAdData.getImageList() != null && nativeAdData.getImageList().size() > 0
                    && !TextUtils.isEmpty(nativeAdData.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(AppContext.get(), nativeAdData.getImageList().get(0).getImageUrl(), imageView);
            }
            TextView adDescription = descriptionView;
            adDescription.setText(nativeAdData.getDescription());
            TextView adTitle = titleView;
            adTitle.setText(nativeAdData.getTitle());

            logoView.setImageBitmap(nativeAdData.getAdLogo());

            // 交互类型4为下载类广告
            if (nativeAdData.getInteractionType() == 4) {
                this.downloadButton.setVisibility(View.VISIBLE);
                this.detailButton.setVisibility(View.GONE);
            } else {
                this.downloadButton.setVisibility(View.GONE);
                this.detailButton.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Public entry point: stores the slot ID and names used by reports and the tracker, then
     * starts over with a fresh request.
     */
    public void load(String posId, String gameName,String sceneName) {
        this.posId = posId;
        this.gameName = gameName;
        this.sceneName = sceneName;
        reset();
    }

    private void registerInteraction(TTNativeAd nativeAdData) {
        reportedShow = false; // 重置展现上报标记
        // The same list serves as both the click views and the creative views, so a tap on any of
        // them may arrive through either click callback; both callbacks report the same event.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(this.imageView);
        clickViews.add(this.downloadButton);
        clickViews.add(this.detailButton);
        clickViews.add(this.iconView);
        clickViews.add(this.titleView);
        clickViews.add(this.descriptionView);
        nativeAdData.registerViewForInteraction(rootView, clickViews, clickViews,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        Logger.log("gamesdk_InterAD", "onAdClicked");
                        String adTitle = "";
                        if (ad != null) {
                            adTitle = ad.getTitle();
                        }
                        reportEventWithTitle((byte) 2, adTitle);
                        AdEventTracker.report(sceneName, 5, 2);
                    }
                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        Logger.log("gamesdk_InterAD", "onAdCreativeClick");
                        String adTitle = "";
                        if (ad != null) {
                            adTitle = ad.getTitle();
                        }
                        reportEventWithTitle((byte) 2, adTitle);
                        AdEventTracker.report(sceneName, 5, 2);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        String adTitle = "";
                        if (ad != null) {
                            adTitle = ad.getTitle();
                        }
                        // Only the first show callback for each registered ad is reported, because
                        // registerInteraction clears the flag each time a new ad is bound.
                        if (!reportedShow) {
                            reportedShow = true;
                            Logger.log("gamesdk_InterAD", "onAdShow mTTPosId: " + posId);
                            reportEventWithTitle((byte) 1, adTitle);
                            AdEventTracker.report(sceneName, 5, 1);
                        } else {
                            Logger.log("gamesdk_InterAD", "onAdShow and not report");
                        }
                    }
                });
    }

    //展现广告
    private boolean show(Activity act) {
        // With no ad the layout is set to GONE rather than INVISIBLE, and a no-ad event (action 4)
        // is reported.
        rootView.setVisibility(hasAd ? View.VISIBLE : View.GONE);
        if (!hasAd) {
            reportEvent((byte) 4);
        }
        return hasAd;
    }

    private void reportEvent(byte action) {
        reportEventWithTitle(action, "");
    }

    private void reportEventWithTitle(byte action, String adTitle) {
        new gamemoneysdk_sdk_ad_action().doReportEx(
                gameName,
                posId,
                adTitle,
                action,
                "游戏内插屏",
                gameName,
                "插屏",
                "今日头条");

    }

    public boolean showAd(Activity act) {
        boolean ret =false;
        // Always passes for constructed instances, so this returns whatever show decides.
        if(hasAdPriorities()) {
            ret = show(act);
        }
        return ret;
    }

    /**
     * Drops the loader, slot and listener but keeps the cache and the bound views; the next fetch
     * through showNextAd recreates them via requestAd.
     */
    public void release() {
        adSlot = null;
        adNative = null;
        adListener = null;
    }

    public boolean hide() {
        if (rootView == null){
            return false;
        }
        // Acts only while the layout is visible: it hides the layout, advances to the next ad and
        // returns true. Otherwise it changes nothing and returns false.
        if (rootView.getVisibility() == View.VISIBLE){
            rootView.setVisibility(View.INVISIBLE);
            showNextAd();
            return true;
        }
        return false;
    }
}
