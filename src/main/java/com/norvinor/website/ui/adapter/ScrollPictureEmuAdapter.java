/*
 * Binds EmuGameEntity items into the same wide picture-card layout as the app list. Glide loads
 * each cover into an EmuCoverImageTarget, which also colours tv_desc from the image's dominant
 * swatch. The download label and its state are bound by DownloadButtonHelper, and the entity is
 * tagged on the button. Cards are 90% of the screen wide, half as tall, with wider margins at both
 * ends of the list.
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
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ScrollPictureEmuAdapter extends BaseQuickAdapter<EmuGameEntity, BaseViewHolder> {

    private int screenWidth;
    private int outerMargin;
    private int innerMargin;
    private Activity activity;

    public ScrollPictureEmuAdapter(Activity activity, @Nullable List<EmuGameEntity> data) {
        super(R.layout.item_scroll_picture, data);
        this.activity = activity;
        screenWidth = DensityUtils.getActivityScreenWidth(activity);

        outerMargin = DensityUtils.dpToPx(this.activity, 8);
        innerMargin = DensityUtils.dpToPx(this.activity, 5);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmuGameEntity item) {
        ImageView coverImageView = helper.getView(R.id.iv_cover);
        ImageView imageView = helper.getView(R.id.iv_icon);

        TextView textView = helper.getView(R.id.tv_desc);
        BorderTextView stateTextView = helper.getView(R.id.tv_download);
        stateTextView.setStateColors(Color.WHITE, Color.WHITE);
        // Lets click handling on tv_download read the bound emulator game from the view.
        stateTextView.setTag(item);
        DownloadButtonHelper.bindEmuTextView(item, stateTextView, activity);

        // Clears the earlier request tagged on this recycled view, so its late result cannot land
        // on the new item.
        Object previousTarget = coverImageView.getTag(R.id.iv_cover);
        if (previousTarget instanceof EmuCoverImageTarget) {
            Glide.with(activity).clear((EmuCoverImageTarget) previousTarget);
        }
        coverImageView.setTag(R.id.iv_cover, Glide.with(activity)
                .asBitmap()
                .load(ImageLoader.buildGlideUrl(item.getIcon()))
                .apply(new RequestOptions().placeholder(R.drawable.default_wallpaper))
                .into(new EmuCoverImageTarget(coverImageView, textView)));

        ImageLoader.loadImageWithRadius(activity, item.getIcon(), imageView, 5);

        String sizeStr;
        // File size here comes from getFileSize; there is no H5 branch for emulator games.
        sizeStr = DensityUtils.formatFileSize(item.getFileSize());
        helper.setText(R.id.tv_name, item.getGameName())
                .setText(R.id.tv_sub, sizeStr);

        CardView mCardView = helper.getView(R.id.rrl_layout);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) mCardView.getLayoutParams();
        // For example, a 720 px screen gives a 648 × 324 px card.
        layoutParams.width = (int) (screenWidth * 0.9);
        layoutParams.height = (layoutParams.width / 2);
        // End cards get the 8 dp outer margin on their outer side, and inner cards get 5 dp on
        // both sides.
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
