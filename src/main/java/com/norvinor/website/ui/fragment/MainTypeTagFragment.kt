/*
 * Shows a two-pane tag browser for either "App" or "Emu" tags. The left list (mTypeAdapter) holds
 * only the type headers, and the right grid (mGridAdapter) holds each header followed by its child
 * tags. Both panes read from mGameTypeList and mGameTagList. On lazy load, loadTags empties both
 * lists, inserts the local "mine" section through loadLocalTags, then requests the server tags;
 * parseData flattens them and onSuccess appends them after the mine section. onResume rebuilds
 * only the leading mine section in place, clicking a type scrolls the grid to its header, and
 * scrolling the grid moves the type selection.
 */
package com.norvinor.website.ui.fragment

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.website.util.JsonUtil as FastJsonUtil
import com.norvinor.core.graphics2.logDebug
import com.norvinor.core.manager.LocalTagStore
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.core.widget.SwipeRefreshPagerLayout.PageStatus
import com.norvinor.website.AppApplication
import com.norvinor.website.R
import com.norvinor.website.http.ListCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.data.entity.GameTagEntity
import com.norvinor.website.main.ui.ModuleGameListContainerFragment
import com.norvinor.website.ui.activity.ContainerEmptyActivity
import com.norvinor.website.ui.activity.MainTypeTagManagerActivity
import com.norvinor.website.ui.adapter.MainTypeTagGridAdapter
import com.norvinor.website.ui.adapter.MainTypeTagTypeAdapter
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseLazyFragment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import org.json.JSONArray

internal class MainTypeTagFragment : BaseLazyFragment() {

    /**
     * Either "App" or "Emu"; it picks the Platform request value and the Emu flag passed to every
     * LocalTagStore call.
     */
    private lateinit var mType: String
    private lateinit var mSwipeRefreshPagerLayout: SwipeRefreshPagerLayout

    /**
     * Type headers only, in grid order, and the same objects that sit in mGameTagList, so indexOf
     * maps a type to its grid position. After loadLocalTags runs, index 0 is the mine entry with
     * tagTypeId "0".
     */
    private val mGameTypeList: MutableList<GameTagEntity> = mutableListOf()
    /**
     * Flat grid data: each type header is followed directly by its children, starting with the
     * mine header and the stored mine tags.
     */
    private val mGameTagList: MutableList<GameTagEntity> = mutableListOf()
    /**
     * Filled from the response's "MyIcon" field. loadLocalTags copies it into each new mine
     * header, so the icon survives later rebuilds on resume.
     */
    private var mTagTypeIcon = ""
        set(value) {
            field = value
            // 更新
           if (mGameTypeList.isNotEmpty()) {
               // Index 0 is taken to be the mine header, because loadLocalTags inserts it before
               // the request is sent.
               mGameTypeList[0].tagTypeIcon = value
               // The adapter refresh is posted to AppApplication.mainHandler rather than called
               // directly from the setter.
               AppApplication.mainHandler.post {
                   mTypeAdapter.notifyDataSetChanged()
               }
           }
        }

    private val mTypeAdapter by lazy {
        MainTypeTagTypeAdapter()
    }
    private val mGridAdapter by lazy {
        // Built with 3; initViews reads its spanSize and getSpanSizeAt to lay out the grid.
        MainTypeTagGridAdapter(3)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        // Falls back to "App" when arguments or the key are missing.
        mType = args?.getString(ARG_TYPE_NAME, "App") ?: "App"
    }

    override fun getLayoutId(): Int {
        return R.layout.main_fragment_type_tag
    }

    override fun onResume() {
        super.onResume()

        // Rebuilds the mine section every time the fragment resumes, so stored mine tags are read
        // again.
        loadLocalTags()

    }

    private fun loadTags() {
        // Both lists are emptied and handed to the adapters first. loadLocalTags then skips its
        // removal branch, and because the type list has one entry it calls setNewData.
        mGameTypeList.clear()
        mGameTagList.clear()
        mTypeAdapter.setNewData(mGameTypeList)
        mGridAdapter.setNewData(mGameTagList)
        loadLocalTags()
        RequestFactory.postRequest<BaseBodyEntity<List<GameTagEntity>>>("https://service.example/v99/App/tag.aspx", context)
            .params("Type", mType)
            // 1表示安卓，2表示模拟器
            .params("Platform", if (mType == "Emu") 2 else 1)
            .execute(object : ListCallback<GameTagEntity>() {
                override fun parseData(
                    json: JSON?,
                    jsonObject: JSONObject
                ): MutableList<GameTagEntity> {
                    // Assigning here runs the mTagTypeIcon setter, which updates the mine header.
                    mTagTypeIcon = jsonObject.getString("MyIcon")

                    val tags = mutableListOf<GameTagEntity>()
                    // The body is re-serialized and parsed as an org.json array so each element
                    // can be read both as a string for fastjson and as an object for its "Tags"
                    // array.
                    json?.toJSONString()?.let { tagsStr ->
                        val jsonArray = JSONArray(tagsStr)
                        for (i in 0 until jsonArray.length()) {
                            val tagStr = jsonArray.getString(i)
                            val tag = FastJsonUtil.parseObject<GameTagEntity>(tagStr, GameTagEntity::class.java)
                            if (tag != null) {
                                tags.add(tag)
                                // Each type's raw JSON is stored under its tagTypeId, kept
                                // separately for Emu and App.
                                LocalTagStore.saveCategoryTag(
                                    activityContext,
                                    "${tag.tagTypeId}",
                                    tagStr,
                                    mType == "Emu")
                                val tagsJsonObj = jsonArray.optJSONObject(i)
                                val tagsJsonArray = tagsJsonObj?.optJSONArray("Tags")
                                if (tagsJsonArray != null) {
                                    for (tagJ in 0 until tagsJsonArray.length()) {
                                        val tagJStr = tagsJsonArray.getString(tagJ)
                                        val tagJObj = FastJsonUtil.parseObject<GameTagEntity>(tagJStr, GameTagEntity::class.java)
                                        if (tagJObj != null) {
                                            // Children copy their parent's type id, name and icon,
                                            // so every grid entry carries its type.
                                            tagJObj.tagTypeId = tag.tagTypeId
                                            tagJObj.tagTypeName = tag.tagTypeName
                                            tagJObj.tagTypeIcon = tag.tagTypeIcon
                                            tags.add(tagJObj)
                                        }
                                    }
                                    // Counts the entries appended after this type. Example: tags =
                                    // [A, a1, a2] and B brings 3 children, giving [A, a1, a2, B,
                                    // b1, b2, b3]; size 7, indexOf(B) 3, count 7-3-1 = 3. The
                                    // count is only set when "Tags" is present.
                                    tag.tagTypeChildrenCount = tags.size - tags.indexOf(tag) - 1
                                }
                            }
                        }
                    }

                    return tags
                }

                override fun onSuccess(t: BaseBodyEntity<List<GameTagEntity>>) {
                    // A null body leaves the lists holding only the mine section.
                    val tags = t.body as List<GameTagEntity>?
                    tags?.forEach {
                        // Entries are appended after the mine section; those with isType also join
                        // the type list in the same order.
                        mGameTagList.add(it)
                        if (it.isType) {
                            mGameTypeList.add(it)
                        }
                    }
                    "TypeTag".logDebug("mGameTypeList=$mGameTypeList")
                    "TypeTag".logDebug("mGameTagList=$mGameTagList")
                    mTypeAdapter.setNewData(mGameTypeList)
                    mGridAdapter.setNewData(mGameTagList)
                    if (mGameTagList.isEmpty()) {
                        mSwipeRefreshPagerLayout.pageStatus = PageStatus.EMPTY
                    } else {
                        mSwipeRefreshPagerLayout.pageStatus = PageStatus.SUCCESS
                    }
                }

                override fun onError(
                    code: Int,
                    msg: String?,
                    data: BaseBodyEntity<List<GameTagEntity>>?
                ) {
                    // Uses a fixed message when msg is null; the page shows EMPTY even though the
                    // mine section may still be listed.
                    ToastUtils.showStyledToast(context, msg ?: "未获取到数据")
                    mSwipeRefreshPagerLayout.pageStatus = PageStatus.EMPTY
                }

            })
    }

    private fun loadLocalTags() {
        context?.let { context ->
            if (mGameTypeList.isNotEmpty() && mGameTypeList[0].tagTypeId == "0") {
                if (mGameTypeList.size > 1) { // 说明有其它类型，可以进行数据删除
                    val dTypeData = mGameTypeList[1]
                    val startIndex = mGameTagList.indexOf(dTypeData)
                    // If the second type is not found in the grid, no grid entries are removed
                    // here and only the mine header leaves the type list.
                    if (startIndex > -1) {
                        repeat(startIndex) {
                            mGameTagList.removeAt(0)
                        }
                    }
                } else { // 没有数据，直接全部清空
                    mGameTagList.clear()
                }
                mGameTypeList.removeAt(0)
            }
            "TypeTag".logDebug("requestLocalType($mType)::mGameTagList = $mGameTagList")
            // A new header object is built each time and takes the current mTagTypeIcon, which is
            // empty until a response has set it.
            val tag = GameTagEntity().apply {
                tagTypeId = "0"
                tagTypeName = "我的"
                tagTypeIcon = mTagTypeIcon
            }
            mGameTypeList.add(0, tag)
            mGameTagList.add(0, tag)
            // Stored mine tags come back as one JSON list string for the current Emu/App flag.
            val tagsStr = LocalTagStore.getMineTag(context, mType == "Emu")
            tagsStr?.let {
                val tags = FastJsonUtil.parseList<GameTagEntity>(it, GameTagEntity::class.java)
                if (tags != null) {
                    tags.forEach {
                        // Marked as local mine tags and inserted at index 1, directly after the
                        // header. The child count is set only when parsing succeeds.
                        it.isLocalOfMine = true
                    }
                    mGameTagList.addAll(1, tags)
                    tag.tagTypeChildrenCount = tags.size
                }
            }
            // Once setNewData has been given these list objects, the adapters work on the same
            // lists, so a notify is enough.
            if (mGameTypeList.size > 1) { // 说明存在一般数据，只需刷新UI
                mTypeAdapter.notifyDataSetChanged()
                mGridAdapter.notifyDataSetChanged()
            } else {
                mTypeAdapter.setNewData(mGameTypeList)
                mGridAdapter.setNewData(mGameTagList)
            }
        }
    }

    override fun onLazyLoad() {
        loadTags()
    }

    override fun initViews(rootView: View) {
        mSwipeRefreshPagerLayout = rootView.findViewById(R.id.swipeRefreshLayout)
        val recyclerView1 = rootView.findViewById<RecyclerView>(R.id.mainRecyclerView)
        val recyclerView2 = rootView.findViewById<RecyclerView>(R.id.subRecyclerView)
        // Stays LOADING until the request callback sets EMPTY or SUCCESS.
        mSwipeRefreshPagerLayout.pageStatus = PageStatus.LOADING
        recyclerView1.layoutManager = LinearLayoutManager(rootView.context, RecyclerView.VERTICAL, false)
        mTypeAdapter.bindToRecyclerView(recyclerView1)

        val tagLayoutManager = GridLayoutManager(rootView.context, mGridAdapter.spanSize, RecyclerView.VERTICAL, false)
        // Lets the adapter decide, per position, how many of the spanSize columns an item takes.
        tagLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(i: Int): Int {
                return mGridAdapter.getSpanSizeAt(i)
            }
        }
        recyclerView2.layoutManager = tagLayoutManager
        mGridAdapter.bindToRecyclerView(recyclerView2)

        mTypeAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Tapping the already selected type does nothing.
                if (mTypeAdapter.getSelectedPosition() == position) {
                    return
                }
                mTypeAdapter.setSelectedPosition(position)
                mTypeAdapter.notifyDataSetChanged()
                val nextIndex =
                    mGridAdapter.data.indexOf(mGameTypeList[position])
                recyclerView2.scrollToPosition(nextIndex)
                val gmLayoutManager = recyclerView2.layoutManager
                // 这里没有做判断，应该先判断是否 GridLayoutManager
                if (gmLayoutManager != null) {
                    (gmLayoutManager as GridLayoutManager).scrollToPositionWithOffset(nextIndex, 0)
                }
            }

        }
        mGridAdapter.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
                val item = mGridAdapter.data[pos] as GameTagEntity
                // Type headers ignore clicks. Other tags are saved to history before the game list
                // for that tag opens.
                if (item.isType) {
                    return
                }
                val itemId = item.tagId ?: ""
                val itemJsonStr = FastJsonUtil.toJsonString(item)
                LocalTagStore.saveHistoryTag(activityContext, itemId, itemJsonStr, mType == "Emu")
                ContainerEmptyActivity.launchWithFragment(view.context,
                    ModuleGameListContainerFragment.newInstanceFromTag(item, mType == "Emu"))
            }
        }
        mGridAdapter.onItemChildClickListener =
            object : BaseQuickAdapter.OnItemChildClickListener {
                override fun onItemChildClick(
                    adapter: BaseQuickAdapter<*, *>,
                    childView: View,
                    position: Int,
                ) {
                    when(childView.id) {
                        // Only the add button is handled; it opens the tag manager for the current
                        // type.
                        R.id.btn_add_tag -> {
                            MainTypeTagManagerActivity.start(activityContext, mType)
                        }
                    }
                }

            }
        recyclerView2.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val firstIndex: Int
                val lastIndex: Int
                val dataList = mGridAdapter.data
                // Nothing to sync before data arrives.
                if (dataList.isNullOrEmpty()) {
                    return
                }
                val layoutManager = recyclerView.layoutManager
                if (layoutManager == null) {
                    return
                } else {
                    (layoutManager as GridLayoutManager).let {
                        firstIndex = it.findFirstVisibleItemPosition()
                        lastIndex = it.findLastVisibleItemPosition()
                    }
                }
                // Scrolling down walks the types from last to first and selects the first whose
                // header is at or above the last visible position. Example: headers at 0, 4, 9
                // with lastIndex 6: 9 fails, 4 matches, so type 1 is selected. The return leaves
                // onScrolled, because repeat is inline.
                if (dy > 0) { // 当期正在往下滑动
                    repeat(mGameTypeList.size) { i ->
                        val typeItem = mGameTypeList[mGameTypeList.size - i - 1]
                        val index = mGridAdapter.data.indexOf(typeItem)
                        if (lastIndex >= index) {
                            mTypeAdapter.setSelectedPosition(mGameTypeList.size - i - 1)
                            mTypeAdapter.notifyDataSetChanged()
                            return
                        }
                    }
                } else { // 往上滑时，直接显示当前第一个item的类型
                    // Scrolling up walks the types from first to last and selects the first whose
                    // header is at or below the first visible position. Example: headers at 0, 4,
                    // 9 with firstIndex 5: 0 and 4 fail, 9 matches, so type 2 is selected.
                    repeat(mGameTypeList.size) { i ->
                        val typeItem = mGameTypeList[i]
                        val index = mGridAdapter.data.indexOf(typeItem)
                        if (firstIndex <= index) {
                            mTypeAdapter.setSelectedPosition(i)
                            mTypeAdapter.notifyDataSetChanged()
                            return
                        }
                    }
                }

            }

        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val ARG_TYPE_NAME = "arg.type.name"

        fun newInstance(type: String): MainTypeTagFragment {
            val fragment = MainTypeTagFragment()
            val args = Bundle()
            // Any value other than "Emu" is stored as "App".
            args.putString(ARG_TYPE_NAME, if (type == "Emu") "Emu" else "App")
            fragment.arguments = args
            return fragment
        }
    }

}
