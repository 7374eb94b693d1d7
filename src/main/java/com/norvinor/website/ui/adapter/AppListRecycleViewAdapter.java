/*
 * Binds rows of an app list. Each row shows a tag icon, a rounded app icon, a download button set
 * up by DownloadButtonHelper, tag chips, a summary line, and a title with an optional subtitle.
 * When clicks are enabled, tapping the row opens AppDetailXuanTingActivity for that entity. The
 * summary joins the parsed tags and, for games that are not H5, appends the formatted file size.
 */
package com.norvinor.website.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EllipsizeTextView;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Random;

public class AppListRecycleViewAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    private Context context;
    private String[] tagNames;
    private boolean clickEnabled = true;

    public AppListRecycleViewAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.item_search_app_list, data);
        this.context = context;
        // An index from 0 to 7 is drawn, so the app_tag array must hold at least eight entries.
        this.tagNames = context.getResources().getStringArray(R.array.app_tag);
        String tagName = tagNames[new Random().nextInt(8)];
    }

    /**
     * Only rows bound after this call see the new value; rows already on screen change when they
     * are rebound.
     */
    public void setClickEnabled(boolean clickEnabled) {
        this.clickEnabled = clickEnabled;
    }

    @Override
    protected void convert(BaseViewHolder holder, AppEntity item) {
        ImageView ivStar = (ImageView) holder.getView(R.id.iv_star);
        int iconResId = DensityUtils.getTagIconRes(item.getTag());
        // A result of 0 means the tag has no icon, and the image is then cleared so a recycled row
        // does not keep an earlier row's icon.
        if (iconResId != 0) {
            ivStar.setImageResource(iconResId);
        } else {
            ivStar.setImageBitmap(null);
        }

        ImageView appIcon = (ImageView) holder.getView(R.id.iv_icon);
        ImageLoader.loadCornerImage(context,
                item.getIcon(),
                appIcon,
                R.drawable.ic_loading, 5);

        if (clickEnabled) {
            RelativeLayout linearLayout = (RelativeLayout) holder.getView(R.id.rl_rootAppLayout);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(context, AppDetailXuanTingActivity.class);
                    it.putExtra("extra_app", item);
                    context.startActivity(it);
                }
            });
        }

        ProgressButtonColor button = holder.getView(com.leto.game.fcm.R.id.btn_download);
        button.setTag(item);
        // The entity is set as the button's tag before DownloadButtonHelper binds it.
        DownloadButtonHelper.bindAppButton(item, button, context);
        LinearLayout tagsLayout = (LinearLayout) holder.getView(R.id.lv_tags);
        List<String> tags = TagLayoutHelper.Companion.parseTags(item.getTag());
        String tagTextInfo = TagLayoutHelper.Companion.joinTags(tags);
        TagLayoutHelper.Companion.addTags(tagsLayout, tags, 1);
        // A non-H5 game gets " · " and its formatted size after the joined tags; an H5 game shows
        // the tags alone.
        if (GameTypeEnum.Companion.fromCode(item.getGameClassType()) != GameTypeEnum.GAME_TYPE_H5) {
            tagTextInfo += " · " + DensityUtils.formatFileSize(item.getSize());
        }
        // setGone with false hides the view, so the publish time is never shown in this list.
        holder.setGone(R.id.lv_publishTime, false)
                .setText(R.id.tv_size, tagTextInfo);

        TextView tvTitle = (EllipsizeTextView) holder.getView(com.leto.game.fcm.R.id.tv_title);
        TextView tvSubTitle = (TextView) holder.getView(R.id.tv_SubTitle);
        tvTitle.setText(item.getShowTitle());
        String subtitle = item.getShowSubtitle();
        // The subtitle view is hidden when the subtitle is empty and shown otherwise; its text is
        // set in both cases.
        if (StringUtils.isEmpty(subtitle)) {
            holder.setGone(R.id.tv_SubTitle, false);//不显示第二行标题
        } else {
            holder.setGone(R.id.tv_SubTitle, true);
        }
        tvSubTitle.setText(subtitle);
    }
}
