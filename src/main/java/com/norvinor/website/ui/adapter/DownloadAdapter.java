/*
 * Backs a RecyclerView download list: bindItem reads each DownloadEntity's status and sizes, fills
 * one holder's views, and attaches click handlers that change statuses, save them through
 * DownloadDao and pass them to DownloadController. Status 0 shows download progress and speed,
 * status 1 an error or resume text, an unfinished unzip its progress, a matching installed version
 * a finished state, and anything else the install state. In batch mode, section headers with bulk
 * buttons acting on all items appear on chosen rows. The close control is handled by
 * DeleteClickListener.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CustomProgressBar;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends LoadMoreListAdapter<DownloadEntity, DownloadAdapter.DownloadViewHolder> {


    /**
     * When true, bindItem draws section headers and wires the bulk buttons; setBatchMode does not
     * refresh, so rows already bound change only after the adapter is notified.
     */
    private boolean batchMode = false;
    /**
     * Package-visible so DeleteClickListener and its dialog listeners can read it for context,
     * database calls and the fragment manager.
     */
    final BaseActivity activity;

    public DownloadAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true at the first item with status 1; a null or empty item list gives false. It
     * scans the whole list on each bind of the first row and on each toggle or action click.
     */
    private boolean hasActiveDownloads() {
        if (getItems() != null && getItems().size() > 0) {
            for (DownloadEntity download : getItems()) {
                if (download.getStatus() == 1) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBatchMode(boolean batch) {
        this.batchMode = batch;
    }


    @Override
    protected void bindItem(@NonNull DownloadViewHolder holder, int position) {
        // A null item leaves the recycled holder showing whatever it last displayed, because
        // nothing below runs.
        DownloadEntity item = getItem(position);
        if (item != null) {
            // Queried on every bind. -1 is treated below as no usable installed version, and any
            // other value is compared with the entity's version code.
            int mSystemVersionCode = DeviceUtils3.getAppVersionCode(activity, item.getPackageName());

            // 设备上已安装相同版本时，直接视为下载完成
            if (item.getStatus() == -1 && mSystemVersionCode != -1 && mSystemVersionCode == item.getVersionCode()) {
                // The change is made on the shared entity and is not saved here, so the branches
                // below and the batch header read status 2 from now on.
                item.setStatus(2);
            }
            ImageLoader.loadCornerImage(activity, item.getIcon(), holder.icon, R.drawable.ic_app_placeholder, 5);
            holder.title.setText(item.getTitle());
            holder.statusText.setTag(item);
            holder.statusText.setTextColor(AppPreferences.getSkinColorValue());
            // Captures this bind's position, which DeleteClickListener later passes to remove.
            holder.closeLayout.setOnClickListener(new DeleteClickListener(this, item, position));
            // Header views are hidden first because holders are recycled; only the batch-mode
            // cases below make them visible again.
            holder.statusLabel.setVisibility(View.GONE);
            holder.bottomLayout.setVisibility(View.GONE);
            if (batchMode) {
                // The first row always carries a header, and its own status picks the section:
                // status 2 gives the downloaded label with clear-all, anything else the
                // downloading label with toggle and cancel-all.
                if (position == 0) {
                    holder.statusLabel.setVisibility(View.VISIBLE);
                    holder.bottomLayout.setVisibility(View.VISIBLE);
                    if (item.getStatus() == 2) {
                        holder.statusLabel.setText("已下载");
                        holder.clearAllButton.setVisibility(View.VISIBLE);
                        holder.cancelAllButton.setVisibility(View.GONE);
                        holder.toggleAllButton.setVisibility(View.GONE);
                    } else {
                        holder.statusLabel.setText("下载中");
                        holder.clearAllButton.setVisibility(View.GONE);
                        holder.cancelAllButton.setVisibility(View.VISIBLE);
                        holder.toggleAllButton.setVisibility(View.VISIBLE);
                        // With any status-1 item the button reads "start all" and a tap moves
                        // status 1 to 0; else "pause all", moving 0 to 1. Keep the label and the
                        // click branch paired.
                        if (hasActiveDownloads()) {
                            holder.toggleAllButton.setText("全部开始");
                        } else {
                            holder.toggleAllButton.setText("全部暂停");
                        }
                        holder.toggleAllButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (hasActiveDownloads()) {
                                    if (getItems() != null && getItems().size() > 0) {
                                        for (DownloadEntity download : getItems()) {
                                            if (download.getStatus() == 1) {
                                                download.setStatus(0);
                                                DownloadDao.updateDownloadStatusAsync(activity, download);
                                                // applyStatus receives the entity after its status
                                                // has changed, so the controller sees the new value.
                                                DownloadController.applyStatus(activity, download);
                                            }
                                        }
                                        // Rebinds every row so their texts match the new statuses.
                                        notifyDataSetChanged();
                                        // After every status-1 item has become 0,
                                        // hasActiveDownloads is false, which matches this label.
                                        holder.toggleAllButton.setText("全部暂停");
                                    }
                                } else {
                                    if (getItems() != null && getItems().size() > 0) {
                                        for (DownloadEntity download : getItems()) {
                                            if (download.getStatus() == 0) {
                                                download.setStatus(1);
                                                DownloadDao.updateDownloadStatusAsync(activity, download);
                                                DownloadController.applyStatus(activity, download);
                                            }
                                        }
                                        notifyDataSetChanged();
                                        holder.toggleAllButton.setText("全部开始");
                                    }
                                }
                            }
                        });
                        holder.cancelAllButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getItems() != null && getItems().size() > 0) {
                                    // downloadEntities collects everything the confirm button will
                                    // delete; wereActive keeps only items that had status 0, so
                                    // the cancel button restores just those. For statuses 0, 1, 2,
                                    // the 0 becomes 1 and goes into both lists, the 1 goes into
                                    // downloadEntities, and the 2 is left out.
                                    List<DownloadEntity> downloadEntities = new ArrayList<>();
                                    List<DownloadEntity> wereActive = new ArrayList<>();
                                    for (DownloadEntity download : getItems()) {
                                        if (download.getStatus() == 0) {
                                            downloadEntities.add(download);
                                            wereActive.add(download);
                                            // Status 0 items are moved to 1, saved and enqueued
                                            // before the dialog appears, whichever button the user
                                            // then picks.
                                            download.setStatus(1);
                                            DownloadDao.updateDownloadStatusAsync(activity, download);
                                            DownloadController.enqueue(activity, download);
                                        }
                                        if (download.getStatus() == 1) {
                                            downloadEntities.add(download);
                                        }
                                    }
                                    // When no item has status 0 or 1, no dialog appears and the
                                    // tap changes nothing.
                                    if (downloadEntities.size() > 0) {
                                        UiHelper.showDialog(activity, "取消下载任务"
                                                , "是否取消所有下载任务"
                                                , "确定"
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Deletes the record and files of each collected
                                                        // item, then removes them from the list in one call
                                                        // before a full refresh.
                                                        for (DownloadEntity download : downloadEntities) {
                                                            DownloadManager2.deleteDownload(activity, download);
                                                            DownloadManager2.deleteDownloadFiles(activity, download);
                                                        }
                                                        removeItems(downloadEntities);
                                                        notifyDataSetChanged();
                                                    }
                                                }
                                                , "取消"
                                                , new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Restores status 0 and calls start then cancel on
                                                        // each item that was downloading, so it ends up stopped
                                                        // rather than removed.
                                                        for (DownloadEntity download : downloadEntities) {
                                                            if (!wereActive.contains(download)) {
                                                                continue;
                                                            }
                                                            download.setStatus(0);
                                                            DownloadDao.updateDownloadStatusAsync(activity, download);
                                                            DownloadController.enqueue(activity, download);
                                                            DownloadController.stopDownload(activity, download);
                                                        }
                                                    }
                                                });
                                    }
                                }
                            }
                        });

                    }
                } else {
                    // Later rows show a header only when they have status 2 and the row above has
                    // another status. For example, with statuses 1, 1, 2, 2, rows 0 and 2 show
                    // headers.
                    if (getItem(position - 1).getStatus() != item.getStatus()
                            && item.getStatus() == 2) {
                        holder.statusLabel.setVisibility(View.VISIBLE);
                        holder.bottomLayout.setVisibility(View.VISIBLE);
                        holder.statusLabel.setText("已下载");
                        holder.clearAllButton.setVisibility(View.VISIBLE);
                        holder.cancelAllButton.setVisibility(View.GONE);
                        holder.toggleAllButton.setVisibility(View.GONE);
                    }
                }
                // Attached on every batch-mode row, but the button is visible only on rows that
                // showed the status-2 header.
                holder.clearAllButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Collected once per click; both dialog callbacks below work on this same
                        // snapshot.
                        List<DownloadEntity> downloadEntities = new ArrayList<>();
                        if (getItems() != null && getItems().size() > 0) {
                            for (DownloadEntity download : getItems()) {
                                if (download.getStatus() == 2) {
                                    downloadEntities.add(download);
                                }
                            }
                            if (downloadEntities.size() > 0) {
                                // The checkbox listener deletes files only, and is separate from
                                // the confirm listener that deletes records and removes those
                                // rows.
                                UiHelper.showFullDialog(activity, "清除全部"
                                        , "是否清除所有已下载游戏"
                                        , "确定"
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                for (DownloadEntity download : downloadEntities) {
                                                    DownloadManager2.deleteDownload(activity, download);
                                                }
                                                // Removes only the status-2 items collected above.
                                                removeItems(downloadEntities);
                                                notifyDataSetChanged();
                                            }
                                        }
                                        , "取消"
                                        , null
                                        , true
                                        , true
                                        , "同时删除应用安装包"
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                for (DownloadEntity download : downloadEntities) {
                                                    DownloadManager2.deleteDownloadFiles(activity, download);
                                                }
                                            }
                                        });
                            }
                        }
                    }
                });
            }
            // Taps on the surrounding area reuse the action button's handler, so both paths behave
            // alike.
            holder.actionArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.actionButton.performClick();
                }
            });
            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A network type of 0 with status -1 or 1 shows the reminder dialog when
                    // isWifiRemind is on; every other combination runs the action at once.
                    if (DeviceUtils3.getNetworkType(activity) == 0) {
                        if (item.getStatus() == -1 || item.getStatus() == 1) {
                            if (!AppPreferences.isWifiRemind()) {
                                // Each action path does the same three steps: the unknown-source
                                // permission helper for this item, a broadcast of the action
                                // BroadcastActions builds for 14, and a full refresh.
                                AppDownloadHelper.handleUnknownSourcePermission(activity, item);
                                Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                                activity.sendBroadcast(intent);
                                notifyDataSetChanged();
                                // Returning skips the label refresh at the end of this handler; in
                                // batch mode the rebind triggered just above sets the header label
                                // again.
                                return;
                            } else {
                                // Showing the dialog does not return, so the label refresh below
                                // runs before the user answers; the continue callback then repeats
                                // the action steps.
                                UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)!"
                                        , "继续"
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                AppDownloadHelper.handleUnknownSourcePermission(activity, item);
                                                Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                                                activity.sendBroadcast(intent);
                                                notifyDataSetChanged();
                                            }
                                        }, "取消", null);
                            }
                        } else {
                            AppDownloadHelper.handleUnknownSourcePermission(activity, item);
                            Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                            activity.sendBroadcast(intent);
                            notifyDataSetChanged();
                            return;
                        }
                    } else {
                        AppDownloadHelper.handleUnknownSourcePermission(activity, item);
                        Intent intent = new Intent(BroadcastActions.getAction(activity, 14));
                        activity.sendBroadcast(intent);
                        notifyDataSetChanged();
                    }
                    // Refreshes the bulk-toggle label after the action, using the same mapping
                    // as at bind time.
                    if (hasActiveDownloads()) {
                        holder.toggleAllButton.setText("全部开始");
                    } else {
                        holder.toggleAllButton.setText("全部暂停");
                    }
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The broadcast is sent before the detail screen starts, and the entity itself
                    // travels as the extra_app extra, which needs DownloadEntity to be storable in
                    // an Intent.
                    Intent intent = new Intent(BroadcastActions.getAction(activity, 10));
                    activity.sendBroadcast(intent);
                    Intent detailIntent = new Intent(activity, AppDetailXuanTingActivity.class);
                    detailIntent.putExtra("extra_app", item);
                    activity.startActivity(detailIntent);
                }
            });
            // Set for every state; the installed and fallback branches overwrite it with
            // getVersion, and the other branches hide it.
            holder.versionText.setText("版本:" + item.getmVersionName());
            if (item.getStatus() == 0) {
                holder.statusText.setText(getLocalizedStatus(item.getStatus(), R.array.download_status_texts));
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.unzipProgressBar.setVisibility(View.GONE);
                // The size check avoids division by zero; with size 0 the bar keeps the recycled
                // holder's last values.
                if (item.getSize() > 0) {
                    // Data size comes first, and apk size is used when that rounds to 0. For
                    // example, size 200, data 0 and apk 50 give 25, drawn as 25 and 75.
                    int dataProgress = (int) (item.getDataDownloadSize() * 100 / item.getSize());
                    if (dataProgress == 0) {
                        dataProgress = (int) (item.getApkDownloadSize() * 100 / item.getSize());
                    }
                    holder.progressBar.setProgressValues(dataProgress, 100 - dataProgress);
                }
                long download = item.getDownloadSize();
                item.getDownloadBeforeSize();
                //新的变化写到before中
                item.setDownloadBeforeSize(download);
                // A zero downloaded size shows the connecting text instead of a speed.
                if (download == 0) {
                    holder.speedText.setText(R.string.download_connecting);
                } else {
                    holder.speedText.setText(DensityUtils.formatFileSize((long) item.getmCurrentSpeed()) + "/s");
                }
                holder.speedText.setVisibility(View.VISIBLE);
                holder.sizeText.setText(DensityUtils.formatFileSize(download) + "/" + DensityUtils.formatFileSize(item.getSize()));
                holder.actionButton.setCurrentText(getLocalizedStatus(item.getStatus(), R.array.download_action_texts));
                holder.versionText.setVisibility(View.GONE);
            } else if (item.getStatus() == 1) {// 异常
                // Exception types 1 and 2 get specific error texts with a retry label; any other
                // type indexes the status and action string arrays with status 1.
                switch (item.getExceptionType()) {
                    case 1:
                        holder.statusText.setText(R.string.download_network_err);
                        holder.actionButton.setCurrentText(activity.getString(R.string.download_retry));
                        break;
                    case 2:
                        holder.statusText.setText(R.string.download_network_file_err);
                        holder.actionButton.setCurrentText(activity.getString(R.string.download_retry));
                        break;
                    default:
                        holder.statusText.setText(getLocalizedStatus(item.getStatus(), R.array.download_status_texts));
                        holder.actionButton.setCurrentText(getLocalizedStatus(item.getStatus(), R.array.download_action_texts));
                        break;
                }
                if (item.getStatus() == 2) {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.unzipProgressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    if (item.getSize() > 0) {
                        int resProgress = (int) (item.getDataDownloadSize() * 100 / item.getSize());
                        int apkProgress = (int) (item.getApkDownloadSize() * 100 / item.getSize());
                        holder.unzipProgressBar.setProgressValues(resProgress, apkProgress);
                    }
                } else {
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.unzipProgressBar.setVisibility(View.GONE);
                    if (item.getSize() > 0) {
                        int dataProgress = (int) (item.getDataDownloadSize() * 100 / item.getSize());
                        if (dataProgress == 0) {
                            dataProgress = (int) (item.getApkDownloadSize() * 100 / item.getSize());
                        }
                        holder.progressBar.setProgressValues(dataProgress, 100 - dataProgress);
                    }
                }
                // No speed is shown in this state; the size still shows downloaded over total.
                holder.speedText.setText("");
                long download = item.getDownloadSize();
                holder.sizeText.setText(DensityUtils.formatFileSize(download) + "/" + DensityUtils.formatFileSize(item.getSize()));
                holder.versionText.setVisibility(View.GONE);
            } else if (item.getmUnzipSize() > 0 && item.getZipStatus() != 1 && !item.isCancelZip()) {
                holder.statusText.setText(R.string.zip_status);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.unzipProgressBar.setVisibility(View.VISIBLE);
                if (item.getmUnzipSize() > 0) {
                    // Percentage of unzipped bytes; for example, 30 of 120 gives 25.
                    int progress = (int) (item.getZipSize() * 100 / item.getmUnzipSize());
                    holder.unzipProgressBar.setProgress(progress);
                }
                long unzipSize = item.getZipSize();
                // The speed is the zip-size growth since this item's previous bind, which is then
                // stored back. A first bind (before 0) or a shrinking size shows 0/s, while 1000
                // growing to 4000 shows the formatted 3000/s.
                long before = item.getZipBeforeSize();
                item.setZipBeforeSize(unzipSize);
                if (before == 0 || unzipSize - before < 0) {
                    holder.speedText.setText(DensityUtils.formatFileSize(0) + "/s");
                } else {
                    holder.speedText.setText(DensityUtils.formatFileSize(unzipSize - before) + "/s");
                }
                holder.sizeText.setText(DensityUtils.formatFileSize(unzipSize) + "/" + DensityUtils.formatFileSize(item.getmUnzipSize()));
                holder.versionText.setVisibility(View.GONE);
                holder.actionButton.setCurrentText(activity.getString(R.string.zip_cancel));
            } else if (mSystemVersionCode != -1 && mSystemVersionCode == item.getVersionCode()) {
                // Marks the entity installed, cancels unzip, and sets status and zip status to 2
                // in memory only; nothing is saved here.
                item.setInstalled(true);
                item.setCancelZip(true);
                item.setStatus(2);
                item.setZipStatus(2);
                holder.statusText.setText("");
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.unzipProgressBar.setVisibility(View.GONE);
                holder.versionText.setVisibility(View.VISIBLE);
                holder.versionText.setText("版本:" + item.getVersion());
                // Here and in the fallback branch the speed field shows the total size instead.
                holder.speedText.setText(DensityUtils.formatFileSize(item.getSize()));
                holder.sizeText.setText("");
                holder.actionButton.setCurrentText(activity.getString(R.string.download_next_status));
            } else {
                // A zip exception text takes precedence over the install status, and install
                // status 0 leaves the status text empty.
                if (item.isZipException()) {
                    holder.statusText.setText(R.string.zip_exception);
                } else if (item.getInstallStatus() != 0) {
                    holder.statusText.setText(getLocalizedStatus(item.getInstallStatus(), R.array.install_status_texts));
                } else {
                    holder.statusText.setText("");
                }
                holder.versionText.setVisibility(View.VISIBLE);
                holder.versionText.setText("版本:" + item.getVersion());
                holder.progressLayout.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.unzipProgressBar.setVisibility(View.GONE);
                holder.speedText.setText(DensityUtils.formatFileSize(item.getSize()));
                holder.sizeText.setText("");
                // The install status also indexes install_action_texts, so that array needs an
                // entry for every install status value.
                holder.actionButton.setCurrentText(getLocalizedStatus(item.getInstallStatus(), R.array.install_action_texts));
            }
        }
    }

    @NonNull
    @Override
    protected DownloadViewHolder createItemViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated against the parent without attaching, so the root takes its layout params from
        // the RecyclerView, which attaches the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_download, viewGroup, false);
        return new DownloadViewHolder(itemView);
    }

    private String getLocalizedStatus(int status, int resId) {
        // The status is used directly as an array index; a negative value or one at or past the
        // array length throws ArrayIndexOutOfBoundsException.
        return activity.getResources().getStringArray(resId)[status];
    }

    public void setListener(DownloadListener2 listener) {
    }


    public interface DownloadListener2 {
    }

    /**
     * Looks up every child view once per holder, so bindItem only sets content and listeners.
     */
    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView statusText;
        TextView speedText;
        TextView sizeText;
        ProgressButtonColor actionButton;
        CustomProgressBar unzipProgressBar;
        CustomProgressBar progressBar;
        LinearLayout actionArea;
        LinearLayout closeLayout;
        TextView versionText;
        RelativeLayout progressLayout;
        TextView statusLabel;
        RelativeLayout bottomLayout;
        TextView toggleAllButton;
        TextView cancelAllButton;
        TextView clearAllButton;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_icon);
            title = itemView.findViewById(R.id.tv_title);
            statusText = itemView.findViewById(R.id.tv_status);
            speedText = itemView.findViewById(R.id.tv_speed);
            sizeText = itemView.findViewById(R.id.tv_size);
            actionButton = itemView.findViewById(R.id.btn_continue);
            progressBar = itemView.findViewById(R.id.apk_progress);
            unzipProgressBar = itemView.findViewById(R.id.res_progress);
            actionArea = itemView.findViewById(R.id.ll_left);
            closeLayout = itemView.findViewById(R.id.ll_close);
            versionText = itemView.findViewById(R.id.tv_version);
            progressLayout = itemView.findViewById(R.id.progress_layout);
            statusLabel = itemView.findViewById(R.id.tv_download_status);
            bottomLayout = itemView.findViewById(R.id.bottom_layout);
            toggleAllButton = itemView.findViewById(R.id.btn_toggle_all);
            cancelAllButton = itemView.findViewById(R.id.btn_cancel_all);
            clearAllButton = itemView.findViewById(R.id.btn_clear_all);
        }
    }

}
