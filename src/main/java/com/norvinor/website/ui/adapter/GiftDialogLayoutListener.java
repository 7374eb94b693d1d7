/*
 * Handles the open/play area of the gift detail dialog. For H5 games it needs a logged-in user and
 * requests a play token, which H5TokenCallback turns into the game screen. For other games it
 * launches the installed app after logging the launch; when the app is missing, it starts a
 * download or opens the app detail screen. The detail dialog is dismissed at the end of every path
 * except the login redirect, which returns first.
 */
package com.norvinor.website.ui.adapter;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.norvinor.website.data.database.AppDataBase;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.network.http.BaseEntity;

class GiftDialogLayoutListener implements View.OnClickListener{

    final GiftItemClickListener itemListener;
    final AlertDialog dialog;
    GiftDialogLayoutListener(GiftItemClickListener itemListener, AlertDialog dialog){
        this.itemListener = itemListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (itemListener.gameType == GameTypeEnum.GAME_TYPE_H5) {
            if (TextUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                Intent intent = new Intent(itemListener.adapter.getContext(), LoginActivity.class);
                itemListener.adapter.getContext().startActivity(intent);
                return;
            } else {
                // The request sends the getH5Token action with the user id and the gift's H5 game
                // id. The game only opens later, when H5TokenCallback gets the reply, and the
                // dialog is dismissed without waiting for it.
                RequestFactory.<BaseEntity>postRequest("https://service.giftportal.example/v99/Method/Get.aspx",itemListener.adapter.getContext())
                .params("Act","getH5Token",new boolean[0])
                .params("UserId",AppPreferences.getUserIdentifier(),new boolean[0])
                .params("GameId",itemListener.gift.getH5GameId(),new boolean[0])
                .execute(new H5TokenCallback(this,itemListener.adapter.getContext()));
            }
        } else{
            int versionCode = DeviceUtils3.getAppVersionCode(itemListener.adapter.getContext(),itemListener.gift.getPackageName());
            // The claim button treats only -1 as not installed, but this branch launches only on a
            // version code above 0 and sends every other value to the download path.
            if (versionCode > 0) {
                // The launch is recorded before the launch intent is looked up, so it is logged
                // even when no launchable activity exists.
                AppDataBase.Companion.getDatabase(itemListener.adapter.getContext()).getLaunchLogDao().recordGiftLaunch(itemListener.adapter.getContext(),itemListener.gift);
                Intent intent = itemListener.adapter.getContext().getPackageManager().getLaunchIntentForPackage(itemListener.gift.getPackageName());
                // getLaunchIntentForPackage returns null for a package with no launcher activity,
                // so the launch is skipped in that case.
                if (intent != null) {
                    itemListener.adapter.getContext().startActivity(intent);
                }
            } else {
                // With an AppEntity set on the adapter the app is downloaded directly. Without
                // one, only the gift's app id is known, so an AppEntity holding that id is passed
                // to the app detail screen.
                if (itemListener.adapter.appEntity != null) {
                    AppDownloadHelper.startDownload(itemListener.adapter.getContext(),itemListener.adapter.appEntity);
                } else {
                    AppEntity appEntity = new AppEntity();
                    appEntity.setAppId(itemListener.gift.getmAppId());
                    Intent intent = new Intent(itemListener.adapter.getContext(), AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", appEntity);
                    itemListener.adapter.getContext().startActivity(intent);
                }
            }
        }
        dialog.dismiss();
    }
}
