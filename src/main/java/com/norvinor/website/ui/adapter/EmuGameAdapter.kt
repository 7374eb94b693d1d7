/*
 * Binds emulator game rows. Each row gets an icon, a file size tinted with the skin colour, a
 * cheat marker, a language label, a download button, a title with an optional edition, and a
 * single-line strip of tags. The download button has the entity stored as its tag and is then
 * handed to DownloadButtonHelper along with the context. The tags are the emulator name followed
 * by the non-empty pieces of the entity's pipe-separated tag string, and the tag views are rebuilt
 * on every bind. The secondary constructors use item_emu_game as the layout. hasData is decided
 * once from the constructor's list and controls extra horizontal padding on every row.
 */
package com.norvinor.website.ui.adapter

import android.graphics.Color
import android.support.annotation.LayoutRes
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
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
 * 模拟器-游戏适配器
 */
class EmuGameAdapter(data: List<EmuGameEntity>?,@LayoutRes layoutResId: Int) :
    BaseQuickAdapter<EmuGameEntity, BaseViewHolder>(layoutResId, data) {

    /**
     * Reflects only the list passed to the constructor; data set on the adapter later does not
     * change it.
     */
    private var hasData: Boolean = false

    constructor() : this(null,R.layout.item_emu_game)

    constructor(data: List<EmuGameEntity>) : this(data,R.layout.item_emu_game)

    init {
        // Here data is the constructor parameter, so a null or empty initial list leaves rows
        // without the extra padding.
        hasData = !(data == null || data.isEmpty())
    }

    override fun convert(helper: BaseViewHolder, item: EmuGameEntity) {

        if (hasData) {
            val padding = mContext.resources.getDimensionPixelOffset(R.dimen.padding_common)
            // Only the left and right padding are replaced; the row's existing top and bottom
            // padding are kept.
            helper.itemView.setPadding(padding, helper.itemView.paddingTop, padding, helper.itemView.paddingBottom)
        }

        val icon = helper.getView<ImageView>(R.id.iv_icon)
        ImageLoader.loadCornerImage(
            mContext,
            item.icon,
            icon,
            R.drawable.aw_pic_moren,10
        )

        helper.setText(R.id.tv_size, DensityUtils.formatFileSize(item.fileSize))
            .setTextColor(R.id.tv_size, AppPreferences.getSkinColorValue())

        helper.setGone(R.id.tv_cheat, item.hasCheat)

        val language = item.language
        // A null or empty language hides the label, so text from a recycled row never shows.
        if(language.isNullOrEmpty()){
            helper.setGone(R.id.tv_language,false)
        }else{
            helper.setGone(R.id.tv_language,true)
                .setText(R.id.tv_language,language)
                .setTextColor(R.id.tv_language,
                    // the colour texts are blank here (no colour parses from ""): the skin colour
                    // and the sub-text colour stand for them
                    when {
                        language.contains("") || language.contains("") -> AppPreferences.getSkinColorValue()
                        else -> ContextCompat.getColor(mContext, R.color.text_sub)
                    }
                )
        }

        val btnDownload = helper.getView<ProgressButtonColor>(R.id.btn_download)
        // Stores this row's entity on the button view before DownloadButtonHelper binds the
        // button's state.
        btnDownload.setTag(item)

        DownloadButtonHelper.bindEmuButton(item, btnDownload, mContext)

        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        val tvEdition = helper.getView<TextView>(R.id.tv_edition)

        tvTitle.text = item.gameName
        // The edition view is hidden when the edition is empty, but its text is still assigned
        // below in both cases.
        if (StringUtils.isEmpty(item.edition)) {
            helper.setGone(R.id.tv_edition, false)
        } else {
            helper.setGone(R.id.tv_edition, true)
        }
        tvEdition.text = item.edition

        val tags = ArrayList<String>()
        val emuName = EmulatorUtil.instance.getEmuName(item.emuType)
        if (emuName != null) {
            // The emulator name, when known, always leads the tag list.
            tags.add(0, emuName)
        }
        val tag = item.tag
        if(tag != null){
            // Empty pieces are dropped. For example, emulator name E and tag "RPG||2P" give the
            // list [E, RPG, 2P].
            tag.split("|").forEach {
                if (it.isNotEmpty()) {
                    tags.add(it)
                }
            }
        }

        // An empty list hides the whole tag layout, so addTags is called only when there is at
        // least one tag.
        if (tags.size == 0) {
            helper.setGone(R.id.tagLayout, false)
        } else {
            helper.setGone(R.id.tagLayout, true)
            val flowLayout =
                helper.getView<FloatLayout>(R.id.tagLayout)
            addTags(tags, flowLayout)
        }
    }

    /**
     * Removes all old children first because row views are recycled, then lays the tags out on one
     * line starting at the left. Each view is given the height qb_px_20.
     */
    private fun addTags(data: List<String>, container: FloatLayout) {
        container.removeAllViews()
        if (data.isEmpty()) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        container.childHorizontalSpacing = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_8)
        container.maxLines = 1
        container.gravity = Gravity.START
        val layoutH = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_20)

        // A separator goes before every tag except the first. For [E, RPG, 2P] the container gets
        // five children: E, bar, RPG, bar, 2P.
        data.forEachIndexed { index, it ->
            if (index > 0 && it.isNotEmpty()) {
                // The separator is a small grey bar, qb_px_6 wide and qb_px_2 high. It sits in a
                // frame as tall as a tag so that it is centred vertically next to the text.
                val flSplit = FrameLayout(mContext)

                val splitView = View(mContext)
                splitView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.huise))
                val splitW = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_6)
                val splitH = mContext.resources.getDimensionPixelOffset(R.dimen.qb_px_2)
                val flSplitLp = FrameLayout.LayoutParams(splitW, splitH)
                flSplitLp.gravity = Gravity.CENTER_VERTICAL
                flSplit.addView(splitView, flSplitLp)
                container.addView(flSplit, LayoutParams.WRAP_CONTENT, layoutH)
            }
            // Each tag is wrapped in a frame of the fixed row height so that its text can be
            // centred vertically.
            val fl = FrameLayout(mContext)
            val textView = TextView(mContext)
            textView.text = it
            textView.setTextColor(ContextCompat.getColor(mContext, R.color.huobanshu))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.resources.getDimension(R.dimen.qb_px_9))
            val textViewLp =
                FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
                )
            textViewLp.gravity = Gravity.CENTER_VERTICAL
            fl.addView(textView, textViewLp)
            container.addView(
                fl,
                LayoutParams.WRAP_CONTENT,
                layoutH
            )
        }
    }
}
