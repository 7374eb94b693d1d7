/*
 * Binds each EmuGameEntity to the same list_item_ajb_b big-cover row used for apps, in one fixed
 * form that matches the odd-type layout with followers and score. The thumbnail, video block, size
 * tip, subtitle, action button and subject comment are hidden. The game icon and name fill the new
 * title area, and the cover is sized to width / 2.1. The one icon URL is loaded into both the
 * small icon and the cover.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform;
import com.norvinor.website.util.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class BigPictureAppListEmuAdapter extends BaseQuickAdapter<EmuGameEntity, BaseViewHolder> {

    /**
     * Cover height in pixels, width / 2.1 cast to int; a width of 720 gives 342.85, stored as 342.
     */
    private int coverHeight;

    public BigPictureAppListEmuAdapter(@Nullable List<EmuGameEntity> data, int width) {
        super(R.layout.list_item_ajb_b, data);
        coverHeight = (int) (width / 2.1);
    }

    @Override
    protected void convert(BaseViewHolder helper, EmuGameEntity item) {
        ImageView ivThumb = helper.getView(R.id.iv_thumb);
        RelativeLayout videoLayout = helper.getView(R.id.video_layout);
        TextView app_size_tip = helper.getView(R.id.app_size_tip);
        RelativeLayout txt_pic_tag_group = helper.getView(R.id.rl_tag);

        LinearLayout synopsisLayout = helper.getView(R.id.layout_synopsis);
        LinearLayout ll_subjectSynopsis = helper.getView(R.id.ll_subjectSynopsis);
        TextView tv_subjectSynopsisNew = helper.getView(R.id.tv_bottom_subjectSynopsis);
        TextView tv_subjectSynopsis = helper.getView(R.id.tv_subjectSynopsis);

        ivThumb.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        app_size_tip.setVisibility(View.GONE);

        // The icon is loaded with rounded corners of 5, and clearOnDetach ties the Glide request
        // to the view being attached to its window.
        ImageView app_icon_new = helper.getView(R.id.app_icon_new);
        Glide.with(mContext).load(ImageLoader.buildGlideUrl(item.getIcon())).apply(new RequestOptions().placeholder(R.drawable.ic_drawable).transform(new RoundedCornersTransform(5))).into(app_icon_new).clearOnDetach();

        TextView tv_subtitle_new = helper.getView(R.id.tv_subtitle_new);
        helper.setText(R.id.tv_title_new, item.getGameName());
        tv_subtitle_new.setVisibility(View.GONE);

        ProgressButtonColor btn_download = helper.getView(R.id.bottom_button);

        //模拟器游戏隐藏按钮，显示关注人数和评分
        btn_download.setVisibility(View.GONE);


        // The follower label is built from the download count. Concatenating the score with an
        // empty string turns it into text for setText.
        helper.setText(R.id.tv_subtitle_users, item.getDownCount() + "人关注");
        helper.setText(R.id.tv_subtitle_score, item.getScore() + "");
        // The star is sized to 18dp converted to pixels. Its bounds must be set before
        // setCompoundDrawables, which draws it with those bounds to the left of the score.
        int size = DensityUtils.dpToPx(mContext, 18f);
        TextView tv_subtitle_score = helper.getView(R.id.tv_subtitle_score);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_star_black_gold);
        drawable.setBounds(0, 0, size, size);
        tv_subtitle_score.setCompoundDrawables(drawable, null, null, null);

        //专题点评信息隐藏

        ll_subjectSynopsis.setVisibility(View.GONE);


        // The cast to LinearLayout.LayoutParams holds only while rl_cover sits in a LinearLayout.
        RelativeLayout layout_cover = helper.getView(R.id.rl_cover);
        LinearLayout.LayoutParams coverParams = (LinearLayout.LayoutParams) layout_cover.getLayoutParams();
        coverParams.height = coverHeight;
        layout_cover.setLayoutParams(coverParams);

        ImageView bpImage = helper.getView(R.id.iv_cover);
        // Only the icon URL is read from the entity, so the cover shows the icon, with the 16:9
        // placeholder while it loads.
        Glide.with(mContext).load(ImageLoader.buildGlideUrl(item.getIcon())).apply(new RequestOptions().placeholder(R.drawable.ic_img_bg_16_9).transform(new RoundedCornersTransform(5))).into(bpImage).clearOnDetach();


    }


}
