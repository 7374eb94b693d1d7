/*
 * Manages one game's ads: banner, interstitial, full-screen video and reward video. The
 * constructor reads per-game ad ids and remote switches, creates the SDK loader and one shared
 * reward-video listener. Callers then load ads with loadAd, loadBannerAd and loadRewardAd, and
 * show them later. Show methods fall back from one format to another; when nothing is loaded they
 * start a load and return false, so an early show call prepares the next one. Every load and show
 * first checks that the activity is still alive, and release nulls the activity so later calls do
 * nothing.
 */
package com.cmcm.cmgame.ad.express;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cmcm.cmgame.activity.BannerAdView;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.ad.RewardAdListener;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.RandomUtils;
import com.cmcm.cmgame.utils.X5Helper;

/**
 * 广告管理类
 */
public class GameAdManager {

    /**
     * Log tag shared by every message in this class.
     */
    private static final String TAG = "gamesdk_TTGameAd";
    private Activity activity;
    // banner广告的容器
    private ViewGroup bannerContainer;
    // 插屏广告的容器
    private ViewGroup interactionContainer;
    // 插屏广告
    private NativeInterstitialAd interactionAd;
    // 全屏广告
    private FullScreenVideoAd fullScreenAd;
    // banner广告
    private ExpressBannerAd bannerAd;

    /**
     * Express interstitial; once created it takes priority over the native interstitial in
     * showInteractionAd.
     */
    private ExpressInteractionAd interactionAdView;
    /**
     * Loaded reward video waiting to be shown. It is set by the load callback and cleared on close
     * or release; null means showRewardAd must fall back.
     */
    private TTRewardVideoAd rewardVideoAd;

    /**
     * SDK loader created in init. If creation throws it stays null, and loadRewardAd then returns
     * without loading.
     */
    private TTAdNative ttAdNative;

    /**
     * Caller's listener from the latest showRewardAd call; the shared reward listener forwards
     * events to it.
     */
    private RewardAdListener rewardListener;

    /**
     * Reward ad request, built on the first loadRewardAd and reused after that. A later change to
     * rewardVideoId does not reach it.
     */
    private AdSlot adSlot;

    private String rewardVideoId;
    private String fullVideoId;
    private String expressInteractionId;
    private BannerAdView bannerAdView;
    private String gameId;
    private String gameName;
    /**
     * True only when X5Helper reports success and the remote "isx5showad" switch is on.
     * Full-screen ads load only when this is true, and it also enables the express banner.
     */
    private boolean isX5ShowAd = false;

    // 插屏广告概率
    private int interactionProbability;
    // 原生banner开关
    private int showNativeBanner;
    // 表现型banner开关
    private int showExpressBanner;


    /**
     * Only stores configuration and prepares the SDK; no ad is loaded until a load method is
     * called.
     */
    public GameAdManager(Activity activity, GameInfo gameInfo, ViewGroup bannerAdLayout, ViewGroup interactionAdLayout) {
        init(activity, gameInfo, bannerAdLayout, interactionAdLayout);
    }

    /**
     * Returns true when a load was started. The express interstitial is used when its id is set;
     * otherwise the native one needs both a container and a configured id.
     */
    private boolean loadInteractionAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "loadRealInteractionAd activity destroyed");
            return false;
        }

        // 优先使用渲染型插屏
        if (!TextUtils.isEmpty(expressInteractionId)) {
            if (interactionAdView == null) {
                interactionAdView = new ExpressInteractionAd(activity);
            }
            // The same ExpressInteractionAd instance is reused, so repeated calls reload into one
            // object.
            interactionAdView.loadAd(expressInteractionId, gameName, gameId);
        } else {
            if (interactionContainer == null) {
                Logger.i(TAG, "loadInteractionAd error mInteractionAdContainer is null");
                return false;
            }
            // 获取插屏广告ID
            String interactionAdId = GameDataConfig.getInteractionAdId();
            if (TextUtils.isEmpty(interactionAdId)) {
                return false;
            }

            Logger.d(TAG, "loadInteractionAd data: ");
            if (interactionAd == null) {
                interactionAd = new NativeInterstitialAd(interactionContainer);
            }
            // A load failure is only printed, and the method still returns true.
            try {
                interactionAd.load(interactionAdId, gameName, gameId);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return true;
    }

    /**
     * The express interstitial wins whenever it exists and always counts as shown. With neither
     * instance, a load is started and false is returned, so a later call can succeed.
     */
    private boolean showInteractionAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "showRealInteractionAd activity destroyed");
            return false;
        }

        // 优先使用渲染型插屏
        if (interactionAdView != null) {
            interactionAdView.show();
            return true;
        }

        if (interactionAd != null) {
            return interactionAd.showAd(activity);
        }

        Logger.i(TAG, "showTrulyInteractionAd fail to reload InteractionAd");
        loadInteractionAd();
        return false;
    }


    // 加载FullScreen广告
    private void loadFullScreenAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "loadFullScreenAD activity destroyed");
            return;
        }

        if (!isX5ShowAd) {
            Logger.i(TAG, "loadFullScreenAD mIsX5ShowAD false");
            return;
        }

        if (TextUtils.isEmpty(fullVideoId)) {
            Logger.i(TAG, "loadFullScreenAD fullScreenAdID is null");
            return;
        }

        if (fullScreenAd == null) {
            fullScreenAd = new FullScreenVideoAd(activity);
        }
        fullScreenAd.loadAd(fullVideoId, gameName, gameId);
    }


    // 播放全屏广告，不替代激励视频
    private boolean showFullScreenAdDefault() {
        return showFullScreenAd(false, null);
    }

    // 释放资源
    public void release() {
        activity = null;
        adSlot = null;
        ttAdNative = null;
        rewardInteractionListener = null;
        if (rewardVideoAd != null) {
            rewardVideoAd.setRewardAdInteractionListener(null);
            rewardVideoAd = null;
        }

        if (fullScreenAd != null) {
            fullScreenAd.release();
            fullScreenAd = null;
        }
        if (bannerAd != null) {
            bannerAd.release();
            bannerAd = null;
        }
        if (interactionAdView != null) {
            interactionAdView.release();
            interactionAdView = null;
        }
        if (bannerAdView != null) {
            bannerAdView.release();
            bannerAdView = null;
        }
        if (interactionAd != null) {
            interactionAd.release();
            interactionAd = null;
        }
    }

    // 获取插屏广告是否可用
    public boolean isInteractionAdReady() {
        return interactionAd != null && interactionAd.hide();
    }

    // 显示banner广告
    public boolean showBannerAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "showBannerAd activity destroyed");
            return false;
        }

        // 优先使用渲染型banner
        if (bannerAd != null) {
            return bannerAd.showIfReady();
        }
        if (bannerAdView != null) {
            return bannerAdView.show();
        }
        //尝试加载
        loadBannerAd();
        return false;
    }

    // 加载banner广告
    public void loadBannerAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "loadBannerAd activity destroyed");
            return;
        }

        // 优先使用渲染型banner
        String expressId = GameDataConfig.getExpressBannerId();
        if (!TextUtils.isEmpty(expressId) && (showExpressBanner == 1 || (isX5ShowAd))) {
            if (bannerAd == null) {
                bannerAd = new ExpressBannerAd(activity);
                bannerAd.setContainer(bannerContainer);
            }
            bannerAd.loadAd(expressId, gameName, gameId);
            return;
        }

        // 检查banner id
        String bannerAdId = GameDataConfig.getBannerAdId();
        // Native banner needs both an id and the native switch at exactly 1; any other switch
        // value turns it off.
        if (TextUtils.isEmpty(bannerAdId) || showNativeBanner != 1) {
            return;
        }

        if (bannerAdView == null) {
            bannerAdView = new BannerAdView();
            bannerAdView.setContainer(bannerContainer);
        }
        bannerAdView.loadAd(bannerAdId, gameName, gameId);
    }

    // 隐藏广告
    public void hideBannerAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "hideBannerAd activity destroyed");
            return;
        }

        // 优先使用渲染型banner
        if (bannerAd != null) {
            bannerAd.hide();
        } else if (bannerAdView != null) {
            bannerAdView.hide();
        } else if (bannerContainer != null) {
            bannerContainer.setVisibility(View.GONE);
        }
    }

    // 开始加载渲染插屏+fullScreen广告
    public void loadAd() {
        if (interactionProbability >= 100) {
            loadInteractionAd();
        } else if (interactionProbability <= 0) {
            loadFullScreenAd();
        } else {
            loadInteractionAd();
            loadFullScreenAd();
        }
    }

    /**
     * Picks interstitial or full screen by the configured percentage and falls back to the other
     * format if the first one fails. Returns true only if one of them was shown.
     */
    public boolean showAdByProbability() {
        if (interactionProbability >= 100) {
            // 概率大于100  直接播放插屏
            return showInteractionAd();
        }

        if (interactionProbability <= 0) {
            // 概率小于等于0  直接播放fullScreen
            return showFullScreenAdDefault();
        }

        // 0-100随机播放
        if (RandomUtils.nextInt(100) <= interactionProbability) {
            if (showInteractionAd()) {
                return true;
            } else {
                return showFullScreenAdDefault();
            }
        } else {
            if (showFullScreenAdDefault()) {
                return true;
            } else {
                return showInteractionAd();
            }
        }
    }

    // 初始化数据
    private void init(Activity activity, GameInfo gameInfo, ViewGroup bannerAdLayout, ViewGroup interactionAdLayout) {
        this.activity = activity;
        this.gameName = gameInfo.getName();
        this.gameId = gameInfo.getGameId();
        loadAdIds(gameInfo);

        this.bannerContainer = bannerAdLayout;
        this.interactionContainer = interactionAdLayout;
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "initAd error activity is null");
            return;
        }
        // 获取插屏广告概率
        interactionProbability = (Integer) AdEventTracker.getConfig(gameId,
                "interaction_ad_probability", 0, int.class);

        // 原生banner开关
        showNativeBanner = (Integer) AdEventTracker.getConfig(gameId,
                "show_native_banner", 1, int.class);

        //表现型banner开关 1开 0关
        showExpressBanner = (Integer) AdEventTracker.getConfig(gameId,
                "show_express_banner", 1, int.class);

        isX5ShowAd = X5Helper.getMX5InitSuccess() && (boolean) AdEventTracker.getConfig(gameId, "isx5showad", true, boolean.class);

        Logger.i(TAG, "initAd gameId: " + gameId + " mInteractionAdProbability: " +
                interactionProbability + " mShowNativeBanner: " + showNativeBanner
                + " mShowExpressBanner: " + showExpressBanner + " mIsX5ShowAD：" + isX5ShowAd);

        try {
            // Creation failures are reported rather than thrown; the manager then works without
            // reward videos.
            ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        } catch (Exception e) {
            e.printStackTrace();
            AdErrorReporter.report("createAdNative-游戏激励视频", 0, e.getMessage());
        }
        // Falls back to the global reward id if neither the game nor the earlier lookup supplied
        // one.
        if (TextUtils.isEmpty(rewardVideoId)) {
            rewardVideoId = GameDataConfig.getRewardVideoId();
        }

        // 激励化互动广告监听
        if (!TextUtils.isEmpty(rewardVideoId) && rewardInteractionListener == null) {
            rewardInteractionListener = new TTRewardVideoAd.RewardAdInteractionListener() {
                // 视频播放结束
                boolean rewardVerified = false;
                // 是否点击到下载条
                boolean barClicked = false;

                @Override
                public void onAdShow() {
                    // Resets the per-showing state so a previous ad's completion or click does not
                    // carry over.
                    rewardVerified = false;
                    barClicked = false;

                    Logger.d(TAG, "rewardVideoAd show mRewardVideoADId: " + rewardVideoId);
                    reportAdAction((byte) 1);
                    // 展示
                    AdEventTracker.trackAdEvent(gameId, 1, 1);
                    if (rewardListener != null) {
                        rewardListener.onAdShow();
                    }
                }

                @Override
                public void onAdVideoBarClick() {
                    Logger.d(TAG, "rewardVideoAd onAdVideoBarClick");
                    // The extra action is reported only on the first bar click of a showing; the
                    // click action below is reported on every click.
                    if (!barClicked) {
                        reportAdAction((byte) 5);
                    }
                    barClicked = true;
                    reportAdAction((byte) 2);
                    // 点击
                    AdEventTracker.trackAdEvent(gameId, 1, 2);
                }

                @Override
                public void onAdClose() {
                    boolean clearRewardFlag;
                    // The activity can ask for this close to be treated specially through its
                    // clear flag. The flag is consumed here (set back to false), so it affects
                    // only one close.
                    if (activity instanceof H5GameActivity
                            && ((H5GameActivity) activity).getClearTTRewardFlag()) {
                        clearRewardFlag = true;
                    } else {
                        clearRewardFlag = false;
                    }
                    Logger.d(TAG, "rewardVideoAd onAdClose clearTTRewardFlag: " + clearRewardFlag);
                    if (clearRewardFlag) {
                        ((H5GameActivity) activity).setClearTTRewardFlag(false);
                        reportAdAction((byte) 29);
                        if (rewardListener != null) {
                            rewardListener.onAdClose();
                        }
                    } else {
                        reportAdAction((byte) 20);
                        // 关闭
                        AdEventTracker.trackAdEvent(gameId, 1, 3);
                        if (rewardListener != null) {
                            rewardListener.onAdClose();
                        }
                        // 激励视频未完成播放回调
                        if (!rewardVerified) {
                            reportAdAction((byte) 27);
                            if (rewardListener != null) {
                                rewardListener.onAdPlayComplete();
                            }
                        }
                    }
                    // The shown ad is detached and dropped, and a new one is requested right away,
                    // so the next showRewardAd finds a fresh ad or takes the fallback path.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.setRewardAdInteractionListener(null);
                        rewardVideoAd = null;
                    }
                    loadRewardAd();
                }

                @Override
                public void onVideoComplete() {
                    rewardVerified = true;
                    Logger.d(TAG, "rewardVideoAd onVideoComplete");
                    reportAdAction((byte) 22);
                    if (rewardListener != null) {
                        rewardListener.onAdPlayComplete();
                    }
                }

                @Override
                public void onVideoError() {
                    Logger.d(TAG, "rewardVideoAd onVideoError");
                    reportAdAction((byte) 26);
                    if (rewardListener != null) {
                        rewardListener.onAdError();
                    }
                }

                @Override
                public void onRewardVerify(boolean verify, int amount, String name) {
                    rewardVerified = true;
                    Logger.d(TAG, "rewardVideoAd onRewardVerify verify: " + verify + " amount: " + amount + " name: " + name);
                    reportAdAction((byte) 23);
                }

                @Override
                public void onSkippedVideo() {
                    Logger.d(TAG, "rewardVideoAd has onSkippedVideo");
                    reportAdAction((byte) 25);
                    if (rewardListener != null) {
                        rewardListener.onSkippedVideo();
                    }
                }
            };
        }
    }

    /**
     * Each of the three ids uses the game's own value from its H5 extension when that value is
     * non-empty, and otherwise the global config value. A null gameInfo uses global values for all
     * three.
     */
    private void loadAdIds(GameInfo gameInfo) {
        // 获取广告id
        if (gameInfo == null) {
            rewardVideoId = GameDataConfig.getRewardVideoId();
            fullVideoId = GameDataConfig.getFullVideoId();
            expressInteractionId = GameDataConfig.getExpressInteractionId();
            return;
        }
        // 优先使用自有广告ID
        String gameRewardVideoId;
        if (gameInfo.getH5Extend() != null) {
            gameRewardVideoId = gameInfo.getH5Extend().getRewardVideoID();
        } else {
            gameRewardVideoId = null;
        }

        if (TextUtils.isEmpty(gameRewardVideoId)) {
            rewardVideoId = GameDataConfig.getRewardVideoId();
        } else {
            rewardVideoId = gameRewardVideoId;
        }
        String gameFullVideoId;
        if (gameInfo.getH5Extend() != null) {
            gameFullVideoId = gameInfo.getH5Extend().getFullVideoID();
        } else {
            gameFullVideoId = null;
        }
        if (TextUtils.isEmpty(gameFullVideoId)) {
            fullVideoId = GameDataConfig.getFullVideoId();
        } else {
            fullVideoId = gameFullVideoId;
        }
        String gameInteractionId;
        if (gameInfo.getH5Extend() != null) {
            gameInteractionId = gameInfo.getH5Extend().getExpressInteractionID();
        } else {
            gameInteractionId = null;
        }
        if (TextUtils.isEmpty(gameInteractionId)) {
            expressInteractionId = GameDataConfig.getExpressInteractionId();
        } else {
            expressInteractionId = gameInteractionId;
        }
    }

    // 加载激励广告信息
    public void loadRewardAd() {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "loadRewardAd activity destroyed");
            return;
        }

        Logger.d(TAG, "loadRewardAd mRewardVideoADId: " + rewardVideoId);
        // 防止id丢失导致广告不展示
        if (TextUtils.isEmpty(rewardVideoId)) {
            reportAdAction((byte) 28);
            return;
        }
        if (adSlot == null) {
            Logger.d(TAG, "loadRewardAd init ad slot and mRewardVideoADId: " + rewardVideoId);
            // Built once with the id known at that moment; the fixed reward name, amount 1 and
            // orientation 1 apply to every later request.
            adSlot = new AdSlot.Builder()
                    .setCodeId(rewardVideoId) //广告位id
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setRewardName("增加玩游戏次数") //奖励的名称
                    .setRewardAmount(1)  //奖励的数量
                    .setUserID("")//用户id,必传参数
                    .setMediaExtra("") //附加参数，可选
                    .setOrientation(1) //必填参数，期望视频的播放方向：TTAdConstant.HORIZONTAL 或 TTAdConstant.VERTICAL
                    .build();
        }
        if (ttAdNative == null) {
            Logger.e(TAG, "loadRewardAd init mTTAdNative is null");
            return;
        }

        ttAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.e(TAG, "loadRewardAd onError code: " + code + " message: " + message);
                reportAdAction((byte) 21);

                AdErrorReporter.report("onError-游戏激励视频", code, message);

                // 激励视频加载失败，加载全屏取代
                boolean replaceRewardADSwitch = false;
                try {
                    replaceRewardADSwitch = (boolean) AdEventTracker.getConfig("",
                            "replace_rewardvideo", false, boolean.class);
                    if (replaceRewardADSwitch) {
                        loadFullScreenAd();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "loadRewardAd onError exception: " + e.getMessage());
                }
            }

            @Override
            public void onRewardVideoCached() {
                Logger.d(TAG, "loadRewardAd onRewardVideoCached");
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.d(TAG, "loadRewardAd onRewardVideoAdLoad");
                // Attaches the shared listener created in init; without this step show and close
                // events would not be tracked.
                rewardVideoAd = ad;
                rewardVideoAd.setRewardAdInteractionListener(rewardInteractionListener);
            }
        });
    }

    /**
     * Shared listener for every loaded reward ad; built in init and nulled in release.
     */
    private TTRewardVideoAd.RewardAdInteractionListener rewardInteractionListener;

    /**
     * Returns true only when a loaded reward video is shown. Otherwise it may play a full-screen
     * substitute, shows a "no ad" toast when nothing played, and starts a new reward load; this
     * branch returns false in both cases.
     */
    public boolean showRewardAd(final RewardAdListener listener) {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "showTTRewardAd activity destroyed");
            return false;
        }
        // Stored before showing so the shared listener's callbacks reach this caller.
        this.rewardListener = listener;
        reportAdAction((byte) 3);
        if (rewardVideoAd == null) {
            boolean replaceRewardADSwitch = false;
            boolean showFullScreenADRes = false;
            replaceRewardADSwitch = (boolean) AdEventTracker.getConfig("",
                    "replace_rewardvideo", false, boolean.class);
            // 激励视频加载失败，开关打开时，直接播放全屏广告
            if (replaceRewardADSwitch) {
                // The substitute's wrapper forwards only close to the caller's listener; its other
                // events are dropped.
                showFullScreenADRes = showFullScreenAd(true, new RewardAdListener() {
                    @Override
                    public void onAdError() {

                    }

                    @Override
                    public void onAdClose() {
                        if (rewardListener != null) {
                            rewardListener.onAdClose();
                        }
                    }

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdPlayComplete() {

                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }
            if (!showFullScreenADRes) {
                Toast.makeText(activity, "暂无广告", Toast.LENGTH_LONG).show();
            }
            Logger.i(TAG, "showTTRewardAd replaceRewardADSwitch: " +
                    replaceRewardADSwitch + " showFullScreenAdRes: " + showFullScreenADRes);
            reportAdAction((byte) 4);
            loadRewardAd();
        } else {
            rewardVideoAd.showRewardVideoAd(activity);
            return true;
        }

        return false;
    }

    /**
     * The flag and listener are passed unchanged to the full-screen ad. With no instance, a load
     * is started (subject to loadFullScreenAd's conditions) and false is returned.
     */
    private boolean showFullScreenAd(boolean adEventTtgameSwitchPlayRewardApTips, RewardAdListener listener) {
        // 判断Activity是否已经销毁
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            Logger.i(TAG, "showFullScreenAD activity destroyed");
            return false;
        }
        // 播放全屏
        if (fullScreenAd != null) {
            boolean show = fullScreenAd.show(adEventTtgameSwitchPlayRewardApTips, listener);
            Logger.i(TAG, "showFullScreenAD showRes: " + show);
            return show;
        } else {
            Logger.i(TAG, "showFullScreenAD fail to reload fullScreeAd");
            loadFullScreenAd();
        }
        return false;
    }

    /**
     * Builds a new report object for each event, tagged with the game name and current reward id;
     * the action byte is the only value that differs between calls.
     */
    private void reportAdAction(byte action) {
        gamemoneysdk_sdk_ad_action AdAction = new gamemoneysdk_sdk_ad_action();
        AdAction.doReportEx(gameName, rewardVideoId, "", action, "游戏激励视频",
                gameName,
                "激励视频", "今日头条");
    }

}
