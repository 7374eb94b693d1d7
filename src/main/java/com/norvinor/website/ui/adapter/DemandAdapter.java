/*
 * Binds game-request records into rows: requester avatar, name and level, which open the profile;
 * the request body with fold detection; a game-address link; and a status button colored by status
 * text. A record whose status is the "待提交" literal is a draft: the row shows the draft card and
 * reopens the request form instead of the detail screen. A numeric explain value is read as an app
 * id. When the status is "处理成功", the address link becomes a download link to that app.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DemandGameEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.DemandGameActivity;
import com.norvinor.website.ui.activity.DemandGameDetailActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.activity.WebActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DemandAdapter extends BaseQuickAdapter<DemandGameEntity, BaseViewHolder> {

    private final Context context;
    private final int themeColor;

    public DemandAdapter(Context context, @Nullable List<DemandGameEntity> data) {
        super(R.layout.layout_demand_item, data);
        this.context = context;
        themeColor = AppPreferences.getSkinColorValue();
    }

    @Override
    protected void convert(BaseViewHolder helper, DemandGameEntity demandGameEntity) {
        // Draft rows differ in click target and in which sections are visible.
        boolean draft = false;
        if (demandGameEntity.getStatus() != null && demandGameEntity.getStatus().equals("待提交")) {
            draft = true;
        }
        TextView explain = helper.getView(R.id.tv_explain);
        explain.setTextColor(themeColor);
        long appId = 0;
        // An empty explain, or the literal text "null", hides the result line.
        if (StringUtils.isEmpty(demandGameEntity.getExplain()) || demandGameEntity.getExplain().equals("null")) {
            explain.setVisibility(View.GONE);
        } else {
            // matches() needs the whole text to be digits: "1024" sets appId 1024 and hides the
            // result line, while "bad link" keeps appId 0 and shows the text as the processing
            // result.
            Matcher matcherNumber = Pattern.compile("[0-9]*").matcher(demandGameEntity.getExplain());
            if (matcherNumber.matches()) {
                appId = Long.parseLong(demandGameEntity.getExplain());
            }
            if (appId <= 0) {
                explain.setVisibility(View.VISIBLE);
                explain.setText("处理结果:" + demandGameEntity.getExplain());
            } else {
                explain.setVisibility(View.GONE);
                explain.setText("");
            }
        }

        //荣耀显示
        String honorNameValue = demandGameEntity.getHonorName();
        if (TextUtils.isEmpty(honorNameValue)) {
            helper.setGone(R.id.tv_honor_name, false);
        } else {
            helper.setGone(R.id.tv_honor_name, true)
                    .setText(R.id.tv_honor_name, honorNameValue);
        }

        //头像
        ImageView icon = helper.getView(R.id.iv_icon);
        ImageLoader.loadImageWithPlaceholder(context, demandGameEntity.getAvatar(), icon, R.drawable.ic_default_user_icon);

        TextView nameTextView = helper.getView(R.id.tv_name);
        nameTextView.setText(demandGameEntity.getNickName());
        TextView levelTextView = helper.getView(R.id.tv_level);
        levelTextView.setText(" Lv." + demandGameEntity.getLevel() + " ");
        //监听器
        View.OnClickListener onClickListener = (v) -> UserInfoActivity.startActivity(context, demandGameEntity.getmUserId());

        icon.setOnClickListener(onClickListener);
        nameTextView.setOnClickListener(onClickListener);
        levelTextView.setOnClickListener(onClickListener);

        // A copy the lambda can capture, since draft is reassigned above.
        boolean finalDraft = draft;
        helper.itemView.setOnClickListener((v -> {
            if (!finalDraft) {
                Intent intent = new Intent(context, DemandGameDetailActivity.class);
                intent.putExtra("extra_demandid", demandGameEntity.getDemandId());
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, DemandGameActivity.class);
                intent.putExtra("extra_demandname", demandGameEntity.getTitle());
                intent.putExtra("extra_demandurl", demandGameEntity.getUrl());
                intent.putExtra("extra_demandother", demandGameEntity.getContent());
                //POSITION
                intent.putExtra("extra_draftid", helper.getLayoutPosition());
                // Brings an existing request-form screen to the front instead of stacking a new
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                context.startActivity(intent);
            }
        }));

        if (draft) {
            //草稿
            helper.setGone(R.id.cv_draft, true)
                    .setGone(R.id.ll_reply_content, false)
                    .addOnClickListener(R.id.cv_draft);
        } else {
            helper.setText(R.id.tv_reply_count, "" + demandGameEntity.getReplyCount())
                    .setGone(R.id.cv_draft, false)
                    .setGone(R.id.ll_reply_content, true);
        }
        // content
        CheckOverSizeTextView testView = helper.getView(R.id.tv_content);
        TextView textView_slide = helper.getView(R.id.fold_textView);
        testView.setText("说明:" + demandGameEntity.getContent());
        // The position tag lets a late fold callback from a recycled row be ignored when the
        // holder now shows another item.
        textView_slide.setTag(helper.getAdapterPosition());
        textView_slide.setTextColor(ContextCompat.getColor(context, R.color.white));
        testView.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineListener() {
            @Override
            public void onFoldChanged(boolean overLine) {
                if ((int) textView_slide.getTag() == helper.getAdapterPosition()) {
                    if (overLine) {
                        textView_slide.setVisibility(View.VISIBLE);
                    } else {
                        textView_slide.setVisibility(View.GONE);
                    }
                }
            }
        });

        //游戏地址
        ((ImageView) helper.getView(R.id.iv_site)).setColorFilter(themeColor);
        TextView textViewWeb = helper.getView(R.id.tv_site);
        textViewWeb.setTextColor(themeColor);
        // Text and listener are reset on every bind, so a recycled row from a successful request
        // does not keep the download label or target.
        textViewWeb.setText("查看游戏地址");
        textViewWeb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("extra_title", demandGameEntity.getTitle());
                intent.putExtra("extra_url", demandGameEntity.getUrl());
                context.startActivity(intent);
            }
        });

        ProgressButtonColor progressButtonColor = helper.getView(R.id.progress_button);
        progressButtonColor.setCurrentText(demandGameEntity.getStatus());
        // The status text chooses the button color: waiting and processing use the theme color,
        // invalid and failed use red, success uses green. Other statuses keep whatever background
        // the button already has.
        if (!TextUtils.isEmpty(demandGameEntity.getStatus())) {
            switch (demandGameEntity.getStatus()) {
                case "等待处理":
                    progressButtonColor.setmBackgroundColor(themeColor);
                    break;
                case "无效点播":
                case "点播失败":
                    progressButtonColor.setmBackgroundColor(context.getResources().getColor(R.color.demand_red));
                    break;
                case "处理成功":
                    progressButtonColor.setmBackgroundColor(context.getResources().getColor(R.color.demand_green2));
                    // Only a successful request with a numeric app id swaps the address link for a
                    // download link.
                    if (appId > 0) {
                        textViewWeb.setText("下载应用");
                        long finalAppId = appId;
                        textViewWeb.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The app entity carries only the id; the detail screen also gets
                                // the whole request record.
                                AppEntity appEntity = new AppEntity();
                                appEntity.setAppId(finalAppId);
                                Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
                                intent.putExtra("extra_app", appEntity);
                                intent.putExtra("extra_demanddetailid", demandGameEntity);
                                context.startActivity(intent);
                            }
                        });
                    }

                    break;
                case "正在处理":
                    progressButtonColor.setmBackgroundColor(themeColor);
                    break;
            }
        }

        helper.setTextColor( R.id.tv_status,themeColor)
                .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatRelativeDate(demandGameEntity.getPostDate()))
                .setText(com.leto.game.fcm.R.id.tv_title, demandGameEntity.getTitle());


    }
}
