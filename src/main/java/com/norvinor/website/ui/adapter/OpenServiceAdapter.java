/*
 * Binds compact app tiles, each with a rounded icon, a title and, unless hidden, the relative
 * server date in the skin color. Each tile's root layout is resized to a quarter of the activity's
 * screen width. The two-argument constructor is the only way to set the date-hiding flag.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class OpenServiceAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * Stays false with the one-argument constructor, so the date line is shown by default.
     */
    private boolean hideServerDate = false;

    public OpenServiceAdapter(@Nullable List<AppEntity> data) {
        super(R.layout.adapter_app_xuanting_itemnewt, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
            ImageView logo = helper.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(mContext, item.getIcon(), logo, R.drawable.bg_round_image_placeholder, 5);
            helper.setText(com.vallavan.lib.minigame.R.id.tv_name, item.getTitle());
        // Passing true to setGone makes the view visible and passing false removes it, so the date
        // view appears only when the flag is off.
        if (!hideServerDate) {
            helper.setText(R.id.tv_nickname, DateUtils.formatRelativeDate(item.getmServerDate()))
                .setTextColor(R.id.tv_nickname, AppPreferences.getSkinColorValue())
                .setGone(R.id.tv_nickname, true);
        } else {
            helper.setGone(R.id.tv_nickname, false);
        }
        LinearLayout layout = helper.getView(R.id.root);
        ViewGroup.LayoutParams params = layout.getLayoutParams();

        // mContext is cast to Activity, so the adapter must be attached within an Activity
        // context. A width of 1080 px gives tiles 270 px wide.
        int width = DensityUtils.getActivityScreenWidth((Activity)mContext);
        params.width = (int) ((double)width * 0.25);
        layout.setLayoutParams(params);


    }

    public OpenServiceAdapter(@Nullable List<AppEntity> data,boolean hideServerDate) {
        super(R.layout.adapter_app_xuanting_itemnewt, data);
        this.hideServerDate = hideServerDate;
    }
}
