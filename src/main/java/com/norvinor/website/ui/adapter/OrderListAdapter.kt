/*
 * Fills each order-record row from an OrderInfoEntity: goods icon, title, post date, gold price
 * shown as a deduction, status text and two optional memo badges. The skin color is read once,
 * when the adapter is built, and every row reuses it.
 */
package com.norvinor.website.ui.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.website.data.entity.OrderInfoEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.leto.game.fcm.R

/**
 * 订单记录列表适配器
 */
class OrderListAdapter(private val context: Context, goodsList: List<OrderInfoEntity>) :
    BaseQuickAdapter<OrderInfoEntity, BaseViewHolder>(
        R.layout.adapter_order_list_item,
        goodsList
    ) {
    /**
     * Read only at construction, so a later skin change shows up only in a new adapter.
     */
    private val themeColor: Int = AppPreferences.getSkinColorValue()

    /**
     * A null entity binds nothing at all.
     */
    override fun convert(helper: BaseViewHolder, entity: OrderInfoEntity?) {
        if (entity != null) {
            val ivIcon = helper.getView<ImageView>(R.id.im_goodsIcon)
            val tvGoodsTitle = helper.getView<TextView>(R.id.tv_goodsTitle)
            val tvOrderInfo = helper.getView<TextView>(R.id.tv_orderInfo)
            val tvGoodsPrice = helper.getView<TextView>(R.id.tv_goodsPrice)
            val tvOrderStatus = helper.getView<TextView>(R.id.tv_orderStatus)
            val orderMemo = helper.getView<BorderTextView>(R.id.order_memo)
            val orderMemo1 = helper.getView<BorderTextView>(R.id.order_memo1)
            // The icon is loaded with a corner radius of 10.
            ImageLoader.loadImageWithRadius(context, entity.icon, ivIcon, 10)
            tvGoodsTitle.text = entity.title
            tvGoodsTitle.setTextColor(themeColor)
            tvOrderInfo.text = "" + entity.postDate
            // A leading minus marks the price as spent; for example, goldPrice 50 is shown as
            // "-50".
            tvGoodsPrice.text = "-" + entity.goldPrice + ""
            tvOrderStatus.setTextColor(themeColor)
            // These fixed view states are set on every bind, whatever the data holds.
            orderMemo.isPressed = true
            orderMemo1.isSelected = true
            // Each memo is shown only when it has text and is hidden otherwise, so a recycled row
            // never keeps an old memo.
            if (!StringUtils.isEmpty(entity.customMemo)) {
                orderMemo.text = "" + entity.customMemo
                orderMemo.visibility = View.VISIBLE
            } else {
                orderMemo.visibility = View.GONE
            }
            if (!StringUtils.isEmpty(entity.adminMemo)) {
                orderMemo1.text = "" + entity.adminMemo
                orderMemo1.visibility = View.VISIBLE
            } else {
                orderMemo1.visibility = View.GONE
            }
            tvOrderStatus.text = entity.statusDetail
        }
    }
}
