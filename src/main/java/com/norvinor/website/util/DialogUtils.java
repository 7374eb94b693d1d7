package com.norvinor.website.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * The blocking loading dialog (one per screen: a spinner with a line of text), the in-page
 * loading spinner, and the slider captcha dialog.
 */
public class DialogUtils {

    private static final Map<Context, AlertDialog> loadingDialogs = new WeakHashMap<>();

    /**
     * Told where the user let go of the captcha's slider: the time taken (ms), the piece's left
     * edge in the captcha image's pixels, and the dialog (left open for the caller to close).
     */
    public interface CaptchaListener {
        void onCaptchaResult(long time, float x, AlertDialog dialog);
    }

    public static void showLoadingText(Context context, String text) {
        showLoadingText(context, text, true);
    }

    public static void showLoadingText(Context context, String text, boolean cancelable) {
        showLoadingTextDialog(context, text, cancelable);
    }

    public static void showNonCancelableLoading(Context context) {
        showLoadingTextDialog(context, "", false);
    }

    /**
     * Shows the loading dialog of this screen with the text (an empty text shows the spinner
     * alone); a dialog already shown just takes the new text.
     */
    public static void showLoadingTextDialog(Context context, String text, boolean cancelable) {
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        AlertDialog dialog = loadingDialogs.get(context);
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int padding = dp(context, 20);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView textView = new TextView(context);
            textView.setId(android.R.id.message);
            textView.setPadding(padding, 0, 0, 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            layout.addView(textView);
            dialog = new AlertDialog.Builder(context).setView(layout).create();
            final AlertDialog created = dialog;
            final Context key = context;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    if (loadingDialogs.get(key) == created) {
                        loadingDialogs.remove(key);
                    }
                }
            });
            loadingDialogs.put(context, dialog);
        }
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setText(text);
            message.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
    }

    public static void dismissLoading(Context context) {
        if (context == null) {
            return;
        }
        AlertDialog dialog = loadingDialogs.remove(context);
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window had already gone with its screen.
            }
        }
    }

    public static void showLoadingView(View container, View icon) {
        LoadingViewHelper.showLoadingView(container, icon);
    }

    public static void hideLoadingView(View container, View icon) {
        LoadingViewHelper.hideLoadingView(container, icon);
    }

    /**
     * The slider captcha: the shadow image (the picture with the gap) and the block (the piece)
     * drawn at height y; the slider moves the piece across and letting go reports its place.
     * Images are links or base64 data.
     */
    public static AlertDialog showCaptchaDialog(final Context context, String blockImage, String shadowImage,
                                                final int y, final CaptchaListener listener) {
        final LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = dp(context, 16);
        layout.setPadding(padding, padding, padding, padding);

        final FrameLayout imageFrame = new FrameLayout(context);
        final ImageView shadowView = new ImageView(context);
        shadowView.setAdjustViewBounds(true);
        imageFrame.addView(shadowView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        final ImageView blockView = new ImageView(context);
        imageFrame.addView(blockView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(imageFrame);

        TextView hint = new TextView(context);
        hint.setText("拖动滑块完成拼图");
        hint.setPadding(0, padding / 2, 0, padding / 2);
        layout.addView(hint);

        final SeekBar seekBar = new SeekBar(context);
        seekBar.setMax(1000);
        layout.addView(seekBar);

        final Bitmap[] shadowBitmap = new Bitmap[1];
        loadImage(context, shadowImage, shadowView, shadowBitmap);
        loadImage(context, blockImage, blockView, null);

        final AlertDialog dialog = new AlertDialog.Builder(context).setView(layout).create();
        final long[] startTime = {0};
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                placeBlock(imageFrame, shadowView, blockView, shadowBitmap[0], y, progress / 1000f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                startTime[0] = System.currentTimeMillis();
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                float scale = imageScale(shadowView, shadowBitmap[0]);
                float x = blockLeft(shadowView, blockView, bar.getProgress() / 1000f) / scale;
                if (listener != null) {
                    listener.onCaptchaResult(System.currentTimeMillis() - startTime[0], x, dialog);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private static void placeBlock(FrameLayout frame, ImageView shadowView, ImageView blockView,
                                   Bitmap shadow, int y, float fraction) {
        float scale = imageScale(shadowView, shadow);
        blockView.setTranslationX(blockLeft(shadowView, blockView, fraction));
        blockView.setTranslationY(y * scale);
    }

    private static float blockLeft(ImageView shadowView, ImageView blockView, float fraction) {
        return Math.max(0, shadowView.getWidth() - blockView.getWidth()) * fraction;
    }

    /**
     * Shown pixels per image pixel of the shadow image.
     */
    private static float imageScale(ImageView shadowView, Bitmap shadow) {
        if (shadow == null || shadow.getWidth() == 0 || shadowView.getWidth() == 0) {
            return 1f;
        }
        return shadowView.getWidth() / (float) shadow.getWidth();
    }

    private static void loadImage(Context context, String image, ImageView view, Bitmap[] keep) {
        if (TextUtils.isEmpty(image)) {
            return;
        }
        if (image.startsWith("http")) {
            // at the image's own size, as the base64 data below is decoded
            Glide.with(context).asBitmap().load(image).apply(RequestOptions.overrideOf(Target.SIZE_ORIGINAL))
                    .into(new BitmapImageViewTarget(view) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            super.setResource(resource);
                            if (keep != null) {
                                keep[0] = resource;
                            }
                        }
                    });
            return;
        }
        String data = image;
        int comma = data.indexOf("base64,");
        if (comma >= 0) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            view.setImageBitmap(bitmap);
            if (keep != null) {
                keep[0] = bitmap;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
