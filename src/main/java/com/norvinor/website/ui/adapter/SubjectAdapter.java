/*
 * Shows subjects either as wide cover cards or, in list mode, as compact rows with an add button.
 * convert picks the binder from listMode, which only the boolean constructor can set, and that
 * constructor also picks the matching layout. Card binding sizes the card from the screen width
 * and loads the cover as a bitmap. Palette then picks a title backdrop colour from it
 * asynchronously. The card becomes clickable only once that colour is known, and a click opens
 * SubjectDetailActivity with both the subject and the colour.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.SubjectDetailActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.screen.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SubjectAdapter extends BaseQuickAdapter<SubjectEntity, BaseViewHolder> {

    private boolean listMode;

    /**
     * Leaves listMode false, so this constructor always gives card rows.
     */
    public SubjectAdapter(@Nullable List<SubjectEntity> data) {
        super(R.layout.item_subject, data);
    }

    public SubjectAdapter(boolean listMode) {
        super(listMode ?
                R.layout.item_subject_choose :
                R.layout.item_subject);
        this.listMode = listMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, SubjectEntity item) {
        if (listMode) {
            bindListItem(helper, item);
        } else {
            bindCardView(helper, item);
        }
    }

    private void bindCardView(BaseViewHolder helper, final SubjectEntity item) {
        final CardView cardView = helper.getView(R.id.layout_root);
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) cardView.getLayoutParams();
        int w = ScreenUtil.getScreenWidth(mContext);
        int dimension = DensityUtils.dpToPx(mContext, 5.0F);

        // The card spans the screen width minus a 5dp margin on each side and is half as tall; if
        // 5dp is 15px on a 1080px screen, the card is 1050 by 525.
        layoutParams.width = w - dimension * 2;
        layoutParams.height = layoutParams.width / 2;
        layoutParams.setMargins(dimension, 0, dimension, 0);
        cardView.setLayoutParams(layoutParams);

        final ImageView coverView = helper.getView(R.id.div_photo1);
        final TextView tvTitle = helper.getView(R.id.tv_count1);
        tvTitle.setText(item.getTitle());

        final TextView tvTitleBackground = helper.getView(R.id.tv_title_bg);
        // Removes the previous item's listener from a recycled card. A new one is set only after
        // Palette succeeds, so a card whose palette is null or has no dominant swatch stays
        // unclickable.
        cardView.setOnClickListener(null);
        // Tags the title view with this item so the async palette result can check that the view
        // still shows the same subject.
        tvTitleBackground.setTag(item);
        Glide.with(mContext).asBitmap()
                .load(ImageLoader.buildGlideUrl(item.getCover()))
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_subject_placeholder))
                .into(new BitmapImageViewTarget(coverView) {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            coverView.setImageBitmap(resource);
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette p) {
                                    // Drops the result if the row was rebound to another subject
                                    // while Palette ran.
                                    if (p == null || tvTitleBackground.getTag() != item) {
                                        return;
                                    }
                                    Palette.Swatch swatch = p.getDominantSwatch();
                                    if (swatch == null) {
                                        return;
                                    }
                                    int rgb = swatch.getRgb();

                                    // Splits the swatch colour into 0–255 channels, which are
                                    // rebuilt with alpha 200 below.
                                    int r = (rgb & 0xff0000) >> 16;
                                    int g = (rgb & 0xff00) >> 8;
                                    int b = rgb & 0xff;

                                    int color = Color.argb(200, r, g, b);

                                    // Weighted brightness of the swatch; above 200 a
                                    // half-transparent black backdrop is used instead. White
                                    // (255,255,255) gives 255 and gets black, while (200,50,50)
                                    // gives about 94.9 and keeps its own tint.
                                    double y = 0.299 * r + 0.587 * g + 0.114 * b;
                                    if (y > 200) {
                                        tvTitleBackground.setBackgroundColor(Color.parseColor("#7F000000"));
                                        color = Color.parseColor("#7F000000");
                                    } else {
                                        tvTitleBackground.setBackgroundColor(color);
                                    }

                                    // The colour actually painted is the one sent as extra_color.
                                    final int finalColor = color;
                                    cardView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(mContext, SubjectDetailActivity.class);
                                            intent.putExtra("extra_subject", item);
                                            intent.putExtra("extra_color", finalColor);
                                            mContext.startActivity(intent);
                                        }
                                    });
                                }
                            });
                        } catch (Exception e) {
                            // Any failure while setting the bitmap or starting Palette is only
                            // logged.
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void bindListItem(BaseViewHolder helper, SubjectEntity item) {
        final ImageView ivCover = helper.getView(R.id.iv_cover);
        ImageLoader.loadCornerImage(mContext, item.getCover(), ivCover,
                R.drawable.ic_subject_placeholder, 5);

        helper .setText(R.id.tv_title, item.getTitle())
               .setText(R.id.tv_content, item.getContent())
               .setGone(R.id.tv_content, !TextUtils.isEmpty(item.getContent()))
               .addOnClickListener(R.id.btn_add);

        ProgressButtonColor addButton = helper.getView(R.id.btn_add);
        // The text is reset to 添加 on every bind; nothing here changes the button's state.
        addButton.setCurrentText("添加");
    }
}
