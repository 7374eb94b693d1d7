/*
 * Shows an ad's landing page full screen, choosing the view from the content type: an image loaded
 * with Glide, or inline HTML or a page address in a WebView. The listener hears a tap on the image
 * as a click and any dismissal as a close. dismiss and isShowing act on the last dialog shown.
 */
package com.vallavan.lib.leto.api.ad.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.vallavan.lib.leto.api.constant.Constant;

/**
 * An ad's landing page in a full-screen dialog: HTML, a page address or an image. A tap on an
 * image is the ad's click; closing the dialog tells onClose.
 */
public class LandingPageDialog {

    private Dialog dialog;

    public interface Listener {
        void onClick();

        void onClose();
    }

    public void show(Context context, String content, int type, final Listener listener) {
        // The full-screen theme without a title bar lets the page fill the display.
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        FrameLayout root = new FrameLayout(context);
        View page;
        // Only the image gets a tap handler; taps inside a WebView never reach onClick.
        if (type == Constant.yk_type_image) {
            ImageView imageView = new ImageView(context);
            // FIT_CENTER keeps the whole image visible with its aspect ratio, leaving bars when
            // the ratio differs from the screen's.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Here content is the image address; Glide loads it in the background and sets the
            // image on the view when it is ready.
            Glide.with(context).load(content).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick();
                    }
                }
            });
            page = imageView;
        } else {
            WebView webView = new WebView(context);
            if (type == Constant.yk_type_html) {
                // With a null base URL the HTML has no base address, so its relative links and
                // resources do not resolve against any site.
                webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            } else {
                // Any type other than image or HTML, including yk_type_url and unknown values, is
                // loaded as a page address.
                webView.loadUrl(content);
            }
            page = webView;
        }
        root.addView(page, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.setContentView(root);
        // Fires on every dismissal, by back key or through dismiss(), so onClose comes once per
        // page shown.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        // Does nothing before the first show.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
