/*
 * Binds emulator-game search results: icon, formatted size, cheat marker, language badge, title
 * with edition, a download or launch button and one line of tags. The tag line combines the
 * emulator name with the entity's pipe-separated tag string. It is rebuilt from scratch on every
 * bind, with a thin separator between labels.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.norvinor.core.widget.FloatLayout
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.DownloadButtonHelper
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.leto.game.fcm.R

/**
 * 搜索结果模拟器游戏资源列表适配器
 */
class SearchResultUiEmuGameListAdapter : BaseQuickAdapter<EmuGameEntity, BaseViewHolder> {
    /**
     * Both short constructors use the default row layout; the three-argument constructor lets a
     * caller supply a different layout.
     */
    constructor() : this(null, R.layout.adapter_search_result_ui_emu_game_list_item)

    constructor(data: MutableList<EmuGameEntity>) : this(data, R.layout.adapter_search_result_ui_emu_game_list_item)

    constructor(data: MutableList<EmuGameEntity>?, @LayoutRes layoutResId: Int) : super(layoutResId, data)

    override fun convert(helper: BaseViewHolder, item: EmuGameEntity) {

        //图标
        val view: ImageView = helper.getView(R.id.iv_icon)
        ImageLoader.loadCornerImage(
            mContext,
            item.icon,
            view,
            R.drawable.cover_default_list,
            10
        )

        //游戏大小,作弊
        helper.setText(R.id.tv_size, DensityUtils.formatFileSize(item.fileSize))
            .setTextColor(R.id.tv_size, AppPreferences.getSkinColorValue())
            .setGone(R.id.iv_cheat, item.hasCheat)

        //语言显示
        val language = item.language
        // A null or empty language hides the badge.
        if (language == null || language.isEmpty()) {
            helper.setGone(R.id.iv_language, false)
        } else {
            helper.setGone(R.id.iv_language, true)
                .setText(R.id.iv_language, language)

            if (language.contains("") || language.contains("")) {
                helper.setTextColor(R.id.iv_language, Color.parseColor(""))
            } else {
                helper.setTextColor(R.id.iv_language, Color.parseColor(""))
            }
        }

        //下载/启动按钮
        val btn: ProgressButtonColor = helper.getView(R.id.btn_download)
        // The tag links the button to its current entity before the helper binds its states and
        // clicks.
        btn.tag = item
        DownloadButtonHelper.bindEmuButton(
            item,
            btn,
            mContext
        )

        //标题H额外信息
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        val tvNewInfo = helper.getView<TextView>(R.id.tv_new_info)
        tvTitle.text = item.gameName
        val edition = item.edition
        // The edition label is visible only when edition has text, though its text is set either
        // way.
        if (StringUtils.isEmpty(edition)) {
            helper.setGone(R.id.tv_new_info, false)
        } else {
            helper.setGone(R.id.tv_new_info, true)
        }
        tvNewInfo.text = edition

        //TAG标签
        val tagList = ArrayList<String>()
        // The emulator name, when known, goes first in the list.
        val emuName: String? = EmulatorUtil.instance.getEmuName(item.emuType)
        if (null != emuName) {
            tagList.add(0, emuName)
        }
        val tag: String? = item.tag
        if (tag != null) {
            // This is a literal split, not a regex. For example, emulator name "X" and tag
            // "RPG|2P" give [X, RPG, 2P], while an empty tag adds one empty entry.
            val strings = tag.split("|")
            tagList.addAll(strings)
        }

        // The list is empty only when there is no emulator name and the tag is null.
        if (tagList.size == 0) {
            helper.setGone(R.id.tagLayout, false)
        } else {
            helper.setGone(R.id.tagLayout, true)

            val flTagLayout = helper.getView<FloatLayout>(R.id.tagLayout)
            addTagViews(tagList, flTagLayout)
        }
    }

    /**
     * Clears old children first so a recycled row never piles up tags, then adds a label for each
     * entry, with a separator before it where needed.
     */
    private fun addTagViews(list: List<String>, flTagLayout: FloatLayout) {
        flTagLayout.removeAllViews()
        // convert never passes an empty list, but this guard hides the layout if one arrives.
        if (list.isEmpty()) {
            flTagLayout.visibility = View.GONE
            return
        }
        flTagLayout.visibility = View.VISIBLE
        flTagLayout.setChildHorizontalSpacing(mContext.resources.getDimensionPixelOffset(R.dimen.icon_size_small))
        // Tags are limited to a single line.
        flTagLayout.maxLines = 1
        flTagLayout.gravity = Gravity.START
        // Every separator and label uses this height, so they line up vertically.
        val unitHeight: Int = mContext.resources.getDimensionPixelOffset(R.dimen.default_margin)
        list.forEachIndexed { index, value ->
            //标签之间加分隔线
            if (index > 0 && value.isNotEmpty()) {
                val line = FrameLayout(mContext)
                val view = View(mContext)
                view.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.separatorColor
                    )
                )
                // The separator is a thin bar, default_line_height wide and
                // default_margin_small_xxxx tall, centered vertically in its wrapper.
                val lineLayoutParams = FrameLayout.LayoutParams(
                    mContext.resources.getDimensionPixelOffset(R.dimen.default_line_height), mContext.resources.getDimensionPixelOffset(
                        R.dimen.default_margin_small_xxxx
                    )
                )
                lineLayoutParams.gravity = Gravity.CENTER_VERTICAL
                line.addView(view, lineLayoutParams)
                flTagLayout.addView(line, ViewGroup.LayoutParams.WRAP_CONTENT, unitHeight)
            }

            // Each label sits in its own FrameLayout so it can be centered vertically within the
            // shared unitHeight.
            val itemLayout = FrameLayout(mContext)
            val tvTag = TextView(mContext)
            tvTag.text = value
            tvTag.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.textColorSecondary
                )
            )
            // The size is given in px because getDimension already returns pixels.
            tvTag.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                mContext.resources.getDimension(R.dimen.text_size_xx)
            )
            val layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            itemLayout.addView(tvTag, layoutParams)
            flTagLayout.addView(itemLayout, ViewGroup.LayoutParams.WRAP_CONTENT, unitHeight)
        }
    }
}
