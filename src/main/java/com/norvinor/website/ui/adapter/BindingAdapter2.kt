/*
 * Adapts a list of view models to data-binding rows on BaseRecyclerAdapter, setting each item into
 * the variable variableId of the holder's binding. It also installs a custom load-more footer
 * whose progress spinner is tinted with the current skin colour.
 */
package com.norvinor.website.ui.adapter

import android.arch.lifecycle.ViewModel
import android.databinding.ViewDataBinding
import android.graphics.PorterDuff
import android.support.v4.widget.ContentLoadingProgressBar
import com.norvinor.website.R
import com.norvinor.website.settings.AppPreferences
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView

class BindingAdapter2<DB : ViewDataBinding, VM : ViewModel>(
        layoutResId: Int,
        private val variableId: Int,
        items: List<VM>?
) : BaseRecyclerAdapter<DB, VM, BaseFooterViewHolder>(layoutResId, items) {

    init {
        setLoadMoreView(LoadMoreFooterView())
    }

    override fun convert(holder: BaseFooterViewHolder?, item: VM) {
        // A null holder, or a holder that returns no binding, skips the row and leaves its old
        // values.
        if (holder == null) return
        (holder.getBinding<DB>())?.run { setVariable(variableId, item) }
    }

    /**
     * Tells the load-more library which layout and which view ids to switch between for the
     * loading, failed and ended footer states.
     */
    class LoadMoreFooterView : LoadMoreView() {
        override fun getLayoutId(): Int {
            return R.layout.item_load_more
        }

        override fun getLoadingViewId(): Int {
            return R.id.load_more_loading_view
        }

        override fun getLoadFailViewId(): Int {
            return R.id.load_more_load_fail_view
        }

        override fun getLoadEndViewId(): Int {
            return R.id.load_more_load_end_view
        }

        override fun convert(holder: BaseViewHolder?) {
            super.convert(holder)

            val progressBar = holder?.getView<ContentLoadingProgressBar>(R.id.progress_bar)
            // The tint is applied each time the footer is converted, so a changed skin colour
            // shows on the next footer bind.
            progressBar?.indeterminateDrawable?.setColorFilter(AppPreferences.getSkinColorValue(), PorterDuff.Mode.MULTIPLY)
        }
    }
}
