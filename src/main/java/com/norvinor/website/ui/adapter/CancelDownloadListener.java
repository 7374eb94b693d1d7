/*
 * Negative-button handler for the delete dialog shown for entities without status 2, reading the
 * entity and activity from its DeleteClickListener. Unless the entity has reached status 2, it
 * sets status 0, saves it asynchronously, then enqueues and immediately stops the download.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.util.network.downloads.DownloadController;

class CancelDownloadListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;

    CancelDownloadListener(DeleteClickListener deleteClickListener) {
        this.owner = deleteClickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (owner.entity.getStatus() == 2) {
            return;
        }
        owner.entity.setStatus(0);
        DownloadDao.updateDownloadStatusAsync(owner.adapter.activity, owner.entity);
        DownloadController.enqueue(owner.adapter.activity, owner.entity);
        DownloadController.stopDownload(owner.adapter.activity, owner.entity);
    }
}
