/*
 * Shows game tags in a grid that mixes type headers and individual tags in one list.
 * getDefItemViewType gives entries with isType view type 0 and all others type 1.
 * onCreateDefViewHolder inflates a separate layout for each type, and getSpanSizeAt lets a grid
 * layout manager give headers the full spanSize while tags take one column. A screen-wide
 * showIndicator flag adds a rank-up marker to every tag cell.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvinor.website.R
import com.norvinor.website.data.entity.GameTagEntity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MainTypeTagGridAdapter(val spanSize: Int)
    : BaseQuickAdapter<GameTagEntity, BaseViewHolder>(arrayListOf<GameTagEntity>()) {

    /**
     * Read only inside convert, so cells already on screen change only after they are rebound.
     */
    private var showIndicator: Boolean = false

    fun setShowIndicator(b: Boolean) {
        showIndicator = b
    }

    override fun convert(viewHolder: BaseViewHolder, item: GameTagEntity?) {
        if (item == null) return

        // Repeats the view-type decision for the holder's adapter position to pick header or tag
        // binding.
        val defItemViewType = getDefItemViewType(viewHolder.adapterPosition)
        if (defItemViewType == 0) {
            viewHolder.setText(R.id.tv_name, item.tagTypeName)
                .setText(R.id.tv_tag_type_count, "（${item.tagTypeChildrenCount}）")
                .setText(R.id.btn_add_tag, "+ 添加标签")
                .setGone(R.id.btn_add_tag, item.isEffectiveLocalOfMine)
                .addOnClickListener(R.id.btn_add_tag)

        } else {
            val tvTagName = viewHolder.getView<TextView>(R.id.btn_action)
            if (null != tvTagName) {
                tvTagName.text = item.tagName
                val radius = mContext.resources.getDimension(R.dimen.radius_small)
                // The same flag gives these tags a stroke outline; other tags get a solid
                // colorBackground5 fill.
                val drawable = if (item.isEffectiveLocalOfMine) {
                    com.norvinor.core.graphics2.DrawableUtil.createStrokeDrawable(
                        mContext,
                        Color.TRANSPARENT,
                        radius,
                        mContext.resources.getDimensionPixelOffset(R.dimen.dividing_line_width),
                        ContextCompat.getColor(mContext, R.color.colorBackground2)
                    )
                } else {
                    com.norvinor.core.graphics2.DrawableUtil.createSolidDrawable(
                        mContext,
                        ContextCompat.getColor(mContext, R.color.colorBackground5),
                        radius
                    )
                }
                tvTagName.background = drawable
            }

            val redPoint = viewHolder.getView<TextView>(R.id.red_point)
            if (null != redPoint) {
                if (showIndicator) {
                    redPoint.visibility = View.VISIBLE
                    redPoint.text = mContext.resources.getString(R.string.tag_rank_up)
                    redPoint.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimary))
                } else {
                    // INVISIBLE keeps the marker's space, so tag cells stay the same size whether
                    // or not the indicator shows.
                    redPoint.visibility = View.INVISIBLE
                }
            }
        }
    }

    fun getSpanSizeAt(position: Int): Int {
        // spanSize / 1 equals spanSize; e.g. with spanSize 4, a header spans all four columns and
        // each tag takes one.
        return if (getDefItemViewType(position) == 0) spanSize / 1 else 1
    }

    override fun getDefItemViewType(position: Int): Int {
        // A null entry is treated as a tag; positions outside mData throw.
        val entity = mData[position]
        if (entity != null && entity.isType) {
            return 0
        }
        return 1
    }

    /**
     * View type 0 gets the header layout; every other type gets the tag layout.
     */
    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        if (viewType == 0) {
            return BaseViewHolder(getItemView(R.layout.item_main_type_grid_tag_type, parent))
        }
        return BaseViewHolder(getItemView(R.layout.item_main_type_grid_tag_victory, parent))
    }


}
