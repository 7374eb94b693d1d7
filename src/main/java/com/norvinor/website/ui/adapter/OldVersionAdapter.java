/*
 * Binds each row of a list of older app versions and runs the download flow when the row's button
 * is tapped. convert fills in the version title, the date (plus the formatted size unless the game
 * type is H5) and the version notes. A tap builds a description from the file and update info; if
 * there is any, a confirmation dialog comes first, otherwise the same flow runs at once. The flow
 * looks up an existing download record for the app id and version code and checks the network type
 * and the reminder preference. It then opens DownloadActivity and either resumes the record or
 * starts a new update download.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.DownloadActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class OldVersionAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * Parent app entity, passed to startUpdateDownload together with the tapped row's entity; the
     * list data holds the version entries themselves.
     */
    private AppEntity appEntity;

    public OldVersionAdapter(@Nullable List<AppEntity> data, AppEntity appEntity) {
        super(R.layout.old_version_item, data);
        this.appEntity = appEntity;
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppEntity item) {
        // Resolved from the row's game class type code; only the H5 type leaves the size out of
        // the info line.
        final GameTypeEnum gte = GameTypeEnum.Companion.fromCode(item.getGameClassType());
        String date = item.getDate();
        String dateAndSize;
        if (gte != GameTypeEnum.GAME_TYPE_H5) {
            // With date text D and size S this shows "D · S"; the size goes through
            // DensityUtils.formatFileSize.
            dateAndSize = date + " · " + DensityUtils.formatFileSize(item.getSize());
        } else {
            dateAndSize = date;
        }
        // The title is the version name with the code in parentheses: name "2.1" and code 21 give
        // "2.1(21)". The same text, plus a suffix, is reused later as the dialog title.
        helper.setText(R.id.tv_version, item.getmVersionName() + "(" + item.getVersionCode() + ")")
                .setText(R.id.tv_info, dateAndSize)
                .setText(R.id.tv_content, item.getFileInfo() + "\n" + item.getUpdateInfo());
        final ProgressButtonColor progress = (ProgressButtonColor)helper.getView(R.id.btn_download);
        // The label is reset on every bind, so a recycled button does not keep text from another
        // row.
        progress.setCurrentText("下载");
        progress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both the file info and the update info are optional, and each gets its own
                // heading. The newline between them is added only when both are non-empty, so a
                // single section has no stray blank line.
                String content = "";
                if (!StringUtils.isEmpty(item.getFileInfo())) {
                    content += "版本说明:\n" + item.getFileInfo();
                }
                if (!StringUtils.isEmpty(item.getFileInfo()) && !StringUtils.isEmpty(item.getUpdateInfo())) {
                    content += "\n";
                }
                if (!StringUtils.isEmpty(item.getUpdateInfo())) {
                    content += "更新说明:\n" + item.getUpdateInfo();
                }
                if (!StringUtils.isEmpty(content)) {
                    UiHelper.showDialog(mContext, item.getmVersionName() + "(" + item.getVersionCode() + ")版本下载"
                            , content, "取消", null, "下载", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // A non-null record means this app id and version code were
                                    // already queued. In that case the record is handed to
                                    // handleUnknownSourcePermission instead of starting a new
                                    // download.
                                    DownloadEntity downloadInfo = DownloadManager2.getDownload(item.getAppId(), item.getVersionCode());
                                    // Read when the user confirms, not when the row was bound, so
                                    // the current connection decides whether the reminder applies.
                                    final int netWorkType = DeviceUtils3.getNetworkType(mContext);
                                    if (downloadInfo != null) {

                                        // type 1 or a negative type: download without the mobile data reminder
                                        if (netWorkType == 1 || netWorkType < 0) {

                                            Intent intent = new Intent(mContext, DownloadActivity.class);
                                            mContext.startActivity(intent);
                                            AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);

                                        } else if (downloadInfo.getStatus() == 1 || downloadInfo.getStatus() == -1) {
                                            // The reminder is shown only while the preference
                                            // returns true. Its continue button repeats the same
                                            // three steps as the branches without a reminder, and
                                            // its cancel button has a null listener.
                                            if (AppPreferences.isWifiRemind()) {
                                                UiHelper.showDialog(mContext, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface2, int i2) {
                                                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                                                mContext.startActivity(intent);
                                                                AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);
                                                            }
                                                        }, "取消", null);

                                            } else {
                                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                                mContext.startActivity(intent);
                                                AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);

                                            }

                                        } else {
                                            // Records whose status is neither 1 nor -1 resume
                                            // without any reminder, whatever the network type.
                                            Intent intent = new Intent(mContext, DownloadActivity.class);
                                            mContext.startActivity(intent);
                                            AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);

                                        }
                                    } else {
                                        // No existing record: a fresh update download starts for
                                        // the parent appEntity and the chosen version item,
                                        // passing false as the last argument.
                                        if (netWorkType == 1 || netWorkType < 0) {

                                            // DownloadActivity is started before each download
                                            // call on every path, so the user lands on the
                                            // download list while the request is handled.
                                            Intent intent = new Intent(mContext, DownloadActivity.class);
                                            mContext.startActivity(intent);
                                            AppDownloadHelper.startUpdateDownload(mContext, appEntity, item, false);

                                        } else {
                                            if (AppPreferences.isWifiRemind()) {
                                                UiHelper.showDialog(mContext, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface2, int i2) {
                                                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                                                mContext.startActivity(intent);
                                                                AppDownloadHelper.startUpdateDownload(mContext, appEntity, item, false);
                                                            }
                                                        }, "取消", null);

                                            } else {
                                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                                mContext.startActivity(intent);
                                                AppDownloadHelper.startUpdateDownload(mContext, appEntity, item, false);

                                            }
                                        }
                                    }
                                }
                            });
                } else {
                    // Same decision tree as the confirmed path above, run directly because there
                    // was no description to show.
                    DownloadEntity downloadInfo = DownloadManager2.getDownload(item.getAppId(), item.getVersionCode());
                    final int netWorkType = DeviceUtils3.getNetworkType(mContext);
                    if (downloadInfo != null) {

                        // type 1 or a negative type: download without the mobile data reminder
                        if (netWorkType == 1 || netWorkType < 0) {

                            Intent intent = new Intent(mContext, DownloadActivity.class);
                            mContext.startActivity(intent);
                            AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);

                        } else if (downloadInfo.getStatus() == 1 || downloadInfo.getStatus() == -1) {
                            if (AppPreferences.isWifiRemind()) {
                                UiHelper.showDialog(mContext, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                                mContext.startActivity(intent);
                                                AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);
                                            }
                                        }, "取消", null);

                            } else {
                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                mContext.startActivity(intent);
                                AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);
                            }

                        } else {
                            Intent intent = new Intent(mContext, DownloadActivity.class);
                            mContext.startActivity(intent);
                            AppDownloadHelper.handleUnknownSourcePermission(mContext, downloadInfo);
                        }
                    } else {
                        if (netWorkType == 1 || netWorkType < 0) {

                            Intent intent = new Intent(mContext, DownloadActivity.class);
                            mContext.startActivity(intent);
                            AppDownloadHelper.startUpdateDownload(mContext, appEntity, item, false);

                        } else {
                            if (AppPreferences.isWifiRemind()) {
                                UiHelper.showDialog(mContext, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!", "继续",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                                mContext.startActivity(intent);
                                                AppDownloadHelper.startUpdateDownload(mContext, appEntity, item, false);
                                            }
                                        }, "取消", null);

                            } else {
                                Intent intent = new Intent(mContext, DownloadActivity.class);
                                mContext.startActivity(intent);
                                AppDownloadHelper.startUpdateDownload(mContext, appEntity, item, false);
                            }
                        }
                    }
                }
            }
        });
    }
}
