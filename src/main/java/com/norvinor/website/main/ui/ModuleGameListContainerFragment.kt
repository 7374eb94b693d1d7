/*
 * Builds a game-list page from a content fragment and a filter drawer fragment, both child
 * fragments built lazily from the game type that onCreate reads. The newInstance factories pack
 * title, types and parameters into the arguments, and onCreate turns them into the string map
 * jsonParams, which initViews hands to the content. The drawer stays locked closed and opens only
 * when the content's selection listener asks; on opening it receives jsonParams. A filter change
 * merges into jsonParams, closes the drawer and reapplies the whole map to the content, and back
 * presses close an open drawer before reaching the content.
 */
package com.norvinor.website.main.ui

import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.view.View
import android.widget.FrameLayout
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.R
import com.norvinor.website.data.entity.GameTagEntity
import com.norvinor.website.main.data.DisplayTypeEnum
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.ui.widget.CustomView.AlphaView
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSONObject

class ModuleGameListContainerFragment : BaseFragment() {

    companion object {

        fun newInstance(pageTitle: String?): ModuleGameListContainerFragment {
            // Default page with PC_GAME, standard display and no parameters.
            return newInstance(pageTitle, GameTypeEnum.PC_GAME, DisplayTypeEnum.DISPLAY_TYPE_STANDARD, null)
        }

        /**
         * Tag page whose title is the tag name; for example, isEmulator true selects
         * SIMULATION_GAME, which later also makes the drawer get true, and TagId and TagName
         * become the starting parameters.
         */
        fun newInstanceFromTag(
            entity: GameTagEntity,
            isEmulator: Boolean): ModuleGameListContainerFragment {
            val pageTitle = entity.tagName
            val gameType = if (isEmulator) GameTypeEnum.SIMULATION_GAME else GameTypeEnum.PC_GAME
            val displayType = DisplayTypeEnum.DISPLAY_TYPE_STANDARD
            val jsonParams = JSONObject()
            jsonParams.put("TagId", entity.tagId)
            jsonParams.put("TagName", entity.tagName)
            return newInstance(
                pageTitle,
                gameType,
                displayType,
                jsonParams)
        }

        fun newInstance(
            pageTitle: String?,
            gameTypeEnum: GameTypeEnum,
            displayTypeEnum: DisplayTypeEnum,
            jsonParams: JSONObject?
        ): ModuleGameListContainerFragment {
            val fragment = ModuleGameListContainerFragment()
            val arguments = Bundle()
            // A null title is stored as an empty string, and a null jsonParams is read back in
            // onCreate as no parameters.
            arguments.putString("intent.param.page_title", pageTitle ?: "")
            arguments.putSerializable("intent.param.game.type", gameTypeEnum)
            arguments.putSerializable("intent.param.display_type", displayTypeEnum)
            arguments.putSerializable("intent.param.json_params", jsonParams)
            fragment.arguments = arguments
            return fragment
        }
    }


    private var gameType: GameTypeEnum? = null
    private var displayType: DisplayTypeEnum = DisplayTypeEnum.DISPLAY_TYPE_STANDARD
    private val jsonParams = mutableMapOf<String, String>()
    private lateinit var drawerLayout: DrawerLayout
    private lateinit var contentFrameLayout: FrameLayout
    private lateinit var drawerFrameLayout: FrameLayout
    private var alphaView: AlphaView? = null
    /**
     * Set from isShow by the content's selection callback and passed to the drawer each time it
     * opens.
     */
    private var drawerOpen = false

    // region 初始化
    private val contentFragment: ModuleGameListContentFragment by lazy {
        // Runs once, on first access in initViews, so gameType must already be set by onCreate.
        LogUtil.d("TEST", "mContentFragment::mGameTypeEnum=$gameType")
        ModuleGameListContentFragment.newInstance(gameType ?: GameTypeEnum.PC_GAME)
    }
    private val drawerFragment: ModuleGameListDrawerFragment by lazy {
        LogUtil.d("TEST", "mDrawerFragment::mGameTypeEnum=$gameType")
        // The drawer receives true only for SIMULATION_GAME, and false for null or any other type.
        ModuleGameListDrawerFragment.newInstance(gameType == GameTypeEnum.SIMULATION_GAME)
    }
    // endregion 初始化

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            getString("intent.param.page_title", "")
            gameType = getSerializable("intent.param.game.type") as GameTypeEnum?
            displayType = getSerializable("intent.param.display_type") as DisplayTypeEnum?
                ?: DisplayTypeEnum.DISPLAY_TYPE_STANDARD
            // Only entries with a non-null value are copied, and each key and value is cast to
            // String.
            val json = getSerializable("intent.param.json_params") as Map<*, *>?
            json?.forEach {
                (it.value as String?)?.let { value ->
                    jsonParams[it.key as String] = value
                }
            }
            // ClassType 同时作为 EmuType 参数
            if (jsonParams.containsKey("ClassType")) {
                // Runs after the copy loop, so it overwrites any EmuType from the arguments; for
                // example, {ClassType: "x", EmuType: "y"} becomes {ClassType: "x", EmuType: "x"}.
                jsonParams["EmuType"] = jsonParams["ClassType"]?:""
            }
        }
    }

    override fun interceptBackPress(): Boolean {
        // An open drawer takes the press first, so the content is not asked until the drawer is
        // closed.
        if (drawerLayout.isDrawerOpen(drawerFrameLayout)) {
            drawerLayout.closeDrawer(drawerFrameLayout)
            return true
        }
        if (contentFragment.interceptBackPress()) {
            return true
        }
        return super.interceptBackPress()
    }

    override fun initViews(view: View) {
        drawerLayout = view.findViewById(R.id.drawerLayout)
        contentFrameLayout = view.findViewById(R.id.mainContentLayout)
        drawerFrameLayout = view.findViewById(R.id.drawerContentLayout)
        // The two child fragments are built here on first access; commit only schedules the
        // transaction, so the calls below reach the content before it is attached.
        childFragmentManager.beginTransaction().apply {
            replace(contentFrameLayout.id, contentFragment)
            replace(drawerFrameLayout.id, drawerFragment)
            commit()
        }
        contentFragment.setAlphaView(alphaView)
        contentFragment.applyDisplayAndParams(displayType, jsonParams)
        // Stores isShow every time but opens the drawer only if it is not already open, and only
        // this path opens it.
        contentFragment.selectionListener = object : ModuleGameListContentFragment.SelectionListener {
            override fun onSelect(isShow: Boolean) {
                drawerOpen = isShow
                if (!drawerLayout.isDrawerOpen(drawerFrameLayout)) {
                    drawerLayout.openDrawer(drawerFrameLayout, true)
                }
            }

        }

        // Starts locked closed so the user cannot swipe it open; onDrawerOpened unlocks it so it
        // can be swiped shut, and onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerClosed(drawerView: View) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
                // Clearing on every close means each opening starts from setFilterParams with the
                // current jsonParams.
                drawerFragment.clearFilters()
            }

            override fun onDrawerOpened(drawerView: View) {
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
                // The cast holds because mutableMapOf builds a LinkedHashMap, a HashMap subclass;
                // the map object itself is passed.
                drawerFragment.setFilterParams(jsonParams as HashMap<String, String>, drawerOpen)
            }
        })
        drawerFragment.filterChangeListener = object : ModuleGameListDrawerFragment.OnFilterChangeListener {
            override fun onFilterChanged(params: MutableMap<String, String>) {
                // Merges rather than replaces: keys in params overwrite and other keys stay, so
                // {TagId: a} plus {Sort: b} gives {TagId: a, Sort: b}.
                params.forEach {
                    jsonParams[it.key] = it.value
                }
                // Closing fires onDrawerClosed, which relocks the drawer and clears its filters.
                if (drawerLayout.isDrawerOpen(drawerFrameLayout)) {
                    drawerLayout.closeDrawer(drawerFrameLayout)
                }
                // The content gets the whole merged map, not just the changed keys.
                contentFragment.applyParams(jsonParams)
            }

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_game_container
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun isStatusBarDarkFont(): Boolean {
        return true
    }

    override fun isImmersionBarEnabled(): Boolean {
        return true
    }
}
