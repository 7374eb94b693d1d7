/*
 * Binds a screenshot list with two row types: still images and a video. In a video row, the card
 * is set to 90% of the screen width, the embedded player is set to 16:9, and the video is set up
 * with its file name URL-encoded. Playback starts on its own only under one network type and when
 * the wifi autoplay preference is on. In an image row, the height is fixed from the screen width
 * and the width is taken from the loaded bitmap's aspect ratio. The Glide target for each image
 * row is kept in the row's tag and cleared when the row is bound again.
 */
package com.norvinor.website.ui.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.support.v7.widget.CardView
import android.widget.ImageView
import com.norvinor.website.AppApplication
import com.norvinor.website.data.entity.ScreenshotEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.transform.RoundedCornersTransform
import com.norvinor.website.ui.widget.player.SmallPlayer
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.leto.game.fcm.R

class EmuGameScreenshotAdapter(private val activity: Activity, data: List<ScreenshotEntity>?) :
    BaseMultiItemQuickAdapter<ScreenshotEntity, BaseViewHolder>(data){

    companion object {
        private const val TYPE_IMAGE = 0
        private const val TYPE_VIDEO = 1
    }

    /**
     * Read once on first use, from the application context.
     */
    private val screenWith by lazy {
        UiHelper.getScreenWidth(AppApplication.getmApplicationContext())
    }
    /**
     * Shared by both image loads: no animation, the default picture as placeholder, and rounded
     * corners with a value of 10.
     */
    private val requestOptions by lazy {
        RequestOptions().dontAnimate()
            .placeholder(R.drawable.aw_pic_moren)
            .transform(
                RoundedCornersTransform(10, true)
            )
    }

    /**
     * The layouts are picked by matching each entity's item type against these two constants.
     */
    init {
        addItemType(TYPE_IMAGE, R.layout.item_emu_game_screenshot_image)
        addItemType(TYPE_VIDEO, R.layout.item_emu_game_screenshot_video)
    }

    private fun bindVideo(helper: BaseViewHolder,entity:ScreenshotEntity){
        // Without a game entity the video row is left unbound.
        val emuGameEntity = entity.emuGameEntity ?:return
        val cardView = helper.getView<CardView>(R.id.cardView)
        val smallPlayer = helper.getView<SmallPlayer>(R.id.small_player)
        val layoutParams = cardView.layoutParams
        // For example, a 1080 px wide screen gives a card 972 px wide.
        val cardWidth = (screenWith * 0.9).toInt()
        layoutParams.width = cardWidth

        smallPlayer.heightRatio = 9
        smallPlayer.widthRatio = 16

        smallPlayer.setContext(activity)
        smallPlayer.setEmuGameEntity(emuGameEntity)
        var videoUrl = emuGameEntity.video
        // keep the path up to the last "/" and encode only the file name
        var indexStr = videoUrl.substring(0, videoUrl.lastIndexOf("/") + 1)
        var encodedStr =
            Uri.encode(videoUrl.substring(videoUrl.lastIndexOf("/") + 1), "utf-8")
        videoUrl = indexStr + encodedStr
        smallPlayer.setUp(
            videoUrl, emuGameEntity.gameName,
            0
        )

        // Auto-start needs getNetworkType to return exactly 1 as well as the wifi autoplay
        // preference; otherwise the player waits for the user.
        if (DeviceUtils3.getNetworkType(activity) == 1 && AppPreferences.isWifiAutoPlay()) {
            smallPlayer.startVideo()
        }
    }

    private fun bindImage(helper: BaseViewHolder,entity:ScreenshotEntity){
        // For example, with a 1080 px screen: 1080 × 0.9 / 1.78 gives 546 px.
        val imageHeight = (screenWith * 0.9 / 1.78).toInt()

        val ivImage = helper.getView<ImageView>(R.id.iv_image)
        ivImage.layoutParams.height = imageHeight

        // Cancels the load left from this recycled row's earlier item, so a late bitmap cannot
        // resize the view for the wrong screenshot.
        Glide.with(mContext).clear(helper.itemView.tag as? CustomTarget<*>)
        helper.itemView.tag = Glide.with(mContext)
            .asBitmap()
            .load(ImageLoader.buildGlideUrl(entity.url))
            .apply(requestOptions)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // For example, a 1280×720 bitmap gives a scale of about 1.778, so at a height
                    // of 546 the width becomes 970 px.
                    val scale = resource.width.toFloat() / resource.height.toFloat()
                    val width = (imageHeight * scale).toInt()

                    ivImage.layoutParams.width = width
                    ivImage.layoutParams.height = imageHeight

                    // The first bitmap is used only to measure; this second request, with the same
                    // options, is what actually draws into the ImageView.
                    Glide.with(mContext)
                        .load(ImageLoader.buildGlideUrl(entity.url))
                        .apply(requestOptions)
                        .into(ivImage)
                }

                // When Glide clears the target, the placeholder is shown in place of the old
                // bitmap.
                override fun onLoadCleared(placeholder: Drawable?) {
                    ivImage.setImageDrawable(placeholder)
                }

            })
    }

    override fun convert(helper: BaseViewHolder, item: ScreenshotEntity) {
        // Rows of any other view type are left unbound.
        when(helper.itemViewType){
            TYPE_IMAGE -> {
                bindImage(helper,item)
            }
            TYPE_VIDEO -> {
                bindVideo(helper,item)
            }
            else -> {}
        }
    }

}
