/*
 * Builds the drawer's filter panel as a column of sections, each a FloatLayout holding a bold
 * title and tappable option TextViews. setFilterParams seeds selectedParams from the caller and
 * rebuilds every section. The set of sections depends on the emulator flag passed through
 * newInstance. A tap goes through FilterClickListener, which edits selectedParams and calls
 * updateViewStyle; reset and confirm hand selectedParams to filterChangeListener. isKeyEnabled
 * greys out most keys in search mode, and initViews must run before setFilterParams or
 * clearFilters because both use contentLayout.
 */
package com.norvinor.website.main.ui

import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.screen.ScreenUtil
import com.norvinor.core.manager.LocalTagStore
import com.norvinor.core.widget.FloatLayout
import com.norvinor.website.R
import com.norvinor.website.data.entity.GameTagEntity
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.util.EmulatorUtil
import com.norvinor.website.util.ui.activity.BaseFragment
import java.util.Locale

/**
 * 游戏列表抽屉筛选面板。
 */
class ModuleGameListDrawerFragment : BaseFragment() {

    /**
     * The listener is handed the fragment's own selectedParams map, not a copy, from both reset
     * and confirm.
     */
    interface OnFilterChangeListener {
        fun onFilterChanged(params: MutableMap<String, String>)
    }

    private lateinit var placeHolderView: View

    private lateinit var contentLayout: LinearLayout

    private lateinit var resetView: TextView

    private lateinit var confirmView: TextView

    /**
     * Read from the "is_emu_game" argument in onCreate. It picks the platform and rating sections
     * over the column and list-type sections, selects which stored tags load, and keeps Language
     * enabled during search.
     */
    private var isEmuGame = false

    /**
     * Stays null until setFilterParams runs; isKeyEnabled treats only true as search mode, so null
     * behaves like normal browsing.
     */
    private var isSearchMode: Boolean? = null

    /**
     * Parameter names registered by the sections currently built; reset blanks exactly these.
     */
    private val keys: MutableList<String> = ArrayList()

    /**
     * For each key, the option view last styled as selected, so a newly chosen option can
     * un-highlight the old one.
     */
    internal val selectedViews:MutableMap<String, TextView> = mutableMapOf()

    /**
     * Maps each key to its chosen value, with an empty string meaning no choice; linked keys such
     * as maxSize and TagName are written together with their main key.
     */
    internal val selectedParams  = mutableMapOf<String, String>()

    var filterChangeListener: OnFilterChangeListener? = null

    override fun getLayoutId(): Int {
        return R.layout.module_fragment_gamelistdrawer
    }



    override fun initViews(fragmentView: View) {
        placeHolderView = fragmentView.findViewById(R.id.topPlaceHolderView)
        contentLayout = fragmentView.findViewById(R.id.contentLayout)
        resetView = fragmentView.findViewById(R.id.resetView)
        confirmView = fragmentView.findViewById(R.id.confirmView)
        placeHolderView.layoutParams?.height = ScreenUtil.getScreenHeight(context)
        resetView.text = "重置"
        confirmView.text = "确定"
        resetView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Keys passed in through setFilterParams that no section registered keep their
                // values after a reset.
                for (key in keys) {
                    selectedParams[key] = ""
                }
                filterChangeListener?.onFilterChanged(selectedParams)
            }
        })
        confirmView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                filterChangeListener?.onFilterChanged(selectedParams)
            }
        })
    }



    /**
     * Clears all state, then seeds selectedParams so that options whose value matches render as
     * selected while they are built. Sections appear in call order: two mode-specific ones, then
     * language, charge type, size and tags.
     */
    fun setFilterParams(jsonParams: MutableMap<String, String>, isSearch: Boolean) {
        isSearchMode = isSearch
        keys.clear()
        selectedViews.clear()
        selectedParams.clear()
        for ((key, value) in jsonParams) {
            selectedParams.put(key, value)
        }
        contentLayout.removeAllViews()
        if (isEmuGame) {
            addEmuTypeFilters()
            addRateFilters()
        } else {
            addClassIdFilters()
            addListTypeFilters()
        }
        addLanguageFilters()
        addChargeTypeFilters()
        addSizeFilters()
        addTagFilters()
    }

    /**
     * Names and codes are index-aligned, so 推荐 writes Rate=3; the local array named keys shadows
     * the field, hence this.keys.
     */
    private fun addRateFilters() {
        val names = arrayOf<String?>("普通", "推荐", "精品")
        val keys = arrayOf<String?>("2", "3", "4")
        val floatLayout = createSection("游戏评级")
        this.keys.add("Rate")
        for (i in names.indices) {
            addOption(floatLayout, names[i]!!, "Rate", keys[i]!!)
        }
    }

    /**
     * If the emulator list is null, the section is skipped and EmuType is never registered, so
     * reset leaves it alone.
     */
    private fun addEmuTypeFilters() {
        val emuGameList = EmulatorUtil.instance.getEmuGameList()
        if (emuGameList != null) {
            keys.add("EmuType")
            val floatLayout = createSection("游戏平台")
            for (entity in emuGameList) {
                addOption(floatLayout, entity.emuName.uppercase(Locale.CHINA), "EmuType", entity.emuType.toString())
            }
        }
    }

    /**
     * Each option sets a range through two keys. 中型 writes minSize=200 and maxSize=500, while 大型
     * writes minSize=500 and an empty maxSize.
     */
    private fun addSizeFilters() {
        val names = arrayOf<String?>("小型", "中型", "大型")
        val minSizes = arrayOf<String?>("0", "200", "500")
        val maxSizes = arrayOf<String?>("200", "500", "")
        val floatLayout = createSection("游戏大小")
        keys.add("minSize")
        keys.add("maxSize")
        for (i in names.indices) {
            addOption(floatLayout, names[i]!!, "minSize", minSizes[i]!!, "maxSize", maxSizes[i]!!)
        }
    }

    /**
     * The section appears only when stored tag JSON parses to a non-empty list. Each option
     * selects TagId and links TagName to the same label, and a null name or id becomes an empty
     * string.
     */
    private fun addTagFilters() {
        val tagJson = LocalTagStore.getMineTag(
            activityContext,
            isEmuGame
        )
        if (tagJson != null) {
            val tagEntities = JsonUtil.parseList(
                tagJson,
                GameTagEntity::class.java
            )
            if (tagEntities != null && tagEntities.size > 0) {
                keys.add("TagId")
                keys.add("TagName")
                val floatLayout = createSection("我的标签")
                for (tagEntity in tagEntities) {
                    val name = tagEntity.tagName ?: ""
                    val tagId = tagEntity.tagId
                    addOption(floatLayout, name, "TagId", tagId ?: "", "TagName", name)
                }
            }
        }
    }

    /**
     * Enum entries with a negative classId get no option.
     */
    private fun addClassIdFilters() {
        this.keys.add("ClassId")
        val floatLayout = createSection("游戏栏目")
        for (gameTypeEnum in GameTypeEnum.values()) {
            if (gameTypeEnum.classId >= 0) {
                addOption(
                    floatLayout,
                    gameTypeEnum.className,
                    "ClassId",
                    gameTypeEnum.classId.toString()
                )
            }
        }
    }

    private fun addLanguageFilters() {
        val names = arrayOf<String?>("中文", "英文", "其它")
        val values = arrayOf<String?>("cn", "en", "other")
        val floatLayout = createSection("游戏语言")
        keys.add("Language")
        for (i in names.indices) {
            addOption(floatLayout, names[i]!!, "Language", values[i]!!)
        }
    }
    private fun addListTypeFilters() {
        val names = arrayOf<String?>("精品", "MOD", "汉化")
        val values = arrayOf<String?>("Fine", "Hack", "Chinesize")
        val floatLayout = createSection("游戏类型")
        keys.add("ListType")
        for (i in names.indices) {
            addOption(floatLayout, names[i]!!, "ListType", values[i]!!)
        }
    }

    private fun addChargeTypeFilters() {
        val names = arrayOf<String?>("完全免费", "谷歌免费", "游玩免费", "关卡收费")
        val values = arrayOf<String?>("1", "2", "3", "4")
        val floatLayout = createSection("游戏授权")
        keys.add("ChargeType")
        for (i in names.indices) {
            addOption(floatLayout, names[i]!!, "ChargeType", values[i]!!)
        }
    }


    /**
     * Appends a full-width, wrap-height FloatLayout to contentLayout. The title is added first, so
     * options flow after it in the same layout.
     */
    private fun createSection(title: String): FloatLayout {
        val floatLayout = FloatLayout(context)
        floatLayout.setChildHorizontalSpacing(floatLayout.resources.getDimensionPixelOffset(R.dimen.spacing_sm))
        floatLayout.setChildVerticalSpacing(floatLayout.resources.getDimensionPixelOffset(R.dimen.spacing_xs))
        val params = LinearLayout.LayoutParams(
            -1,
            -2
        )
        val offset = floatLayout.resources.getDimensionPixelOffset(R.dimen.spacing_xs)
        params.topMargin = offset
        params.bottomMargin = offset
        contentLayout.addView(floatLayout, params)
        addSectionTitle(floatLayout, title)
        return floatLayout
    }

    private fun addSectionTitle(parent: FloatLayout, title: String) {
        val textView = TextView(context)
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textView.resources.getDimension(R.dimen.font_size_body_lg)
        )
        textView.setTextColor(ContextCompat.getColor(textView.context, R.color.gray_19))
        val text = SpannableStringBuilder(title)
        text.setSpan(StyleSpan(Typeface.BOLD), 0, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textView.setText(text)
        parent.addView(textView, ViewGroup.LayoutParams(-1, -2))
    }

    /**
     * An empty linkKey makes FilterClickListener skip the linked write.
     */
    private fun addOption(parent: FloatLayout, name: String, key: String, value: String) {
        addOption(parent, name, key, value, "", "")
    }

    private fun addOption(
        parent: FloatLayout,
        name: String,
        key: String,
        value: String,
        linkKey: String,
        linkValue: String
    ) {
        val textView = TextView(context)
        textView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textView.resources.getDimension(R.dimen.font_size_body)
        )
        textView.text = name
        textView.gravity = Gravity.CENTER
        // These tags let updateViewStyle read an option's key and value back from the view alone,
        // including when it restyles an older selection.
        textView.setTag(R.id.filter_view_key, key)
        textView.setTag(R.id.filter_view_value, value)
        textView.setTag(R.id.filter_link_key, linkKey)
        textView.setTag(R.id.filter_link_value, linkValue)
        // Styling runs before the listener is attached, so an option matching a seeded value
        // starts highlighted and is recorded in selectedViews.
        updateViewStyle(textView)
        textView.setOnClickListener(
            FilterClickListener(
                textView,
                this,
                name,
                key,
                value,
                linkKey,
                linkValue,
                parent
            ))
        textView.minWidth = textView.resources.getDimensionPixelSize(R.dimen.game_list_drawer_filter_min_width)
        val padding = textView.resources.getDimensionPixelSize(R.dimen.game_list_drawer_filter_padding)
        textView.setPadding(padding, padding, padding, padding)
        parent.addView(
            textView,
            ViewGroup.LayoutParams(
                -2,
                textView.resources.getDimensionPixelSize(R.dimen.game_list_drawer_filter_height)
            )
        )
    }

    /**
     * An option counts as selected when selectedParams[key] equals the value tagged on the view.
     * For example, with Language=en only the 英文 view turns red. Every other option under that key
     * is drawn grey.
     */
    internal fun updateViewStyle(view: TextView) {
        val key = view.getTag(R.id.filter_view_key) as String
        val value = view.getTag(R.id.filter_view_value) as String
        val selected = selectedParams[key] == value
        val previous = selectedViews[key]
        // Restyles the previously recorded view first. Inside that call selectedViews[key] is the
        // view itself, so the recursion stops after one level.
        if (previous != null && previous != view) {
            updateViewStyle(previous)
        }
        // Only a selected option whose key is enabled is recorded and drawn with a red background
        // and white text; a selected option under a disabled key looks unselected.
        if (selected && isKeyEnabled(key)) {
            selectedViews[key] = view
            view.setBackground(
                DrawableUtil.createRoundDrawable(
                    context,
                    ContextCompat.getColor(view.context, R.color.red_03),
                    resources.getDimension(R.dimen.game_list_drawer_filter_radius)
                )
            )
            view.setTextColor(-1)
        } else {
            view.setBackground(
                DrawableUtil.createRoundDrawable(
                    context,
                    ContextCompat.getColor(view.context, R.color.gray_f2),
                    resources.getDimension(R.dimen.game_list_drawer_filter_radius)
                )
            )
            // Options under disabled keys get a lighter grey text so they read as inactive.
            view.setTextColor(
                ContextCompat.getColor(
                    view.context,
                    if (isKeyEnabled(key)) R.color.gray_19 else R.color.gray_59
                )
            )
        }
    }
    /**
     * EmuType and ClassId are always enabled, and Language is enabled in emulator mode. Every
     * other key is disabled only when isSearchMode is true, so in a normal-mode search Language is
     * disabled, while in an emulator-mode search it stays enabled.
     */
    internal fun isKeyEnabled(key: String?): Boolean {
        if (isEmuGame && "Language" == key) {
            return true
        }
        return if ("EmuType" == key || "ClassId" == key) {
            true
        } else {
            isSearchMode != true
        }
    }

    /**
     * Resets state like setFilterParams does but rebuilds nothing, leaving an empty panel;
     * isSearchMode keeps its last value.
     */
    fun clearFilters() {
        keys.clear()
        selectedViews.clear()
        selectedParams.clear()
        contentLayout.removeAllViews()
    }

    /**
     * The flag is read here, before any sections are built, and defaults to false when arguments
     * are missing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            isEmuGame = it.getBoolean(
                "is_emu_game",
                false
            )
        }
    }

    companion object {
        /**
         * Passing the flag through arguments lets the framework restore it when the fragment is
         * recreated.
         */
        fun newInstance(isEmuGame: Boolean): ModuleGameListDrawerFragment {
            val fragment = ModuleGameListDrawerFragment()
            val args = Bundle()
            args.putBoolean("is_emu_game", isEmuGame)
            fragment.arguments = args
            return fragment
        }
    }
}
