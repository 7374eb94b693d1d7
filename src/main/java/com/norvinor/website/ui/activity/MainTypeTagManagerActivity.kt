/*
 * Lets the user pick and order up to eight "my" tags, for either the "Emu" or the "App" variant
 * chosen by the launch extra. loadTags reads category tags, browsing-history tags and the saved
 * "my" list from LocalTagStore into three in-memory lists. The tabs select a category, and
 * refreshFloatLayout rebuilds the chips for that category's history tags. The edit toggle enables
 * drag-reordering in the grid and add/remove on chips; the grid shows addedTagList. Leaving edit
 * mode, or confirming the back dialog, writes addedTagList back to LocalTagStore as JSON.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.core.manager.LocalTagStore
import com.norvinor.core.titlebar.TitleBar
import com.norvinor.core.widget.FloatLayout
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.R
import com.norvinor.website.data.entity.GameTagEntity
import com.norvinor.website.main.ui.ModuleGameListContainerFragment
import com.norvinor.website.ui.adapter.MainTypeTagGridAdapter
import com.norvinor.website.ui.widget.AlertDialogFragment
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseWhiteThemeActivity

class MainTypeTagManagerActivity : BaseWhiteThemeActivity() {


    /**
     * Read once from the launch intent; every store call passes type == "Emu", so any other value,
     * including null, selects the non-Emu data.
     */
    private val type: String? by lazy { intent.getStringExtra("type") }
    /**
     * Shared mode flag that drives drag permission, chip labels, grid indicators, click behaviour
     * and the back-press prompt; only the edit button flips it.
     */
    private var editing: Boolean = false
    /**
     * One entry per tab, in the same order the tabs are added, so a selected tab position indexes
     * straight into this list.
     */
    private val tagTypeList = arrayListOf<GameTagEntity>()
    /**
     * History tags for all categories; refreshFloatLayout filters them by the selected tab's
     * tagTypeId.
     */
    private val historyTagList = arrayListOf<GameTagEntity>()
    /**
     * Chosen tags in display order. Entries are the same instances held in historyTagList, so
     * contains and remove on chips match them.
     */
    private val addedTagList = arrayListOf<GameTagEntity>()
    private val tagGridAdapter by lazy {
        // The argument 4 feeds spanSize, which the GridLayoutManager in onCreate uses as its
        // column count.
        MainTypeTagGridAdapter(4)
    }
    private val itemTouchHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(object : ItemTouchHelper.Callback() {
            override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // Drag is allowed in all four directions only while editing; outside edit mode the
                // flags are 0, so no drag can start.
                val dragFlags = if (editing) {
                    ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT
                } else {
                    0
                }
                // Swipe flags are 0, so items are never swiped and onSwiped has no work to do.
                return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, 0)

            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                // Positions come from the adapter, so they index addedTagList directly.
                val fromPosition = viewHolder!!.adapterPosition
                val toPosition = target!!.adapterPosition
                LogUtil.debug("MainTypeTagManagerActivity", "fromPosition = $fromPosition ; toPosition = $toPosition")
                // Returning false for an unchanged position tells ItemTouchHelper that nothing
                // moved.
                return if (fromPosition == toPosition) {
                    false
                } else {
                    // removeAt followed by add at toPosition shifts the items in between by one.
                    // For example, [A,B,C,D] moved from 0 to 2 becomes [B,C,A,D], and from 3 to 1
                    // becomes [A,D,B,C].
                    if (fromPosition < toPosition) {
                        val fromEntity = addedTagList[fromPosition]
                        addedTagList.removeAt(fromPosition)
                        addedTagList.add(toPosition, fromEntity)
                    } else {
                        val fromEntity = addedTagList[fromPosition]
                        addedTagList.removeAt(fromPosition)
                        addedTagList.add(toPosition, fromEntity)
                    }
                    // The grid animates the same single move, so the on-screen order matches
                    // addedTagList. The new order is only saved when editing ends.
                    tagGridAdapter.notifyItemMoved(fromPosition, toPosition)
                    true
                }
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {

            }

            override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                // Any non-idle state, which here can only be a drag, gives a 70 ms vibration as
                // feedback that the item was picked up.
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    try {
                        val vibrator = this@MainTypeTagManagerActivity.getSystemService(Context.VIBRATOR_SERVICE)
                        if (vibrator != null) {
                            // VibrationEffect exists only from API 26, so older devices use the
                            // deprecated duration overload.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                (vibrator as Vibrator).vibrate(VibrationEffect.createOneShot(70, 1))
                            } else {
                                (vibrator as Vibrator).vibrate(70)
                            }

                        }
                    } catch (e: Exception) {
                        // A vibration failure is only logged, so a drag still proceeds without
                        // feedback.
                        e.printStackTrace()
                    }

                }
                // The super call keeps ItemTouchHelper's default handling of the selected view.
                super.onSelectedChanged(viewHolder, actionState)
            }
        })
    }

    /**
     * The page shows LOADING, builds all views and listeners, then loads the data synchronously
     * and switches to SUCCESS. The tab listener must exist before loadTags adds tabs so that the
     * first selection fills the chip area.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_type_tag_manager)

        val titleBar = TitleBar(currentActivity)
        titleBar.setTitle("管理我的标签", true)
        titleBar.refresh()
        findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)

        findViewById<TextView>(R.id.addedTitleView).text = "我的标签"
        findViewById<TextView>(R.id.historyTitleView).text = "我的浏览记录"
        // Called before any data is loaded, so the counter first shows 0 of 8.
        updateAddedCount()

        val drawable = DrawableUtil.createDrawable(
                currentActivity,
                ContextCompat.getColor(currentActivity, R.color.colorBackground2),
                resources.getDimension(R.dimen.dp_16)
        )
        findViewById<TabLayout>(R.id.tabLayout).background = drawable

        // Column count comes from the adapter so the layout and the adapter agree.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(currentActivity, tagGridAdapter.spanSize, GridLayoutManager.VERTICAL, false)

        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        tagGridAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        // The grid is given addedTagList. Later changes are pushed to it with notifyDataSetChanged
        // or notifyItemMoved, not with another setNewData call.
        tagGridAdapter.setNewData(addedTagList)
        // Attached after the adapter is bound, so drag callbacks see the populated grid.
        itemTouchHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Re-selecting a tab applies the bold span again, for example when select() is called
            // on a tab that is already selected.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val spannableStringBuilder = SpannableStringBuilder(tab.text?.toString() ?: "")
                    spannableStringBuilder.setSpan(
                            StyleSpan(
                                    Typeface.BOLD
                            ),
                            0,
                            spannableStringBuilder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tab.text = spannableStringBuilder
                }
            }

            // The selected tab's title is rebuilt as a fully bold span, then the chips are rebuilt
            // for the new category.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    val spannableStringBuilder = SpannableStringBuilder(tab.text?.toString() ?: "")
                    spannableStringBuilder.setSpan(
                            StyleSpan(
                                    Typeface.BOLD
                            ),
                            0,
                            spannableStringBuilder.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    tab.text = spannableStringBuilder
                }
                refreshFloatLayout()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Setting plain text drops the bold span and restores the normal style.
                    tab.text = tab.text?.toString() ?: ""
                }
            }

        })

        val hOffset = resources.getDimensionPixelOffset(R.dimen.dp_10)
        // Only horizontal spacing is set here; the chips get their own padding in
        // refreshFloatLayout.
        findViewById<FloatLayout>(R.id.floatLayout).setChildHorizontalSpacing(hOffset)

        refreshEditButton()
        findViewById<TextView>(R.id.editView).setOnClickListener {
            // Each tap flips the mode. Persisting happens only on the way out of edit mode, so
            // reorders and add/remove changes are saved together.
            editing = !editing
            refreshEditButton()
            if (!editing) {
                LocalTagStore.saveMineTag(currentActivity, JsonUtil.toJsonString(addedTagList), type == "Emu")
            }
        }

        tagGridAdapter.setOnItemClickListener { adapter, view, position ->
            if (position < 0 || position > addedTagList.size - 1) {
                return@setOnItemClickListener
            }
            val gameTagEntity = addedTagList[position]
            // In edit mode a tap removes the tag. The chips are rebuilt so that tag's label
            // returns to "add", and the counter drops by one.
            if (editing) {
                addedTagList.remove(gameTagEntity)
                refreshFloatLayout()
                updateAddedCount()
            } else {
                // Outside edit mode a tap opens the game list filtered by this tag for the current
                // variant.
                ContainerEmptyActivity.launchWithFragment(currentActivity, ModuleGameListContainerFragment.newInstanceFromTag(gameTagEntity, type == "Emu"))
            }
        }

        loadTags()
        findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout).setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
    }

    /**
     * Fills the three lists in a fixed order: categories, then history, then "my" tags. The last
     * step depends on the history list being complete. Entries that fail to parse are skipped.
     */
    private fun loadTags() {
        LocalTagStore.getCategoryTags(currentActivity, type == "Emu").forEach {
            val gameTagEntity = JsonUtil.parseObject(it, GameTagEntity::class.java)
            if (gameTagEntity != null) {
                tagTypeList.add(gameTagEntity)
            }
        }
        LogUtil.debug("MainTypeTagManagerActivity", "mTypeList = $tagTypeList")

        val historyContentList = LocalTagStore.getHistoryEntities(currentActivity, type == "Emu")
        // Set when any history entry is rewritten, so the list is rebuilt once from storage after
        // the loop rather than per entry.
        var needRefresh = false

        for (historyContent in historyContentList) {
            val tag = JsonUtil.parseObject(historyContent.content, GameTagEntity::class.java)
            if (tag != null) {
                // Entries whose id still contains "{" are stored again under the tag id, then the list is reloaded
                if (historyContent.id != null && historyContent.id!!.contains("{")) {
                    // A null tagId is stored as an empty string.
                    LocalTagStore.updateHistoryEntity(currentActivity, tag.tagId
                            ?: "", historyContent, type == "Emu")
                    needRefresh = true
                }

                historyTagList.add(tag)
            }
        }
        if (needRefresh) {
            // Entries gathered in the first pass are discarded and replaced by the stored state
            // after the updates.
            historyTagList.clear()
            LocalTagStore.getHistoryEntities(currentActivity, type == "Emu").forEach {
                val gameTagEntity = JsonUtil.parseObject(it.content, GameTagEntity::class.java)
                if (gameTagEntity != null) {
                    historyTagList.add(gameTagEntity)
                }
            }
        }
        LogUtil.debug("MainTypeTagManagerActivity", "mHistoryTagList = $historyTagList")

        val mineUrl = LocalTagStore.getMineTag(currentActivity, type == "Emu")
        if (mineUrl != null) {
            // A saved tag is kept only if a history tag with the same tagId exists. The history
            // instance is added, not the parsed copy. For example, saved ids [3,7] with history
            // ids [7,5] yield just tag 7.
            JsonUtil.parseList(mineUrl, GameTagEntity::class.java)?.let {
                for (gameTagEntity in it) {
                    for (tagEntity in historyTagList) {
                        if (tagEntity.tagId == gameTagEntity.tagId) {
                            tagEntity.isLocalOfMine = true
                            // The break stops at the first history match, so a duplicated id in
                            // history adds one entry per saved id.
                            addedTagList.add(tagEntity)
                            break
                        }
                    }
                }
            }
        }
        LogUtil.debug("MainTypeTagManagerActivity", "mAddedTagList = $addedTagList")
        updateAddedCount()
        // Building the tabs selects the first one, and that selection builds the chips for it.
        refreshTabs()
    }

    private fun updateAddedCount() {
        // The 8 shown here is the same cap that the chip click handler enforces.
        val count = "（${addedTagList.size} / 8）"
        findViewById<TextView>(R.id.addedCountView).text = count
        // The grid is refreshed here, so every caller that changes addedTagList also updates the
        // grid.
        tagGridAdapter.notifyDataSetChanged()
    }

    private fun refreshEditButton() {
        if (editing) {
            // The swipe-back gesture is turned off while editing and back on after.
            setSwipeBackEnable(false)
            findViewById<TextView>(R.id.editView).text = "完成"
        } else {
            setSwipeBackEnable(true)
            findViewById<TextView>(R.id.editView).text = "编辑"
        }
        // Chips are rebuilt so their add/delete labels appear or hide with the mode.
        refreshFloatLayout()
        tagGridAdapter.setShowIndicator(editing)
        tagGridAdapter.notifyDataSetChanged()
    }

    /**
     * Throws away every chip and inflates them again from current state on each call. This is how
     * selection, mode and membership changes are reflected.
     */
    private fun refreshFloatLayout() {
        findViewById<FloatLayout>(R.id.floatLayout).removeAllViews()
        val tabEntity = findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition
        // With no tab selected (-1) or no categories, the area is left empty.
        if (tabEntity < 0 || tabEntity > tagTypeList.size - 1) {
            return
        }
        val gameTagEntity = tagTypeList[tabEntity]
        val vOffset = resources.getDimensionPixelOffset(R.dimen.dp_5)
        val hOffset = resources.getDimensionPixelOffset(R.dimen.dp_10)

        for (tag in historyTagList) {
            if (tag.tagTypeId != gameTagEntity.tagTypeId) {
                continue
            }
            // Inflated with the float layout as parent but not attached, so the layout params fit
            // that parent; a null result skips the tag.
            val tagView = LayoutInflater.from(currentActivity).inflate(R.layout.layout_tag_for_tag_select, findViewById<FloatLayout>(R.id.floatLayout), false)
                    ?: continue
            tagView.layoutParams?.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }

            tagView.findViewById<TextView>(R.id.tagTextView)?.apply {
                layoutParams?.apply {
                    (this as ConstraintLayout.LayoutParams).apply {
                        width = ViewGroup.LayoutParams.MATCH_PARENT
                        height = ViewGroup.LayoutParams.WRAP_CONTENT
                        rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        dimensionRatio = null
                    }
                }

                text = tag.tagName
                setPadding(hOffset, vOffset, hOffset, vOffset)
                background = DrawableUtil.createStrokeDrawable(
                        currentActivity,
                        Color.WHITE,
                        resources.getDimension(R.dimen.dp_16),
                        resources.getDimensionPixelOffset(R.dimen.dp_8),
                        ContextCompat.getColor(currentActivity, R.color.colorGray)
                )
            }

            tagView.findViewById<TextView>(R.id.editView)?.apply {
                if (editing) {
                    visibility = View.VISIBLE
                    // Membership is checked on the shared instances, so a tag already in the grid
                    // shows "delete" in red and others show "add" in blue.
                    if (addedTagList.contains(tag)) {
                        text = resources.getString(R.string.delete)
                        setTextColor(ContextCompat.getColor(currentActivity, R.color.colorRed))
                    } else {
                        text = resources.getString(R.string.add)
                        setTextColor(ContextCompat.getColor(currentActivity, R.color.colorTextBlue))
                    }
                } else {
                    // INVISIBLE rather than GONE keeps each chip the same size in both modes.
                    visibility = View.INVISIBLE
                }
            }

            findViewById<FloatLayout>(R.id.floatLayout).addView(tagView)
            tagView.setOnClickListener {
                if (editing) {
                    // A tap toggles membership. A ninth addition is refused with a toast, so
                    // addedTagList never grows past 8 through chips.
                    if (addedTagList.contains(tag)) {
                        addedTagList.remove(tag)
                    } else {
                        // At most 8 tags can be added
                        if (addedTagList.size == 8) {
                            UiHelper.showStyledToast(currentActivity, "您添加的标签数量达到最大值了")
                            return@setOnClickListener
                        }
                        tag.isLocalOfMine = true
                        addedTagList.add(tag)
                    }
                    // Rebuilding from inside this view's own click listener is safe because the
                    // listener finishes before the removed view is used again.
                    refreshFloatLayout()
                    updateAddedCount()
                } else {
                    // Outside edit mode a chip acts like a grid item and opens that tag's game
                    // list.
                    ContainerEmptyActivity.launchWithFragment(currentActivity, ModuleGameListContainerFragment.newInstanceFromTag(tag, type == "Emu"))
                }
            }
        }
    }

    /**
     * Tabs are rebuilt from tagTypeList, so tab index i always names tagTypeList[i]. With no
     * categories the bar is left empty and no chips are built.
     */
    private fun refreshTabs() {
        findViewById<TabLayout>(R.id.tabLayout).removeAllTabs()
        if (tagTypeList.isNotEmpty()) {
            tagTypeList.forEach {
                findViewById<TabLayout>(R.id.tabLayout).addTab(findViewById<TabLayout>(R.id.tabLayout).newTab().apply {
                    setText(it.tagTypeName)
                })
            }
            findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)?.select()
        }
    }

    override fun onBackPressed() {
        // Only edit mode asks before leaving; otherwise nothing unsaved exists, because leaving
        // edit mode already saved.
        if (editing) {
            val builder = AlertDialogFragment.AlertDialogBuilder(currentActivity)
            builder.setMessage("是否保存当前标签数据？")
            builder.setNegativeButton("不保存", DialogInterface.OnClickListener { dialog, which ->
                dialog?.dismiss()
                // Discarding leaves without writing, so the stored "my" tags stay as they were
                // when editing began or was last finished.
                super.onBackPressed()
            })
            builder.setPositiveButton("保存并退出", DialogInterface.OnClickListener { dialog, which ->
                LocalTagStore.saveMineTag(currentActivity, JsonUtil.toJsonString(addedTagList), type == "Emu")
                val swipePageLayout = findViewById<SwipeRefreshPagerLayout>(R.id.swipeRefreshLayout)
                // The dialog is dismissed and the activity closed 100 ms after the save call, not
                // immediately.
                swipePageLayout.postDelayed({
                    dialog?.dismiss()
                    super.onBackPressed()
                }, 100)
            })
            // Both flags force the user to pick one of the two buttons.
            builder.setCancelable(false)
            builder.setOutsideCancelable(false)
            builder.show(supportFragmentManager)
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Any type other than "Emu" is stored as "App", so the activity only ever sees these two
         * values.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, MainTypeTagManagerActivity::class.java)
            intent.putExtra("type", if (type == "Emu") {
                "Emu"
            } else {
                "App"
            })
            context.startActivity(intent)
        }
    }

}
