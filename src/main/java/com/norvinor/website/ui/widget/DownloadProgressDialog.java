/*
 * Shows download progress in an AlertDialog with a custom layout: a title, an optional
 * description, a rounded progress bar with a percentage, and a cancel button that dismisses the
 * dialog. The layout is inflated in the constructor but installed in show(), and the bar's rounded
 * look is applied from a posted task because it depends on the bar's measured height.
 */
package com.norvinor.website.ui.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.settings.AppPreferences;

public class DownloadProgressDialog extends android.support.v7.app.AlertDialog {

    private ProgressBar progressBar;
    private TextView percentView;
    private TextView messageView;
    private TextView titleView;
    private View contentView;
    private TextView cancelButton;

    public DownloadProgressDialog(@NonNull Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        contentView = View.inflate(getContext(), R.layout.dialog_download, null);
        titleView = contentView.findViewById(R.id.tv_title);
        messageView = contentView.findViewById(R.id.tv_message);
        progressBar = contentView.findViewById(com.leto.game.fcm.R.id.progressBar);
        percentView = contentView.findViewById(R.id.tv_percent);
        cancelButton = contentView.findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(v -> dismiss());
        // The posted task runs once the bar is attached and laid out, so its measured height is
        // known when the corner radius is computed.
        progressBar.post(this::applyProgressStyle);
    }

    /**
     * 设置圆角进度条样式
     */
    private void applyProgressStyle() {
        if (progressBar == null) {
            return;
        }
        int height = progressBar.getMeasuredHeight();
        // Half the height rounds the ends fully, e.g. an 8 px bar gets a 4 px radius.
        int cornerRadius = height / 2;

        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(cornerRadius);
        backgroundDrawable.setColor(ContextCompat.getColor(getContext(), R.color.divider_color));

        GradientDrawable progressDrawable = new GradientDrawable();
        progressDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setColor(AppPreferences.getSkinColorValue());

        Drawable[] progressDrawables = new Drawable[]{
                backgroundDrawable,
                new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL)
        };

        LayerDrawable layerDrawable = new LayerDrawable(progressDrawables);
        // ProgressBar finds its layers by these ids, drawing the background as is and clipping the
        // progress layer.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        progressBar.setProgressDrawable(layerDrawable);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes to the custom title view, not to the AlertDialog's own title.
        titleView.setText(title);
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show() so the custom layout replaces the content the AlertDialog sets up
        // while showing.
        setContentView(contentView);
    }

    /**
     * 设置描述文字
     */
    public void setDescription(CharSequence message) {
        // Null or empty text hides the line and removes its space.
        if (TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 130 shows 100% and -5 shows 0%.
        int value = Math.max(Math.min(progress, 100), 0);
        // The animated overload exists only from Android N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            progressBar.setProgress(value, true);
        } else {
            progressBar.setProgress(value);
        }
        percentView.setText(value + "%");
    }
}
