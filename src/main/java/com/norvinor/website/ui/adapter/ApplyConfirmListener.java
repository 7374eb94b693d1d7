/*
 * Runs when the featured-comment dialog is confirmed, sending the stored comment's id and its
 * row's current layout position to the adapter's applyForTopComment.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;

class ApplyConfirmListener implements DialogInterface.OnClickListener {

    final ApplyClickListener clickListener;

    ApplyConfirmListener(ApplyClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        clickListener.adapter.applyForTopComment(clickListener.entity.getCommentId(),
                clickListener.holder.getLayoutPosition());
    }
}
