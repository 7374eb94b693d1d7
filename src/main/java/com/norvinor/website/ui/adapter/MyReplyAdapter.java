/*
 * Binds each reply record to one row of R.layout.item_my_reply, choosing the title, cover image
 * and star display from the record's comment type id: 0 for an app, 1 for an article, 2 for a
 * forum topic, anything else blank. The highlight and empty-star colors are read once in the
 * constructor and shared by convert and setStarRating. convert also fills the honor badge, the
 * foldable content with its expand label, the tags, the status and user lines, and two click
 * handlers. The detail icon opens the app, article or topic screen for the type, while a tap
 * anywhere else on the row opens the comment detail.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.MyReplyEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.TopicDetailActivity;
import com.norvinor.website.ui.widget.CustomView.FivePointedStarView;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.norvinor.website.util.ui.widget.CheckOverSizeTextView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;
import java.util.Random;

public class MyReplyAdapter extends BaseQuickAdapter<MyReplyEntity, BaseViewHolder>  {
    /**
     * Taken from the skin preference when the adapter is built, so every row keeps that value even
     * if the preference changes later; it colors the title, the status line and the filled stars.
     */
    final private int highlightColor;//高亮颜色
    /**
     * Color for the stars above the rating, so a rating of 2 leaves three stars in this color.
     */
    final private int emptyStarColor;
    private Context context;
    private final String[] hintTexts;

    public MyReplyAdapter(Context context, @Nullable List<MyReplyEntity> data) {
        super(R.layout.item_my_reply, data);

        this.context = context;
        emptyStarColor = context.getResources().getColor(R.color.StarEmptyColor);

        highlightColor = AppPreferences.getSkinColorValue();
        hintTexts = context.getResources().getStringArray(R.array.HintTexts);
        String hintText = hintTexts[new Random().nextInt(8)];
    }

    @Override
    protected void convert(BaseViewHolder helper, final MyReplyEntity item) {

        ImageView iv_user = helper.getView(R.id.iv_user);
        ImageLoader.loadPlaceholderCroppedImage(context, item.getmAvatar(), iv_user, R.mipmap.def_head);

        ImageView iv_game = helper.getView(R.id.iv_game);
        // Corner radius in pixels from the DP5 dimension, passed to the rounded loader in every
        // type branch below.
        int backgroundTopLeftRadius = helper.itemView.getResources().getDimensionPixelOffset(R.dimen.DP5);
        // Type 0 is the only branch that shows the star group (BaseViewHolder.setGone with true
        // makes the view visible) and recolors the stars; the other branches hide the group.
        if(item.getmCommentTypeId() == 0) {
            helper.setText(R.id.tv_title, item.getAppName())
                    .setGone(R.id.group_star, true);

            ImageLoader.loadRoundedImage(context, item.getAppIcon(), iv_game, R.mipmap.def_pic, backgroundTopLeftRadius);

            setStarRating(item.getmStar(), helper);
        }else if(item.getmCommentTypeId() == 1){
            helper.setText(R.id.tv_title, item.getmArticleTitle())
                    .setGone(R.id.group_star, false);

            ImageLoader.loadRoundedImage(context, item.getmArticleCover(), iv_game, R.mipmap.def_pic, backgroundTopLeftRadius);
        }else if(item.getmCommentTypeId() == 2){
            helper.setText(R.id.tv_title, item.getBbsTopicTitle())
                    .setGone(R.id.group_star, false);

            ImageLoader.loadRoundedImage(context, item.getBbsSessionIcon(), iv_game, R.mipmap.def_pic, backgroundTopLeftRadius);
        }else{
            helper.setText(R.id.tv_title, "")
                    .setGone(R.id.group_star, false);

            ImageLoader.loadRoundedImage(context, "", iv_game, R.mipmap.def_pic, backgroundTopLeftRadius);
        }

        String title = item.getHonorName();
        // A null or empty honor name hides the badge; otherwise it shows with that name.
        if(TextUtils.isEmpty(title)){
            helper.setGone(R.id.tv_jinghua, false);
        }else{
            helper.setGone(R.id.tv_jinghua, true)
                    .setText(R.id.tv_jinghua, title);
        }

        //内容
        CheckOverSizeTextView tv_content = helper.getView(R.id.tv_content);
        final TextView tv_exp = helper.getView(R.id.tv_exp_content);
        tv_content.setUbbText(item.getCommentContent());
        // Views are recycled, so the tag records the adapter position this binding was made for;
        // the fold callback below changes the expand label only while the holder still sits at
        // that position.
        tv_exp.setTag(helper.getAdapterPosition());
        // Reset on every bind so a recycled label always starts in the same color.
        tv_exp.setTextColor(ContextCompat.getColor(context, R.color.DarkGray));
        tv_content.setOnOverLineChangedListener(new CheckOverSizeTextView.OverLineListener() {
            @Override
            public void onFoldChanged(boolean overflow) {
                if((Integer) tv_exp.getTag() == helper.getAdapterPosition()) {
                    if (overflow) {
                        tv_exp.setVisibility(View.VISIBLE);
                    } else {
                        tv_exp.setVisibility(View.GONE);
                    }
                }
            }
        });

        LinearLayout ll_tags = helper.getView(R.id.ll_tags);
        // The item's raw tag value is parsed into a list and the resulting tag views are added
        // into ll_tags.
        List<String> tags = TagLayoutHelper.Companion.parseTags(item.getTag());
        TagLayoutHelper.Companion.addTags(ll_tags, tags, 0);

        //标题
        helper.setTextColor(R.id.tv_title, highlightColor);

        // The spanned content is joined to the prefix by string concatenation, which uses its
        // toString(), so tv_status receives plain text. The level line reads like "rank(Lv3)" for
        // level 3.
        helper.setText(R.id.tv_status, "我的回复:" + item.getContentSpanned(context))
                .setTextColor(R.id.tv_status, highlightColor)
                .setText(R.id.tv_name, item.getToNickname())
                .setText(R.id.tv_level, item.getmRank() + "(Lv" + item.getmLevel() + ")");


        // Built fresh on each bind with only the app id and icon, then captured by the detail-icon
        // listener for type 0.
        final AppEntity appEntity = new AppEntity();
        appEntity.setAppId(item.getAppId());
        appEntity.setIcon(item.getAppIcon());
        helper.getView(R.id.iv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is checked again at click time; ids other than 0, 1 and 2 start
                // nothing.
                if(item.getmCommentTypeId() == 0) {
                    Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", appEntity);
                    // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing instance of
                    // the detail screen in the task instead of stacking another copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }else if(item.getmCommentTypeId() == 1) {
                    Intent intent = new Intent(context, ArticleDetailActivity.class);
                    intent.putExtra("id", item.getmArticleId());
                    context.startActivity(intent);
                }else if(item.getmCommentTypeId() == 2){
                    TopicDetailActivity.Companion.start(context, item.getBbsTopicId());
                }
            }
        });

        // The whole row always opens the comment detail with the comment id and app id, whatever
        // the type.
        helper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentDetailActivity.startActivity(context, item.getCommentId(), item.getAppId());
            }
        });

    }

    /**
     * Only ratings from 1 to 5 recolor the stars; any other value leaves all five views with the
     * colors they already had.
     */
    private void setStarRating(int star, BaseViewHolder helper) {
        if (star > 0 && star <= 5) {
            //五角星
            FivePointedStarView starViewOne = helper.getView(R.id.starViewOne);
            FivePointedStarView starViewTwo = helper.getView(R.id.starViewTwo);
            FivePointedStarView starViewThree = helper.getView(R.id.starViewThree);
            FivePointedStarView starViewFour = helper.getView(R.id.starViewFour);
            FivePointedStarView starViewFive = helper.getView(R.id.starViewFive);

            starViewOne.setColor(highlightColor);
            // Each star is filled when the rating reaches its place; for star = 3 the first three
            // take highlightColor and the fourth and fifth take emptyStarColor.
            starViewTwo.setColor(star >= 2 ? highlightColor : emptyStarColor);
            starViewThree.setColor(star >= 3 ? highlightColor : emptyStarColor);
            starViewFour.setColor(star >= 4 ? highlightColor : emptyStarColor);
            starViewFive.setColor(star == 5 ? highlightColor : emptyStarColor);
        }
    }
}
