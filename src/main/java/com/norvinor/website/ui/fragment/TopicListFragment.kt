/*
 * Shows a paged, pull-to-refresh list of forum topics whose source is picked by a from_type
 * argument that a companion factory sets and initViews reads back. loadTopics builds a POST
 * request for that mode. Its callback puts pinned topics (topStatus "1", main forum mode only)
 * into topicTopAdapter, which sits inside a header view, and the rest into topicNormalAdapter. The
 * normal list is replaced, appended to, or, after refreshNewTopics, has unseen items prepended.
 * The shared page counter moves forward on load-more and moves back on failure, so a retry asks
 * for the same page. Topic screens open with request code 8705, and onActivityResult applies the
 * returned edit or delete to the list by position.
 */
package com.norvinor.website.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.norvinor.website.R
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.database.SuggestOrDisagreeHelper
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.TopicDetailEntity
import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.activity.LoginActivity
import com.norvinor.website.ui.activity.SessionDetailActivity
import com.norvinor.website.ui.activity.TopicDetailActivity
import com.norvinor.website.ui.activity.UserInfoActivity
import com.norvinor.website.ui.adapter.TopicAdapter
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseLazyFragment
import com.alibaba.fastjson.JSON
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.fragment_topic_list.*
import kotlinx.android.synthetic.main.item_top_topic.view.*
import okhttp3.Response

/**
 * 期刊帖子列表
 */
class TopicListFragment : BaseLazyFragment() {

    /**
     * Each factory stores its mode under from_type. loadTopics acts on 0, 1, 2, 10, 99 and 100 and
     * sends nothing for any other value. Keys a factory leaves out fall back to the defaults in
     * initViews: the last two put no emotion, so it reads as an empty string.
     */
    companion object {
        /**
         * 主论坛帖子构造方法
         *
         * @param sessionId 期刊id
         * @return fragment
         */
        fun newInstance(sessionId: Int, emotion: String): TopicListFragment {
            // Mode 0, the main forum list: sessionId and emotion are sent along with Page and
            // Sort. It is the only mode that splits pinned topics into the header, and the only
            // one where createIntent receives true.
            return TopicListFragment().apply {
                val bundle = Bundle()
                bundle.putInt("session_id", sessionId)
                bundle.putString("emotion", emotion)
                bundle.putInt("from_type", 0)
                arguments = bundle
            }
        }

        /**
         * 我的帖子构造方法
         *
         * @return fragment
         */
        fun newInstance(): TopicListFragment {
            // Mode 10: no user data is stored, and loadTopics sends the device identifier as
            // UserId.
            return TopicListFragment().apply {
                val bundle = Bundle()
                bundle.putInt("session_id", 0)
                bundle.putString("emotion", "")
                bundle.putInt("from_type", 10)
                arguments = bundle
            }
        }

        /**
         * 我的帖子构造方法
         *
         * @param nickName 用户名
         * @param avatar   用户头像
         * @param honorName 勋章
         * @return fragment
         */
        fun newInstance(nickName: String, avatar: String, honorName: String): TopicListFragment {
            // Mode 1: the name, avatar and honor stored here overwrite each loaded topic's author
            // fields in onSuccess.
            return TopicListFragment().apply {
                val bundle = Bundle()
                bundle.putInt("session_id", 0)
                bundle.putString("emotion", "")
                bundle.putInt("from_type", 1)
                bundle.putString("intent_user_nick_name", nickName)
                bundle.putString("intent_user_avatar", avatar)
                bundle.putString("intent_user_honor_name", honorName)
                arguments = bundle
            }
        }

        /**
         * 他的帖子构造方法
         *
         * @param toUserId 用户id
         * @param toUserName 用户名
         * @param toUserAvatar 用户头像
         * @param toUserHonorName 勋章
         * @return fragment
         */
        fun newInstance(toUserId: Long, toUserName: String, toUserAvatar: String, toUserHonorName: String): TopicListFragment {
            // Mode 2: toUserId is sent as the toUserId parameter. In this mode, tapping the avatar
            // or name opens the topic rather than a profile.
            return TopicListFragment().apply {
                val bundle = Bundle()
                bundle.putInt("session_id", 0)
                bundle.putString("emotion", "")
                bundle.putInt("from_type", 2)
                bundle.putLong("to_user_id", toUserId)
                bundle.putString("intent_user_nick_name", toUserName)
                bundle.putString("intent_user_avatar", toUserAvatar)
                bundle.putString("intent_user_honor_name", toUserHonorName)
                arguments = bundle
            }
        }

        /**
         * 处理中帖子构造方法
         *
         * @return fragment
         */
        fun newInstance(sessionId: Int): TopicListFragment {
            // Mode 99 sends Type "Handle" and makes loadTopics turn on statusVisible in the normal
            // adapter.
            return TopicListFragment().apply {
                val bundle = Bundle()
                bundle.putInt("session_id", sessionId)
                bundle.putInt("from_type", 99)
                arguments = bundle
            }
        }

        /**
         * 游戏相关帖子构造方法
         *
         * @return fragment
         */
        fun newInstance(gameAppId: Long): TopicListFragment {
            // Mode 100 sends this id as AppId. No session id is stored, so initViews reads 0.
            return TopicListFragment().apply {
                val bundle = Bundle()
                bundle.putLong("intent_game_app_id_name", gameAppId)
                bundle.putInt("from_type", 100)
                arguments = bundle
            }
        }
    }

    /**
     * The mode set by the factory. loadTopics, the tap handlers and onSuccess all branch on it.
     */
    private var fromType = 0
    private var sessionId: Int = 0
    private var toUserId: Long = 0
    private var gameAppId: Long = 0
    /**
     * Set by each successful page response. While it is true, load-more ends the list instead of
     * requesting more.
     */
    private var isLastPage: Boolean = false
    /**
     * True from refreshNewTopics until its response or error. It switches onSuccess to
     * merge-at-top and keeps a failed page 1 from showing the error page.
     */
    private var isRefreshing: Boolean = false
    /**
     * Set in onStart and cleared in onFinish of the praise request, so a tap while one is in
     * flight is ignored.
     */
    private var isPraising: Boolean = false
    /**
     * Shared by the normal-item, avatar/name (mode 2) and pinned-item tap handlers, so a tap
     * within 500 ms of a tap in any of them is dropped.
     */
    private var lastClickTime = 0L
    private var emotion: String = ""
    private var userNickName: String = ""
    private var userAvatar: String = ""
    private var userHonorName: String = ""

    /**
     * Last page requested for the normal list. It starts at 1, rises on load-more and the
     * pinned-only follow-up, returns to 1 on reload, and drops by one when a request for a later
     * page fails.
     */
    private var page = 1

    /**
     * Sent as Sort only in mode 0. setSort reloads from page 1 only when the value changes.
     */
    private var sort = "Reply"

    /**
     * Inflated on first use. setupTopList adds it as a header of the normal adapter so it can host
     * the pinned list.
     */
    private val headerView by lazy { View.inflate(context, R.layout.item_top_topic, null) }
    private val topicTopAdapter: TopicAdapter by lazy { TopicAdapter(1) }
    private val topicNormalAdapter: TopicAdapter by lazy { TopicAdapter(0) }

    override fun getLayoutId(): Int = R.layout.fragment_topic_list

    /**
     * Copies the bundle into fields before initView, so listeners and later loadTopics calls see
     * the chosen mode. With no bundle the fields keep their defaults: mode 0 with session 0.
     */
    override fun initViews(view: View) {
        arguments?.let {
            sessionId = it.getInt("session_id", 0)
            emotion = it.getString("emotion", "")
            fromType = it.getInt("from_type", 0)
            toUserId = it.getLong("to_user_id", 0L)
            gameAppId = it.getLong("intent_game_app_id_name", 0L)
            userNickName = it.getString("intent_user_nick_name", "")
            userAvatar = it.getString("intent_user_avatar", "")
            userHonorName = it.getString("intent_user_honor_name", "")
        }
        initView()
    }

    private fun initView(){
        // 帖子列表
        rv.layoutManager = LinearLayoutManager(activityContext)
        (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // Only the normal adapter drives paging. The pinned adapter is bound lazily in
        // setupTopList.
        topicNormalAdapter.bindToRecyclerView(rv)
        // Each load-more bumps page before loading, e.g. from 2 to 3. If that request fails,
        // onSuccess or onError puts page back to 2.
        topicNormalAdapter.setOnLoadMoreListener({
                if (isLastPage) {
                    topicNormalAdapter.loadMoreEnd()
                } else {
                    page++
                    loadTopics(page)
                }
            }, rv)
        // The interval is measured from the previous tap, and the timestamp moves even when the
        // tap is dropped. A tap at 1000 ms after one at 700 ms gives 300, is ignored, and becomes
        // the new reference.
        topicNormalAdapter.setOnItemClickListener { _, _, position ->
            val interval = System.currentTimeMillis() - lastClickTime
            lastClickTime = System.currentTimeMillis()
            if(interval <= 500){
                return@setOnItemClickListener
            }
            val topicEntity = topicNormalAdapter.getItem(position)
            topicEntity?.let {
                // The position travels to the detail screen and back in the result, which is how
                // replaceItem and removeItem find the row.
                startActivityForResult(TopicDetailActivity.createIntent(
                    activityContext,
                    it.topicId, position, fromType == 0), 8705)
            }
        }
        // Child taps share the normal adapter's row lookup. A null item at that position does
        // nothing.
        topicNormalAdapter.setOnItemChildClickListener { _, view, position ->
            val topicEntity = topicNormalAdapter.getItem(position)
            topicEntity?.let {
                when (view.id) {
                    R.id.iv_Avatar, R.id.tv_name -> {
                        // In mode 2 every topic belongs to the same user, so the author tap opens
                        // the topic instead, with the same 500 ms debounce.
                        if (fromType == 2){
                            val interval = System.currentTimeMillis() - lastClickTime
                            lastClickTime = System.currentTimeMillis()
                            if(interval <= 500){
                                return@setOnItemChildClickListener
                            }
                            startActivityForResult(TopicDetailActivity.createIntent(
                                activityContext,
                                it.topicId, position, fromType == 0), 8705)
                        }else {
                            UserInfoActivity.startActivity(activityContext, it.userId)
                        }
                    }
                    R.id.iv_Praise -> {
                        // No request is made when either local store already records this topic
                        // with value 5. incrementLikes writes that record after a successful
                        // praise, so repeat taps stop here.
                        val hasSuggest = SuggestDao.hasSuggestion(activityContext, it.topicId, 5)
                        val isSuggestOrDisagree = SuggestOrDisagreeHelper.isRecorded(activityContext, it.topicId, 5)
                        if (hasSuggest || isSuggestOrDisagree) {
                            view.tag = null
                            return@setOnItemChildClickListener
                        }
                        praiseTopic(it, position)
                    }
                }
            }
        }

        // 下拉刷新
        refreshLayout.setColorSchemeColors(Color.WHITE)
        refreshLayout.setProgressBackgroundColorSchemeColor(ShareManager.getSkinColorValue())
        // A swipe starts a full reload rather than refreshNewTopics. The spinner stays up until
        // onFinish of the request clears it.
        refreshLayout.setOnRefreshListener {
            //不在此处调用refreshLayout.setRefreshing()方法,仍旧使用加载中的进度
            page = 1
            // Both lists and the header are cleared first, so setupTopList adds the header back
            // only if the new first page still has pinned topics.
            topicTopAdapter.setNewData(null)
            topicNormalAdapter.setNewData(null)
            topicNormalAdapter.removeHeaderView(headerView)
            loadTopics(page)
        }

        // Retrying from the error page reloads from page 1 and shows the loading state.
        pageStateLayout.setOnPageErrorClickListener {
            resetAndLoad()
        }
        pageStateLayout.setEmptyViewText("暂无相关帖子")
    }

    /**
     * Shows loading and fetches page 1. It is used for the first lazy load, error retry and sort
     * changes.
     */
    private fun resetAndLoad() {
        pageStateLayout.showLoading()
        page = 1
        loadTopics(1)
    }

    /**
     * Handles only results from the detail screen opened with request code 8705 that carry
     * RESULT_OK and data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 8705 && data != null) {
            try {
                // -1 means no position was returned, so there is no row to update.
                val position = data.getIntExtra("position", -1)
                if (position == -1) {
                    return
                }
                val type = data.getStringExtra("action")
                val topicDetailEntity = data.getSerializableExtra("topic_detail_entity") as TopicDetailEntity
                if (topicDetailEntity == null) {
                    return
                }
                // Any other action value leaves the list unchanged.
                if ("edit" == type) {
                    replaceItem(position, topicDetailEntity)
                }else if ("delete" == type) {
                    removeItem(position, topicDetailEntity)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The first data request waits until the lazy base fragment calls this.
     */
    override fun onLazyLoad() {
        resetAndLoad()
    }

    fun getSort(): String {
        return sort
    }

    fun setSort(sort: String) {
        if (this.sort == sort) {
            return
        }
        this.sort = sort
        resetAndLoad()
    }

    /**
     * Does not clear the lists or reset page. onSuccess merges the newest page 1 into the top of
     * the existing list.
     */
    fun refreshNewTopics() {
        isRefreshing = true
        loadTopics(1)
    }

    /**
     * Chooses the adapter by the returned entity's topStatus, then removes and reinserts at the
     * same index so the row is replaced in place.
     */
    fun replaceItem(position: Int, topicDetailEntity: TopicDetailEntity) {
        if(position < 0) {
            return
        }
        if ("1" == topicDetailEntity.topStatus) {
            topicTopAdapter.remove(position)
            topicTopAdapter.addData(position, topicDetailEntity)
        }else {
            topicNormalAdapter.remove(position)
            topicNormalAdapter.addData(position, topicDetailEntity)
        }

    }

    /**
     * Deletes from the adapter chosen by the same topStatus rule as replaceItem.
     */
    fun removeItem(position: Int, topicDetailEntity: TopicDetailEntity) {
        if(position < 0) {
            return
        }
        if ("1" == topicDetailEntity.topStatus) {
            topicTopAdapter.remove(position)
        }else {
            topicNormalAdapter.remove(position)
        }
    }

    /**
     * Praising needs a stored user identifier. Without one the login screen opens and no request
     * is sent.
     */
    private fun praiseTopic(item: TopicListEntity.TopicEntity, position: Int) {
        val userIdentifier = ShareManager.getUserIdentifier()
        if(userIdentifier.isNullOrEmpty()){
            val t = Intent(activityContext, LoginActivity::class.java)
            activityContext.startActivity(t)
            return
        }
        if (isPraising) {
            return
        }
        // The topic id and stored user identifier are posted. The callback reports through
        // ToastCallback on the host context.
        RequestFactory.postRequest<BaseEntity>("https://service.topics.example/v99/Method/Post.aspx", activityContext)
            .params("Act", "PraiseTopic")
            .params("TopicId", item.topicId)
            .params("UserId", ShareManager.getUserIdentifier())
            .execute(object: ToastCallback<BaseEntity> (activityContext){
                override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>) {
                    val body = response.body() ?: return
                    // Only code 0 counts as success. Any other code shows the server's message and
                    // leaves the count unchanged.
                    if (body.code == 0) {
                        incrementLikes(item, position)
                    }else {
                        ToastUtils.showToast(activityContext, body.message)
                    }
                }

                // The raw body is handed to BaseEntity.parseResult. A missing body returns null,
                // and onSuccess then returns early.
                override fun convertResponse(response: Response): BaseEntity? {
                    val body = response.body() ?: return null
                    val result = BaseEntity()
                    result.parseResult(body.string())
                    return result
                }

                override fun onStart(request: Request<BaseEntity, out Request<Any, Request<*, *>>>?) {
                    super.onStart(request)
                    isPraising = true
                }

                override fun onFinish() {
                    isPraising = false
                }

            })
    }

    /**
     * Raises the count locally without refetching, records the topic so the check in the child-tap
     * handler blocks a second praise, and redraws only that row.
     */
    private fun incrementLikes(item: TopicListEntity.TopicEntity, position: Int) {
        item.likes += 1
        SuggestDao.insertSuggestionAsync(activityContext, item.topicId, 5)
        topicNormalAdapter.refreshNotifyItemChanged(position)
    }

    /**
     * Empty or null input returns right away, so pages without pinned topics leave the header
     * untouched.
     */
    private fun setupTopList(data: List<TopicListEntity.TopicEntity>?, pageIndex: Int) {
        if(data == null || data.isEmpty()) {
            return
        }
        // A null layout manager means the pinned list has never been set up. The decoration,
        // binding and click listener are added only once.
        if (headerView.topRv.layoutManager == null) {
            headerView.topRv.layoutManager = LinearLayoutManager(activityContext)
            val dividerBuilder = DividerLine.Builder(activityContext)
            dividerBuilder.setColor(Color.TRANSPARENT)
            dividerBuilder.setMatchOffsets(true)
            dividerBuilder.setDividerSize(12f)
            headerView.topRv.addItemDecoration(dividerBuilder.build())
            topicTopAdapter.bindToRecyclerView(headerView.topRv)
            topicTopAdapter.setOnItemClickListener { _, _, position ->
                val interval = System.currentTimeMillis() - lastClickTime
                lastClickTime = System.currentTimeMillis()
                if(interval <= 500){
                    return@setOnItemClickListener
                }
                val topicEntity = topicTopAdapter.getItem(position)
                topicEntity?.let {
                    startActivityForResult(TopicDetailActivity.createIntent(
                        activityContext,
                        it.topicId, position, fromType == 0), 8705)
                }
            }
        }
        // The header is added only if it is not already in the adapter's header layout, so a
        // second page with pinned topics does not duplicate it.
        if ((topicNormalAdapter.headerLayout?.indexOfChild(headerView) ?: -1) < 0) {
            topicNormalAdapter.addHeaderView(headerView)
        }
        // Page 1 replaces the pinned list. Later pages append to it.
        if (pageIndex <= 1) {
            topicTopAdapter.setNewData(data)
        } else {
            topicTopAdapter.addData(data)
        }
    }

    /**
     * Builds the request for the current mode, then routes the response into the two adapters.
     * targetPage is captured, so the callbacks know which page they answer.
     */
    fun loadTopics(targetPage: Int) {
        val request: PostRequest<TopicListEntity>
        if (fromType == 0) {
            // If the stored moderator authority for this session includes AUTHORITY_POST_FORBIDDEN
            // and the host is SessionDetailActivity, requestSessionRemind(1) runs before each
            // mode-0 page load.
            val hasForbidden = ShareManager.getModeratorAuthority(sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)
            if (hasForbidden && activity is SessionDetailActivity){
                (activity as SessionDetailActivity).requestSessionRemind(1)
            }
            // 主论坛帖子列表
            request = RequestFactory.postRequest<TopicListEntity>("https://service.topics.example/v99/BBS/TopicList.aspx", activityContext)
                .params("Page", targetPage)
                .params("Sort", sort)
                .params("SessionId", sessionId)
                .params("Emotion", emotion)
        }else if (fromType == 1) {
            // 我的帖子列表
            request = RequestFactory.postRequest<TopicListEntity>("https://service.topics.example/v99/User/MyBbsTopic.aspx", activityContext)
                .params("Page", targetPage)
                .params("UserId", ShareManager.getDeviceIdentifier())
        }else if (fromType == 2) {
            // 他的帖子
            request = RequestFactory.postRequest<TopicListEntity>("https://service.topics.example/v99/User/MyBbsTopic.aspx", activityContext)
                .params("Page", targetPage)
                .params("toUserId", toUserId)
        }else if (fromType == 10) {
            // 我的帖子 新
            request = RequestFactory.postRequest<TopicListEntity>("https://service.topics.example/v99/BBS/TopicList.aspx", activityContext)
                .params("Page", targetPage)
                .params("UserId", ShareManager.getDeviceIdentifier())
        }else if (fromType == 99) {
            // 处理中帖子
            topicNormalAdapter.statusVisible = true
            // Same list endpoint as modes 0 and 10, narrowed by SessionId and Type.
            request = RequestFactory.postRequest<TopicListEntity>("https://service.topics.example/v99/BBS/TopicList.aspx", activityContext)
                .params("Page", targetPage)
                .params("SessionId", sessionId)
                .params("Type", "Handle")
        }else if (fromType == 100) {
            // 游戏帖子
            request = RequestFactory.postRequest<TopicListEntity>("https://service.topics.example/v99/BBS/TopicList.aspx", activityContext)
                .params("Page", targetPage)
                .params("AppId", gameAppId)
        } else {
            // For an unknown mode, no request is sent and no callback runs afterward.
            return
        }
        // The response body is parsed with fastjson into TopicListEntity. A null response or body
        // gives null, and onSuccess returns early.
        request.execute(object : ToastCallback<TopicListEntity>(activityContext) {

                override fun convertResponse(response: Response?): TopicListEntity? {
                    val body = response?.body() ?: return null
                    return JSON.parseObject(body.string(), TopicListEntity::class.java)
                }

                override fun onSuccess(response: com.lzy.okgo.model.Response<TopicListEntity>?) {
                    val body = response?.body() ?: return
                    // A nonzero code is treated like a failure. For example, failing page 3 sets
                    // page to 2 so the next load-more asks for 3 again. A failed first page shows
                    // the error view only when this is not a refreshNewTopics call.
                    if (body.code != 0) {
                        topicNormalAdapter.loadMoreFail()
                        if (targetPage > 1) page = targetPage - 1
                        if (targetPage == 1 && !isRefreshing) pageStateLayout.showError()
                        isRefreshing = false
                        ToastUtils.showToast(activityContext, body.message)
                        return
                    }
                    if (isDetached) {
                        return
                    }
                    pageStateLayout.showContent()
                    // With pageSize 20, a page of 13 topics marks the end, and the next load-more
                    // calls loadMoreEnd.
                    isLastPage = body.data.size < body.pageSize

                    // The user lists carry no usable author data, so the fields passed to the
                    // factory are copied onto every topic.
                    if(fromType == 1 || fromType == 2){
                        body.data.forEach {
                            it.avatar = userAvatar
                            it.nickName = userNickName
                            it.honorName = userHonorName
                        }
                    }

                    // Outside mode 0 nothing is treated as pinned, and all topics go to the normal
                    // list.
                    val topTopics = if (fromType == 0) {
                        body.data.filter { "1" == it.topStatus }.toList()
                    } else {
                        arrayListOf()
                    }
                    val data = if (fromType == 0) {
                        body.data.filter { "1" != it.topStatus }.toList()
                    } else {
                        body.data
                    }
                    setupTopList(topTopics, body.pageIndex)
                    // If page 1 held only pinned topics, the normal list would be empty and could
                    // not trigger load-more, so page 2 is fetched at once.
                    if (body.pageIndex == 1 && topTopics.size > 0 && data.isEmpty()) {
                        page++
                        loadTopics(page)
                    }
                    // Refresh merge: an empty result changes nothing. Into an empty list the data
                    // is simply added.
                    if (isRefreshing) {
                        if (data.isEmpty()) {
                            isRefreshing = false
                            return
                        }
                        var oldData = topicNormalAdapter.data
                        if (oldData.isEmpty()) {
                            topicNormalAdapter.addData(data)
                            topicNormalAdapter.loadMoreComplete()
                        } else {
                            // Only the first data.size old rows are compared. With 30 old rows and
                            // 20 new ones, a new topic id missing from old rows 0–19 counts as
                            // unseen.
                            if (oldData.size > data.size) {
                                oldData = oldData.subList(0, data.size)
                            }
                            val tempData = arrayListOf<TopicListEntity.TopicEntity?>()
                            data.forEach {
                                var exist = false
                                oldData.forEach { temp ->
                                    if (temp.topicId == it.topicId) {
                                        exist = true
                                    }
                                }
                                if (!exist) {
                                    tempData.add(it)
                                }
                            }
                            // Unseen topics are inserted at index 0 in server order, and the list
                            // scrolls to show them.
                            if (tempData.size > 0) {
                                topicNormalAdapter.addData(0, tempData)
                                rv.scrollToPosition(0)
                            }
                        }
                        isRefreshing = false
                    } else {
                        if (body.pageIndex <= 1) {
                            // The check uses the unfiltered body.data, so a first page with only
                            // pinned topics shows content rather than the empty view.
                            if (body.data.isEmpty()) {
                                // 首页无数据时显示空页面
                                pageStateLayout.showEmpty()
                            }
                            topicNormalAdapter.setNewData(data)
                        } else {
                            topicNormalAdapter.addData(data)
                            topicNormalAdapter.loadMoreComplete()
                        }
                    }
                }

                // Network or parse failure: page rolls back the same way as for a nonzero code.
                // Page 1 shows the error view even during a refresh.
                override fun onError(response: com.lzy.okgo.model.Response<TopicListEntity>?) {
                    super.onError(response)
                    topicNormalAdapter.loadMoreFail()
                    if (targetPage > 1) page = targetPage - 1
                    isRefreshing = false
                    if (targetPage == 1) {
                        // 不显示空页面，显示加载失败
                        pageStateLayout.showError()
                    }
                }

                // Runs after success or failure, so the pull-to-refresh spinner always stops.
                override fun onFinish() {
                    refreshLayout.isRefreshing = false
                }
            })
    }

}
