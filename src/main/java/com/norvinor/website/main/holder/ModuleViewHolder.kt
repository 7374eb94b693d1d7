/*
 * Base class for module-style row holders. It gives each subclass the owning adapter and the item
 * view's context, and requires subclasses to implement bind.
 */
package com.norvinor.website.main.holder

import android.content.Context
import android.view.View
import com.norvinor.website.main.adapter.ModuleStyleAdapter
import com.norvinor.website.main.model.ModuleItemModel
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 模块样式ItemHolder基类
 */
abstract class ModuleViewHolder(protected val adapter: ModuleStyleAdapter, itemView: View) :
    BaseViewHolder(itemView) {

    /**
     * Taken from the item view once, when the holder is constructed.
     */
    protected val context: Context = itemView.context

    /**
     * Subclasses must accept a null model.
     */
    abstract fun bind(model: ModuleItemModel?)

}
