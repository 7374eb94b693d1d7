/*
 * Adapts a list of ModuleItemModel rows to a RecyclerView through BaseQuickAdapter. Each row's
 * ModuleViewTypeEnum ordinal serves as its view type: getDefItemViewType produces it,
 * onCreateDefViewHolder turns it into a holder and layout, and convert passes each model to that
 * holder's bind.
 */
package com.norvinor.website.main.adapter

import android.view.ViewGroup
import com.norvinor.website.main.data.ModuleViewTypeEnum
import com.norvinor.website.main.holder.ModuleBlankViewHolder
import com.norvinor.website.main.holder.ModuleReviewGameViewHolder
import com.norvinor.website.main.holder.ModuleStandardGameViewHolder
import com.norvinor.website.main.holder.ModuleViewHolder
import com.norvinor.website.main.model.ModuleItemModel
import com.chad.library.adapter.base.BaseQuickAdapter

class ModuleStyleAdapter() : BaseQuickAdapter<ModuleItemModel, ModuleViewHolder>(arrayListOf()) {
    var lockedTagName: String = ""

    /**
     * 获取布局资源id
     */
    private fun getLayoutId(type: Int): Int{
        // An int that is not an ordinal is returned unchanged as the layout id; for example, type
        // 3 gives R.layout.item_reviews_game.
        return ModuleViewTypeEnum.fromOrdinal(type)?.layoutResId?:type
    }

    override fun getDefItemViewType(position: Int): Int {
        // A null row, or a row with no view type, gets -255. That matches no ordinal, so the row
        // receives a blank holder.
        return mData[position]?.moduleViewTypeEnum?.ordinal?:-255
    }

    override fun convert(viewHolder: ModuleViewHolder, model: ModuleItemModel?) {
        viewHolder.bind(model)
    }

    override fun onCreateDefViewHolder(group: ViewGroup?, viewType: Int): ModuleViewHolder? {
        var holder = when(viewType){
            ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE.ordinal ->{
                ModuleStandardGameViewHolder(this, getItemView(getLayoutId(viewType), group))
            }
            ModuleViewTypeEnum.MODULE_REVIEWS_VIEW_TYPE.ordinal, ModuleViewTypeEnum.MODULE_VIDEO_VIEW_TYPE.ordinal -> {
                ModuleReviewGameViewHolder(this, getItemView(getLayoutId(viewType), group))
            }
            else -> {
                // Every other type lands here, including carousel, menu and -255; this holder is
                // built from the context, not from an inflated item layout.
                ModuleBlankViewHolder(this, mContext)
            }
        }
        return holder
    }
}
