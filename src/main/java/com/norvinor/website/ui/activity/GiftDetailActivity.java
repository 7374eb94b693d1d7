/*
 * Shows one gift package passed in by intent and handles its three buttons: back, claim or copy,
 * and play. onCreate reads the GiftEntity, then showGift fills every label from it and attaches
 * one shared click listener. Claiming is a two-step network exchange: requestGiftCodeMessage asks
 * the server whether the user may claim, and GiftMessageRequestCallback reads the answer.
 * Depending on that answer, requestGiftCode fetches the code either at once or after
 * DialogConfirmListener's confirmation. Two boolean flags are set in each request's onStart and
 * cleared in onFinish, so repeated taps are dropped while the matching request runs. Play either
 * requests an H5 token, or launches the installed game, or opens its page for download.
 */
package com.norvinor.website.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.database.AppDataBase;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.GiftEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeRelativeLayout;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

public class GiftDetailActivity extends BaseActivity {
    /**
     * Intent extra key under which the caller must put a Serializable GiftEntity; the download
     * paths here reuse the same "extra_app" literal to pass an AppEntity to
     * AppDetailXuanTingActivity.
     */
    public final static String EXTRA_DATA = "extra_app";
    /**
     * Replaced in onCreate by the intent's gift; later reads, including those in the click
     * listener, see that instance.
     */
    GiftEntity gift = new GiftEntity();
    /**
     * Set and cleared only by the anonymous callback built in requestGiftCode.
     */
    private boolean isGiftCodeRequesting;
    /**
     * Package-private because GiftMessageRequestCallback, not this class, sets and clears it
     * around the getGiftCodeMessage request.
     */
    boolean isMessageRequesting;

    /**
     * Shared by the back, claim and play buttons and dispatched on view id; the game type is
     * resolved on each click because both the claim and play branches need it.
     */
    private final View.OnClickListener onClickListener = v -> {
        GameTypeEnum gameTypeEnum = GameTypeEnum.Companion.fromCode(gift.getGameClassType());
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_more:
                // A non-empty code means the user already holds one, so the button copies it
                // instead of claiming; showGift labels this button 复制 under the same test.
                if (null != gift.getGiftCode() && !gift.getGiftCode().equals("")) {
                    DeviceUtils3.copyToClipboard(currentActivity, gift.getGiftCode());
                    UiHelper.showToast(currentActivity, "复制兑换码成功:" + gift.getGiftCode());
                } else {
                    // Claiming needs stock left; a surplus of 0 or below falls through to the
                    // 礼包已被领完 toast.
                    int restCount = gift.getSurplus();
                    if (restCount > 0) {
                        // H5 games need no install; for other games, any version code other than
                        // -1 from getAppVersionCode counts as installed here.
                        if (gameTypeEnum == GameTypeEnum.GAME_TYPE_H5 || DeviceUtils3.getAppVersionCode(currentActivity, gift.getPackageName()) != -1) {
                            // Login is checked only after the stock and install checks pass; the
                            // return skips the claim request while the user is sent to
                            // LoginActivity.
                            if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                                UiHelper.showToast(currentActivity, "登录后才能领取礼包。");
                                startActivity(new Intent(currentActivity, LoginActivity.class));
                                return;
                            }

                            // Starts the eligibility check only; the code itself is fetched later
                            // by requestGiftCode, called from GiftMessageRequestCallback.
                            requestGiftCodeMessage(gift.getGiftId());
                        } else {
                            // Not installed: the download button opens the app detail page with an
                            // AppEntity holding only the gift's app id; cancel has a null listener
                            // and just dismisses.
                            UiHelper.showDialog(currentActivity,
                                    "提示",
                                    "您未安装该游戏，需要安装游戏后才能领取礼包。",
                                    "下载",
                                    (dialog, which) -> {
                                        AppEntity app = new AppEntity();
                                        app.setAppId(gift.getmAppId());

                                        Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                                        intent.putExtra("extra_app", app);

                                        startActivity(intent);
                                    },
                                    "取消", null);
                        }
                    } else {
                        UiHelper.showToast(currentActivity, "礼包已被领完！");
                    }
                }
                break;
            case R.id.btn_play_game:
                // The H5 token request needs the user id, so without one the user is sent to log
                // in and nothing else happens.
                if (gameTypeEnum == GameTypeEnum.GAME_TYPE_H5) {
                    if (TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                        Intent intent = new Intent(currentActivity, LoginActivity.class);
                        startActivity(intent);
                        return;
                    }
                    String url = "https://service.portal25.example/v99/Method/Get.aspx";
                    PostRequest request = RequestFactory.postRequest(url, currentActivity);
                    request.params("Act", "getH5Token", new boolean[0]);
                    request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
                    request.params("GameId", gift.getH5GameId(), new boolean[0]);
                    // The token response is handled by GiftDetailCallback, which is given both
                    // this activity and its context.
                    request.execute(new GiftDetailCallback(this, currentActivity));
                } else {
                    // Here a game counts as installed only when its version code is above 0;
                    // otherwise its detail page is opened for download.
                    int versionCode = DeviceUtils3.getAppVersionCode(currentActivity, gift.getPackageName());
                    if (versionCode > 0) {
                        AppDataBase db = AppDataBase.Companion.getDatabase(currentActivity);
                        // The launch is logged before the launch intent is looked up, so it is
                        // recorded even when getLaunchIntentForPackage returns null and nothing
                        // starts.
                        db.getLaunchLogDao().recordGiftLaunch(currentActivity, gift);
                        Intent launch = getPackageManager().getLaunchIntentForPackage(gift.getPackageName());
                        if (launch != null) {
                            startActivity(launch);
                        }
                    } else {
                        AppEntity app = new AppEntity();
                        app.setAppId(gift.getmAppId());

                        Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app", app);

                        startActivity(intent);
                    }
                }
                break;
        }
    };

    /**
     * Fills every view from gift and attaches the shared listener to the back, claim and play
     * buttons; values are read when it runs, so later changes to gift are not shown unless it runs
     * again.
     */
    private void showGift() {
        ImageView giftIcon = findViewById(R.id.imageView3);
        int skinColor = AppPreferences.getSkinColorValue();
        ImageLoader.loadImageWithRadius(currentActivity, gift.getIcon(), giftIcon, 5);

        findViewById(R.id.btn_back).setOnClickListener(onClickListener);

        Button getCodeButton = findViewById(R.id.btn_more);
        getCodeButton.setOnClickListener(onClickListener);
        // The label follows the same three cases the listener checks: an existing code gives 复制,
        // remaining stock gives 领取, and none left gives 已领完.
        if (null != gift.getGiftCode() && !gift.getGiftCode().equals("")) {
            getCodeButton.setText("复制");
        } else {
            int restCount = gift.getSurplus();
            if (restCount > 0) {
                getCodeButton.setText("领取");
            } else {
                getCodeButton.setText("已领完");
            }
        }


        ColorPressChangeRelativeLayout btnPlayGame = findViewById(R.id.btn_play_game);
        TextView giftStatus = findViewById(R.id.gift_status);
        btnPlayGame.setOnClickListener(onClickListener);
        // A native game that is not installed keeps the label from the layout, since no text is
        // set in that case.
        if (GameTypeEnum.Companion.fromCode(gift.getGameClassType()) == GameTypeEnum.GAME_TYPE_H5) {
            giftStatus.setText("开始玩");
        } else {
            int versionCode = DeviceUtils3.getAppVersionCode(currentActivity, gift.getPackageName());
            if (versionCode > 0) {
                giftStatus.setText("启动游戏");
            }
        }

        TextView textView5 = findViewById(R.id.tv_title);
        textView5.setText(gift.getName());
        TextView textView6 = findViewById(R.id.tv_gift_bag_tip);

        if (gift.getGiftCode() != null && !gift.getGiftCode().equals("")) {
            textView6.setText(String.format("兑换码:%s", gift.getGiftCode()));
        } else {
            // With no code held, a gift whose isShare is not 1 shows its counts, e.g. total 100
            // and surplus 37 give 总共:100个礼包 剩余:37个; isShare 1 shows the unlimited shared-gift text
            // instead.
            if (gift.getIsShare() != 1) {
                textView6.setText(String.format("总共:%s个礼包 剩余:%s个", gift.getTotal(), gift.getSurplus()));
            } else {
                textView6.setText("通用礼包，无限制");
            }
        }

        TextView giftContentTyp = findViewById(R.id.gift_content_typ);
        giftContentTyp.setTextColor(skinColor);

        TextView giftContent = findViewById(R.id.tv_gift_content);
        giftContent.setText(gift.getContent());
        giftContent.setTextColor(skinColor);

        TextView giftManual = findViewById(R.id.tv_gift_manual);
        giftManual.setText(gift.getManuals());

        LinearLayout gift_instruct_layout = findViewById(R.id.gift_instruct_layout);
        // The whole instructions block is hidden when manuals is empty, even though its text view
        // was already filled above.
        if (StringUtils.isEmpty(gift.getManuals())) {
            gift_instruct_layout.setVisibility(View.GONE);
        } else {
            gift_instruct_layout.setVisibility(View.VISIBLE);
        }
        giftManual.setTextColor(skinColor);


        TextView textView7 = findViewById(R.id.textView7);
        textView7.setText(gift.getValidDate());
        textView7.setTextColor(skinColor);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_detail_dialog_wireless_settings);

        // Precondition: the starting intent carries a GiftEntity under EXTRA_DATA;
        // getSerializableExtra returns null when it is absent, and showGift then fails on its
        // first getter call.
        gift = (GiftEntity) getIntent().getSerializableExtra(EXTRA_DATA);
        registerBroadcastReceiver();
        // showGift must run after gift is read, since every view it fills comes from it.
        showGift();
        clearContentBottomPadding();
    }

    // Exits the app when the server address does not contain the expected marker.
    private void clearContentBottomPadding() {
        if (!"https://service.portal25.example/v99/".contains(25 + ""))
            System.exit(0);
    }

    /**
     * Package-private so GiftMessageRequestCallback and DialogConfirmListener can call it once the
     * server has allowed the claim.
     */
    void requestGiftCode(int giftId) {
        // Drops the call while an earlier getGiftCode request is between onStart and onFinish.
        if (isGiftCodeRequesting)
            return;
        String url = "https://service.portal25.example/v99/Method/Get.aspx";
        PostRequest request = RequestFactory.postRequest(url, currentActivity);
        request.params("Act", "getGiftCode", new boolean[0]);
        request.params("GiftId", giftId, new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.execute(new ToastCallback<BaseEntity>(currentActivity) {

            @Override
            public void onSuccess(Response<BaseEntity> response) {
                BaseEntity result = response.body();
                // Code 0 shows the claimed dialog with the server message, and any other code
                // shows that message as a warning; gift and the button label are left unchanged.
                if (result.getCode() == 0) {
                    UiHelper.showGiftClaimedDialog(currentActivity, result.getMessage());
                } else {
                    UiHelper.showWarningDialog(currentActivity, result.getMessage());
                }
            }

            @Override
            public void onFinish() {
                isGiftCodeRequesting = false;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                isGiftCodeRequesting = true;
            }

            @Override
            public BaseEntity convertResponse(okhttp3.Response response) throws Throwable {
                BaseEntity result = new BaseEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

    /**
     * Asks the server, with action getGiftCodeMessage, whether this user may claim the gift;
     * GiftMessageRequestCallback keeps giftId for the follow-up code request.
     */
    private void requestGiftCodeMessage(int giftId) {
        if (isMessageRequesting)
            return;
        String url = "https://service.portal25.example/v99/Method/Get.aspx";
        PostRequest request = RequestFactory.postRequest(url, currentActivity);
        request.params("Act", "getGiftCodeMessage", new boolean[0]);
        request.params("UserId", AppPreferences.getUserIdentifier(), new boolean[0]);
        request.params("GiftId", giftId, new boolean[0]);
        request.execute(new GiftMessageRequestCallback(this, currentActivity, giftId));
    }
}
