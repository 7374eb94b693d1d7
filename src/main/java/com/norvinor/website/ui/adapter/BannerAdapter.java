package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Binds banner cards for a RecyclerView. Each card is sized from the width given to setScreenWidth
 * and shows the entity's icon with a banner placeholder, plus its title.
 */
public class BannerAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    public BannerAdapter(@Nullable List<AppEntity> data) {
        super(R.layout.item_slide_image, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, AppEntity item) {

        CardView cardView = holder.getView(R.id.cv_banner);
        RelativeLayout.LayoutParams pms = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The card is 5/7 of the screen width wide and half that tall; for example, 1080 gives
        // 5400 / 7 = 771 wide and 5400 / 14 = 385 high after integer division.
        pms.width = screenWidth * 5 / 7;
        pms.height = screenWidth * 5 / 14;
        cardView.setLayoutParams(pms);
        ImageView imageView = holder.getView(R.id.iv_slide);
        ImageLoader.loadImageWithPlaceholder(mContext, item.getIcon(), imageView, R.drawable.ic_place_holder_banner_2);
        holder.setText(com.leto.game.fcm.R.id.tv_title, item.getTitle());
    }

    /**
     * setScreenWidth must be called before rows bind; while this stays 0, every card is laid out
     * with zero width and height.
     */
    private int screenWidth = 0;

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }
}
