/*
 * Loads native feed ads for the game list and hands them to list positions by arrival order, kept
 * as one shared instance. showAd registers each new position in three parallel lists (positions,
 * callbacks, usedFlags), so the i-th registered position is served by the i-th ad in ttAds. loadAd
 * requests a batch, and onFeedAdLoad appends it and calls updateAd. updateAd delivers ads to
 * callbacks still waiting and loads again while ads are fewer than needLoadAdSize or than
 * registered positions. A failed or empty load is retried once.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.AdErrorReporter;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;

import java.util.ArrayList;
import java.util.List;

public class FeedAdManager {
  /**
   * Target ad count; updateAd keeps loading while ttAds holds fewer than this.
   */
  private int needLoadAdSize;
  private AdSlot adSlot;
  private TTAdNative adNative;
  /**
   * Ads in arrival order; index i belongs to whichever position sits at index i of positions.
   */
  private List<TTFeedAd> ttAds = new ArrayList<>();
  private List<FeedAdCallback> callbacks = new ArrayList<>();
  /**
   * positions, callbacks and usedFlags grow together in showAd, so one index addresses the same
   * slot in all three.
   */
  private List<Integer> positions = new ArrayList<>();
  private List<Boolean> usedFlags = new ArrayList<>();
  private String codeId;
  /**
   * True only between starting loadFeedAd and its callback; showAd checks it so a pending load is
   * not started twice.
   */
  private boolean loading = false;
  /**
   * Caps retries at one per run of failures; reset to 0 after a success or after giving up.
   */
  private int retryCount = 0;

  private FeedAdManager() {
  }

  private static FeedAdManager instance;

  /**
   * Created on first call; the class lock stops two threads that both saw null from each building
   * an instance.
   */
  public static FeedAdManager getInstance() {
    if (instance == null) {
      synchronized (FeedAdManager.class) {
        if (instance == null) {
          instance = new FeedAdManager();
        }
      }
    }
    return instance;
  }

  public void setNeedLoadAdSize(int count) {
    needLoadAdSize = count;
    // Starts a load straight away, without checking the loading flag.
    loadAd();
  }

  public void destroyAd() {
    Logger.w("gamesdk_ttListFeedAdM", "destroyAd");
    // needLoadAdSize and retryCount survive; the next loadAd rebuilds adSlot and adNative.
    ttAds.clear();
    callbacks.clear();
    positions.clear();
    usedFlags.clear();
    adSlot = null;
    adNative = null;
  }

  // Hands loaded ads to waiting callbacks in order and loads more if still short
  private void updateAd() {
    final int adSize = ttAds.size();
    final int callbackSize = callbacks.size();
    if (callbackSize > 0) {
      // Example: 3 ads and 5 callbacks deliver to slots 0 to 2 only, then 3 < 5 triggers another
      // load.
      for (int i = 0; i < adSize && i < callbackSize; i++) {
        // Skips slots already served by showAd, so no ad is delivered twice.
        if (!usedFlags.get(i)) {
          Logger.w("gamesdk_ttListFeedAdM", "updateAd position: " + positions.get(i) + " size: " + adSize);
          callbacks.get(i).onAdReady(ttAds.get(i));
          usedFlags.set(i, true);
        }
      }
    }
    if (adSize < needLoadAdSize || adSize < callbackSize) {
      loadAd();
    }
  }

  public void loadAd() {
    // Cleared first so every early return below leaves no load marked as pending.
    loading = false;
    // The switch defaults to true when no config value is found.
    Boolean gameListAdSwitch = AdEventTracker.getConfig(
        "",
        "game_list_ad_switch",
        true,
        boolean.class);
    if (!gameListAdSwitch) {
      Logger.i("gamesdk_ttListFeedAdM", "loadAd gameListAdSwitch is false");
      return;
    }
    codeId = GameDataConfig.getFeedId();
    if (TextUtils.isEmpty(codeId)) {
      Logger.i("gamesdk_ttListFeedAdM","loadAd gameListFeedId is empty");
      return;
    }
    // Built once and reused; each request asks for 3 ads with a 600x150 image size.
    if (null == adSlot) {
      adSlot = new AdSlot.Builder()
          .setCodeId(codeId)
          .setSupportDeepLink(true)
          .setImageAcceptedSize(600, 150)
          .setRewardName("金币")
          .setRewardAmount(3)
          .setAdCount(3)
          .setUserID("user123")
          .build();
    }
    if (adNative == null) {
      try {
        adNative = TTAdSdk.getAdManager().createAdNative(AppContext.get());
      } catch (Exception e) {
        e.printStackTrace();
        AdErrorReporter.report(
            "createAdNative-游戏列表信息流",
            0,
            e.getMessage()
        );
      }
      // If createAdNative failed, give up with loading still false; a later showAd or updateAd
      // tries again.
      if (adNative == null) {
        return;
      }
    }
    loading = true;
    Logger.i("gamesdk_ttListFeedAdM", "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: "
        + needLoadAdSize);
    adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
      @Override
      public void onError(int i, String s) {
        loading = false;
        Logger.e("gamesdk_ttListFeedAdM", "loadAd onError" + "mTTAds.size: " + ttAds.size()
            + " mTryAdTime: " + retryCount + " code: " + i + " message: " + s);
        // Retry once while there are still positions waiting for an ad
        if (retryCount < 1 && ttAds.size() < callbacks.size()) {
          retryCount++;
          loadAd();
        } else {
          retryCount = 0;
          reportAction((byte) 21);
          AdErrorReporter.report(
              "onError-游戏列表信息流",
              i,
              s
          );
        }
      }

      @Override
      public void onFeedAdLoad(List<TTFeedAd> list) {
        loading = false;
        // An empty result starts one more load, as an error does, and then stops.
        if (list == null || list.size() == 0) {
          Logger.i("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad empty ad");
          // Unlike onError, this retry does not depend on how many positions are waiting.
          if (retryCount < 1) {
            retryCount++;
            loadAd();
          } else {
            retryCount = 0;
          }
        } else {
          retryCount = 0;
          // Appending keeps earlier ads at their indices, so positions already served keep their
          // ad.
          ttAds.addAll(list);
          Logger.i("gamesdk_ttListFeedAdM", "loadAd onFeedAdLoad size: " + list.size() +
              " total: " + ttAds.size());
          updateAd();
        }
      }
    });
  }

  private void reportAction(byte action){
    new gamemoneysdk_sdk_ad_action().doReportEx(
        "",
        codeId,
        "",
        action,
        "游戏列表信息流",
        "游戏列表信息流",
        "信息流",
        "今日头条"
    );
  }

  /**
   * Example: positions [4, 9] with one ad; showAd(9) finds index 1, 1 ad is not enough, so the
   * callback is replaced and a load starts if none is pending.
   */
  public void showAd(int position, FeedAdCallback adCallback) {
    if (adCallback == null) {
      return;
    }

    final int index = positions.indexOf(position);
    if (index > -1) {
      Logger.w("gamesdk_ttListFeedAdM", "showAd position: " + position +
          " index: " + index + " size: " + ttAds.size());
      if (ttAds.size() > index) {
        adCallback.onAdReady(ttAds.get(index));
        usedFlags.set(index, true);
      } else {
        // Replacing the callback lets a recycled view receive the ad instead of the view that
        // first asked.
        callbacks.set(index, adCallback);
        if (!loading) {
          loadAd();
        }
      }
    } else {
      positions.add(position);
      callbacks.add(adCallback);
      usedFlags.add(false);
      // Equals the last index, since the position was just appended and was not present before.
      final int newIndex = positions.indexOf(position);
      Logger.w("gamesdk_ttListFeedAdM", "showAd position: " + position +
          " newIndex: " + newIndex + " size: " + ttAds.size());
      if (ttAds.size() > newIndex) {
        adCallback.onAdReady(ttAds.get(newIndex));
        usedFlags.set(newIndex, true);
      } else {
        if (!loading) {
          loadAd();
        }
      }
    }
  }

  public interface FeedAdCallback {
    void onAdReady(TTFeedAd ad);
  }
}
