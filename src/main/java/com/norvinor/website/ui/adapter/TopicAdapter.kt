/*
 * Binds topic rows in one of three layouts picked by layoutType: 1 shows tags and title, 2 shows a
 * title with a skin-colored marker, and any other value shows the full home card. The same
 * layoutType picks the inflated layout in the constructor and the bind path in convert, so the two
 * stay paired. The card path parses UBB content into text and images and fills in author, counts,
 * honor and status. It also reads local like and disagree records to set the like button.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.norvinor.website.R
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.database.SuggestOrDisagreeHelper
import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.util.DateUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chinalwb.are.handler.UbbDocument

/**
 * 话题
 */
class TopicAdapter(
    private var layoutType: Int
) : BaseQuickAdapter<TopicListEntity.TopicEntity, BaseViewHolder>(getLayoutType(layoutType)) {

    /**
     * Off by default; a status label appears only when this is true and the topic has non-empty
     * status text.
     */
    var statusVisible = false

    companion object {
        /**
         * Lives in the companion object because its result is passed to the superclass
         * constructor, before the instance exists.
         */
        private fun getLayoutType(layoutType: Int): Int {
            return when (layoutType) {
                1 -> R.layout.item_topic_detail_recommend
                2 -> R.layout.item_topic_detail_title
                else -> R.layout.item_topic_home
            }
        }
    }

    override fun convert(helper: BaseViewHolder, item: TopicListEntity.TopicEntity) {
        // Must match getLayoutType, since each bind method looks up views from the layout chosen
        // for the same layoutType.
        when (layoutType) {
            1 -> bindTagAndTitle(helper, item)
            2 -> bindTitle(helper, item)
            else -> bindCard(helper, item)
        }
    }

    /**
     * 显示标题
     */
    private fun bindTitle(holder: BaseViewHolder, entity: TopicListEntity.TopicEntity) {
        holder.setText(com.leto.game.fcm.R.id.tv_title, entity.title)
        // The tag view's background must be a GradientDrawable, otherwise the cast throws. Its
        // color is changed to the skin color in place and then reassigned.
        val viewLine = holder.getView<View>(R.id.tagView)
        (viewLine.background as GradientDrawable).let {
            it.setColor(AppPreferences.getSkinColorValue())
            viewLine.background = it
        }
    }

    private fun bindCard(holder: BaseViewHolder, entity: TopicListEntity.TopicEntity) {
        ImageLoader.loadPlaceholderCroppedImage(
            mContext,
            entity.avatar,
            holder.getView<ImageView>(R.id.iv_avatar),
            R.drawable.ic_default_avatar
        )

        bindTags(holder, entity)

        val ubbParseManager = UbbDocument(mContext, entity.content)
        val contentText = ubbParseManager.plainText
        val imageUrls = ubbParseManager.imageUrls

        // Likes and comments use setVisible, so they keep their space when zero, while content,
        // reward and image slots use setGone and collapse. Clicks on the avatar, name and like
        // area go to the adapter's child-click listener rather than being handled here.
        holder.setText(com.vallavan.lib.minigame.R.id.tv_name, entity.nickName)
            .setText(com.leto.game.fcm.R.id.tv_time, DateUtils.formatRelativeDate(entity.postDate))
            .setText(com.leto.game.fcm.R.id.tv_title, entity.title)
            .setText(R.id.tv_content, contentText)
            .setGone(R.id.tv_content, contentText.isNotEmpty())
            .setText(R.id.tv_supports, StringUtils.formatCount(entity.likes))
            .setVisible(R.id.tv_supports, entity.likes != 0)
            .setText(R.id.tv_bt_coin, entity.rewardTotal.toString())
            .setGone(R.id.ll_bt_coin, entity.rewardTotal != 0)
            .setText(R.id.tv_comment, StringUtils.formatCount(entity.comments))
            .setVisible(R.id.tv_comment, entity.comments != 0)
            .setText(R.id.tv_image_count, imageUrls.size.toString())
            .setGone(R.id.iv_first, imageUrls.size > 3)
            .setGone(R.id.iv_second, imageUrls.size > 1)
            .setGone(R.id.iv_left, imageUrls.size > 1)
            .setGone(R.id.iv_center, imageUrls.size >= 2)
            .setGone(R.id.iv_right, imageUrls.size >= 3)
            .setGone(R.id.iv_fifth, imageUrls.size >= 3)
            .setGone(R.id.iv_single, imageUrls.size == 1)
            .setGone(R.id.tv_status_text, entity.statusText.isNotEmpty() && statusVisible)
            .setText(R.id.tv_status_text, entity.statusText)
            .addOnClickListener(R.id.iv_avatar)
            .addOnClickListener(com.vallavan.lib.minigame.R.id.tv_name)
            .addOnClickListener(R.id.ll_supports)

        // Status 25 gets one border color and every other status gets another. All three state
        // arguments receive the same value.
        val statusTextView = holder.getView<View>(R.id.tv_status_text) as BorderTextView

        if (entity.status == 25) {
            statusTextView.setBorderStateColors(
                Color.parseColor("#FFCB00"),
                Color.parseColor("#FFCB00"),
                Color.parseColor("#FFCB00")
            )
        } else {
            statusTextView.setBorderStateColors(
                Color.parseColor("#ff4e52"),
                Color.parseColor("#ff4e52"),
                Color.parseColor("#ff4e52")
            )
        }

        // 荣誉和用户组信息
        val honorName = entity.honorName
        // The role icon is considered only when an honor name exists. With no honor name, both
        // views are hidden even if roleIcon is set.
        if (TextUtils.isEmpty(honorName)) {
            holder.setGone(R.id.tv_honor_name, false)
                .setGone(R.id.iv_session_role, false)
        } else {
            holder.setGone(R.id.tv_honor_name, true)
                .setText(R.id.tv_honor_name, honorName)

            val roleIcon = entity.roleIcon
            if (roleIcon.isEmpty()) {
                holder.setGone(R.id.iv_session_role, false)
            } else {
                holder.setGone(R.id.iv_session_role, true)
                ImageLoader.loadImageOrHide(mContext, roleIcon, holder.getView<ImageView>(R.id.iv_session_role))
            }
        }

        val imageView = holder.getView<ImageView>(R.id.iv_single)
        val firstImageView = holder.getView<ImageView>(R.id.iv_left)
        val secondImageView = holder.getView<ImageView>(R.id.iv_center)
        val thirdImageView = holder.getView<ImageView>(R.id.iv_right)

        // Same slot rule as the visibility flags above: one image goes to the single slot, two or
        // more go to left, center and right, and nothing past the third is loaded.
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

        // 根据点赞记录设置点赞按钮状态
        val layoutLike = holder.getView<ViewGroup>(R.id.ll_supports)
        val ivSupports = holder.getView<ImageView>(R.id.iv_supports)

        // The icon and tint are set on every bind, because recycled rows otherwise keep the
        // previous topic's state.
        ivSupports.setImageResource(R.drawable.icon_likes)
        val isSupported = SuggestDao.hasSuggestion(mContext, entity.topicId, 5)
        val isDisagreeRecorded = SuggestOrDisagreeHelper.isRecorded(mContext, entity.topicId, 5)
        // The like area is disabled once either a local like record or a disagree record exists
        // for this topic, so it stays tappable only while neither is stored.
        layoutLike.isEnabled = !isSupported && !isDisagreeRecorded
        if (isSupported) {
            ivSupports.setColorFilter(AppPreferences.getSkinColorValue())
        } else {
            ivSupports.setColorFilter(ContextCompat.getColor(mContext, R.color.color_8B9099))
        }
    }

    /**
     * 显示标签
     */
    private fun bindTags(holder: BaseViewHolder, entity: TopicListEntity.TopicEntity) {
        // Joins the active tags with " · ": a pinned, featured topic with emotion X gives "置顶 · 精华
        // · X". With no tags, the view is gone and its text is empty.
        val s = StringBuffer()
        var isShowTag = false
        if (entity.topStatus == "1") {
            if (s.isNotEmpty()) s.append(" · ")
            s.append("置顶")
            isShowTag = true
        }
        if (entity.fineStatus == "1") {
            if (s.isNotEmpty()) s.append(" · ")
            s.append("精华")
            isShowTag = true
        }
        if (entity.emotion.isNotEmpty()) {
            if (s.isNotEmpty()) s.append(" · ")
            s.append(entity.emotion)
            isShowTag = true
        }
        holder.getView<BorderTextView>(com.vallavan.lib.minigame.R.id.tv_tag).let {
            it.visibility = if (isShowTag) View.VISIBLE else View.GONE
            it.text = s
        }
    }

    /**
     * 显示标签和标题
     */
    private fun bindTagAndTitle(holder: BaseViewHolder, entity: TopicListEntity.TopicEntity) {
        bindTag(holder, entity)
        holder.setText(com.leto.game.fcm.R.id.tv_title, entity.title)
    }

    /**
     * Same joining as bindTags but without the emotion tag, so at most "置顶 · 精华".
     */
    private fun bindTag(holder: BaseViewHolder, entity: TopicListEntity.TopicEntity) {
        val tag = holder.getView<BorderTextView>(com.vallavan.lib.minigame.R.id.tv_tag)
        val s = StringBuffer()
        var isShowTag = false
        if (entity.topStatus == "1") {
            if (s.isNotEmpty()) s.append(" · ")
            s.append("置顶")
            isShowTag = true
        }
        if (entity.fineStatus == "1") {
            if (s.isNotEmpty()) s.append(" · ")
            s.append("精华")
            isShowTag = true
        }
        tag.visibility = if (isShowTag) View.VISIBLE else View.GONE
        tag.text = s
    }
}
