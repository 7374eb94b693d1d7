/*
 * Binds emulator game entries into the same tile layout as the open-service tiles. Each tile shows
 * a rounded icon and the game name, with the date line removed. Each tile's width is set to a
 * quarter of the activity's screen width.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class OpenServiceEmuAdapter extends BaseQuickAdapter<EmuGameEntity, BaseViewHolder> {

    public OpenServiceEmuAdapter(@Nullable List<EmuGameEntity> data) {
        super(R.layout.adapter_app_xuanting_itemnewt, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmuGameEntity item) {
        ImageView logo = helper.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(mContext, item.getIcon(), logo, R.drawable.bg_round_image_placeholder, 5);
        helper.setText(com.vallavan.lib.minigame.R.id.tv_name, item.getGameName());
        // Emulator entries have no server date, so the nickname/date view is always removed here.
        helper.setGone(R.id.tv_nickname, false);
        LinearLayout layout = helper.getView(R.id.root);
        ViewGroup.LayoutParams params = layout.getLayoutParams();

        // Needs an Activity context for the cast; a 1080 px screen gives 270 px tiles.
        int width = DensityUtils.getActivityScreenWidth((Activity)mContext);
        params.width = (int) ((double)width * 0.25);
        layout.setLayoutParams(params);
    }

}
