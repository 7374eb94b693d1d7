/*
 * Shows search results of one kind (articles, subjects or topics), chosen by the "search_type"
 * argument, in a RecyclerView with pull-to-refresh and load-more. initViews reads the arguments,
 * wires only the adapter and listeners for that kind, and then calls search. search stores the
 * keyword and asks loadPageByType for page 1, which hands off to a per-kind loader. Each network
 * loader posts Page and Key (plus any extra filters), turns the body into an entity in
 * convertResponse, and on success updates the shared pageIndex and isLastPage. Page 1 replaces the
 * list and later pages append to it. Tapping the praise icon on a topic goes through
 * requestPraise, which is guarded by isPraising and by locally stored praise records, and then
 * through applyPraise.
 */
package com.norvinor.website.ui.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.View
import com.norvinor.website.AppApplication
import com.norvinor.website.R
import com.norvinor.website.data.database.SubjectHistoryDao
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.database.SuggestOrDisagreeHelper
import com.norvinor.website.data.entity.ArticleEntity
import com.norvinor.website.data.entity.ArticleListEntity
import com.norvinor.website.data.entity.SubjectEntity
import com.norvinor.website.data.entity.SubjectListEntity
import com.norvinor.website.data.entity.TopicListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.TaskExecutor
import com.norvinor.website.ui.activity.ArticleDetailActivity
import com.norvinor.website.ui.activity.LoginActivity
import com.norvinor.website.ui.activity.SubjectDetailActivity
import com.norvinor.website.ui.activity.TopicDetailActivity
import com.norvinor.website.ui.activity.UserInfoActivity
import com.norvinor.website.ui.adapter.ArticleAdapter
import com.norvinor.website.ui.adapter.SubjectAdapter
import com.norvinor.website.ui.adapter.TopicAdapter
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSON
import com.chinalwb.are.model.SubjectItem
import com.lzy.okgo.model.Response as OkGoResponse
import com.lzy.okgo.request.PostRequest
import com.lzy.okgo.request.base.Request
import kotlinx.android.synthetic.main.fragment_search.*
import okhttp3.Response

class ArticleSearchFragment : BaseFragment() {
    /**
     * Recomputed after each successful network page as "fewer items than pageSize came back". For
     * example, with pageSize 20 and 12 items this becomes true, so the next load-more callback
     * calls loadMoreEnd instead of requesting another page.
     */
    private var isLastPage = false //是否是最后一页
    /**
     * Read once in initViews. A value other than 0, 1 or 2 leaves the list unconfigured, and
     * loadPageByType then does nothing.
     */
    private var searchType = 0 //搜索结果类型 0 文章 1 合辑 2 帖子
    /**
     * Consulted only when searchType is 1. Values 1, 2 and 3 pick my subjects, favourite subjects
     * or local history. Any other value uses the general subject search.
     */
    private var subjectDataFrom = 0
    /**
     * Set true in the praise request's onStart and false in its onFinish. requestPraise returns
     * early while it is true, so a second tap during a request sends nothing.
     */
    private var isPraising = false
    /**
     * Holds the page number the server reported, not the one requested, and load-more asks for
     * pageIndex + 1. The local-history path never changes it.
     */
    private var pageIndex = 1
    /**
     * Kept between calls, so the error-page retry, pull-to-refresh and load-more all reuse the
     * last keyword when no new one is passed.
     */
    private var keyword = ""
    /**
     * -1 means no session filter. Only the topic search sends this value, as SessionId.
     */
    private var sessionId = -1

    /**
     * Each adapter is created lazily on first use. initView binds only the one that matches
     * searchType to rv.
     */
    private val articleAdapter by lazy { ArticleAdapter(null) }
    private val subjectAdapter by lazy { SubjectAdapter(true) }
    private val topicAdapter by lazy { TopicAdapter(0) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search
    }

    /**
     * Missing arguments fall back to article search with no session filter. initView must run
     * before search so the adapter is bound to rv and the empty text is set before any result
     * arrives.
     */
    override fun initViews(view: View) {
        searchType = arguments?.getInt("search_type", 0) ?: 0
        subjectDataFrom = arguments?.getInt("search_subject_data_from", 0) ?: 0
        sessionId = arguments?.getInt("search_session_id", -1) ?: -1
        initView()
        search()
    }

    private fun initView() {
        //设置布局管理器
        rv.layoutManager = LinearLayoutManager(activityContext)
        if (searchType == 0) { //搜索的是文章
            pageStateLayout.setEmptyViewText("暂无相关文章")
            // A transparent 15-unit divider works as spacing between rows, with an extra offset
            // after the last row.
            val dividerLine = DividerLine.Builder(activityContext)
                    .setColor(Color.TRANSPARENT)
                    .setLastOffset(15f)
                    .setDividerSize(15f)
                    .build()
            rv.addItemDecoration(dividerLine)

            articleAdapter.apply {
                bindToRecyclerView(rv)
                // Because pageIndex is the last page the server reported, after page 2 has loaded
                // this requests page 3, unless isLastPage says the results are exhausted.
                setOnLoadMoreListener({
                    if (isLastPage) loadMoreEnd()
                    else loadPageByType(pageIndex + 1)
                }, rv)

                //设置列表项点击事件
                setOnItemClickListener { _, _, position ->
                    val article: ArticleEntity? = getItem(position)
                    // A position with no backing item opens nothing.
                    if (article == null) return@setOnItemClickListener
                    val intent = Intent(activityContext, ArticleDetailActivity::class.java)
                    intent.putExtra("id", article.articleId)
                    startActivity(intent)
                }

                //set children click event
                setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.username) {
                        // Only the username child view is handled here. It opens that author's
                        // profile, with the article's userId converted to Long.
                        val article = getItem(position) ?: return@setOnItemChildClickListener
                        UserInfoActivity.startActivity(activityContext, article.userId.toLong())
                    }
                }
            }
        } else if (searchType == 1) {
            // Subjects use the same load-more rule as articles. Only the divider settings and
            // click handling differ.
            pageStateLayout.setEmptyViewText("暂无相关专题")
            val dividerLine = DividerLine.Builder(activityContext)
                    .setColor(Color.TRANSPARENT)
                    .setMatchOffsets(true)
                    .setDividerSize(15f)
                    .build()
            rv.addItemDecoration(dividerLine)

            subjectAdapter.apply {
                bindToRecyclerView(rv)
                setOnLoadMoreListener({
                    if (isLastPage) loadMoreEnd()
                    else loadPageByType(pageIndex + 1)
                }, rv)

                //设置列表项点击事件
                setOnItemClickListener { _, _, position ->
                    //获取列表项数据源
                    val subject: SubjectEntity? = subjectAdapter.getItem(position)
                    // The whole SubjectEntity is passed to the detail screen under
                    // "extra_subject".
                    if (subject == null) return@setOnItemClickListener
                    //跳转到合辑详情
                    val intent = Intent(activityContext, SubjectDetailActivity::class.java)
                    intent.putExtra("extra_subject", subject)
                    activityContext.startActivity(intent)
                }

                //set children click event
                setOnItemChildClickListener { _, view, position ->
                    if (view.id == R.id.tv_feedback) {
                        // Tapping tv_feedback hands the chosen subject back to the calling
                        // activity as a SubjectItem of albumId and title, under "result_subject"
                        // with RESULT_OK, and then closes that activity. If the fragment has no
                        // activity, nothing happens.
                        val subject: SubjectEntity? = subjectAdapter.getItem(position)
                        if (subject != null) {
                            val activity = activity
                            if (activity != null) {
                                val subjectItem = SubjectItem(subject.albumId, subject.title)
                                activity.setResult(Activity.RESULT_OK, Intent().putExtra("result_subject", subjectItem))
                                activity.finish()
                            }

                        }
                    }
                }
            }
        } else if (searchType == 2) {
            // Topic rows are refreshed in place after a praise, which is why change animations are
            // switched off on the next line: the row does not cross-fade when its count changes.
            pageStateLayout.setEmptyViewText("暂无相关帖子")
            (rv.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            val dividerLine = DividerLine.Builder(activityContext)
                    .setColor(Color.TRANSPARENT)
                    .setLastOffset(15f)
                    .setDividerSize(15f)
                    .build()
            rv.addItemDecoration(dividerLine)

            topicAdapter.apply {
                bindToRecyclerView(rv)
                setOnLoadMoreListener({
                    if (isLastPage) loadMoreEnd()
                    else loadPageByType(pageIndex + 1)
                }, rv)

                //设置列表项点击事件
                setOnItemClickListener { _, _, position ->
                    //获取列表项数据源
                    val topicEntity = getItem(position) ?: return@setOnItemClickListener

                    // Opens the topic by its topicId, with the flag passed as true.
                    TopicDetailActivity.startFromSession(activityContext, topicEntity.topicId, true)
                }

                //set children click event
                setOnItemChildClickListener { _, view, position ->
                    //获取列表项数据源
                    val topicEntity = getItem(position) ?: return@setOnItemChildClickListener

                    // The username and praise icon are handled separately. Any other child view
                    // does nothing.
                    if (view.id == R.id.username) { //点击用户名
                        //跳转到用户详情
                        val userId = topicEntity.userId //获取用户id
                        UserInfoActivity.startActivity(activityContext, userId)
                    } else if (view.id == R.id.tv_praise) { //点击了赞
                        //判断是否点过赞
                        val hasSuggestion = SuggestDao.hasSuggestion(activityContext, topicEntity.topicId, 5)
                        val isRecorded = SuggestOrDisagreeHelper.isRecorded(activityContext, topicEntity.topicId, 5)
                        if (!hasSuggestion && !isRecorded) {
                            requestPraise(topicEntity, position)
                        }
                    }
                }
            }
        }

        // refreshLayout is used with ?. here and in the onFinish callbacks.
        refreshLayout?.apply {
            //设置刷新时动画的颜色
            setColorSchemeColors(Color.WHITE)
            // The spinner background follows the current skin colour from AppPreferences.
            setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
            // Pull-to-refresh reloads page 1 of the current kind. Page 1 always replaces the list
            // rather than appending to it.
            setOnRefreshListener {
                loadPageByType(1)
            }
        }
        // Retrying from the error page shows the loading state again and reloads page 1 with the
        // stored keyword.
        pageStateLayout.setOnPageErrorClickListener {
            //错误页重新加载点击事件
            search()
        }
    }


    /**
     * Called with no argument it repeats the last keyword. Called with a new one it replaces the
     * keyword before loading, so refresh and load-more use the new term from then on.
     */
    fun search(key: String = keyword) {
        keyword = key
        // The view is looked up through rootView with safe calls, so calling search() before the
        // view exists skips the loading state but still sends the request.
        rootView?.findViewById<PageStateLayout>(R.id.pageStateLayout)?.showLoading()
        loadPageByType(1)
    }


    /**
     * 加载文章数据列表
     */
    private fun loadArticlePage(page: Int) {
        // The request carries the page number and the stored keyword. The cast is needed because
        // params returns the base request type.
        val request = RequestFactory.postRequest<ArticleListEntity>("https://api.portal.example/v99/Info/Article.aspx", activityContext)
                .params("Page", page)
                .params("Key", keyword) as PostRequest<ArticleListEntity>

        // convertResponse parses the raw body with fastjson into ArticleListEntity, and a missing
        // body gives null. onSuccess and onError then update the list, and onFinish stops the
        // refresh spinner in either case.
        request.execute(object : ToastCallback<ArticleListEntity>(activityContext) {
            override fun onSuccess(response: OkGoResponse<ArticleListEntity>?) {
                val data = response?.body() ?: return
                // The fragment's view may have been destroyed while the request was running.
                // Returning here leaves the list and the paging fields unchanged.
                if (view == null) return
                if (data.code == 0) {
                    pageIndex = data.pageIndex
                    isLastPage = data.data.size < data.pageSize
                    pageStateLayout.showContent()

                    // This branch is chosen by the page number the server returned. A response for
                    // page 1 (or 0) replaces the whole list, and any later page is appended and
                    // its load-more footer completed.
                    if (data.pageIndex <= 1) {
                        if (data.data.isEmpty()) {
                            // showContent has already run, so an empty first page switches over to
                            // the empty view with the text set in initView.
                            pageStateLayout.showEmpty()
                        }
                        articleAdapter.setNewData(data.data)
                    } else {
                        articleAdapter.addData(data.data)
                        articleAdapter.loadMoreComplete()
                    }
                } else {
                    // A non-zero code shows the full error page even when a later page failed, and
                    // it also marks the load-more footer as failed.
                    pageStateLayout.showError()
                    articleAdapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                // The refresh layout is reached with a safe call, so a missing view does not stop
                // the spinner reset.
                refreshLayout?.isRefreshing = false
            }

            override fun convertResponse(response: Response?): ArticleListEntity? {
                return response?.body()?.let {
                    JSON.parseObject(it.string(), ArticleListEntity::class.java)
                }
            }

            // A transport failure marks the load-more footer as failed. The full error page
            // replaces the list only when page 1 was requested, so items already shown stay
            // visible when a later page fails.
            override fun onError(response: OkGoResponse<ArticleListEntity>?) {
                super.onError(response)
                articleAdapter.loadMoreFail()
                if (page == 1) pageStateLayout?.showError()
            }
        })
    }

    /**
     * 加载合辑数据列表
     */
    private fun loadSubjectPage(page: Int) {
        // The subject source was fixed by the arguments in initViews, so every refresh and
        // load-more goes to the same loader.
        if (subjectDataFrom == 1) { //来自我的合辑
            loadMyAlbumPage(page)
        } else if (subjectDataFrom == 2) { //来自我的收藏
            loadFavoriteAlbumPage(page)
        } else if (subjectDataFrom == 3) { //来自本地合集
            // Local history takes no page number. The whole matching history is loaded at once.
            loadLocalSubjects()
        } else {
            loadAlbumPage(page)
        }
    }

    /**
     * 加载帖子数据列表
     */
    private fun loadTopicPage(page: Int) {
        // Same paging flow as articles, except the response type is TopicListEntity and results go
        // to topicAdapter.
        val request = RequestFactory.postRequest<TopicListEntity>("https://api.portal.example/v99/BBS/TopicList.aspx", activityContext)
                .params("Page", page)
                .params("Key", keyword) as PostRequest<TopicListEntity>
        // The session filter is added only when one was passed in the arguments.
        if (sessionId != -1) request.params("SessionId", sessionId)

        request.execute(object : ToastCallback<TopicListEntity>(activityContext) {
            override fun onSuccess(response: OkGoResponse<TopicListEntity>?) {
                //加载成功返回的数据集合
                val data = response?.body() ?: return
                if (view == null) return
                if (data.code == 0) {
                    pageIndex = data.pageIndex
                    isLastPage = data.data.size < data.pageSize
                    pageStateLayout.showContent()
                    if (data.pageIndex <= 1) { //初始页数小于等于1，则为刷新数据
                        if (data.data.isEmpty()) {
                            pageStateLayout.showEmpty()
                        }
                        topicAdapter.setNewData(data.data) //刷新可以设置列表的全部数据
                    } else {
                        topicAdapter.addData(data.data) //添加列表项
                        topicAdapter.loadMoreComplete() //加载更多完成
                    }


                } else {
                    pageStateLayout.showError()
                    topicAdapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                refreshLayout?.isRefreshing = false
            }

            override fun convertResponse(response: Response?): TopicListEntity? {
                return response?.body()?.let {
                    JSON.parseObject(it.string(), TopicListEntity::class.java)
                }
            }

            override fun onError(response: OkGoResponse<TopicListEntity>?) {
                super.onError(response)
                topicAdapter.loadMoreFail()
                if (page == 1) pageStateLayout?.showError()
            }
        })
    }

    /**
     * 加载本地历史合集
     */
    private fun loadLocalSubjects() {
        //在线程池中从数据库读取数据
        TaskExecutor.getInstance().execute {
            // The database query runs on the TaskExecutor pool. The UI is updated only inside the
            // post to the main handler that follows.
            val localSubjects = SubjectHistoryDao.querySubjectHistory(keyword)
            //通知主线程更新UI
            AppApplication.getMainHandler().post {
                // No network callback runs on this path, so the spinner has to be stopped here.
                refreshLayout?.isRefreshing = false
                pageStateLayout?.showContent()
                // A null or empty result switches to the empty view, and the result is still
                // handed to setNewData as it is.
                if (localSubjects == null || localSubjects.isEmpty()) pageStateLayout?.showEmpty()
                subjectAdapter.setNewData(localSubjects)
                // Local history is not paged: the page argument is ignored, the whole result
                // replaces the list, and load-more is ended at once. An empty result shows the
                // empty view.
                subjectAdapter.loadMoreEnd()
            }
        }
    }

    /**
     * 加载合辑
     */
    private fun loadAlbumPage(page: Int) {
        // Unlike the article and topic loaders, this response is parsed by
        // SubjectListEntity.parseResult, and the list is read from subjects instead of data.
        val request = RequestFactory.postRequest<SubjectListEntity>("https://api.portal.example/v99/Info/AlbumList.aspx", activityContext)
                .params("Page", page)
                .params("Key", keyword) as PostRequest<SubjectListEntity>

        request.execute(object : ToastCallback<SubjectListEntity>(activityContext) {
            override fun onSuccess(response: OkGoResponse<SubjectListEntity>?) {
                // Paging, empty-view and error handling match loadArticlePage, applied to
                // subjectAdapter.
                val data = response?.body() ?: return
                if (view == null) return
                if (data.code == 0) {
                    pageIndex = data.pageIndex
                    isLastPage = data.subjects.size < data.pageSize
                    pageStateLayout.showContent()
                    if (data.pageIndex <= 1) {
                        if (data.subjects.isEmpty()) {
                            pageStateLayout.showEmpty()
                        }
                        subjectAdapter.setNewData(data.subjects)
                    } else {
                        subjectAdapter.addData(data.subjects)
                        subjectAdapter.loadMoreComplete()
                    }
                } else {
                    pageStateLayout.showError()
                    subjectAdapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                refreshLayout?.isRefreshing = false
            }

            override fun convertResponse(response: Response?): SubjectListEntity? {
                return response?.body()?.let {
                    val entity = SubjectListEntity()
                    entity.parseResult(it.string())
                    entity
                }
            }

            override fun onError(response: OkGoResponse<SubjectListEntity>?) {
                super.onError(response)
                subjectAdapter.loadMoreFail()
                if (page == 1) pageStateLayout?.showError()
            }
        })
    }

    /**
     * 加载我的收藏
     */
    private fun loadFavoriteAlbumPage(page: Int) {

        // Adds the stored user id and Act "MyFavoriteAlbum" to the general subject search, so the
        // keyword is matched within that user's favourites.
        val request = RequestFactory.postRequest<SubjectListEntity>("https://api.portal.example/v99/Info/AlbumList.aspx", activityContext)
                .params("Page", page)
                .params("UserId", AppPreferences.getUserIdentifier()) //用户id
                .params("Act", "MyFavoriteAlbum") //加载我的收藏合辑
                .params("Key", keyword) as PostRequest<SubjectListEntity>

        request.execute(object : ToastCallback<SubjectListEntity>(activityContext) {
            override fun onSuccess(response: OkGoResponse<SubjectListEntity>?) {
                // The success, error and finish handling is identical to loadAlbumPage.
                val data = response?.body() ?: return
                if (view == null) return
                if (data.code == 0) {
                    pageIndex = data.pageIndex
                    isLastPage = data.subjects.size < data.pageSize
                    pageStateLayout.showContent()
                    if (data.pageIndex <= 1) {
                        if (data.subjects.isEmpty()) {
                            pageStateLayout.showEmpty()
                        }
                        subjectAdapter.setNewData(data.subjects)
                    } else {
                        subjectAdapter.addData(data.subjects)
                        subjectAdapter.loadMoreComplete()
                    }
                } else {
                    pageStateLayout.showError()
                    subjectAdapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                refreshLayout?.isRefreshing = false
            }

            override fun convertResponse(response: Response?): SubjectListEntity? {
                return response?.body()?.let {
                    val entity = SubjectListEntity()
                    entity.parseResult(it.string())
                    entity
                }
            }

            override fun onError(response: OkGoResponse<SubjectListEntity>?) {
                super.onError(response)
                subjectAdapter.loadMoreFail()
                if (page == 1) pageStateLayout?.showError()
            }
        })
    }

    /**
     * 加载我的合辑
     */
    private fun loadMyAlbumPage(page: Int) {

        // Uses Act "MyAlbum" with the stored user id, so the keyword is matched only within that
        // user's own subjects.
        val request = RequestFactory.postRequest<SubjectListEntity>("https://api.portal.example/v99/Info/AlbumList.aspx", activityContext)
                .params("Act", "MyAlbum")
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("Page", page)
                .params("Key", keyword) as PostRequest<SubjectListEntity>

        request.execute(object : ToastCallback<SubjectListEntity>(activityContext) {
            override fun onSuccess(response: OkGoResponse<SubjectListEntity>?) {
                // The success, error and finish handling is identical to loadAlbumPage.
                val data = response?.body() ?: return
                if (view == null) return
                if (data.code == 0) {
                    pageIndex = data.pageIndex
                    isLastPage = data.subjects.size < data.pageSize
                    pageStateLayout.showContent()
                    if (data.pageIndex <= 1) {
                        if (data.subjects.isEmpty()) {
                            pageStateLayout.showEmpty()
                        }
                        subjectAdapter.setNewData(data.subjects)
                    } else {
                        subjectAdapter.addData(data.subjects)
                        subjectAdapter.loadMoreComplete()
                    }
                } else {
                    pageStateLayout.showError()
                    subjectAdapter.loadMoreFail()
                }
            }

            override fun onFinish() {
                refreshLayout?.isRefreshing = false
            }

            override fun convertResponse(response: Response?): SubjectListEntity? {
                return response?.body()?.let {
                    val entity = SubjectListEntity()
                    entity.parseResult(it.string())
                    entity
                }
            }

            override fun onError(response: OkGoResponse<SubjectListEntity>?) {
                super.onError(response)
                subjectAdapter.loadMoreFail()
                if (page == 1) pageStateLayout?.showError()
            }
        })
    }

    private fun loadPageByType(page: Int) {
        // There is no else branch, so an unknown searchType sends no request and leaves any
        // loading state as it is.
        when {
            searchType == 0 -> loadArticlePage(page)
            searchType == 1 -> loadSubjectPage(page)
            searchType == 2 -> loadTopicPage(page)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 请求点赞
     */
    private fun requestPraise(topicEntity: TopicListEntity.TopicEntity, index: Int) {
        //判断用户是否登陆，如果没有登录跳转到登录
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            // A missing or empty user id opens the login screen and sends no praise request.
            val loginIntent = Intent(activityContext, LoginActivity::class.java)
            activityContext.startActivity(loginIntent)
            return
        }
        // While an earlier praise request is still running, a new tap is ignored.
        if (isPraising) return
        // The topic's topicId is sent as CommentId with Act "PraiseComment", along with the stored
        // user id.
        val request = RequestFactory.postRequest<BaseEntity>("https://api.portal.example/v99/Method/Post.aspx", activityContext)
                .params("Act", "PraiseComment")
                .params("CommentId", topicEntity.topicId)
                .params("UserId", AppPreferences.getUserIdentifier()) as PostRequest<BaseEntity>
        request.execute(object : ToastCallback<BaseEntity>(activityContext) {
            override fun onStart(request: Request<BaseEntity, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                // The flag is raised only once the request starts, and onFinish clears it whether
                // the request succeeded or failed.
                isPraising = true
            }

            override fun onFinish() {
                isPraising = false
            }

            override fun onSuccess(response: OkGoResponse<BaseEntity>) {
                val data = response.body() ?: return
                // Only code 0 changes the like count and the local record. Any other code shows
                // the server's message as a toast and leaves the row as it was.
                if (data.code == 0) {
                    applyPraise(topicEntity, index)
                } else {
                    ToastUtils.showToast(activityContext, data.message)
                }

            }

            override fun convertResponse(response: Response): BaseEntity? {
                // The body is parsed with BaseEntity.parseResult. A missing body gives null, and
                // onSuccess then returns without acting.
                return response.body()?.let {
                    val entity = BaseEntity()
                    entity.parseResult(it.string())
                    entity
                }
            }
        })

    }

    /**
     * 应用点赞
     */
    private fun applyPraise(topicEntity: TopicListEntity.TopicEntity, index: Int) {
        // Increments likes on the entity taken from the adapter at click time. It then stores the
        // praise record with code 5, so later taps are blocked by hasSuggestion, and rebinds the
        // row at the same position so the new count is shown.
        topicEntity.likes++
        SuggestDao.insertSuggestionAsync(activityContext, topicEntity.topicId, 5) //保存点赞记录
        topicAdapter.refreshNotifyItemChanged(index)
    }


}
