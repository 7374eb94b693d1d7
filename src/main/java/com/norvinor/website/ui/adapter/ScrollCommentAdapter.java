/*
 * Binds CommentWallEntity items into comment cards for a horizontal list. Each card shows the game
 * icon and title, the UBB-rendered comment, a star rating in the skin colour, and the commenter's
 * avatar and nickname. The card has a shadow border in shadowColor. Tapping the app area opens the
 * app detail screen, tapping the stars or text opens the comment detail, and tapping the user area
 * opens the profile.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.CommentWallEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.UserInfoActivity;
import com.norvinor.website.ui.widget.CustomView.BorderDrawer;
import com.norvinor.website.ui.widget.CustomView.StarBarView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinalwb.are.RichTextView;

import java.util.List;

public class ScrollCommentAdapter extends BaseQuickAdapter<CommentWallEntity, BaseViewHolder> {
    private Activity activity;
    /**
     * The constructor always replaces this with a translucent black before any binding happens.
     */
    private int shadowColor = Color.WHITE;
    /**
     * padding is the 10 dp outer inset, and spacing is the 5 dp inner inset between cards.
     */
    private int padding;
    private int spacing;

    public ScrollCommentAdapter(Activity activity, @Nullable List<CommentWallEntity> data) {
        super(R.layout.item_recycler_comment, data);
        this.activity = activity;
        shadowColor = Color.parseColor("#30000000");
        padding = DensityUtils.dpToPx(this.activity, 10);
        spacing = DensityUtils.dpToPx(this.activity, 5);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CommentWallEntity item) {
        final LinearLayout layout = helper.getView(R.id.ll_parent);

        // The first card gets the outer padding on its left and the last card on its right.
        // Neighbours each give 5 dp, so the gap between two cards is 10 dp, which equals the outer
        // edge. A single-item list takes the first branch.
        if (helper.getLayoutPosition() == 0) {
            layout.setPadding(padding, padding, spacing, padding);
        } else if (helper.getLayoutPosition() == mData.size() - 1) {
            layout.setPadding(spacing, padding, padding, padding);
        } else {
            layout.setPadding(spacing, padding, spacing, padding);
        }

        ImageView imgView = helper.getView(R.id.gameIcon);
        TextView titleView = helper.getView(R.id.gameName);
        // The layout's content_text must be a CheckOverSizeTextView, or this cast throws.
        RichTextView contentView = (CheckOverSizeTextView) helper.getView(R.id.content_text);
        StarBarView barView = helper.getView(R.id.star_bar_view);
        ImageView avatarView = helper.getView(R.id.userIcon);
        TextView nickNameView = helper.getView(R.id.tv_nickname);
        RelativeLayout appInfoLayout = helper.getView(R.id.rl_app_info_layout);
        RelativeLayout userInfoLayout = helper.getView(R.id.rl_user_info_layout);

        LinearLayout linearLayout = helper.getView(R.id.ll_item_layout);
        // Applied on every bind, so recycled rows get the shadow border again.
        BorderDrawer.apply(linearLayout, 8, shadowColor, 10, 0, 5);

        ImageLoader.loadImageWithRadius(activity, item.getIcon(), imgView, 5);
        titleView.setText(item.getTitle());
        contentView.setUbbText(item.getContent());
        barView.setStarMark(item.getStar());
        // Empty stars are white and filled stars use the user's skin colour.
        barView.setStarColors(Color.WHITE, AppPreferences.getSkinColorValue());
        ImageLoader.loadPlaceholderCroppedImage(activity, item.getAvatar(), avatarView, R.drawable.ic_newhand);
        nickNameView.setText(item.getNickName());

        appInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the app id and title are filled in, and this partial entity is passed as
                // "extra_app".
                AppEntity appEntity = new AppEntity();
                appEntity.setAppId(item.getAppId());
                appEntity.setTitle(item.getTitle());
                Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", appEntity);
                activity.startActivity(intent);
            }
        });

        barView.setOnClickListener(v -> CommentDetailActivity.startActivity(activity, item.getCommentId(), item.getAppId()));
        contentView.setOnClickListener(v -> CommentDetailActivity.startActivity(activity, item.getCommentId(), item.getAppId()));
        // The commenter id is a decimal string and is parsed only when tapped.
        userInfoLayout.setOnClickListener(v -> UserInfoActivity.startActivity(activity, Long.parseLong(item.getmOUserId(), 10)));
    }

}
