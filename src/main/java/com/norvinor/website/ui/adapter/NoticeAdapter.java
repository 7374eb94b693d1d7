/*
 * Binds notice rows (name, relative time, content, optional user id badge, avatar, bordered
 * background and a "look" label) and sends a row tap to a screen chosen by notice type. The
 * routing lives in the static openNoticeTarget, which needs only a type, an id and a Context, so
 * it can be called without an adapter instance. Row binding uses mContext, the context
 * BaseQuickAdapter keeps. Types 0 through 7 are the routed ones, and they are also the only types
 * that show the "look" label.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.NoticeEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.CpDetailActivity;
import com.norvinor.website.ui.activity.DemandGameDetailActivity;
import com.norvinor.website.ui.activity.MySubjectActivity;
import com.norvinor.website.ui.activity.OrderListActivity;
import com.norvinor.website.ui.activity.TopicDetailActivity;
import com.norvinor.website.ui.widget.CustomView.BorderDrawer;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class NoticeAdapter extends BaseQuickAdapter<NoticeEntity, BaseViewHolder> {

    public NoticeAdapter(@Nullable List<NoticeEntity> data) {
        super(R.layout.item_notice, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final NoticeEntity item) {

        helper.setText(com.vallavan.lib.minigame.R.id.tv_name, item.getNickName())
                .setText(R.id.tv_time, DateUtils.formatRelativeDate(item.getmPostDate()));


        helper.setText(R.id.tv_content, item.getContentSpanned(mContext));


        BorderTextView tv_number = helper.getView(R.id.tv_number);
        // The user id is compared as the string "0": that value hides the badge, and any other
        // value shows it as "ID:" plus the id. The value must not be null.
        if (!item.getNoticeUserId().equals("0")) {
            tv_number.setVisibility(View.VISIBLE);
            tv_number.setText("ID:" + item.getNoticeUserId());
        } else {
            tv_number.setVisibility(View.GONE);
        }


        ImageView iv_avatar = helper.getView(R.id.iv_avatar);
        ImageLoader.loadPlaceholderCroppedImage(mContext, item.getAvatar(), iv_avatar, R.mipmap.def_head);


        LinearLayout ll_bg = helper.getView(R.id.ll_bg);
        BorderDrawer.apply(ll_bg, 1, Color.WHITE, 15, Color.parseColor("#26000000"), 5, 0, 4);


        TextView tv_look = helper.getView(R.id.tv_look);
        // The label shows, in the current skin color, only for types 0 to 7, the same range that
        // openNoticeTarget routes.
        if (item.getNoticeType() >= 0 && item.getNoticeType() <= 7) {
            tv_look.setTextColor(AppPreferences.getSkinColorValue());
            tv_look.setVisibility(View.VISIBLE);
        } else {
            tv_look.setVisibility(View.GONE);
        }

        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type and fromId are read from the item when the row is tapped.
                openNoticeTarget(item.getNoticeType(), item.getFromId(), mContext);
            }
        });
    }

    /**
     * Each case turns fromId into the id its target screen expects. Types 2 and 6 narrow it to
     * int, so those ids must fit in int range. Types outside 0 to 7 start nothing.
     */
    public static void openNoticeTarget(int noticeType, long fromId, Context context) {
        Intent intent;
        switch (noticeType) {
            case 0://App评论或点赞
                // The app detail screen gets an AppEntity carrying only the app id, under the same
                // "extra_app" key MyReplyAdapter uses.
                AppEntity appEntity = new AppEntity();
                appEntity.setAppId(fromId);
                intent = new Intent(context, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", appEntity);
                context.startActivity(intent);
                break;
            case 1://点赞或回复
                CommentDetailActivity.startActivity(context, fromId);
                break;
            case 2://我的需求历史回复
                intent = new Intent(context, DemandGameDetailActivity.class);
                intent.putExtra("extra_demandid", (int) fromId);
                context.startActivity(intent);
                break;
            case 3://个人专集的评论或点赞、审核通知
                // Type 3 opens the subject screen without using fromId.
                intent = new Intent(context, MySubjectActivity.class);
                intent.putExtra("extra_pager_index", 1);
                context.startActivity(intent);
                break;
            case 4://CP版本的评论或点赞
                intent = new Intent(context, CpDetailActivity.class);
                intent.putExtra("EXTRA_CPID", fromId);
                intent.putExtra("EXTRA_COMMENT", 1);
                context.startActivity(intent);
                break;
            case 5://订单
                // Type 5 opens the order list without using fromId.
                context.startActivity(new Intent(context, OrderListActivity.class));
                break;
            case 6://论坛点赞、回复
                TopicDetailActivity.Companion.start(context, (int) fromId);
                break;
            case 7://论坛回复评论
                // Type 7 builds its intent through CommentDetailActivity.getStartIntent and then
                // runs into the empty default.
                context.startActivity(CommentDetailActivity.getStartIntent(context, fromId, -1));
            default:

        }
    }
}
