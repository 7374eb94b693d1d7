/*
 * Hosts one emulator game-list content fragment inside a lazily loaded container, and passes it
 * the game type, display type and string parameters from the arguments bundle that newInstance
 * builds. onCreate unpacks the bundle into fields, initViews finds the frame and hands over any
 * alpha view, and onLazyLoad attaches the content there and gives it the display type and
 * parameters. Back presses, scroll calls and alpha-view updates all go to the same content
 * instance, which is built on first access.
 */
package com.norvinor.website.main.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.FrameLayout
import com.norvinor.website.R
import com.norvinor.website.main.data.DisplayTypeEnum
import com.norvinor.website.main.data.GameTypeEnum
import com.norvinor.website.ui.widget.CustomView.AlphaView
import com.norvinor.website.util.ui.activity.BaseLazyFragment
import com.alibaba.fastjson.JSONObject

/**
 * 手机模拟器游戏列表总的容器
 */
class HomeEmuGameListContainerFragment : BaseLazyFragment() {
    private var gameType: GameTypeEnum? = null
    private var displayType: DisplayTypeEnum = DisplayTypeEnum.DISPLAY_TYPE_STANDARD
    private val jsonParams = mutableMapOf<String, String>()
    private lateinit var contentFrameLayout: FrameLayout
    private var alphaView: AlphaView? = null
    /**
     * Built once, on first access, from gameType as it stands at that moment, falling back to
     * PC_GAME when it is null; later changes to gameType never reach the content.
     */
    private val content: HomeEmuGameListContentFragment by lazy {
        HomeEmuGameListContentFragment.newInstance(gameType ?: GameTypeEnum.PC_GAME)
    }

    /**
     * 刷新内容列表
     */
    fun refreshContent() {
        content.scrollToTop()
    }

    /**
     * 重新加载内容列表
     */
    fun reloadContent() {
        content.stopRecyclerScroll()
    }

    override fun initViews(view: View) {
        contentFrameLayout = view.findViewById(R.id.mainContentLayout)
        // alphaView is still null here unless setAlphaView ran earlier; if it runs after the view
        // exists, setAlphaView forwards it itself.
        content.setAlphaView(alphaView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            getString("intent.param.page_title", "")
            // The nullable casts let a missing key yield null, so gameType stays null and
            // displayType falls back to DISPLAY_TYPE_STANDARD.
            gameType = getSerializable("intent.param.game.type") as GameTypeEnum?
            displayType = getSerializable("intent.param.display_type") as DisplayTypeEnum?
                ?: DisplayTypeEnum.DISPLAY_TYPE_STANDARD
            // The fastjson JSONObject stored by newInstance is a Map, so it is read back as one;
            // only entries with a non-null value are copied, and each key and value is cast to
            // String.
            val json = getSerializable("intent.param.json_params") as Map<*, *>?
            json?.forEach {
                (it.value as String?)?.let { value ->
                    jsonParams[it.key as String] = value
                }
            }
        }
    }

    override fun interceptBackPress(): Boolean {
        // The content decides first, and the base class is asked only when the content declines
        // the press.
        if (content.interceptBackPress()) {
            return true
        }
        return super.interceptBackPress()
    }

    override fun onLazyLoad() {
        childFragmentManager.beginTransaction().apply {
            // Needs contentFrameLayout from initViews; commit only schedules the transaction, so
            // updateDisplay below reaches the fragment before it is attached.
            replace(contentFrameLayout.id, content)
            commit()
        }
        content.updateDisplay(displayType, jsonParams)
    }

    /**
     * 获取内容列表项数
     */
    fun getItemCount(): Int {
        return content.getScrollPosition()
    }

    /**
     * 获取内容列表Fragment
     */
    fun getContentFragment(): Fragment {
        return content
    }

    /**
     * 设置透明度通知View
     */
    fun setAlphaView(alphaView: AlphaView) {
        this.alphaView = alphaView
        // Before the view exists the value is only stored, and initViews passes it on later.
        if (isViewCreated) {
            content.setAlphaView(alphaView)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_emu_game_list_content
    }

    companion object {
        fun newInstance(
            pageTitle: String?,
            gameTypeEnum: GameTypeEnum,
            displayTypeEnum: DisplayTypeEnum,
            jsonParams: JSONObject?
        ): HomeEmuGameListContainerFragment {
            val fragment = HomeEmuGameListContainerFragment()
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
