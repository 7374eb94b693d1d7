/*
 * Binds each ChannelItem to a list_item_channel row. The item's text goes into the title, and its
 * icon is loaded into the channel image through ImageLoader.loadImage with the adapter's context.
 */
package com.norvinor.website.ui.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.norvinor.website.data.entity.ChannelItem;
import com.norvinor.website.util.ImageLoader;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.List;

public class ChannelAdapter extends BaseQuickAdapter<ChannelItem, BaseViewHolder> {
    public ChannelAdapter(@Nullable List<ChannelItem> data) {
        super(R.layout.list_item_channel, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, ChannelItem item) {
        holder.setText(R.id.txt_title,item.getText());
        ImageView icon = holder.getView(R.id.image_channel_item);

        ImageLoader.loadImage(mContext,item.getIcon(),icon);

    }
}
