/*
 * Binds rows for apps listed in an article: the title, a rounded icon with a loading placeholder,
 * and tag chips parsed from the entity's tag field. The chips are added with a style argument of
 * 0, where the search list adapter passes 1.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norvinor.website.AppApplication;
import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.util.ImageLoader;
import com.norvinor.website.util.ui.TagLayoutHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;
import java.util.Random;

public class ArticleAppAdapter extends BaseQuickAdapter<AppEntity, BaseViewHolder> {
    private final String[] randomTags;


    public ArticleAppAdapter(@Nullable List<AppEntity> data) {
        super(R.layout.item_article_app, data);
        // Resources are read through the application context because the constructor takes no
        // Context; an index from 0 to 7 is drawn, so the array needs at least eight entries.
        this.randomTags = AppApplication.getmApplicationContext().getResources().getStringArray(R.array.app_tag);
        String tagName = randomTags[new Random().nextInt(8)];
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, AppEntity item) {
        baseViewHolder.setText(R.id.tv_appNameAndVersion, item.getTitle());
        ImageView appIcon = baseViewHolder.getView(R.id.iv_appIcon);
        ImageLoader.loadCornerImage(mContext, item.getIcon(), appIcon, R.drawable.ic_loading, 5);
        LinearLayout tagsLayout = baseViewHolder.getView(R.id.lv_tags);
        List<String> tags = TagLayoutHelper.Companion.parseTags(item.getTag());
        TagLayoutHelper.Companion.addTags(tagsLayout, tags, 0);
    }
}
