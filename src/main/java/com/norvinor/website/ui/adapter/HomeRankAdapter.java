/*
 * Lays out ranking lists as horizontal cards, each a column of ranked apps with a rank badge,
 * name, icon and tag chips. Card width and margins are computed once in the constructor from the
 * screen width and dimension resources, then chosen for each card by its position. Each bind
 * empties the card and inflates a fresh row for every non-null app, so rows never carry state from
 * an earlier bind. Tapping a row opens that app's detail screen.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.RankEntity;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.screen.ScreenUtil;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

public class HomeRankAdapter extends BaseQuickAdapter<RankEntity, BaseViewHolder> {

    private Context context;
    private String[] hints;
    private int itemMarginEnd;
    private int itemMarginVertical;
    private int itemWidth;

    public HomeRankAdapter(Context context, @Nullable List<RankEntity> data) {
        super(R.layout.item_home_rank, data);
        this.context = context;

        hints = context.getResources().getStringArray(R.array.undraw);
        int position = new Random().nextInt(8);
        String tipStr = hints[position];

        int itemMargin = context.getResources().getDimensionPixelSize(R.dimen.common_margin_small);
        int itemPadding = context.getResources().getDimensionPixelSize(R.dimen.common_padding_small);
        itemMarginEnd = context.getResources().getDimensionPixelSize(R.dimen.common_margin_big);
        itemMarginVertical = context.getResources().getDimensionPixelSize(R.dimen.common_margin_smaller);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        // Cards other than the last take three quarters of the screen width, e.g. 810px on a
        // 1080px screen.
        double widthParam = screenWidth * 0.75;
        itemWidth = (int) widthParam;
    }

    @Override
    protected void convert(BaseViewHolder helper, final RankEntity item) {
        LinearLayout linearLayout = helper.getView(R.id.ll_rank);
        RecyclerView.LayoutParams llParams;
        // The first card puts the small margin at its start, the last card fills the remaining
        // width with the big margin at its start, and the others carry the big margin on both
        // sides. A one-item list takes the first branch.
        if (helper.getLayoutPosition() == 0) {
            llParams = new RecyclerView.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            llParams.setMargins(itemMarginVertical, itemMarginVertical, itemMarginEnd, itemMarginVertical);
            helper.itemView.setAlpha(1f);
        } else if (helper.getLayoutPosition() == mData.size() - 1) {
            llParams = new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            llParams.setMargins(itemMarginEnd, itemMarginVertical, itemMarginVertical, itemMarginVertical);
            // Only the first card resets alpha to fully opaque; the others are dimmed to 0.6.
            helper.itemView.setAlpha(0.6f);
        } else {
            llParams = new RecyclerView.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            llParams.setMargins(itemMarginEnd, itemMarginVertical, itemMarginEnd, itemMarginVertical);
            helper.itemView.setAlpha(0.6f);
        }
        linearLayout.setLayoutParams(llParams);

        //LinearLayout应用列表
        linearLayout.removeAllViews();
        // The card was emptied just above because a reused holder still holds the rows of its last
        // ranking. Null entries are skipped but still use up an index, so a null at index 1 makes
        // the next app show the third-place badge.
        for (int i = 0; i < item.getData().size(); i++) {
            final AppEntity app = item.getData().get(i);
            if (app != null) {
                //加载布局
                final View appItemView = View.inflate(context, R.layout.item_home_rank_app, null);
                //排行
                TextView rankText = appItemView.findViewById(R.id.ranking);
                ImageView rankImg = appItemView.findViewById(R.id.ranking_img_1);
                // Indexes 0 to 2 get medal images and later entries get plain numbers, so index 3
                // shows "4".
                if (i > 2) {
                    rankImg.setVisibility(View.GONE);
                    rankText.setText(String.valueOf(i + 1));
                } else {
                    rankText.setVisibility(View.GONE);
                    switch (i) {
                        case 0:
                            rankImg.setImageResource(R.mipmap.ranking_img_1);
                            break;
                        case 1:
                            rankImg.setImageResource(R.mipmap.ranking_img_2);
                            break;
                        case 2:
                            rankImg.setImageResource(R.mipmap.ranking_img_3);
                            break;
                    }
                }
                //名称
                TextView nameText = appItemView.findViewById(R.id.name);
                nameText.setText(app.getTitle());
                //图标
                ImageView val = appItemView.findViewById(R.id.icon);
                ImageLoader.loadImageWithRadius(context, app.getIcon(), val, 5);
                //标签
                LinearLayout linearLayoutTags = appItemView.findViewById(R.id.linearLayoutTags);
                fillTags(app, linearLayoutTags);
                linearLayout.addView(appItemView);

                //点击跳转App详情
                appItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, AppDetailXuanTingActivity.class);
                        intent.putExtra("extra_app", app);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Each row's tag layout is freshly inflated, so the chips are added without clearing it first.
     */
    private void fillTags(AppEntity app, LinearLayout linearLayoutTags) {
        java.util.List<String> tagList = TagLayoutHelper.Companion.parseTags(app.getTag());
        TagLayoutHelper.Companion.addTags(linearLayoutTags, tagList, 1);
    }
}
