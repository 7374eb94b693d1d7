/*
 * Handles the claim-or-copy button in the gift detail dialog built by GiftItemClickListener,
 * reading the gift, game type and adapter through that listener. The checks run in a fixed order,
 * and the first one that stops ends the click: a gift that already has a code is copied; a gift
 * with nothing left is refused; a non-H5 game that is not installed leads to a download prompt; a
 * missing user identifier sends the user to login. Only after all of these does the adapter start
 * the server pre-check.
 */
package com.norvinor.website.ui.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;

class GiftDialogButtonListener implements View.OnClickListener {
    final GiftItemClickListener itemListener;
    final AlertDialog dialog;

    GiftDialogButtonListener(GiftItemClickListener itemListener, AlertDialog dialog) {
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // A non-empty code means the gift is already held, so the code is copied and none of the
        // claim checks run.
        if (itemListener.gift.getGiftCode() != null && !itemListener.gift.getGiftCode().equals("")) {
            DeviceUtils3.copyToClipboard(itemListener.adapter.getContext(), itemListener.gift.getGiftCode());
            UiHelper.showToast(itemListener.adapter.getContext(), "复制兑换码成功:" + itemListener.gift.getGiftCode());
        } else {
            if (itemListener.gift.getSurplus() <= 0) {
                UiHelper.showToast(itemListener.adapter.getContext(), "礼包已被领完！");
                return;
            }
            if (itemListener.gameType != GameTypeEnum.GAME_TYPE_H5) {
                int versionCode = DeviceUtils3.getAppVersionCode(itemListener.adapter.getContext(), itemListener.gift.getPackageName());
                // DeviceUtils3 returns -1 here for a package that is not installed. H5 games skip
                // this check entirely.
                if (versionCode == -1) {
                    DialogInterface.OnClickListener listener = (dialogInterface, which) ->{
                            // When the adapter's grayed flag is set, the adapter's own AppEntity
                            // is downloaded and the detail dialog is closed. Otherwise an
                            // AppEntity holding only the gift's app id is passed to the app detail
                            // screen.
                            if (itemListener.adapter.grayed){
                                AppDownloadHelper.startDownload(itemListener.adapter.getContext(),itemListener.adapter.appEntity);
                                dialog.dismiss();
                            } else {
                                AppEntity appEntity = new AppEntity();
                                appEntity.setAppId(itemListener.gift.getmAppId());
                                Intent intent = new Intent(itemListener.adapter.getContext(), AppDetailXuanTingActivity.class);
                                intent.putExtra("extra_app", appEntity);
                                itemListener.adapter.getContext().startActivity(intent);
                            }};
                    UiHelper.showDialog(itemListener.adapter.getContext(),
                            "提示",
                            "您未安装该游戏，需要安装游戏后才能领取礼包。",
                            "下载",listener,"取消",null);
                    return;
                }
            }
            if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                UiHelper.showToast(itemListener.adapter.getContext(), "登录后才能领取礼包。");
                Intent intent = new Intent(itemListener.adapter.getContext(), LoginActivity.class);
                itemListener.adapter.getContext().startActivity(intent);
            } else {
                // The detail dialog is not dismissed on the login or pre-check paths, so it stays
                // open while the request runs.
                itemListener.adapter.checkGift(itemListener.gift.getGiftId());
            }
        }
    }
}
