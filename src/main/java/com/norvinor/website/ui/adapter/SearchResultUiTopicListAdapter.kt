/*
 * Binds topic search results. Each row parses the topic's UBB content into plain text and image
 * URLs, then shows the title, text, counts, session icon and up to three image thumbnails.
 * Visibility of every image slot is decided from the image count first. The images are then loaded
 * into whichever slots that count left visible.
 */
package com.norvinor.website.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.util.ImageLoader
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chinalwb.are.handler.UbbDocument

class SearchResultUiTopicListAdapter : BaseQuickAdapter<TopicListEntity.TopicEntity, BaseViewHolder>(R.layout.item_search_res_topic_home) {
    override fun convert(helper: BaseViewHolder, item: TopicListEntity.TopicEntity) {
        val ubbParseManager = UbbDocument(mContext, item.content)
        val contentText = ubbParseManager.plainText
        val imageUrls = ubbParseManager.imageUrls
        // setGone shows a view when its flag is true and hides it otherwise. With 2 images,
        // iv_left, iv_center and iv_second show, while iv_single, iv_right, iv_fifth and iv_first
        // are gone. With 0 images every image slot is gone. The count label shows the full number
        // even though at most three images load.
        helper.setText(com.leto.game.fcm.R.id.tv_title, item.title)
            .setText(R.id.tv_content, contentText)
            .setText(R.id.tv_image_count, imageUrls.size.toString())
            .setGone(R.id.iv_first, imageUrls.size > 3)
            .setGone(R.id.iv_second, imageUrls.size > 1)
            .setGone(R.id.iv_left, imageUrls.size > 1)
            .setGone(R.id.iv_center, imageUrls.size >= 2)
            .setGone(R.id.iv_right, imageUrls.size >= 3)
            .setGone(R.id.iv_fifth, imageUrls.size >= 3)
            .setGone(R.id.iv_single, imageUrls.size == 1)
            .setText(R.id.tv_session_name, item.sessionName)
            .setText(R.id.tv_supports, item.likes.toString())
            .setText(R.id.tv_comment, item.comments.toString())
        ImageLoader.loadBorderedImage(
            mContext,
            item.sessionIcon,
            helper.getView<ImageView>(R.id.iv_session_icon),
            R.drawable.ic_default_avatar,
            0,
            -0x1
        )

        val contentView = helper.getView<TextView>(R.id.tv_content)
        // Text gets three lines when there are no images and one line when any are shown.
        if (imageUrls.isNullOrEmpty()) {
            contentView.maxLines = 3
        } else {
            contentView.maxLines = 1
        }
        val imageView = helper.getView<ImageView>(R.id.iv_single)

        val firstImageView = helper.getView<ImageView>(R.id.iv_left)
        val secondImageView = helper.getView<ImageView>(R.id.iv_center)
        val thirdImageView = helper.getView<ImageView>(R.id.iv_right)

        // One image goes to the dedicated single slot. Two or more fill the left, center and right
        // slots in order, and URLs past the third are not loaded. Zero images loads nothing.
        if (imageUrls.size == 1) {
            ImageLoader.loadRoundedImage(
                mContext,
                imageUrls[0],
                imageView,
                R.drawable.icon_pic_empty,
                10
            )
        } else if (imageUrls.size == 2) {
            ImageLoader.loadRoundedImage(
                mContext,
                imageUrls[0],
                firstImageView,
                R.drawable.bg_default_img,
                5
            )
            ImageLoader.loadRoundedImage(
                mContext,
                imageUrls[1],
                secondImageView,
                R.drawable.bg_default_img,
                5
            )
        } else if (imageUrls.size >= 3) {
            ImageLoader.loadRoundedImage(
                mContext,
                imageUrls[0],
                firstImageView,
                R.drawable.bg_default_img,
                5
            )
            ImageLoader.loadRoundedImage(
                mContext,
                imageUrls[1],
                secondImageView,
                R.drawable.bg_default_img,
                5
            )
            ImageLoader.loadRoundedImage(
                mContext,
                imageUrls[2],
                thirdImageView,
                R.drawable.bg_default_img,
                5
            )
        }
    }

}
