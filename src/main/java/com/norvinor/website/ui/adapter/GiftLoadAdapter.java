/*
 * Binds a list of GiftEntity rows and runs the two-step claim flow shared by the row button and
 * the detail dialog. A claim first posts a pre-check through checkGift, whose CheckGiftCallback
 * decides whether to call exchangeGift at once, after a confirmation, or not at all. exchangeGift
 * then posts the claim and shows the server's message in a success or warning dialog. Each bound
 * row gets its own button listener with the same stock, install and login checks as
 * GiftDialogButtonListener, and a GiftItemClickListener on the row container that opens the detail
 * dialog.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.GiftEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

import okhttp3.Response;

public class GiftLoadAdapter extends BaseQuickAdapter<GiftEntity,BaseViewHolder> {

    /**
     * Set only by the constructors. When true, rows tint the icon view with the skin color instead
     * of loading the gift icon, and the detail dialog's download choice uses appEntity directly.
     */
    boolean grayed;

    public GiftLoadAdapter(@Nullable List<GiftEntity> data) {
        super(R.layout.activity_gift_list_item,data);
        this.grayed = false;
    }

    /**
     * Optional app record used for direct downloads. It stays null until setAppEntity is called;
     * in that case the row listener and GiftDialogLayoutListener open the app detail screen
     * instead.
     */
    AppEntity appEntity;

    public GiftLoadAdapter(@Nullable List<GiftEntity> data,boolean forAppDetail){
        super(R.layout.activity_gift_list_item,data);
        this.grayed = forAppDetail;
    }

    public void setAppEntity(AppEntity appEntity) {
        this.appEntity = appEntity;
    }

    /**
     * The adapter's context, for the dialog and callback classes of this package.
     */
    Context getContext() {
        return mContext;
    }

    /**
     * Both requests read the user identifier at call time and post to the same endpoint, differing
     * only in the action name. Callers do the login check, not this method.
     */
    void checkGift(int giftId){
        String userId = AppPreferences.getUserIdentifier();
        RequestFactory.<BaseEntity>postRequest("https://service.giftportal.example/v99/Method/Get.aspx",mContext)
        .params("Act","getGiftCodeMessage",new boolean[0])
        .params("UserId",userId,new boolean[0])
        .params("GiftId",giftId,new boolean[0])
        .execute(new CheckGiftCallback(this,mContext,giftId));
    }

    /**
     * Reached after a pre-check reply of code 0, or of code 1 once confirmed. Here code 0 opens
     * the claimed dialog with the server message, and any other code opens a warning dialog.
     */
    void exchangeGift(int giftId){
        String userId = AppPreferences.getUserIdentifier();
        RequestFactory.<BaseEntity>postRequest("https://service.giftportal.example/v99/Method/Get.aspx",mContext)
        .params("Act","getGiftCode",new boolean[0])
        .params("GiftId",giftId,new boolean[0])
        .params("UserId",userId,new boolean[0])
        .execute(new ToastCallback<BaseEntity>(mContext) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> data) {
                BaseEntity entity = data.body();
                int code = entity.getCode();
                if (code == 0){
                    UiHelper.showGiftClaimedDialog(GiftLoadAdapter.this.mContext,entity.getMessage());
                } else{
                    UiHelper.showWarningDialog(GiftLoadAdapter.this.mContext,entity.getMessage());
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                // The response body is read once as a string and parsed into a fresh BaseEntity
                // before onSuccess sees it.
                entity.parseResult(response.body().string());
                return entity;
            }
        });
    }

    @Override
    protected void convert(BaseViewHolder helper, GiftEntity item) {
        ImageView image = (ImageView)helper.getView(R.id.image_preview);
        if (!grayed) ImageLoader.loadImage(mContext,item.getIcon(),image);
        else image.setColorFilter(AppPreferences.getSkinColorValue());
        CustomProgressBar progressBar = (CustomProgressBar)helper.getView(R.id.progressbar);
        // Integer division truncates, so 3 left of 7 gives 42, not 42.86, and the two parts always
        // add to 100. A total of 0 counts as 0% left.
        int surplusPercent = item.getTotal() == 0 ? 0 : item.getSurplus() * 100     / item.getTotal();
        progressBar.setProgressValues(surplusPercent,100 - surplusPercent);
        // The same truncated percent feeds both the bar and the remaining label, so they always
        // agree. Pipe characters are removed from the name before display.
        helper.setText(R.id.tv_title,item.getName().replace("|",""))
        .setText(R.id.tv_message,item.getContent())
        .setTextColor(R.id.tv_surplus, AppPreferences.getSkinColorValue())
        .setText(R.id.tv_surplus,"剩余" + surplusPercent + "%");

        ProgressButtonColor progressButton = (ProgressButtonColor)helper.getView(R.id.btn_receive);
        // Remaining stock gives a skin-colored claim label, and zero or less gives a gray
        // all-claimed label. The click listener is attached either way and refuses the claim in
        // the second case.
        if (item.getSurplus() > 0) {
            progressButton.setmBackgroundColor(AppPreferences.getSkinColorValue());
            progressButton.setCurrentText("领取");
        } else {
            progressButton.setCurrentText("已领完");
            progressButton.setmBackgroundColor(Color.GRAY);
        }
        // The game type is resolved once per bind from the gift's class code, and both listeners
        // capture it.
        GameTypeEnum gameType = GameTypeEnum.Companion.fromCode(item.getGameClassType());
        progressButton.setOnClickListener(view -> {
            if (item.getSurplus() <= 0){
                UiHelper.showToast(mContext,"礼包已被领完！");
                return;
            }
            if (gameType != GameTypeEnum.GAME_TYPE_H5) {
                // The detail dialog calls getAppVersionCode, but this check also passes the gift's
                // filter value. A result of -1 counts as not installed and stops the click at the
                // download prompt.
                int versionCode = DeviceUtils3.getVersionCodeWithSuffixes(mContext, item.getPackageName(), item.getFilter());
                if (versionCode == -1) {
                    DialogInterface.OnClickListener listener = (dialog, which) -> {
                        if (appEntity != null) {
                            AppDownloadHelper.startDownload(mContext, appEntity);
                        } else {
                            AppEntity appEntity = new AppEntity();
                            appEntity.setAppId(item.getmAppId());
                            Intent intent = new Intent(mContext, AppDetailXuanTingActivity.class);
                            intent.putExtra("extra_app", appEntity);
                            mContext.startActivity(intent);
                        }
                    };
                    UiHelper.showDialog(mContext,
                            "提示",
                            "您未安装该游戏，需要安装游戏后才能领取礼包。",
                            "马上下载",listener,"取消",null);
                    return;
                }
            }
            if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                UiHelper.showToast(mContext,"登录后才能领取礼包。");
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            } else {
                checkGift(item.getGiftId());
            }
        });
        //查看礼包详情
        View container = helper.getView(R.id.container);
        container.setOnClickListener(new GiftItemClickListener(this,item,gameType));
    }
}
