/*
 * Binds a topic card whose text and images come from parsing the topic's UBB content. convert
 * parses the content with UbbDocument and shows its plain text. It then picks a layout by image
 * count: one large rounded image, or up to three squares with a count badge when there are more
 * than three. Visibility is set first, and images are then loaded only into the views that stay
 * visible.
 */
package com.norvinor.website.ui.adapter

import android.widget.ImageView

import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chinalwb.are.handler.UbbDocument
import com.leto.game.fcm.R

class HomeTopicAdapter
    : BaseQuickAdapter<TopicListEntity.TopicEntity, BaseViewHolder>(R.layout.item_home_topic) {

    override fun convert(helper: BaseViewHolder, item: TopicListEntity.TopicEntity) {
        // Parsed again on every bind; plainText and imageUrls both come from this one document.
        val ubbParseManager = UbbDocument(mContext, item.content)
        val plainText = ubbParseManager.plainText
        val images = ubbParseManager.imageUrls
        // setGone(id, flag) shows the view when flag is true and removes it otherwise. Example: 2
        // images show the container and squares 1 and 2 while square 3, the spacer, the single
        // image and the badge are gone; 5 images show all three squares and a badge reading "5".
        helper.setText(R.id.tv_title, item.title)
                .setText(R.id.tv_content, plainText)
                .setText(R.id.tv_image_count, images.size.toString())
                .setGone(R.id.layout_image_count, images.size > 3)
                .setGone(R.id.image_container, images.size > 1)
                .setGone(R.id.iv_square1, images.size > 1)
                .setGone(R.id.iv_square2, images.size >= 2)
                .setGone(R.id.iv_square3, images.size >= 3)
                .setGone(R.id.space_images, images.size >= 3)
                .setGone(R.id.iv_single, images.size == 1)

        val singleImage = helper.getView<ImageView>(R.id.iv_single)
        val square1 = helper.getView<ImageView>(R.id.iv_square1)
        val square2 = helper.getView<ImageView>(R.id.iv_square2)
        val square3 = helper.getView<ImageView>(R.id.iv_square3)

        // With zero images nothing is loaded. The single image uses a different fallback drawable
        // and a larger corner radius than the squares.
        if (images.size == 1) {
            ImageLoader.loadRoundedImage(mContext, images[0], singleImage, 
                R.drawable.img_kjj_loadfaild, 10)
        } else if (images.size == 2) {
            ImageLoader.loadRoundedImage(mContext, images[0], square1, 
                R.drawable.img_default, 5)
            ImageLoader.loadRoundedImage(mContext, images[1], square2, 
                R.drawable.img_default, 5)
        } else if (images.size >= 3) {
            ImageLoader.loadRoundedImage(mContext, images[0], square1, 
                R.drawable.img_default, 5)
            ImageLoader.loadRoundedImage(mContext, images[1], square2, 
                R.drawable.img_default, 5)
            ImageLoader.loadRoundedImage(mContext, images[2], square3, 
                R.drawable.img_default, 5)
        }
    }
}
