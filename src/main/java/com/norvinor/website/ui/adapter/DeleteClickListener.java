/*
 * Handles a tap on a download row's close control and picks the confirmation dialog from the
 * entity's status. Its adapter, entity and bind-time position are package-visible so
 * ConfirmDeleteListener and CancelDownloadListener can act on the same row. A completed entity
 * (status 2) gets a dialog with a file-deletion checkbox, and every other status gets a plain
 * confirm/cancel dialog.
 */
package com.norvinor.website.ui.adapter;

import android.view.View;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.widget.AlertDialogFragment;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.network.downloads.DownloadController;

class DeleteClickListener implements View.OnClickListener {
    final DownloadEntity entity;
    final DownloadAdapter adapter;
    /**
     * Index the row had when it was bound; removal uses it as is, so the list must not have
     * shifted before a dialog confirms.
     */
    final int position;

    DeleteClickListener(DownloadAdapter adapter, DownloadEntity entity, int position) {
        this.adapter = adapter;
        this.entity = entity;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // This runs before the status test below, so a status-0 entity is saved and enqueued as
        // status 1 and then always gets the plain dialog.
        if (entity.getStatus() == 0) {
            entity.setStatus(1);
            DownloadDao.updateDownloadStatusAsync(adapter.activity, entity);
            DownloadController.enqueue(adapter.activity, entity);
        }
        if (entity.getStatus() == 2) {
            AlertDialogFragment.AlertDialogBuilder builder = new AlertDialogFragment.AlertDialogBuilder(adapter.activity);
            builder.setTitle("删除下载任务");
            builder.setMessage("是否删除该下载记录和安装包");
            builder.setCheckContent("同时删除应用安装包");
            builder.setCheckDefault(true);
            builder.setOutsideCancelable(true);
            builder.setCancelable(true);
            builder.setPositiveButton("确定", (dialog, which) -> {
                dialog.dismiss();
                // The record is deleted and the row removed on every confirm; files are deleted
                // afterwards only when the callback receives which equal to 1.
                DownloadManager2.deleteDownload(adapter.activity, entity);
                adapter.remove(position);
                adapter.notifyDataSetChanged();
                if (which == 1) {
                    DownloadManager2.deleteDownloadFiles(adapter.activity, entity);
                }
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                dialog.dismiss();
                // Same steps as CancelDownloadListener, with the status read again at click time;
                // while the entity still has status 2 nothing changes.
                if (entity.getStatus() == 2) {
                    return;
                }
                entity.setStatus(0);
                DownloadDao.updateDownloadStatusAsync(adapter.activity, entity);
                DownloadController.enqueue(adapter.activity, entity);
                DownloadController.stopDownload(adapter.activity, entity);
            });
            builder.show(adapter.activity.getSupportFragmentManager());
        } else {
            UiHelper.showDialogWithFlags(adapter.activity, "删除下载任务", "是否取消下载" + entity.getTitle(), "确定", new ConfirmDeleteListener(this),
                    "取消", new CancelDownloadListener(this), true, true);
        }
    }
}
