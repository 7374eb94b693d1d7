/*
 * Gives each row holder typed access to the binding stored on its view. getBinding reads the view
 * tag under base_recycler_adapter_binding that BaseRecyclerAdapter.getItemView sets.
 */
package com.norvinor.website.ui.adapter;

import android.databinding.ViewDataBinding;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.norvinor.website.R;

/**
 * Row holder of BaseRecyclerAdapter: a BaseViewHolder that also carries the data binding the
 * adapter inflated the row with (null for rows, such as the load-more footer, without one).
 */
public class BaseFooterViewHolder extends BaseViewHolder {

    public BaseFooterViewHolder(View view) {
        super(view);
    }

    /**
     * The cast is unchecked, so the caller's type argument is not tested here. Asking for the
     * wrong binding class fails with ClassCastException where the result is used.
     */
    @SuppressWarnings("unchecked")
    public <DB extends ViewDataBinding> DB getBinding() {
        return (DB) itemView.getTag(R.id.base_recycler_adapter_binding);
    }
}
