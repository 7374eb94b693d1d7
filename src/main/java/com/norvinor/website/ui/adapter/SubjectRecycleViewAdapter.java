/*
 * Binds home-page subject cards showing a cover, the creator's avatar and nickname, the title, and
 * an app count followed by 个游戏. A tap always opens SubjectDetailActivity with the subject. Once
 * Palette has picked a title backdrop colour from the cover, that listener is replaced by one that
 * also sends the colour. Each cover's Glide target is kept in the cover view's tag under
 * R.id.iv_cover. This lets a rebind cancel the old load and lets the palette callback tell whether
 * its result is still current.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.ui.activity.SubjectDetailActivity;
import com.norvinor.website.util.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class SubjectRecycleViewAdapter extends BaseQuickAdapter<SubjectEntity, BaseViewHolder> {
    public SubjectRecycleViewAdapter(@Nullable List<SubjectEntity> data) {
        super(R.layout.item_home_subject, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final SubjectEntity item) {
        final CardView cardView = helper.getView(R.id.rl_root);
        final ImageView coverView = helper.getView(R.id.iv_cover);
        final ImageView ivUserAvatar = helper.getView(R.id.civ_user_avatar);
        ImageLoader.loadImageWithPlaceholder(mContext, item.getAvatar(), ivUserAvatar,
                R.drawable.ic_avatar_placeholder);
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_name, item.getNickName())
                .setText(R.id.tv_comment, item.getAppCount() + "个游戏");

        // Set before the cover loads so the card is clickable at once, just without a colour
        // extra.
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubjectDetailActivity.class);
                intent.putExtra("extra_subject", item);
                mContext.startActivity(intent);
            }
        });

        final TextView tvTitleBackground = helper.getView(R.id.tv_title_bg);
        // A target left from an earlier bind of this recycled view is cleared, cancelling the
        // older load before the new one starts.
        Object previousTarget = coverView.getTag(R.id.iv_cover);
        if (previousTarget instanceof SimpleTarget) {
            Glide.with(mContext).clear((SimpleTarget<?>) previousTarget);
        }
        // into returns the same target it was given, so the tag holds the target whose
        // onResourceReady runs below.
        coverView.setTag(R.id.iv_cover, Glide.with(mContext).asBitmap()
                .load(ImageLoader.buildGlideUrl(item.getCover()))
                .apply(new RequestOptions().placeholder(R.drawable.ic_subject_placeholder))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Captured so the palette callback can compare it with the view's current
                        // tag.
                        final Object request = this;
                        try {
                            // A SimpleTarget is not tied to a view, so the bitmap is set on the
                            // cover by hand.
                            coverView.setImageBitmap(resource);
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                                @Override
                                public void onGenerated(Palette p) {
                                    // If the view was rebound and now tags a different target, the
                                    // colour belongs to an older subject and is dropped.
                                    if (p == null || coverView.getTag(R.id.iv_cover) != request) {
                                        return;
                                    }
                                    Palette.Swatch swatch = p.getDominantSwatch();
                                    if (swatch == null) {
                                        return;
                                    }
                                    int rgb = swatch.getRgb();

                                    int r = (rgb & 0xff0000) >> 16;
                                    int g = (rgb & 0xff00) >> 8;
                                    int b = rgb & 0xff;

                                    int color = Color.argb(200, r, g, b);

                                    double y = 0.299 * r + 0.587 * g + 0.114 * b;
                                    // A swatch brighter than 200, such as (230,230,230) with
                                    // brightness 230, falls back to half-transparent black; a
                                    // darker swatch is used at alpha 200.
                                    if (y > 200) {
                                        tvTitleBackground.setBackgroundColor(Color.parseColor("#7F000000"));
                                        color = Color.parseColor("#7F000000");
                                    } else {
                                        tvTitleBackground.setBackgroundColor(color);
                                    }

                                    final int finalColor = color;
                                    // Once Palette finishes, the click listener also sends the
                                    // colour.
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
                            // Errors while showing the bitmap or starting Palette are only logged,
                            // and the card keeps its colourless listener.
                            e.printStackTrace();
                        }
                    }
                }));
    }
}
