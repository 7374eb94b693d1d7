/*
 * Shows one goods item passed in the launching intent and lets the user exchange gold for it.
 * onCreate fills the views from the GoodsEntity, loads its icon through Glide into PhotoTarget,
 * and picks the button state from stock, the user's stored gold and an optional sale window. A
 * click goes to exchangeGoods, which either offers a way to earn gold, asks for a memo, or shows a
 * confirm dialog whose ExchangeClickListener posts the purchase. On a zero result code the
 * callback deducts the price from the locally stored gold and closes the screen. goodsEntity is
 * shared state that each later step reads with a non-null assertion.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.GoodsEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.widget.CustomView.DownloadButton
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import okhttp3.Response
import java.text.SimpleDateFormat
import java.util.Date

class GoodsDetailActivity : BaseActivity() {

    /**
     * Sentinel date: a start or end time on or before it counts as unset, so the sale-window
     * checks in onCreate are skipped.
     */
    private val minDate = SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01")
    /**
     * Captured once when the activity is constructed, so every window comparison uses the same
     * moment even if the screen stays open past a boundary.
     */
    private val currentDate = Date(System.currentTimeMillis())

    private var goodsEntity: GoodsEntity? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_goods_detail)
        registerBroadcastReceiver()

        // Without this extra goodsEntity stays null and the whole goods block below is skipped,
        // leaving only the back button wired.
        if (intent.hasExtra("goodsEntity")) {
            goodsEntity = intent.getSerializableExtra("goodsEntity") as GoodsEntity
        }

        val btn_back: TextView = findViewById(R.id.btn_back)
        btn_back.setOnClickListener { finish() }

        // The icon width in pixels; PhotoTarget derives the height from it so the image keeps its
        // aspect ratio.
        val photoTargetWidth: Int = dpToPx(250f)
        val tv_title: TextView = findViewById(R.id.tv_title)
        val div_photo: ImageView = findViewById(R.id.div_photo)
        val tv_discount_price: TextView = findViewById(R.id.tv_discountPrice)
        val tv_price: TextView = findViewById(R.id.tv_price)
        val tv_good_content: TextView = findViewById(R.id.tv_goodContent)
        val btn_download: DownloadButton = findViewById(R.id.tv_buygood)
        val tv_gold_have: TextView = findViewById(R.id.goldHave)
        val tv_custom_memo: EditText = findViewById(R.id.et_customMemo)
        val goods = goodsEntity
        if (goods != null) {
            // Strike-through marks the original price, which is only shown when it differs from
            // the discount price.
            tv_price.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG

            // A non-empty goods memo becomes the input hint, and exchangeGoods then requires the
            // user to type a memo before confirming.
            if (!StringUtils.isEmpty(goods.memo)) {
                tv_custom_memo.hint = goods.memo
            }
            tv_title.text = goods.title
            Glide.with(currentActivity)
                    .asBitmap()
                    .load(ImageLoader.buildGlideUrl(goods.icon))
                    .apply(RequestOptions().transform(RoundedCornersTransform(10)).placeholder(R.drawable.ic_loading))
                    .into(PhotoTarget(photoTargetWidth, div_photo))
            tv_good_content.text = goods.vContent
            val discountPrice = goods.discountPrice.toString()
            val gold = "金币  $discountPrice"
            val spGold = SpannableString(gold)
            // Worked example: a discount price of 50 gives a six-character string; indices 0 to 2
            // (the two-character label) are shrunk, and the skin colour runs from index 3 (the
            // second space) to the end.
            spGold.setSpan(RelativeSizeSpan(0.7f), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spGold.setSpan(ForegroundColorSpan(ShareManager.getSkinColorValue()), 3, gold.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tv_discount_price.text = spGold

            if (goods.discountPrice != goods.price) {
                val price = goods.price.toString()
                tv_price.visibility = View.VISIBLE
                val sp = SpannableString(price)
                sp.setSpan(RelativeSizeSpan(0.6f), 0, price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                tv_price.text = sp
            } else {
                tv_price.visibility = View.GONE
            }

            // Read once here; the click listeners below capture this value, so later changes to
            // the stored gold are not seen until the screen is reopened.
            val userGold: Long = ShareManager.getUserGold(ShareManager.getUserIdentifier())
            tv_gold_have.text = "拥有金币:$userGold"

            // The sale period only applies when both dates are set and form a valid range
            if (goods.startTime.compareTo(minDate) <= 0 || goods.endTime.compareTo(minDate) <= 0 || goods.startTime >= goods.endTime) {
                // With no valid window only stock matters: sold out disables the button, otherwise
                // it is enabled.
                when {
                    goods.onSaleNum <= 0 -> {
                        btn_download.isEnabled = false
                        tv_price.visibility = View.GONE
                        tv_gold_have.visibility = View.GONE
                        btn_download.setmBackgroundColor(Color.GRAY)
                        btn_download.setCurrentText("已售罄")
                        tv_discount_price.text = "已售罄"
                        tv_discount_price.textSize = 16f
                    }
                    else -> {
                        btn_download.isEnabled = true
                        // The button stays enabled when gold is short, so the click reaches
                        // exchangeGoods and shows the earn-gold dialog instead of the
                        // confirmation.
                        if (userGold < goods.discountPrice) {
                            btn_download.setmBackgroundColor(Color.GRAY)
                            btn_download.setCurrentText("金币不足")
                        }

                        btn_download.setOnClickListener {
                            val memo = if (tv_custom_memo.text != null) tv_custom_memo.text.toString() else ""
                            exchangeGoods(userGold, memo)
                        }
                    }
                }
            } else {
                // Inside the window this repeats the no-window logic; the two checks below handle
                // the cases outside it.
                if (goods.startTime <= currentDate && goods.endTime >= currentDate) {
                    if (goods.onSaleNum <= 0) {
                        btn_download.isEnabled = false
                        tv_price.visibility = View.GONE
                        tv_gold_have.visibility = View.GONE
                        btn_download.setmBackgroundColor(Color.GRAY)
                        btn_download.setCurrentText("已售罄")
                        tv_discount_price.text = "已售罄"
                        tv_discount_price.textSize = 16f
                    } else {
                        btn_download.isEnabled = true
                        if (userGold < goods.discountPrice) {
                            btn_download.setmBackgroundColor(Color.GRAY)
                            btn_download.setCurrentText("金币不足")
                        }
                        btn_download.setOnClickListener {
                            val memo = if (tv_custom_memo.text != null) tv_custom_memo.text.toString() else ""

                            exchangeGoods(userGold, memo)
                        }
                    }
                }

                // A future start overrides the button with the start time as text, formatted as
                // year-month-day hour:minute.
                if (goods.startTime.compareTo(currentDate) > 0) {
                    btn_download.isEnabled = false
                    tv_price.visibility = View.GONE
                    tv_gold_have.visibility = View.GONE
                    btn_download.setmBackgroundColor(Color.GRAY)
                    btn_download.setCurrentText("未开始")
                    tv_discount_price.text = "${SimpleDateFormat("yyyy-MM-dd HH:mm").format(goods.startTime)} 开售"
                    tv_discount_price.textSize = 16f
                }

                // A past end wins over the earlier states, because this check runs last.
                if (goods.endTime.compareTo(currentDate) < 0) {
                    btn_download.isEnabled = false
                    tv_price.visibility = View.GONE
                    tv_gold_have.visibility = View.GONE
                    btn_download.setmBackgroundColor(Color.GRAY)
                    btn_download.setCurrentText("已结束")
                    tv_discount_price.text = "已结束"
                    tv_discount_price.textSize = 16f
                }
            }
        }
    }


    /**
     * Only reached from listeners set when goodsEntity was non-null, so the assertion holds. The
     * gold check runs before the memo check, so a user short of gold never sees the memo prompt.
     */
    private fun exchangeGoods(gold: Long, customMemo: String) {
        val goods = goodsEntity!!
        if (gold < goods.discountPrice) {
            UiHelper.showDialog(currentActivity, "金币不足", "您的金币不足。您可以通过完成任务获取金币", "我知道了", null, "赚金币", DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(currentActivity, MissionActivity::class.java)
                currentActivity.startActivity(intent)
            })
        } else {
            // Returns early without a dialog; the user must fill the memo and tap again.
            if (!StringUtils.isEmpty(goods.memo) && StringUtils.isEmpty(customMemo)) {
                UiHelper.showToast(currentActivity, "请填写备注信息")
                return
            }

            UiHelper.showDialog(currentActivity, "是否兑换", "确定使用${goods.discountPrice}金币兑换${goods.title}吗",
                    "兑换", ExchangeClickListener(customMemo, gold),
                    "我再想想", null)
        }
    }


    /**
     * Holds the memo and the gold value from click time, so the success callback can compute the
     * new balance without reading the stored gold again.
     */
    private inner class ExchangeClickListener(
            private val memo: String,
            private val finalUserGold: Long
    ) : DialogInterface.OnClickListener {

        /**
         * Posts the purchase with the action name, the user identifier, the goods id and the memo;
         * the result is handled in ExchangeCallback.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            val request = RequestFactory.postRequest<BaseEntity>("https://service.shop.example/v99/Method/Post.aspx", currentActivity)
            request.params("Act", "BuyGoods")
            request.params("UserId", ShareManager.getUserIdentifier())
            request.params("GoodId", goodsEntity!!.goodId)
            request.params("CustomMemo", memo)
            request.execute(ExchangeCallback(currentActivity))
        }

        private inner class ExchangeCallback constructor(context: Context) : ToastCallback<BaseEntity>(context) {
            /**
             * A null body does nothing, and a non-zero code shows the server message. On success
             * the stored gold is lowered locally, e.g. 120 held minus a discount price of 50
             * stores 70, and then the activity finishes.
             */
            override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
                val result = response?.body()
                if (result != null) {
                    if (result.code == 0) {
                        UiHelper.showToast(currentActivity, "兑换成功")
                        val userId = ShareManager.getUserIdentifier()
                        ShareManager.setUserGold(userId, (finalUserGold - goodsEntity!!.discountPrice))
                        finish()
                    } else {
                        UiHelper.showToast(currentActivity, result.message)
                    }
                }
            }

            /**
             * Reads the raw body text and hands it to BaseEntity.parseResult, passing null when
             * there is no response or body, so parsing always returns an entity instead of failing
             * here.
             */
            override fun convertResponse(response: Response?): BaseEntity {
                val entity = BaseEntity()
                val body = response?.body()
                entity.parseResult(if (response != null && body != null) body.string() else null)
                return entity
            }
        }
    }


    /**
     * Resizes the image view to the target width and a height that keeps the bitmap's ratio.
     * Example: target 500 px and a 400×300 bitmap give 300 × 500 / 400 = 375 px; integer division
     * drops any fraction.
     */
    private class PhotoTarget(private val targetWidth: Int, private val imageView: ImageView) : SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val w = resource.width
            val h = resource.height
            val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(targetWidth, h * targetWidth / w)
            imageView.layoutParams = layoutParams
            imageView.setImageBitmap(resource)
        }
    }

    /**
     * Converts density-independent pixels using the display metrics and truncates, e.g. 250 dp at
     * density 2.75 gives 687.5, returned as 687.
     */
    private fun dpToPx(dp: Float): Int {
        val resources = resources
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.displayMetrics)
        return px.toInt()
    }
}
