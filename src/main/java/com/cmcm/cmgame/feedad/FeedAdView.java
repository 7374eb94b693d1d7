/*
 * Shows a single native feed ad inside a caller's container, using one feed id per instance.
 * loadAd requests one ad, and its listener replaces pendingAds with the result. showAd takes the
 * first pending ad, binds it into an item view inflated on first use, registers the view with the
 * SDK for click and show events, and prefetches the next ad. loadAndShowAd stores the container,
 * scene and place id and loads with auto set, so the ad is shown as soon as it arrives; dismissAd
 * detaches and drops the views.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FeedAdView {
    private static final String TAG = "gamesdk_ttFeedAd";
    private String codeId;
    private ViewGroup container;
    /**
     * Scene and place id come from the latest showAd or loadAndShowAd call; reports and tracking
     * events read them when they fire.
     */
    private String scene;
    private String placeId;
    private TTAdNative adNative;
    private AdSlot adSlot;

    private FrameLayout adContainer;
    private ViewGroup contentLayout;
    private View itemView;
    private ImageView imageView;
    private ImageView logoView;
    private TextView titleView;
    private TextView descView;
    /**
     * Loaded ads waiting to be shown; each load replaces the whole list and each show removes its
     * first entry.
     */
    private List<TTFeedAd> pendingAds = new ArrayList<>();

    public FeedAdView(String id) {
        codeId = id;
    }

    /**
     * Needs container to be set, since both layouts inflate with its context; the bottom line is
     * hidden and the inner ad layout is nested in the ad container.
     */
    private void initViews() {
        itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        itemView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        contentLayout = itemView.findViewById(R.id.cmgame_sdk_content_layout);
        adContainer = itemView.findViewById(R.id.cmgame_sdk_ad_container);

        View innerAdView = LayoutInflater.from(container.getContext()).inflate(R.layout.cmgame_sdk_native_feed_ad_layout, null, false);
        imageView = innerAdView.findViewById(R.id.cmgame_sdk_flow_ad_image);
        logoView = innerAdView.findViewById(R.id.cmgame_sdk_ad_logo);
        titleView = innerAdView.findViewById(R.id.cmgame_sdk_ad_title);
        descView = innerAdView.findViewById(R.id.cmgame_sdk_ad_desc);

        adContainer.addView(innerAdView);
    }

    public boolean showAd(ViewGroup container, String scene, String placeId) {
        this.container = container;
        this.scene = scene;
        this.placeId = placeId;
        // With nothing loaded, the container is hidden and a prefetch is started, so a later call
        // can show an ad.
        if (pendingAds.isEmpty()) {
            Logger.info(TAG, "showAd error ad is empty and mCodeId: " + codeId);
            this.container.setVisibility(View.GONE);
            prefetchAd();
            return false;
        }
        if (itemView == null) {
            initViews();
        }
        try {
            TTNativeAd ad = pendingAds.get(0);
            pendingAds.remove(0);

            // The image loads only when the first image URL is non-empty; otherwise the image view
            // keeps its earlier content.
            if (ad != null && ad.getImageList() != null && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
                ImageLoader.load(AppContext.getContext(), ad.getImageList().get(0).getImageUrl(), imageView);
            }
            descView.setText(ad.getDescription());
            titleView.setText(ad.getTitle());
            logoView.setImageBitmap(ad.getAdLogo());

            // Only the image view is registered, both as the click view and as the creative view.
            final List<View> clickViews = new ArrayList<>();
            clickViews.add(imageView);
            itemView.setVisibility(View.VISIBLE);
            // Removing before adding lets the same item view be added to this container again on
            // each show without already having a parent there.
            this.container.removeView(itemView);
            this.container.addView(itemView);
            this.container.setVisibility(View.VISIBLE);
            // Both click callbacks report action 2 and track event 13 with 2; a show reports
            // action 1 and tracks 13 with 1.
            ad.registerViewForInteraction(contentLayout, clickViews, clickViews, new TTNativeAd.AdInteractionListener() {
                @Override
                public void onAdClicked(View view, TTNativeAd ttNativeAd) {
                    Logger.debug(TAG, "onAdClicked and mCodeId: " + codeId);
                    reportAction((byte)2);
                    AdEventTracker.track(FeedAdView.this.placeId, 13, 2);
                }

                @Override
                public void onAdCreativeClick(View view, TTNativeAd ttNativeAd) {
                    Logger.debug(TAG, "onAdCreativeClick and mCodeId: " + codeId);
                    reportAction((byte)2);
                    AdEventTracker.track(FeedAdView.this.placeId, 13, 2);
                }

                @Override
                public void onAdShow(TTNativeAd ttNativeAd) {
                    Logger.debug(TAG, "onAdShow and mCodeId: " + codeId);
                    reportAction((byte)1);
                    AdEventTracker.track(FeedAdView.this.placeId, 13, 1);
                }

            });
            Logger.debug(TAG, "showAd and type: " + ad.getInteractionType() + " title: " + ad.getTitle() + " desc: " + ad.getDescription() + " url: " + ad.getImageList().get(0).getImageUrl());
            // After a show, the next ad is prefetched without auto-show, refilling pendingAds for
            // the following call.
            prefetchAd();
           return true;
        } catch (Exception e) {
            e.printStackTrace();
            this.container.setVisibility(View.GONE);
            Logger.error(TAG, "showAd error and mCodeId: " + codeId + " message: " + e.getMessage());
        }
        return false;
    }

    public void loadAndShowAd(ViewGroup container, String scene, String placeId) {
        Logger.debug(TAG, "loadAndShowAd mCodeId:" + codeId);
        this.container = container;
        this.scene = scene;
        this.placeId = placeId;
        loadAd(true);
    }

    public void prefetchAd() {
        loadAd(false);
    }

    /**
     * auto decides whether the listener shows the result at once, through showAd with the stored
     * container, scene and place id.
     */
    public void loadAd(final boolean auto) {
        Logger.debug(TAG, "loadAd mCodeId:" + codeId);
        // The slot is built once for this feed id and asks for a single ad per request.
        if (adSlot == null) {
            adSlot = new AdSlot.Builder().setCodeId(codeId).setSupportDeepLink(true).setImageAcceptedSize(600, 150).setRewardName("金币").setRewardAmount(3).setAdCount(1).setUserID("user123").build();
        }
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppContext.getContext());
            } catch (Exception e) {
                e.printStackTrace();
                AdErrorReporter.reportError("createAdNative-游戏退出信息流", 0, e.getMessage());
            }
            if (adNative == null) {
                return;
            }
        }

        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.debug(TAG, "loadAd onError code: " + code + " message: " + message);
                // A failed load is reported with action 21 and is not retried here.
                reportAction((byte)21);
                AdErrorReporter.reportError("onError-游戏退出信息流", code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                if (!ads.isEmpty()) {
                    for (TTNativeAd ad : ads) {
                        Logger.debug(TAG, "loadAd onNativeAdLoad imageMode: " + ad.getImageMode() + " title:" + ad.getTitle() + " desc: " + ad.getDescription() );
                    }

                    // An empty result leaves earlier pending ads in place; a non-empty one
                    // replaces them.
                    pendingAds.clear();
                    pendingAds.addAll(ads);

                    if (auto) {
                        showAd(container, scene, placeId); // Auto-show one of them
                    }
                }
            }
        });
    }

    private void reportAction(byte action) {
        new gamemoneysdk_sdk_ad_action().doReportEx(
                "", codeId, "", action, "游戏退出信息流", scene, "信息流", "今日头条"
        );
    }

    /**
     * Does nothing if no item view was inflated; otherwise it also clears container, so showAd or
     * loadAndShowAd must set one again before showing.
     */
    public void dismissAd() {
        if (itemView != null) {
            Logger.debug(TAG, "dismissAd");
            itemView.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            container.removeView(itemView);
            adContainer.removeAllViews();

            contentLayout = null;
            adContainer = null;
            imageView = null;
            logoView = null;
            titleView = null;
            descView = null;
            container = null;
            itemView = null;
        }
    }
}
