/*
 * Binds AppEntity items into wide picture cards for a horizontal list. Each card's cover is loaded
 * through Glide into a CoverImageTarget, which also tints the tv_desc strip from the cover's
 * dominant colour. The card also shows a rounded icon, the title, the first tag or the file size,
 * and a download label. Cards are 90% of the screen wide and half as tall, with outer margins on
 * the ends of the list.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ScrollPictureAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    /**
     * Read once from the activity when the adapter is created.
     */
    private int screenWidth;
    private int outerMargin;
    private int innerMargin;
    private Activity activity;

    public ScrollPictureAdapter(Activity activity, @Nullable List<AppEntity> data) {
        super(R.layout.item_scroll_picture, data);
        this.activity = activity;
        screenWidth = DensityUtils.getActivityScreenWidth(activity);

        outerMargin = DensityUtils.dpToPx(this.activity, 8);
        innerMargin = DensityUtils.dpToPx(this.activity, 5);
    }

    @Override
    protected void convert(BaseViewHolder helper, AppEntity item) {
        ImageView coverImageView = helper.getView(R.id.iv_cover);
        ImageView imageView = helper.getView(R.id.iv_icon);

        TextView textView = helper.getView(R.id.tv_desc);
        BorderTextView stateTextView = helper.getView(R.id.tv_download);
        stateTextView.setStateColors(Color.WHITE, Color.WHITE);
        // The entity is attached so the child-click handler for tv_download can read it.
        stateTextView.setTag(item);

        helper.addOnClickListener(R.id.tv_download);

        // The previous bind's target is kept as a tag under R.id.iv_cover. Clearing it cancels
        // that request, so a slow earlier load cannot overwrite this recycled cover or recolour
        // its strip.
        Object previousTarget = coverImageView.getTag(R.id.iv_cover);
        if (previousTarget instanceof CoverImageTarget) {
            Glide.with(activity).clear((CoverImageTarget) previousTarget);
        }
        // into() returns the target it was given, which is stored for the next rebind to clear.
        coverImageView.setTag(R.id.iv_cover, Glide.with(activity)
                .asBitmap()
                .load(ImageLoader.buildGlideUrl(item.getCover()))
                .apply(new RequestOptions().placeholder(R.drawable.default_wallpaper))
                .into(new CoverImageTarget(coverImageView, textView)));

        ImageLoader.loadImageWithRadius(activity, item.getIcon(), imageView, 5);

        String tag;

        if (!StringUtils.isEmpty(item.getTag())) {
            // Only the first '|' separated tag is kept. For example, "RPG|Action" gives "RPG".
            tag = item.getTag().split("\\|")[0];
        } else {
            tag = "";
        }

        String sizeStr;
        // H5 games show their tag instead of a size. It is empty when the entity has no tag.
        if (GameTypeEnum.Companion.fromCode(item.getGameClassType()) == GameTypeEnum.GAME_TYPE_H5) {
            sizeStr = tag;
        } else {
            sizeStr = DensityUtils.formatFileSize(item.getSize());
        }
        helper.setText(R.id.tv_name, item.getTitle())
                .setText(R.id.tv_sub, sizeStr);

        CardView mCardView = (CardView) helper.getView(R.id.rrl_layout);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mCardView.getLayoutParams();
        // Example: a 1080 px screen gives a card of 972 × 486 px.
        layoutParams.width = (int) (screenWidth * 0.9);
        layoutParams.height = (layoutParams.width / 2);
        // The first card has the 8 dp outer margin on its left and the last card on its right. All
        // others use 5 dp on both sides, and top and bottom are always 8 dp.
        if (helper.getLayoutPosition() == 0) {
            layoutParams.setMargins(outerMargin, outerMargin, innerMargin, outerMargin);
        } else if (helper.getLayoutPosition() == mData.size() - 1) {
            layoutParams.setMargins(innerMargin, outerMargin, outerMargin, outerMargin);
        } else {
            layoutParams.setMargins(innerMargin, outerMargin, innerMargin, outerMargin);
        }

        mCardView.setLayoutParams(layoutParams);

    }
}
