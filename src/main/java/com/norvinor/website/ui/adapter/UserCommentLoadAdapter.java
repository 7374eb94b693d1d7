/*
 * Binds a user's own comments for a profile-style list. Each row shows what the comment refers to,
 * with star ratings only for type ids 0 and 3, and the liked state is read from the local
 * SuggestDao store rather than from the entity. Liking is not offered here: the like icon is
 * disabled and only shows state. Content text, the expand link and the image grid follow the same
 * binding rules as the post comment list. Clicks and long clicks on the content and icon are
 * reported through the base adapter's child listeners.
 */
package com.norvinor.website.ui.adapter;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.data.database.TYPE_FOR_SUGGEST_OR_DISAGREE;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.widget.CustomView.FivePointedStarView;
import com.norvinor.website.util.DateUtils;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.Arrays;
import java.util.List;

public class UserCommentLoadAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {

    /**
     * The activity supplies resources and the context for the type 0/3 icon; the other branches
     * use the base adapter's mContext.
     */
    private final BaseActivity activity;
    /**
     * Both colors are read once in the constructor and used to fill or gray out the five stars.
     */
    private int themeColor;
    private int grayColor;

    public UserCommentLoadAdapter(@Nullable List<CommentEntity> data, BaseActivity activity) {
        super(R.layout.user_comment_item_load_layout, data);
        this.activity = activity;
        themeColor = AppPreferences.getSkinColorValue();
        grayColor = activity.getResources().getColor(R.color.color_hint);
    }

    @Override
    protected void convert(BaseViewHolder helper, final CommentEntity item) {
        // 图标
        ImageView avatarView = helper.getView(R.id.iv_game_icon);
        // For type ids 0 and 3, the rating block is shown. Star k takes the theme color when stars
        // >= k, so 3 stars color stars 1 to 3 and leave 4 and 5 gray.
        if (item.getTypeId() == 0 || item.getTypeId() == 3) {
            ImageLoader.loadRoundedImage(activity, item.getReferenceIcon(), avatarView, R.drawable.default_image, 5);
            helper
                    .setText(R.id.tv_name, item.getReferenceName())
                    .setGone(R.id.my_rating, true);
            ((FivePointedStarView) helper.getView(R.id.my_star1)).setColor(item.getStars() >= 1 ? themeColor : grayColor);
            ((FivePointedStarView) helper.getView(R.id.my_star2)).setColor(item.getStars() >= 2 ? themeColor : grayColor);
            ((FivePointedStarView) helper.getView(R.id.my_star3)).setColor(item.getStars() >= 3 ? themeColor : grayColor);
            ((FivePointedStarView) helper.getView(R.id.my_star4)).setColor(item.getStars() >= 4 ? themeColor : grayColor);
            ((FivePointedStarView) helper.getView(R.id.my_star5)).setColor(item.getStars() >= 5 ? themeColor : grayColor);
        } else if (item.getTypeId() == 1) {
            ImageLoader.loadRoundedImage(mContext, item.getReferenceIcon(), avatarView, R.drawable.default_image, 5);
            helper
                    .setText(R.id.tv_name, item.getReferenceName())
                    .setGone(R.id.my_rating, false);
        }
        else if (item.getTypeId() == 2) {
            ImageLoader.loadRoundedImage(mContext, item.getReferenceIcon(), avatarView, R.drawable.default_image, 5);
            helper
                    .setText(R.id.tv_name, item.getReferenceName())
                    .setGone(R.id.my_rating, false);
        }
        else {
            // For any other type id, the icon gets an empty path with the default image as
            // placeholder, the name is cleared and the rating is hidden.
            ImageLoader.loadRoundedImage(mContext, "", avatarView, R.drawable.default_image, 5);
            helper
                    .setText(R.id.tv_name, "")
                    .setGone(R.id.my_rating, false);
        }
        // find your image in drawables

        Drawable up = activity.getResources().getDrawable(R.drawable.up).mutate();
        // The liked state comes from the locally stored suggestion for this comment id. When it is
        // recorded but the count is 0, the entity's count goes up to 1, so it is never shown as
        // zero likes.
        if (SuggestDao.hasSuggestion(helper.itemView.getContext(), item.getCommentId(), TYPE_FOR_SUGGEST_OR_DISAGREE.TYPE_FOR_COMMENT.getType())) {
            // Set your color
            up.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
            if (item.getGood() == 0) {
                item.setGood(item.getGood() + 1);
            }
        } else {
            // Set your color
            up.setColorFilter(mContext.getResources().getColor(R.color.grey1), PorterDuff.Mode.SRC_IN);
        }
        // A stateful wrapper is built around the tinted icon; it is the drawable put on iv_like in
        // the chain below.
        StateListDrawable uplike = new StateListDrawable();
        uplike.addState(new int[]{android.R.attr.state_enabled}, up);
        uplike.addState(new int[]{-android.R.attr.state_selected}, up);
        (helper.getView(R.id.iv_like)).setEnabled(false);
        // The version and device rows show only when their text is not empty. The level block and
        // the recommend badge are always hidden, and the featured mark follows isFine.
        helper
                .setText(R.id.tv_like, String.valueOf(item.getGood()))
                .setText(R.id.tv_reply, item.getReplyCount() + "")// 设置回复数
                .setText(R.id.tv_rank, item.getReferenceVersion())// 版本号
                .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatRelativeDate(item.getPostDate()))// 设置时间
                .setText(R.id.tv_phone, item.getPhone())// 手机型号
                .setText(R.id.tv_sdk, DeviceUtils2.formatSdkVersion(item.getSdkVersion()))// 系统版本
                .setGone(R.id.device_layout, !TextUtils.isEmpty(item.getReferenceVersion()))// 版本号可见性
                .setGone(R.id.phone_layout, !TextUtils.isEmpty(item.getPhone()))// 手机型号
                .setImageResource(R.id.iv_reply, R.drawable.button_default_selector)
                .setImageDrawable(R.id.iv_like, uplike)// 点赞
                .setGone(R.id.rl_level, false)
                .setGone(R.id.iv_fine_, item.isFine())// 是否精品
                .setGone(R.id.recommend, false)
                .addOnClickListener(R.id.iv_comment_content)
                .addOnClickListener(R.id.iv_game_icon)
                .addOnLongClickListener(R.id.iv_comment_content);
        // 内容
        CheckOverSizeTextView contentText = helper.getView(R.id.iv_comment_content);
        contentText.setUbbText(item.getContent());

        // 展开全文
        TextView tv_expendOfClose = (TextView) helper.getView(R.id.tv_expendOfClose);
        // The position tag lets the overflow callback skip results that belong to an earlier
        // binding of this recycled view.
        tv_expendOfClose.setTag(helper.getAdapterPosition());
        tv_expendOfClose.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary));
        contentText.setOnOverLineChangedListener(isOverLine -> {
            int position = (int) (tv_expendOfClose.getTag());
            // Only a result for the row that is bound now changes the visibility of the "expand"
            // link.
            if (position == helper.getAdapterPosition()) {
                if (isOverLine) {
                    tv_expendOfClose.setVisibility(View.VISIBLE);
                } else {
                    tv_expendOfClose.setVisibility(View.GONE);
                }
            }
        });

        RecyclerView recyclerView = helper.getView(R.id.rl_images);
        // 图片列表
        List<String> imagesList = null;
        String images = item.getImagePaths();
        if (!TextUtils.isEmpty(images)) {
            // Paths are split on a literal "|". An empty or null string hides the grid instead of
            // producing a single empty entry.
            imagesList = Arrays.asList(images.split("\\|"));
        }
        if (imagesList == null || imagesList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
        } else {
            ImageGridAdapter.Builder builder = new ImageGridAdapter.Builder();
            builder.setItems(imagesList);
            builder.setLocal(false);
            builder.setRatio(mContext.getResources().getDimension(R.dimen.toolbar_height));
            // The column count is the image count capped at 3, and the GridLayoutManager below
            // uses the same number.
            builder.setColumnCount(Math.min(imagesList.size(), 3));
            builder.setHasLoadMore(false);
            builder.setHorizontalPadding(0);
            builder.setSpacing(mContext.getResources().getDimensionPixelOffset(R.dimen.toolbar_height));
            builder.setVerticalPadding(builder.getSpacing());
            builder.setRowSpacing(builder.getVerticalPadding());
            builder.setLimited(true);
            // The cell shape depends on the count: 1 image is 2:1, 2 images are 8:5, and 3 or more
            // are square.
            if (imagesList.size() == 1) {
                builder.setAspectRatio(2, 1);
            }
            else if (imagesList.size() == 2) {
                builder.setAspectRatio(8, 5);
            }
            else {
                builder.setAspectRatio(1, 1);
            }
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, builder.getColumnCount()));
            recyclerView.setAdapter(new ImageGridAdapter(builder));
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setVisibility(View.VISIBLE);
            // Touches on the grid are passed to the row view, so the row still reacts to touches
            // that land on the images.
            recyclerView.setOnTouchListener((v, event) -> helper.itemView.onTouchEvent(event));
        }
    }
}
