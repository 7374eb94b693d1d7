/*
 * Binds a list of image urls to item_big_img rows, loading each url into the row's iv_photo view
 * through ImageLoader.
 */
package com.norvinor.website.ui.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.website.R;
import com.norvinor.website.util.ImageLoader;

import java.util.List;

/**
 * Full-size image pages: one row per image url, each showing that image.
 */
public class BigImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public BigImageAdapter(List<String> urls) {
        super(R.layout.item_big_img, urls);
    }

    @Override
    protected void convert(BaseViewHolder helper, String url) {
        // Runs every time a row is bound, so a recycled row gets the new url loaded over its old
        // image. mContext is the context BaseQuickAdapter keeps.
        ImageLoader.loadImage(mContext, url, (ImageView) helper.getView(R.id.iv_photo));
    }
}
