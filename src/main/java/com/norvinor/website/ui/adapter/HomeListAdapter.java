/*
 * Binds apps to rows of the home list, each with a tag badge, a rounded icon, tag chips, a title,
 * an optional subtitle and a tag-plus-size info line. The row button works one of two ways, fixed
 * at construction by selectMode. In normal mode it is a download button bound through
 * DownloadButtonHelper. In select mode it reads "添加", and a tap hands the chosen app back to the
 * hosting activity as its result and closes that activity.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EllipsizeTextView;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.type.GameTypeEnum;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.DownloadButtonHelper;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chinalwb.are.model.GameItem;
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

public class HomeListAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {

    private final String[] hints;
    private final BaseActivity activity;
    /**
     * Set only in the constructor, so every row uses the same button behaviour for the adapter's
     * lifetime.
     */
    private boolean selectMode;

    public HomeListAdapter(@Nullable List<AppEntity> data, BaseActivity activity, boolean selectMode) {
        super(R.layout.item_home_list, data);
        this.activity = activity;
        this.selectMode = selectMode;
        hints = activity.getResources().getStringArray(R.array.undraw);
        int position = new Random().nextInt(8);
        String tipStr = hints[position];
    }

    @Override
    protected void convert(BaseViewHolder helper, final AppEntity item) {
        ImageView ivTagBg = helper.getView(R.id.iv_tag);
        int tagIconRes = DensityUtils.getTagIconRes(item.getTag());
        // Cleared when no icon matches, so reused rows don't keep another app's badge.
        if (tagIconRes != 0) {
            ivTagBg.setImageResource(tagIconRes);
        } else {
            ivTagBg.setImageBitmap(null);
        }
        ImageView iconView = helper.getView(R.id.iv_icon);
        ImageLoader.loadImageWithRadius(activity, item.getIcon(), iconView, 5);
        final ProgressButtonColor btnDownload = helper.getView(R.id.btn_download);
        if (selectMode) {
            btnDownload.setCurrentText("添加");
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Only the app id and title travel back, wrapped in a GameItem under
                    // "result_app".
                    intent.putExtra("result_app", new GameItem(item.getAppId(), item.getTitle()));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                }
            });
        } else {
            btnDownload.setTag(item);
            DownloadButtonHelper.bindAppButton(item, btnDownload, activity);
        }
        LinearLayout linearLayoutTags = (LinearLayout) helper.getView(R.id.linearLayouttags);
        // The parsed tag list feeds both the chips and the joined text used in the info line.
        java.util.List<String> tagList = TagLayoutHelper.Companion.parseTags(item.getTag());
        String tagStr = TagLayoutHelper.Companion.joinTags(tagList);
        TagLayoutHelper.Companion.addTags(linearLayoutTags, tagList, 1);

        String info = tagStr;
        // H5 games show just the joined tags; other games add " · " and the formatted size.
        if (GameTypeEnum.Companion.fromCode(item.getGameClassType()) != GameTypeEnum.GAME_TYPE_H5) {
            info = tagStr + " · " + DensityUtils.formatFileSize(item.getSize());
        }

        // The score view is hidden in every row of this list.
        helper
                .setGone(R.id.tv_score, false)
                .setText(R.id.tv_info1, info);

        EllipsizeTextView title = helper.getView(R.id.tv_title);
        TextView subtitle = helper.getView(R.id.tv_subtitle);

        title.setText(item.getShowTitle());
        String subtitleStr = item.getShowSubtitle();
        // An empty or null subtitle hides its view; otherwise the view is shown with the text.
        if (StringUtils.isEmpty(subtitleStr)) {
            helper.setGone(R.id.tv_subtitle, false);
        } else {
            helper.setGone(R.id.tv_subtitle, true);
        }
        subtitle.setText(subtitleStr);
    }
}
