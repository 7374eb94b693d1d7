/*
 * Builds and shows an AlertDialog from the ad's end-card fields and forwards its button press and
 * its dismissal to the listener.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.vallavan.lib.leto.api.ad.bean.MgcAdBean;

/**
 * The card shown after a video ad: its end title, text and button; the button is the ad's click.
 */
public class EndCardDialog {

    private AlertDialog dialog;

    public interface Listener {
        void onClick();

        void onClose();
    }

    public void show(Context context, MgcAdBean adBean, final Listener listener) {
        // Each step tolerates null: a missing video or ext leaves both title and text null.
        MgcAdBean.VideoExt ext = adBean.video == null ? null : adBean.video.ext;
        String title = ext == null ? null : ext.endtitle;
        String desc = ext == null ? null : ext.enddesc;
        // The default label is used when there is no ext or when its endbutton is null or empty.
        String button = ext == null || TextUtils.isEmpty(ext.endbutton) ? "查看详情" : ext.endbutton;
        // Each call builds a new dialog and replaces the field, so isShowing reports only on the
        // latest one.
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(desc)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                })
                .show();
    }

    public boolean isShowing() {
        // False before the first show and after dismissal.
        return dialog != null && dialog.isShowing();
    }
}
