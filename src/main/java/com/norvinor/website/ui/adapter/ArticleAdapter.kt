/*
 * Binds each article entity into an item_article row, showing its title, plain text extracted from
 * its UBB content, a type name, a normalized post date, the author, click and comment counts, a
 * cover image, an avatar and an optional honor label. Type names come from a JSON array held in
 * preferences and are read once, when the adapter is built. If that preference is empty, a
 * built-in map of five type ids is used instead.
 */
package com.norvinor.website.ui.adapter

import android.text.TextUtils
import android.widget.ImageView
import com.norvinor.website.data.entity.ArticleEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.util.DateUtils
import com.norvinor.website.util.ImageLoader
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chinalwb.are.handler.UbbDocument
import com.leto.game.fcm.R

class ArticleAdapter(data: List<ArticleEntity>?) :
    BaseQuickAdapter<ArticleEntity, BaseViewHolder>(
        R.layout.item_article, data
    ) {

    /**
     * Filled once per adapter instance, so a later change to the stored article types is not seen
     * until a new adapter is created.
     */
    private val typeNames = loadTypeNames()

    /**
     * Returns null for an id missing from the map, so the type text view is set to null for that
     * row.
     */
    private fun getTypeName(typeId: Int): String? = typeNames[typeId]

    private fun loadTypeNames(): HashMap<Int, String> {
        val map = hashMapOf(
            1 to "",
            2 to "",
            4 to "",
            3 to "",
            5 to ""
        )
        val typeStr = AppPreferences.getArticleType()
        // With no stored types, the built-in map keyed 1 to 5 is used unchanged.
        if (typeStr.isEmpty()) {
            return map
        }
        try {
            // The defaults are cleared before parsing, so if parsing throws, the map keeps only
            // the entries added before the failure and may be empty.
            map.clear()
            for (item in JSON.parseArray(typeStr, JSONObject::class.java)) {
                // If a TypeId appears twice, the later entry overwrites the earlier one.
                map[item.getIntValue("TypeId")] = item.getString("TypeName")
            }
        } catch (_: Exception) {
        }
        return map
    }

    override fun convert(helper: BaseViewHolder, item: ArticleEntity) {

        // setGone shows the view when its flag is true, so the top marker appears only for status
        // 99.
        helper.setGone(
            R.id.item_article_tv_isTop,
            item.status == 99
        )
            .setText(R.id.tv_title, (item.title))
            .setText(
                R.id.item_article_tv_content,
                UbbDocument(mContext, item.content).plainText
            )
            .setText(R.id.item_article_tv_type, getTypeName(item.type))
            .setText(R.id.tv_time, "" + DateUtils.normalizeDate(item.postDate))
            .setText(R.id.tv_nickname, item.nickname)
            .setText(R.id.item_article_tv_clicks_str, item.getClicksStr())
            .setText(R.id.item_article_tv_comments_str, item.getCommentsStr())
            .addOnClickListener(R.id.item_article_panel_tag)

        val articleGameIcon = helper.getView<ImageView>(R.id.item_article_iv_img)

        // The cover is loaded with a corner value of 5, and aw_pic_moren is the fallback image.
        ImageLoader.loadRoundedImage(mContext, item.cover, articleGameIcon, R.drawable.aw_pic_moren,5);

        val userHeadPortrait = helper.getView<ImageView>(R.id.iv_head_portrait)

        ImageLoader.loadPlaceholderCroppedImage(mContext, item.avatar, userHeadPortrait, R.drawable.head_portrait)

        val honorName = item.honorName
        // A null or empty honor name hides the label, so a recycled row never keeps the previous
        // item's honor text.
        if (TextUtils.isEmpty(honorName)) {
            helper.setGone(R.id.honor_name, false)
        } else {
            helper.setGone(R.id.honor_name, true)
                .setText(R.id.honor_name, honorName)
        }
    }
}
