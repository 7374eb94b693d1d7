/*
 * Declares the carousel module's holder as a ModuleViewHolder subclass with only a protected
 * no-argument constructor.
 */
package com.norvinor.website.main.holder

import android.view.View

import com.norvinor.website.main.adapter.ModuleStyleAdapter
import com.norvinor.website.main.model.ModuleItemModel

/**
 * @business: 轮播模块
 */
class ModuleCarouselViewHolder protected constructor() : ModuleViewHolder(null as ModuleStyleAdapter, null as View) {
    override fun bind(model: ModuleItemModel?) {
        TODO("not implemented")
    }
}
