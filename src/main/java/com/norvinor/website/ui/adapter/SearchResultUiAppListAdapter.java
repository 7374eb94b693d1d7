/*
 * Binds each app found by a search to one row of a vertical list. Each row shows the app's tag
 * badge, rounded icon, title, tag line, optional subtitle and a download button. `convert` runs
 * once per row. It stores the `AppEntity` as the download button's tag, which lets the parent
 * search adapter find the app again when it refreshes button states every second. Tapping a row
 * opens the app detail screen with the whole entity passed as an extra.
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
import com.leto.game.fcm.R;

import java.util.List;
import java.util.Random;

/**
 * 功能作用：搜索结果中的游戏列表适配器
 */
public class SearchResultUiAppListAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    private Context context;
    /**
     * Loaded once in the constructor from the `recommendsubtitles` string array resource.
     */
    private String[] randomTitles;

    /**
     * `data` may be null, as BaseQuickAdapter allows. The random index reads one of the first
     * eight entries, so the resource array must hold at least eight items or the lookup throws.
     */
    public SearchResultUiAppListAdapter(Context context, @Nullable List<AppEntity> data) {
        super(R.layout.list_item_search_result_applist, data);
        this.context=context;
        randomTitles=context.getResources().getStringArray(R.array.recommendsubtitles);
        int index=new Random().nextInt(8);
        String title=randomTitles[index];

    }

    @Override
    protected void convert(final BaseViewHolder holder, final AppEntity entity) {
        // Each branch sets the image, either a badge or null, because holders are recycled and a
        // row without a tag must not keep the previous row's badge.
        ImageView aImageView=holder.getView(R.id.image_tag);
        int tagResId= DensityUtils.getTagIconRes(entity.getTag());
        if(tagResId!=0){
            aImageView.setImageResource(tagResId);
        }
        else {
            aImageView.setImageBitmap(null);
        }
        ImageView iv_icon =holder.getView(R.id.imageView);
        // Loads the icon with corner radius 5 and shows the white rounded placeholder until the
        // image arrives.
        ImageLoader.loadCornerImage(context,entity.getIcon(),iv_icon,R.drawable.bg_def_white_round_default,5);
       RelativeLayout rl_container=holder.getView(R.id.rl_container);
       // The listener captures this row's `entity`, so the detail screen always receives the app
       // that was bound here under the key "extra_app".
       rl_container.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               Intent i = new Intent(context, AppDetailXuanTingActivity.class);
               i.putExtra("extra_app", entity);
               context.startActivity(i);
           }
       });
        ProgressButtonColor pb_download = holder.getView(R.id.btn_download);
        // The tag is how `SearchResultUiParentAdapter.refreshDownloadButtons` later maps this
        // visible button back to its app.
        pb_download.setTag(entity);
        DownloadButtonHelper.bindAppButton(entity, pb_download, context);
        LinearLayout linearLayout= holder.getView(R.id.ll_tags);
        // The parsed tag list feeds two places: the chips added to `ll_tags` and the joined text
        // line below.
        List<String> tags= TagLayoutHelper.Companion.parseTags(entity.getTag());
        String sTag=TagLayoutHelper.Companion.joinTags(tags);
        TagLayoutHelper.Companion.addTags(linearLayout,tags,1);
        // H5 games get no size suffix. Every other type gets " · " and the formatted size appended
        // to the joined tags.
        if(GameTypeEnum.Companion.fromCode(entity.getGameClassType())!= GameTypeEnum.GAME_TYPE_H5){
            sTag+=" · "+ DensityUtils.formatFileSize(entity.getSize());
        }
        holder.setText(R.id.tv_app_size_and_class_name, sTag);
        TextView tv_title=holder.getView(R.id.tv_title);
        TextView tv_UpdateTime=holder.getView(R.id.tv_UpdateTime);
        tv_title.setText(entity.getShowTitle());
        String sUpdate=entity.getShowSubtitle();
        // BRVAH's `setGone(id, visible)` shows the view when `visible` is true and hides it with
        // GONE when false. An empty subtitle therefore removes the line entirely.
        if(StringUtils.isEmpty(sUpdate)){
            holder.setGone(R.id.tv_UpdateTime,false);

        }
        else {
            holder.setGone(R.id.tv_UpdateTime,true);

        }
        tv_UpdateTime.setText(sUpdate);



    }

}
