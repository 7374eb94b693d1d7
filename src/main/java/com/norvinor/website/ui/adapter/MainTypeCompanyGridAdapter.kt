/*
 * Binds a company tile in a grid: spacing and a rounded outline on every cell, then logo, name,
 * game count and a follow button. The button's label and fill come from FavoriteDao at bind time.
 * Taps on the button go through the adapter's item-child click listener, so the hosting screen
 * handles following.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.support.v4.content.ContextCompat
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.norvinor.website.R
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.entity.CompanyEntity
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 平台适配器
 */
class MainTypeCompanyGridAdapter(var gridType:Int): BaseQuickAdapter<CompanyEntity, BaseViewHolder>(R.layout.item_main_type_grid_company, mutableListOf<CompanyEntity>()) {
    
    override fun convert(viewHolder: BaseViewHolder, menuEntity: CompanyEntity?) {
        val view = viewHolder.itemView

        (view.layoutParams as ViewGroup.MarginLayoutParams?)?.let {

            val gridSpace = mContext.resources.getDimensionPixelOffset(R.dimen.grid_space)
            it.rightMargin = gridSpace
            it.leftMargin = gridSpace

            it.bottomMargin = mContext.resources.getDimensionPixelOffset(R.dimen.margin_small)
        }

        var radius = mContext.resources.getDimension(R.dimen.radius_medium)
        
        // Outline only: a transparent fill with a stroke of dividing_line_width in
        // colorBackground2.
        val gridDrawable = com.norvinor.core.graphics2.DrawableUtil.createStrokeDrawable(mContext, Color.TRANSPARENT, radius, mContext.resources.getDimensionPixelOffset(R.dimen.dividing_line_width), ContextCompat.getColor(mContext, R.color.colorBackground2))
        view.background = gridDrawable
        
        
        // Null entries still receive the margins and outline above, but keep any content from a
        // previous bind.
        if (menuEntity == null) return
        
        val ivSmallIcon = viewHolder.getView<ImageView>(R.id.iv_small_icon)
        if (ivSmallIcon != null) {
            // The medium radius is converted from pixels to dp through DensityUtils before
            // loading, with a transparent placeholder.
            ImageLoader.loadRoundedImage(mContext, menuEntity.companyLogo, ivSmallIcon,
                R.color.colorTransparent, DensityUtils.pxToDp(mContext,mContext.resources.getDimension(R.dimen.radius_medium)))
        }

        viewHolder.setText(R.id.tv_name, menuEntity.companyName)
            .setText(R.id.tv_subtitle, "${menuEntity.appCount}个游戏")

        val tvFavorite = viewHolder.getView<TextView>(R.id.btn_action)
        if (null != tvFavorite) {
            // Registers the button's id so its taps reach the adapter's item-child click callback.
            viewHolder.addOnClickListener(tvFavorite.id)
            // The button uses the larger radius; the variable is reused from the tile outline.
            radius = mContext.resources.getDimension(R.dimen.radius_big)
            // Read on each bind, so the label reflects the stored state only as of the last bind;
            // the second argument is passed as it stands.
            if (FavoriteDao.isFavorite(menuEntity.companyId, 2)) {
                tvFavorite.text = "已关注"
                tvFavorite.background = com.norvinor.core.graphics2.DrawableUtil.createSolidDrawable(
                    mContext,
                    ContextCompat.getColor(mContext, R.color.colorTransparent), radius)
            } else {
                tvFavorite.text = "关注"
                tvFavorite.background = com.norvinor.core.graphics2.DrawableUtil.createSolidDrawable(
                    mContext,
                    ContextCompat.getColor(mContext, R.color.bg_grabber), radius)
            }
        }
    }

}
