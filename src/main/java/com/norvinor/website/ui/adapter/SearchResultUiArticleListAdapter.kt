/*
 * Binds article search results: title, plain text parsed from the UBB content, category name,
 * normalized post date and a rounded cover. Category names come from a map loaded once from a JSON
 * string in preferences. hideFirstItem controls a feedback entry that can appear only in the first
 * row.
 */
package com.norvinor.website.ui.adapter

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

/**
 * 搜索结果文章列表适配器
 *
 */
class SearchResultUiArticleListAdapter(list: List<ArticleEntity>?) :
    BaseQuickAdapter<ArticleEntity, BaseViewHolder>(R.layout.adapter_search_result_ui_list_item, list) {

    //是否在第一行显示反馈入口
    private var hideFirstItem: Boolean = false
    /**
     * Built once at construction, so later changes to the preference are not seen by this adapter.
     */
    private val typeNames: HashMap<Int, String> = loadTypeNames()

    /**
     * 获取文章的分类名称
     */
    private fun getTypeName(type: Int): String? = typeNames[type]

    /**
     * 加载获取文章分类型名称
     */
    private fun loadTypeNames(): HashMap<Int, String> {
        // Defaults for ids 1 to 5 are kept only when the preference string is empty. Once parsing
        // starts the map is cleared, so a parse failure leaves it empty or only partly filled.
        val typeNames = hashMapOf<Int, String>(1 to "", 2 to "", 3 to "", 4 to "", 5 to "")
        val typeStr: String = AppPreferences.getArticleType()

        try {
            if (typeStr.isNotEmpty()) {
                typeNames.clear()
                // Each element supplies a TypeId and a TypeName; if a TypeId repeats, the last
                // name wins.
                val jsonArr: List<JSONObject> = JSON.parseArray(typeStr, JSONObject::class.java)
                var json: JSONObject
                for (obj in jsonArr) {
                    json = obj
                    // fastjson's getIntValue returns 0 when TypeId is absent, so such entries are
                    // stored under key 0.
                    val typeId = json.getIntValue("TypeId")
                    val typeName = json.getString("TypeName")
                    typeNames[typeId] = typeName
                }
            }
        } catch (e: Exception) {
            //吃掉
        }

        return typeNames
    }

    override fun convert(helper: BaseViewHolder, item: ArticleEntity) {

        //显示第一行联系我们
        if (helper.layoutPosition == 0 && hideFirstItem) {
            helper.setGone(R.id.item_feedback, true)
        } else {
            helper.setGone(R.id.item_feedback, false)
        }

        helper
            .setGone(R.id.tv_edition, item.status == 99)             //版本号
            .setText(R.id.tv_title, item.title)                 //标题
            .setText(R.id.tv_content, UbbDocument(mContext, item.content).plainText)      //内容
            .setText(R.id.tv_category, getTypeName(item.type))  //分类名称
            .setTextColor(R.id.tv_category, AppPreferences.getSkinColorValue())  //分类颜色
            .setText(R.id.tv_time, "" + DateUtils.normalizeDate(item.postDate))

        //文章封面
        val view = helper.getView<ImageView>(R.id.img_cover)
        ImageLoader.loadRoundedImage(
            mContext,
            item.cover,
            view,
            R.drawable.cover_default_list,
            5
        )
    }

    /**
     * This takes effect on the next bind, because it does not refresh any rows itself.
     */
    fun setHideFirstItem(hideFirstItem: Boolean) {
        this.hideFirstItem = hideFirstItem
    }
}
