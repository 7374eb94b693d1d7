/*
 * Binds ChannelItem entries into item_class_nav cells, one per channel. Each cell shows the item's
 * text in tv_title and loads its icon into iconView through ImageLoader with the adapter's
 * context. It registers no click handling of its own.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.ChannelItem;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class ScrollableMenuAdapter extends BaseQuickAdapter<ChannelItem, BaseViewHolder> {

    public ScrollableMenuAdapter(@Nullable List<ChannelItem> data) {
        super(R.layout.item_class_nav, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelItem item) {
        helper.setText(R.id.tv_title, item.getText());
        ImageView imageView = helper.getView(R.id.iconView);
        ImageLoader.loadImage(mContext, item.getIcon(), imageView);
    }
}
