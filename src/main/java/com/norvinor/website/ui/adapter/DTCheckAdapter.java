/*
 * Binds each string from the list as the name text of a simple row.
 */
package com.norvinor.website.ui.adapter;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vallavan.lib.minigame.R;

import java.util.List;

public class DTCheckAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private Activity activity;

    public DTCheckAdapter(@Nullable List<String> data, Activity activity) {
        super(R.layout.layout_dt_item, data);
        this.activity = activity;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.tv_name, item);
    }
}
