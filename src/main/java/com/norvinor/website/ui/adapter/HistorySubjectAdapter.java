/*
 * Binds viewed-subject history entries to full-width cover cards with a title, a relative view
 * time and an edit-mode checkbox. Glide loads each cover as a bitmap, and Palette then picks its
 * dominant colour to tint the title strip. That colour is also passed to SubjectDetailActivity
 * when the card is tapped. Both loads finish asynchronously, so the card view is tagged with its
 * item and every callback checks that tag before touching views; results for cards already rebound
 * to another subject are dropped. The checked flag is stored on the entity, and changes are
 * reported to the listener from setCheckListener.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.SubjectDetailActivity;
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.screen.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class HistorySubjectAdapter extends BaseQuickAdapter<SubjectEntity, BaseViewHolder> {

    private boolean editMode;
    private Context context;
    /**
     * Screen width and margin are measured once here and reused for every card's size.
     */
    private int screenWidth;
    private int itemMargin;
    private View.OnClickListener checkListener;
    private SimpleDateFormat dateFormat;

    public HistorySubjectAdapter(Context context, @Nullable List<SubjectEntity> data) {
        super(R.layout.item_history_subject, data);
        this.context = context;
        screenWidth = ScreenUtil.getScreenWidth(context);
        itemMargin = DensityUtils.dpToPx(context, 5.0F);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        // Rebinds all cards so each check area matches the new mode.
        notifyDataSetChanged();
    }

    public boolean getEditMode() {
        return this.editMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, final SubjectEntity item) {
        final ViewGroup viewGroup = helper.getView(R.id.cardView);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewGroup.getLayoutParams();
        // Each card is the screen width minus a margin on each side, with a 2:1 aspect ratio; a
        // 1080px screen and a 15px margin give 1050 by 525.
        params.width = screenWidth - itemMargin * 2;
        params.height = (screenWidth - itemMargin * 2) / 2;
        params.setMargins(itemMargin, 0, itemMargin, 0);
        viewGroup.setLayoutParams(params);
        // Records which subject this card currently shows; the Glide and Palette callbacks compare
        // against it to detect reuse.
        viewGroup.setTag(R.id.cardView, item);
        // Clears the previous subject's click handler. The card becomes clickable again only once
        // Palette has produced a colour for this subject, and it stays unclickable if no dominant
        // swatch is found.
        viewGroup.setOnClickListener(null);

        final ImageView imageView = helper.getView(R.id.iv_img);
        TextView tvTitle = helper.getView(R.id.tv_title);
        tvTitle.setText(item.getTitle());
        final TextView titleBg = helper.getView(R.id.tv_title_bg);

        Glide
                .with(context)
                .asBitmap()
                .load(ImageLoader.buildGlideUrl(item.getCover()))
                .apply(new
                        RequestOptions()
                        .placeholder(R.drawable.ic_defaut_100)
                )
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Drops the bitmap if the card was rebound to another subject while
                        // loading.
                        if (viewGroup.getTag(R.id.cardView) != item) {
                            return;
                        }
                        try {
                            imageView.setImageBitmap(resource);
                            // generate with a listener runs asynchronously, so the card's tag is
                            // checked again inside onGenerated.
                            Palette.from(resource).generate(new Palette.PaletteAsyncListener() {//用Palette提取图片主色调
                                @Override
                                public void onGenerated(Palette palette) {

                                    if (palette != null && palette.getDominantSwatch() != null
                                            && viewGroup.getTag(R.id.cardView) == item) {
                                        int mainColor = palette.getDominantSwatch().getRgb();
                                        // Splits the RGB int into channels; the swatch's alpha
                                        // bits are ignored and replaced by 200 of 255 below.
                                        int red = (mainColor & 0xff0000) >> 16;
                                        int green = (mainColor & 0x00ff00) >> 8;
                                        int blue = (mainColor & 0x0000ff);
                                        int color = Color.argb(200, red, green, blue);
                                        //明度计算
                                        double shade = (0.299 * red + 0.587 * green + 0.114 * blue);
                                        // The weighted brightness runs from 0 to 255. Pure white
                                        // scores 255 and gets the dark overlay, while mid-grey
                                        // 128,128,128 scores 128 and keeps its own
                                        // semi-transparent colour.
                                        if (shade > 200) {//主色调偏亮时改用半透明黑色背景
                                            titleBg.setBackgroundColor(Color.parseColor("#7F000000"));
                                            color = Color.parseColor("#7F000000");
                                        } else {
                                            titleBg.setBackgroundColor(color);
                                        }
                                        // The colour actually painted, dark overlay or tint, is
                                        // captured so the detail screen opens with the same
                                        // colour.
                                        final int clickColor = color;
                                        viewGroup.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent intent = new Intent(context, SubjectDetailActivity.class);
                                                intent.putExtra("extra_subject", item);
                                                intent.putExtra("extra_color", clickColor);
                                                context.startActivity(intent);
                                            }
                                        });
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // A failure while setting the bitmap or starting Palette is only
                            // logged, which leaves the card without a tint or a click handler.
                            e.printStackTrace();
                        }
                    }
                });
        final SmoothCheckBox checkBox = helper.getView(R.id.checkBox);
        checkBox.setChecked(item.isChecked());
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state lives on the entity, so it survives scrolling; the box is
                // synced from it and then the owner is notified.
                item.setChecked(!item.isChecked());
                checkBox.setChecked(item.isChecked());
                if (checkListener != null) {
                    checkListener.onClick(view);
                }
            }
        });

        View check_layout = helper.getView(R.id.check_layout);
        check_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on the larger check area go through the checkbox's own toggle path.
                checkBox.performClick();
            }
        });

        // The check area is shown only in edit mode; the time is formatted to a full date string
        // first and then made relative by DateUtils.
        helper
                .setText(R.id.tv_time, DateUtils.formatRelativeDate(dateFormat.format(new Date(item.getHistoryTime()))))
                .setGone(R.id.check_layout, editMode);
    }

    public void setCheckListener(View.OnClickListener listener) {
        this.checkListener = listener;
    }
}
