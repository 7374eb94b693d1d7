/*
 * Binds a GoodsEntity into a grid cell as one of three states: live price, sale-time or ended
 * notice, or sold-out cover. convert first checks that both start and end times are after
 * 1900-01-01 and that start comes before end. If they are, the sale window compared with the
 * adapter's creation time decides the state. Otherwise the stock count alone decides. Prices are
 * built as small HTML snippets and rendered with Html.fromHtml, then Glide loads the image as a
 * bitmap and resizes the view to keep its aspect ratio at a fixed width.
 */
package com.norvinor.website.ui.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.support.v4.content.ContextCompat
import android.text.Html
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvinor.website.R
import com.norvinor.website.data.entity.GoodsEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform
import com.norvinor.website.util.ImageLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Date

class GoodsListAdapter(private val context: Context,
                                 goodsList: List<GoodsEntity>):
        BaseQuickAdapter<GoodsEntity, BaseViewHolder>(R.layout.item_goods_gridview, goodsList) {


    /**
     * Read once when the adapter is built, so a skin change afterwards does not reach this
     * adapter's cells.
     */
    private val skinColor = AppPreferences.getSkinColorValue()
    /**
     * Fixed image width in pixels: 100dp through toPx, e.g. 300px at density 3.
     */
    private val iconSize = toPx(100.0f)
    /**
     * Lower bound for valid times; a start or end time not after it counts as unset, which sends
     * the item to the stock-only branch.
     */
    private val minDate: Date = SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01")
    /**
     * Captured once at construction, so every bind compares against the adapter's creation time
     * rather than the current clock.
     */
    private val now = Date(System.currentTimeMillis())

    override fun convert(helper: BaseViewHolder, entity: GoodsEntity?) {

        // Null rows leave the recycled holder's views exactly as the previous bind left them.
        if (entity == null) return


        val tvName = helper.getView<TextView>(R.id.goods_title)
        val tvOldprice = helper.getView<TextView>(R.id.price)
        val tvPrice = helper.getView<TextView>(R.id.discountPrice)
        val imgPic = helper.getView<ImageView>(R.id.goods_pic)
        val bgFinish = helper.getView<ImageView>(R.id.sale_out)
        val bgCover = helper.getView<RelativeLayout>(R.id.back_cover)
        val imgGold = helper.getView<ImageView>(R.id.goodGold)

        tvName.text = entity.title
        val bgFinishDrawable = context.resources.getDrawable(R.drawable.icon_goods_salefinish)
        // SRC_IN keeps the badge's alpha shape and replaces its colours with the filter colour.
        bgFinishDrawable.setColorFilter(-0x1, PorterDuff.Mode.SRC_IN)
        bgFinish.setImageDrawable(bgFinishDrawable)
        //时间大于minData，看作有效时间
        if (entity.startTime.compareTo(minDate) > 0 && entity.endTime.compareTo(minDate) > 0 && entity.startTime.compareTo(entity.endTime) < 0) {
            // Inclusive at both ends: an item whose start or end equals now counts as on sale.
            if (entity.startTime.compareTo(now) <= 0 && entity.endTime.compareTo(now) >= 0) {
                //显示售价，原价，图标，商品名称
                imgGold.visibility = View.VISIBLE
                tvOldprice.visibility = View.VISIBLE

                // Inside the window, the sold-out cover still appears when onSaleNum is zero or
                // negative.
                if (entity.onSaleNum > 0) {
                    bgCover.visibility = View.GONE
                } else {
                    bgCover.visibility = View.VISIBLE
                }

                //显示价格
                val price1 = "<span style=\"color:" + skinColor + ";\"><strong>" + entity.discountPrice + "</strong></span> "
                var price2 = ""
                if (entity.price != entity.discountPrice)
                    price2 = "<span style=\"font-size:12px;\"><s> " + entity.price + "</s></span>"

                // The two-argument fromHtml exists from API 24 (N); older devices use the
                // single-argument form.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvPrice.text = Html.fromHtml(price1, Html.FROM_HTML_MODE_COMPACT)
                    tvOldprice.text = Html.fromHtml(price2, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tvPrice.text = Html.fromHtml(price1)
                    tvOldprice.text = Html.fromHtml(price2)
                }
            } else {
                //未开售或者已结束，显示为商品销售时间，灰色
                imgGold.visibility = View.GONE
                tvOldprice.visibility = View.GONE
                bgCover.visibility = View.GONE

                tvPrice.setTextColor(ContextCompat.getColor(context, R.color.kjjcomm_text_destail_color3))

                // Upcoming items show the start time, formatted in the device's default time zone,
                // followed by the on-sale label.
                if (entity.startTime.compareTo(now) > 0) {
                    val formatter = SimpleDateFormat("yyyy-MM-dd HH:mm")
                    tvPrice.text = formatter.format(entity.startTime) + " 开售"
                }
                // Checked after the start test, so the ended text would win if both held; since
                // start precedes end here, only one can be true.
                if (entity.endTime.compareTo(now) < 0) {
                    tvPrice.text = "已结束"
                }
            }
        } else {
            //当有库存时，显示为跟销售时间一样
            if (entity.onSaleNum > 0) {
                //显示售价，图标，商品名称
                imgGold.visibility = View.VISIBLE
                tvOldprice.visibility = View.GONE
                bgCover.visibility = View.GONE

                // The skin colour is set as the text colour here as well as inside the span.
                tvPrice.setTextColor(skinColor)
                val price1 = "<span style=\"color:" + skinColor + ";\"><strong>" + entity.discountPrice + "</strong></span> "
                var price2 = ""
                if (entity.price != entity.discountPrice)
                    price2 = "<span style=\"font-size:12px;\"><s> " + entity.price + "</s></span>"

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    tvPrice.text = Html.fromHtml(price1, Html.FROM_HTML_MODE_COMPACT)
                    tvOldprice.text = Html.fromHtml(price2, Html.FROM_HTML_MODE_COMPACT)
                } else {
                    tvPrice.text = Html.fromHtml(price1)
                    tvOldprice.text = Html.fromHtml(price2)
                }
            } else {
                //显示已售罄
                imgGold.visibility = View.GONE
                tvOldprice.visibility = View.GONE
                // The cover is shown over the image to mark the item as sold out.
                bgCover.visibility = View.VISIBLE

                tvPrice.setTextColor(ContextCompat.getColor(context, R.color.kjjcomm_text_destail_color3))

                tvPrice.text = "已售罄"
                imgGold.visibility = View.GONE
            }
        }
        // The tag holds the Glide target from the last bind of this recycled view; clearing it
        // cancels that request so a late bitmap for a previous item cannot land in this cell.
        val previousTarget = imgPic.tag as? SimpleTarget<*>
        if (previousTarget != null) Glide.with(context).clear(previousTarget)
        // The new target is stored in the tag so the next bind can clear it.
        imgPic.tag = Glide.with(context)
                .asBitmap()
                .load(ImageLoader.buildGlideUrl(entity.icon))
                .apply(RequestOptions()
                        .transform(RoundedCornersTransform(10))
                        .placeholder(R.drawable.img_default))
                .into(object: SimpleTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap,
                                                 transition: Transition<in Bitmap>?) {
                        val width = resource.width
                        val height = resource.height
                        // Height keeps the bitmap's aspect ratio at iconSize width, e.g. width
                        // 300px and a 200x300 bitmap give 300*300/200 = 450px, truncated by
                        // integer division; new params also drop any rules the old ones carried.
                        val lp = RelativeLayout.LayoutParams(iconSize, iconSize * height / width)
                        imgPic.layoutParams = lp
                        imgPic.setImageBitmap(resource)
                    }

                })


    }

    private fun toPx(dpValue: Float): Int {
        // Scales dp by display density; toInt truncates, e.g. 100dp at density 2.625 gives 262px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()
    }
}
