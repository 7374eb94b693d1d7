/*
 * Confirm-button handler for the code 1 dialog in CheckGiftCallback. It claims the gift by calling
 * exchangeGift with the callback's adapter and gift id.
 */
package com.norvinor.website.ui.adapter;

import android.content.DialogInterface;

class ReceiveConfirmListener implements DialogInterface.OnClickListener{
    final CheckGiftCallback checkGiftCallback;
    ReceiveConfirmListener(CheckGiftCallback checkGiftCallback){
        this.checkGiftCallback = checkGiftCallback;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        checkGiftCallback.adapter.exchangeGift(checkGiftCallback.giftId);
    }
}
