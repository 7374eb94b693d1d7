/*
 * Positive-button handler for the same dialog. It deletes the entity's download record and then
 * its files through DownloadManager2, removes the row at the position captured by the owning
 * DeleteClickListener, and refreshes the whole list.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;

import com.norvinor.website.settings.DownloadManager2;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final DeleteClickListener owner;

    ConfirmDeleteListener(DeleteClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DownloadManager2.deleteDownload(owner.adapter.activity, owner.entity);
        DownloadManager2.deleteDownloadFiles(owner.adapter.activity, owner.entity);
        owner.adapter.remove(owner.position);
        owner.adapter.notifyDataSetChanged();
    }
}
