/*
 * Row views are made in getItemView, which keeps each row's binding as a view tag.
 * createBaseViewHolder wraps every view in a BaseFooterViewHolder so getBinding can find that tag.
 * The two listener setters adapt the library's own listener types to the narrower interfaces
 * declared here.
 */
package com.norvinor.website.ui.adapter;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.norvinor.website.R;

import java.util.List;

/**
 * A BaseQuickAdapter whose rows are inflated through data binding: each row's binding is kept
 * on its view and handed out by BaseFooterViewHolder.getBinding(). Item clicks and load-more
 * requests are passed on through the listeners declared here.
 */
public abstract class BaseRecyclerAdapter<DB extends ViewDataBinding, VM, VH extends BaseFooterViewHolder>
        extends BaseQuickAdapter<VM, VH> {

    /**
     * The adapter arrives as BaseRecyclerAdapter<ViewDataBinding, Object, BaseFooterViewHolder>,
     * so a listener casts items to its own type.
     */
    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter<ViewDataBinding, Object, BaseFooterViewHolder> adapter, View view, int position);
    }

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();
    }

    public BaseRecyclerAdapter(int layoutResId, List<VM> data) {
        super(layoutResId, data);
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        // Tries data binding first. attachToParent is false because the RecyclerView adds the row
        // itself.
        ViewDataBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), layoutResId, parent, false);
        // Layouts without a binding (the load-more footer) are inflated the plain way.
        if (binding == null) {
            return super.getItemView(layoutResId, parent);
        }
        View view = binding.getRoot();
        // Stored under a resource-id key, so it does not clash with a plain tag the row sets with
        // setTag(Object).
        view.setTag(R.id.base_recycler_adapter_binding, binding);
        return view;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected VH createBaseViewHolder(View view) {
        // Always builds a BaseFooterViewHolder, whatever VH is declared as.
        return (VH) new BaseFooterViewHolder(view);
    }

    @SuppressWarnings("unchecked")
    public void setOnItemClickListener(final OnItemClickListener listener) {
        // Passing null clears the library listener instead of wrapping null.
        if (listener == null) {
            setOnItemClickListener((BaseQuickAdapter.OnItemClickListener) null);
            return;
        }
        setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The library hands over its own adapter type; it is this adapter, so the cast
                // only changes the static type.
                listener.onItemClick((BaseRecyclerAdapter<ViewDataBinding, Object, BaseFooterViewHolder>) adapter, view, position);
            }
        });
    }

    public void setOnLoadMoreListener(final OnLoadMoreListener listener, RecyclerView recyclerView) {
        // Wraps the listener so callers implement OnLoadMoreListener instead of the library's
        // RequestLoadMoreListener. The RecyclerView is passed on because the library's method
        // takes it.
        setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                listener.onLoadMoreRequested();
            }
        }, recyclerView);
    }
}
