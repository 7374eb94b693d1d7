/*
 * Shows one game-list feed ad inside a RecyclerView item, either a template ad rendered by the SDK
 * or a native ad laid out from its parts. The item starts collapsed; bindAd asks the matching
 * manager for the ad at its position, and the callback binds it. Template ads enter adContainer
 * only when rendering succeeds. Native ads fill an inflated layout and register contentLayout for
 * clicks. Show, click and dislike events are reported, and a null ad, an exception or a dislike
 * collapses the item again.
 */
package com.cmcm.cmgame.feedad;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.FilterWord;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.GameDataConfig;
import com.cmcm.cmgame.image.ImageLoader;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.gamemoneysdk_sdk_ad_action;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.AppContext;
import com.cmcm.cmgame.utils.CompatUtil;

import java.util.ArrayList;
import java.util.List;

public class FeedAdViewHolder extends RecyclerView.ViewHolder {
  /**
   * Outer area whose size and visibility are toggled; adContainer inside it holds the ad view.
   */
  private ViewGroup contentLayout;
  private FrameLayout adContainer;
  private ImageView imageView;
  private TextView descView;
  private ImageView logoView;
  private TextView titleView;
  /**
   * Inflated on first native bind and reused by later binds of this holder.
   */
  private View adView;

  /**
   * Both ids are read once per holder; bindAd's empty check uses them, but its template-or-native
   * choice rereads the express id.
   */
  private String feedId = GameDataConfig.getFeedId();
  private String expressFeedId = GameDataConfig.getExpressFeedId();

  public FeedAdViewHolder(@NonNull View itemView) {
    super(itemView);
    initViews();
  }

  // Collapses the item so it takes no space until an ad is bound
  private void hideContent() {
    final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
    layoutParams.width = 0;
    layoutParams.height = 0;
    contentLayout.setVisibility(View.GONE);
    // Setting the params again makes the parent lay the item out with the new size.
    contentLayout.setLayoutParams(layoutParams);
  }

  private void showContent() {
    final ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
    // Full width and a height that wraps the ad restore the collapsed item.
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    contentLayout.setVisibility(View.VISIBLE);
    contentLayout.setLayoutParams(layoutParams);
  }

  private void inflateAdView() {
    // Inflated without a parent; it gets its layout params when added to adContainer.
    adView = LayoutInflater.from(adContainer.getContext()).inflate(
        R.layout.cmgame_sdk_native_feed_ad_layout,
        null
    );
    imageView = adView.findViewById(R.id.cmgame_sdk_flow_ad_image);
    logoView = adView.findViewById(R.id.cmgame_sdk_ad_logo);
    descView = adView.findViewById(R.id.cmgame_sdk_ad_desc);
    titleView = adView.findViewById(R.id.cmgame_sdk_ad_title);
  }

  private void initViews() {
    contentLayout = itemView.findViewById(R.id.cmgame_sdk_content_layout);
    adContainer = itemView.findViewById(R.id.cmgame_sdk_ad_container);
    // A new holder stays empty until an ad is bound.
    hideContent();
  }

  public void bindAd(final int position) {
    // With neither id configured no manager is asked and the item stays collapsed.
    if (TextUtils.isEmpty(feedId)
        && TextUtils.isEmpty(expressFeedId)) {
      Logger.e("gamesdk_listAd",  "loadAndShowAd error codeId is empty");
      hideContent();
      return;
    }

    // Express (template) ads take precedence when an express code id is configured
    if (!TextUtils.isEmpty(GameDataConfig.getExpressFeedId())) {
      ExpressFeedAdManager.getInstance().showAd(position, new
          ExpressFeedAdManager.ExpressAdCallback(){
            @Override
            public void onAdUpdated(TTNativeExpressAd ad) {
              bindExpressAd(ad, position);
            }
          });
    } else {
      // The native callback can run at once if the position already has an ad, or later after a
      // load completes.
      FeedAdManager.getInstance().showAd(position, new FeedAdManager.FeedAdCallback() {
        @Override
        public void onAdReady(TTFeedAd ad) {
          bindNativeFeedAd(ad, position);
        }
      });
    }
  }

  private void bindExpressAd(TTNativeExpressAd ad, final int position) {
    if (ad == null) {
      Logger.w("gamesdk_listAd",  "bindExpressFeedAd error ad is empty and mExpressFeedId: "
          + expressFeedId);
      hideContent();
      return;
    }
    try {
      // Template shows report action 1 and clicks action 2, each also tracked with event 12.
      ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
        @Override
        public void onAdClicked(View view, int type) {
          if (CompatUtil.isDebug()) {
            Logger.i("gamesdk_listAd",  "bindExpressFeedAd onAdClicked and position: "
                + position + " mExpressFeedId: " + expressFeedId);
          }
          reportExpressAction((byte) 2);
          AdEventTracker.trackEvent("", 12, 2);
        }
        @Override
        public void onAdShow(View view, int type) {
          if (CompatUtil.isDebug()) {
            Logger.i("gamesdk_listAd",  "bindExpressFeedAd onAdShow and position: "
                + position + " mExpressFeedId: " + expressFeedId);
          }
          reportExpressAction((byte) 1);
          AdEventTracker.trackEvent("", 12, 1);
        }

        // Render failures are ignored; the item stays collapsed because content is shown only on
        // success.
        @Override public void onRenderFail(View view, String msg, int code) {}

        @Override
        public void onRenderSuccess(View view, float width, float height) {
          if (CompatUtil.isDebug()) {
            Logger.i("gamesdk_listAd",  "bindExpressFeedAd onRenderSuccess and position: "
                + position + " mExpressFeedId: " + expressFeedId);
          }
          // The holder is recycled, so any earlier ad view is removed before the new one is added.
          adContainer.removeAllViews();
          adContainer.addView(view);
          adContainer.setVisibility(View.VISIBLE);
          showContent();
        }
      });
      // The dislike dialog is attached before rendering starts.
      bindDislike(ad, true);
      ad.render();
      if (CompatUtil.isDebug()) {
        Logger.i("gamesdk_listAd",  "bindExpressFeedAd and position: " + position
            + " type: " + ad.getInteractionType() + " mExpressFeedId: " + expressFeedId);
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Only the container is hidden here; contentLayout keeps its current size.
      adContainer.setVisibility(View.GONE);
      Logger.e("gamesdk_listAd",  "bindExpressFeedAd error and mExpressFeedId: " + expressFeedId
          + " message: " + e.getMessage());
    }
  }

  /**
   * The only shown caller passes true, so the template branch is the one used.
   */
  private void bindDislike(TTNativeExpressAd ad, boolean isExpress) {
    if (isExpress) {
      final List<FilterWord> words = ad.getFilterWords();
      // Without filter words no dislike dialog is attached.
      if (words == null || words.isEmpty()) {
        return;
      }
      final DislikeDialog dislikeDialog = new DislikeDialog(contentLayout.getContext(), words);
      dislikeDialog.setListener(new DislikeDialog.OnFilterWordSelectedListener() {
        @Override
        public void onFilterWordSelected(FilterWord filterWord) {
          if (adContainer != null) {
            adContainer.removeAllViews();
          }
          // The chosen word's name becomes the report message, or "" when the dialog passes null.
          String id = null;
          if (filterWord != null) {
            id = filterWord.getName();
          } else {
            id = "";
          }
          reportTemplateAction((byte) 10, id);
          hideContent();
        }
      });
      ad.setDislikeDialog(dislikeDialog);
    } else {
      ad.setDislikeCallback((Activity) contentLayout.getContext(), new TTAdDislike.DislikeInteractionCallback() {
        @Override
        public void onCancel() {
        }

        @Override
        public void onSelected(int position, String value) {
          // A selected dislike empties the container, reports action 10 with the SDK's value and
          // collapses the item.
          if (adContainer != null) {
            adContainer.removeAllViews();
          }
          reportTemplateAction((byte) 10, value);
          hideContent();
        }
      });
    }
  }

  public void bindNativeFeedAd(TTFeedAd ad, final int position) {
    if (ad == null) {
      Logger.w("gamesdk_listAd",  "bindNativeFeedAd error ad is empty and mFeedId: "
          + feedId);
      hideContent();
      return;
    }
    if (adView == null) {
      inflateAdView();
    }
    try {
      // An empty image list makes get(0) throw, and the catch below collapses the item.
      if (ad.getImageList() != null
          && !TextUtils.isEmpty(ad.getImageList().get(0).getImageUrl())) {
        ImageLoader.load(AppContext.get(), ad.getImageList().get(0).getImageUrl(),
            imageView);
      }
      descView.setText(ad.getDescription());
      titleView.setText(ad.getTitle());
      logoView.setImageBitmap(ad.getAdLogo());
      // The image view serves as both the click view and the creative view.
      final List<View> views = new ArrayList<>();
      views.add(imageView);
      // Clearing first keeps adContainer holding just this adView, which may already be attached
      // from an earlier bind.
      adContainer.removeAllViews();
      adContainer.addView(adView);
      // The whole contentLayout is registered, so the SDK tracks clicks across the item.
      ad.registerViewForInteraction(contentLayout, views, views, new TTNativeAd.AdInteractionListener() {
        @Override
        public void onAdClicked(View view, TTNativeAd ad) {
          Logger.i("gamesdk_listAd", "onAdClicked and position: " + position
              + " mFeedId: " + feedId);
          // Both click kinds report action 2 and track event 9.
          reportFeedAction((byte) 2);
          AdEventTracker.trackEvent("", 9, 2);
        }

        @Override
        public void onAdCreativeClick(View view, TTNativeAd ad) {
          Logger.i("gamesdk_listAd", "onAdCreativeClick and position: " + position
              + " mFeedId: " + feedId);
          reportFeedAction((byte) 2);
          AdEventTracker.trackEvent("", 9, 2);
        }

        @Override
        public void onAdShow(TTNativeAd ad) {
          Logger.i("gamesdk_listAd", "onAdShow and position: " + position
              + " mFeedId: " + feedId);
          reportFeedAction((byte) 1);
          AdEventTracker.trackEvent("", 9, 1);
        }
      });
      showContent();
      Logger.i("gamesdk_listAd",  "bindAd and pos: " + position
          + " type: " + ad.getInteractionType() + " title: " + ad.getTitle()
          + " desc: " + ad.getDescription()
          + " url: " + ad.getImageList().get(0).getImageUrl());
    } catch (Exception e) {
      e.printStackTrace();
      Logger.e("gamesdk_listAd",  "bindAd error and mFeedId: " + feedId
          + " message: " + e.getMessage());
      hideContent();
    }
  }

  /**
   * Native reports carry feedId and an empty message.
   */
  private void reportFeedAction(byte action) {
    new gamemoneysdk_sdk_ad_action().doReportEx(
        "",
        feedId,
        "",
        action,
        "游戏列表信息流",
        "游戏列表信息流",
        "信息流",
        "今日头条"
    );
  }

  private void reportExpressAction(byte action) {
    reportTemplateAction(action, "");
  }

  /**
   * Template reports carry expressFeedId; errMsg holds the disliked word for action 10 and is
   * empty for shows and clicks.
   */
  private void reportTemplateAction(byte action, String errMsg){
    new gamemoneysdk_sdk_ad_action().doReportEx(
        "",
        expressFeedId,
        errMsg,
        action,
        "游戏列表信息流",
        "游戏列表信息流",
        "模板信息流",
        "今日头条"
    );
  }
}
