/*
 * Fills a module slot with a bare View built from the context, so the adapter can hold a module
 * that shows nothing; bind ignores its model.
 */
package com.norvinor.website.main.holder

import android.content.Context
import android.view.View

import com.norvinor.website.main.adapter.ModuleStyleAdapter
import com.norvinor.website.main.model.ModuleItemModel

/**
 * @business: 空白模块
 */
class ModuleBlankViewHolder(
    adapter: ModuleStyleAdapter,
    context: Context,
) : ModuleViewHolder(adapter, View(context)) {
    override fun bind(model: ModuleItemModel?) {}
}
