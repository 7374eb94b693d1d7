/*
 * Binds forum session rows with the session name, formatted topic counts, signed marker and icon.
 * The caller chooses the row layout through the constructor.
 */
package com.norvinor.website.ui.adapter

import android.widget.ImageView
import com.norvinor.website.R
import com.norvinor.website.data.entity.SessionListEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SessionAdapter(layoutId: Int) : BaseQuickAdapter<SessionListEntity.SessionEntity, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder, item: SessionListEntity.SessionEntity) {
        // Today's count is wrapped in parentheses, tinted with the current skin color and hidden
        // when zero. The signed marker shows only when isSigned is true.
        helper.setText(R.id.tv_session_title, item.sessionName)
            .setText(R.id.tv_topic_count, StringUtils.formatCount(item.topicNum, 10000, true))
            .setText(R.id.tv_today_count, "(" + StringUtils.formatCount(item.dayTopicNum, 1000, false) + ")")
            .setTextColor(R.id.tv_today_count, AppPreferences.getSkinColorValue())
            .setGone(R.id.tv_today_count, item.dayTopicNum > 0)
            .setGone(R.id.tv_today_signed, item.isSigned)

        // bg_default_img is passed as the fallback drawable for the session icon.
        ImageLoader.loadCornerImage(
            mContext,
            item.sessionIcon,
            helper.getView<ImageView>(R.id.iv_icon),
            R.drawable.bg_default_img,
            10
        )
    }
}
