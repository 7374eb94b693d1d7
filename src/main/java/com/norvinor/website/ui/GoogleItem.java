/*
 * Shows one app entry as a title, a status line and a status icon, with views looked up by id once
 * the layout has been inflated. setStatus swaps the icon background, label text and text color
 * together, while either setPercent overload rewrites only the status text. The code last passed
 * to setStatus or setmCurrStatus is kept in status, apart from what the status text shows.
 */
package com.norvinor.website.ui;

import com.norvinor.website.R;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GoogleItem extends RelativeLayout {
    private TextView titleView;
    private TextView statusView;
    private ImageView iconView;
    /**
     * -1 until a status is set; no case of setStatus matches it.
     */
    private int status = -1;


    public GoogleItem(Context context) {
        super(context);
    }

    public GoogleItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoogleItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation finishes, so the view fields stay null before this
        // runs or if an id is absent from the layout.
        super.onFinishInflate();
        titleView = findViewById(R.id.tv_app_name);
        statusView = findViewById(R.id.tv_app_status);
        iconView = findViewById(R.id.iv_app_status);
    }

    public void setPercent(int percent) {
        // Returns quietly when called before inflation. Example: 42 shows as "42%" in the normal
        // color.
        if (statusView == null) {
            return;
        }
        statusView.setText(percent + "%");
        statusView.setTextColor(getResources().getColor(R.color.google_status_normal));
    }

    public void setStatus(int status) {
        this.status = status;
        // The code is stored before the switch, so an unmatched value is remembered but leaves
        // icon and text as they were. Unlike the progress setters, no branch checks the views for
        // null.
        switch (status) {
            case 1002: {
                // Stops any running installing animation before the background is replaced.
                Drawable drawable = iconView.getBackground();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                iconView.setBackgroundResource(R.mipmap.google_installed);
                statusView.setText("已安装");
                statusView.setTextColor(getResources().getColor(R.color.google_status_normal));
                break;
            }
            case 1000:
                iconView.setBackgroundResource(R.mipmap.google_not_installed);
                statusView.setText("未安装");
                statusView.setTextColor(getResources().getColor(R.color.google_status_not_installed));
                break;
            case 1001: {
                // The cast below needs this resource to inflate to an AnimationDrawable; cases
                // 1002 and 1003 are the branches that stop it.
                iconView.setBackgroundResource(R.drawable.google_installing);
                AnimationDrawable animationDrawable = (AnimationDrawable) iconView.getBackground();
                animationDrawable.start();
                statusView.setText("安装中");
                statusView.setTextColor(getResources().getColor(R.color.google_status_normal));
                break;
            }
            case 1003: {
                Drawable drawable = iconView.getBackground();
                if (drawable != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                iconView.setBackgroundResource(R.mipmap.google_update);
                statusView.setText("有更新");
                statusView.setTextColor(getResources().getColor(R.color.google_status_update));
                break;
            }
            case 999:
                iconView.setBackgroundResource(R.mipmap.google_unsupported);
                statusView.setText("不支持");
                statusView.setTextColor(getResources().getColor(R.color.google_status_unsupported));
                break;
            case 998:
                // Shares the icon and color of case 999; only the label differs.
                iconView.setBackgroundResource(R.mipmap.google_unsupported);
                statusView.setText("重新下载");
                statusView.setTextColor(getResources().getColor(R.color.google_status_unsupported));
                break;
            default:
                break;
        }
    }

    public void setmCurrStatus(int currStatus) {
        // Records the code without touching any view, so the display keeps showing the previous
        // state.
        if (this.status == currStatus)
            return;
        this.status = currStatus;
    }

    public int getStatus() {
        return this.status;
    }

    public String getmTvStatus() {
        // Returns whatever the status line shows now, which may be a percentage rather than a
        // status label.
        return this.statusView.getText().toString();
    }

    public void setText(String text) {
        if (titleView == null) {
            return;
        }
        titleView.setText(text);
    }

    public void setPercent(String percent) {
        if (statusView == null) {
            return;
        }
        // The whole string is underlined, from index 0 to its length, then shown in the normal
        // status color.
        SpannableString ss = new SpannableString(percent);
        //设置下划线文字
        ss.setSpan(new UnderlineSpan(), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        statusView.setText(ss);
        statusView.setTextColor(getResources().getColor(R.color.google_status_normal));
    }
}
