/*
 * Positive-button handler for the claim confirmation dialog: when tapped, it asks the callback's
 * GiftDetailActivity to request the gift code for the callback's giftId.
 */
package com.norvinor.website.ui.activity;

import android.content.DialogInterface;

class DialogConfirmListener implements DialogInterface.OnClickListener {
    final GiftMessageRequestCallback callback;

    DialogConfirmListener(GiftMessageRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        callback.activity.requestGiftCode(callback.giftId);
    }
}
