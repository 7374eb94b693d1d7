/*
 * Renders a vertical list of tag types with one selected row. convert reads selectedPosition to
 * choose each row's background. The selected row is white, its immediate neighbours get a rounded
 * ShadowDrawable with white outer colour, and all other rows get colorBackground5. It also
 * recolours the whole RecyclerView depending on whether the last row is selected.
 * setSelectedPosition only stores the index, so rows, neighbours included, must be rebound to show
 * a change.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v4.content.ContextCompat
import android.widget.ImageView

import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.R
import com.norvinor.website.data.entity.GameTagEntity
import com.norvinor.website.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MainTypeTagTypeAdapter : BaseQuickAdapter<GameTagEntity, BaseViewHolder>(R.layout.item_main_type_tag_type, arrayListOf<GameTagEntity>())
{
    /**
     * Starts with the first row selected.
     */
    private var selectedPosition: Int = 0

    override fun convert(viewHolder: BaseViewHolder, item: GameTagEntity?) {
        val view = viewHolder.itemView
        // Only the first row gets top padding and only the last gets bottom padding; a single-row
        // list gets both.
        val paddingTop = if (viewHolder.adapterPosition != 0) 0 else mContext.resources.getDimensionPixelOffset(R.dimen.item_padding)
        val paddingBottom = if (viewHolder.adapterPosition != mData.size-1) 0 else mContext.resources.getDimensionPixelOffset(R.dimen.item_padding)
        view.setPadding(0,paddingTop,0, paddingBottom)

        // Repeated on every bind: white when the last row is selected, else colorBackground5; it
        // uses the attached RecyclerView, so binding relies on the adapter being attached.
        if (selectedPosition == mData.size-1) {
            recyclerView.setBackground(ColorDrawable(Color.WHITE))
        } else {
            recyclerView.setBackground(ColorDrawable(ContextCompat.getColor(mContext, R.color.colorBackground5)))
        }
        if (viewHolder.adapterPosition == selectedPosition) {
            viewHolder.itemView.setBackgroundColor(Color.WHITE)
        } else if (viewHolder.adapterPosition-1 == selectedPosition) {
            val builder = ShadowDrawable.Builder(mContext)
            builder.setShapeColor(ContextCompat.getColor(mContext, R.color.colorBackground5))
            builder.setShapeRadius(mContext.resources.getDimension(R.dimen.radius_medium))
            builder.setOutColor(Color.WHITE)
            builder.setOutSides(4)
            view.background = builder.build()
        } else if (viewHolder.adapterPosition+1 == selectedPosition) {
            val builder = ShadowDrawable.Builder(mContext)
            builder.setShapeColor(ContextCompat.getColor(mContext, R.color.colorBackground5))
            builder.setShapeRadius(mContext.resources.getDimension(R.dimen.radius_medium))
            builder.setOutColor(Color.WHITE)
            builder.setOutSides(8)
            view.background = builder.build()
        } else {
            viewHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.colorBackground5))
        }

        viewHolder.setText(R.id.tv_name, item?.tagTypeName)

        // A null item or icon falls back to an empty string, which selects the tinted placeholder
        // instead of a network load.
        val picUrl = item?.tagTypeIcon?:""
        if(picUrl.isEmpty()){
            val imgIcon = viewHolder.getView<ImageView>(R.id.iv_icon)
            DrawableUtil.setTintedImage(imgIcon, R.drawable.placeholder_game_tag, ContextCompat.getColor(mContext, R.color.colorTextHint))
        } else {
            ImageLoader.loadImage(mContext, item?.tagTypeIcon?:"", viewHolder.getView(R.id.iv_icon))
        }
    }
    
    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position;
    }
    
    fun getSelectedPosition(): Int {
        return selectedPosition
    }
}
