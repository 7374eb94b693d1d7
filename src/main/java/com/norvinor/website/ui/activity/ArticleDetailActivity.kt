/*
 * Shows one article with its comments, fetched by the id passed in the launching intent. onCreate
 * builds the screen first: the header view (author, title, stats, an HTML body in a WebView and a
 * related-app list) is attached as the header of the comment RecyclerView, and every click and
 * load-more listener is set. Only then does readIntentData fire two independent requests, one for
 * the article header and one for comment page 1. A splash overlay is shown when the article
 * request starts and is hidden only once the WebView reports a non-zero content height, or when
 * the request fails. Paging state, the like-in-progress flag and the lazily built adapters are
 * shared across the request callbacks and listeners.
 */
package com.norvinor.website.ui.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.norvinor.website.R
import com.norvinor.website.data.database.SuggestDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.ArticleDetailEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.CommentListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.adapter.ArticleAppAdapter
import com.norvinor.website.ui.adapter.CommentLoadAdapter
import com.norvinor.website.ui.fragment.PostCommentDialogFragment
import com.norvinor.website.ui.widget.CustomView.BorderTextView
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.ui.widget.CustomView.ColorRelativeLayout
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.MessagePop
import com.norvinor.website.ui.widget.MessagePop.MessageType
import com.norvinor.website.util.DateUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import com.tencent.smtt.export.external.interfaces.SslError
import com.tencent.smtt.export.external.interfaces.SslErrorHandler
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient

class ArticleDetailActivity : BaseActivity() {
    /**
     * Holds the article id read from the intent extra ID; it is sent as ArticleId for the article
     * and as AppId for the comments.
     */
    private var appId = 0
    /**
     * Page number the server last reported, not the page asked for; load-more asks for this plus
     * one.
     */
    private var pageIndex = 1
    /**
     * Becomes false only after a page comes back empty, so the end of the list is found one
     * request late: if pages 1 and 2 have items and page 3 is empty, the next scroll after page 3
     * calls loadMoreEnd instead of requesting page 4.
     */
    private var hasMoreComments = true
    /**
     * Set when a praise request starts and cleared when it finishes, so praiseComment ignores taps
     * while one is in flight.
     */
    private var liking = false

    private val messagePop by lazy { MessagePop(this, false) }
    /**
     * Inflated without a parent because the comment adapter adds it as its header row, which makes
     * it adapter position 0.
     */
    private val headerView: View by lazy { View.inflate(currentActivity, R.layout.view_article_detail_header, null) }
    private val commentAdapter: CommentLoadAdapter by lazy {
        CommentLoadAdapter(
            null,
            this,
            true,
            false,
            false,
        )
    }
    private val gameAdapter: ArticleAppAdapter by lazy { ArticleAppAdapter(null) }

    private fun readIntentData() {
        val intent = intent
        if (intent != null) {
            // A missing extra yields id 0, which is still sent to the server.
            appId = intent.getIntExtra(ID, 0)
            // Both requests start together and complete in any order; the comment list does not
            // wait for the header.
            loadArticleDetail()
            loadComments(1)
        } else {
            ToastUtils.showToast(currentActivity, "数据有误，请稍后再试")
            finish()
        }
    }

    private fun loadArticleDetail() {
        // Hides the retry view in case this is a retry after onError showed it.
        findViewById<View>(R.id.refreshView).visibility = View.GONE
        val request = RequestFactory.postRequest<ArticleDetailEntity>("https://api.portal.example/v99/Info/ArticleDetail.aspx", currentActivity)
        request.params("ArticleId", appId)
        request.execute(object : ToastCallback<ArticleDetailEntity>(currentActivity) {

            override fun onSuccess(response: Response<ArticleDetailEntity>?) {
                val entity = response?.body()
                // Any non-zero code leaves the header unfilled.
                if (entity != null && entity.code == 0) {
                    headerView.findViewById<TextView>(R.id.tv_nickname).text = entity.nickname
                    val honorName = entity.honorName
                    // An empty or null honor name hides the label instead of showing blank space.
                    if (TextUtils.isEmpty(honorName)) {
                        headerView.findViewById<TextView>(R.id.tv_honor).visibility = View.GONE
                    } else {
                        headerView.findViewById<TextView>(R.id.tv_honor).visibility = View.VISIBLE
                        headerView.findViewById<TextView>(R.id.tv_honor).text = honorName
                    }
                    ImageLoader.loadPlaceholderCroppedImage(
                        currentActivity,
                        entity.avatar,
                        headerView.findViewById<ImageView>(R.id.iv_avatar),
                        R.drawable.gamehub_icon
                    )
                    // The click reads userId each time it fires.
                    headerView.findViewById<LinearLayout>(R.id.layout_author).setOnClickListener {
                        // If userId is not numeric, the tap does nothing.
                        val authorId = entity.userId.toLongOrNull() ?: return@setOnClickListener
                        UserInfoActivity.startActivity(currentActivity, authorId)
                    }
                    headerView.findViewById<TextView>(R.id.tv_title).text = entity.title
                    headerView.findViewById<TextView>(R.id.tv_time).text = DateUtils.formatRelativeDate(entity.postDate)
                    headerView.findViewById<TextView>(R.id.tv_clicks).text = "${entity.clicks}次阅读量"
                    // The badge in the bottom bar is hidden for zero comments, so it never shows
                    // "0".
                    if (entity.comments > 0) {
                        findViewById<BorderTextView>(R.id.tv_comment_num).run {
                            text = entity.comments.toString()
                            visibility = View.VISIBLE
                        }
                    } else {
                        findViewById<BorderTextView>(R.id.tv_comment_num).visibility = View.GONE
                    }
                    // The body is passed through UbbPreprocessor and its result is loaded as HTML
                    // with no base URL; finishing that load calls resetWebViewHeight through the
                    // WebViewClient.
                    val content = com.chinalwb.are.handler.UbbPreprocessor(entity.content).content
                    headerView.findViewById<WebView>(R.id.wv).loadDataWithBaseURL(null, content, "text/html", "utf-8", null)

                    // Null and empty app lists both hide the whole section.
                    if (entity.apps.isNullOrEmpty()) {
                        headerView.findViewById<LinearLayout>(R.id.layout_apps).visibility = View.GONE
                    } else {
                        headerView.findViewById<LinearLayout>(R.id.layout_apps).visibility = View.VISIBLE
                        gameAdapter.setNewData(entity.apps)
                    }
                    // Gives the adapter the article author's numeric id, or 0 when userId is not a
                    // number.
                    commentAdapter.setCurrentUserId(entity.userId.toLongOrNull() ?: 0L)
                }
            }

            override fun onStart(request: Request<ArticleDetailEntity, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                // Shows the splash overlay; it stays until resetWebViewHeight measures content or
                // onError runs.
                HiddenSplash(true)
            }

            // Parses the raw body with fastjson on the network thread, so onSuccess receives a
            // ready entity.
            override fun convertResponse(response: okhttp3.Response?): ArticleDetailEntity? {
                return response?.body()?.run {
                    JSON.parseObject(string(), ArticleDetailEntity::class.java)
                }
            }

            override fun onError(response: Response<ArticleDetailEntity>?) {
                super.onError(response)
                // Shows a tap-to-retry view whose listener, set in initView, reruns only the
                // article request, not the comments.
                findViewById<View>(R.id.refreshView).visibility = View.VISIBLE
                HiddenSplash(false)
                findViewById<LinearLayout>(R.id.splash_main).visibility = View.INVISIBLE
            }
        })
    }

    private fun loadComments(page: Int) {
        val userId = AppPreferences.getUserIdentifier()
        // The server gets Login 1 when a user identifier is stored and 0 when it is empty.
        val isLogin = if (userId.isEmpty()) 0 else 1
        val request = RequestFactory.postRequest<CommentListEntity>("https://api.portal.example/v99/Info/Comment.aspx", currentActivity)
        request.params("AppId", appId)

        request.params("ClassId", 0)
        request.params("TypeId", 1)
        request.params("ViewId", 0)
        request.params("Login", isLogin)
        request.params("Sort", "")
        request.params("UserId", userId)
        // Page 1 is the first page; loadComments(1) is also used to refresh after posting.
        request.params("Page", page)
        request.execute(object : ToastCallback<CommentListEntity>(currentActivity) {
            override fun onSuccess(response: Response<CommentListEntity>?) {
                if (response == null) {
                    return
                }
                val entity = response.body() ?: return
                if (entity.code != 0) {
                    // A non-zero code shows the server message and marks the load-more footer as
                    // failed so the user can retry.
                    ToastUtils.showToast(currentActivity, entity.message)
                    commentAdapter.loadMoreFail()
                    return
                }
                // Trusts the page number echoed by the server for the next load-more request.
                pageIndex = entity.pageIndex
                val entities = entity.commentEntityList
                hasMoreComments = !entities.isNullOrEmpty()
                // A first page replaces the whole list, which is how a refresh after posting drops
                // stale rows; later pages are appended.
                if (pageIndex <= 1) {
                    commentAdapter.setNewData(entities)
                } else {
                    entities?.let { commentAdapter.addData(it) }
                    commentAdapter.loadMoreComplete()
                }
            }

            override fun convertResponse(response: okhttp3.Response?): CommentListEntity? {
                return response?.body()?.let {
                    // Runs parseSuggestionStatus on the parsed list before it reaches onSuccess.
                    JsonUtil.parseObject(it.string(), CommentListEntity::class.java)?.apply {
                        parseSuggestionStatus(currentActivity)
                    }
                }
            }

            override fun onError(response: Response<CommentListEntity>?) {
                super.onError(response)
                // Lets the adapter show its retry footer; paging state is left unchanged.
                commentAdapter.loadMoreFail()
            }
        })
    }

    /**
     * JavaScript is turned on for the article WebView below, hence the lint suppression.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        // Broadcast registration and splash setup come from BaseActivity and must run before
        // HiddenSplash uses the splash views.
        registerBroadcastReceiver()
        initSplash()
        findViewById<ColorPressChangeTextView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<View>(R.id.refreshView).setBackgroundColor(Color.WHITE)
        findViewById<View>(R.id.refreshView).setOnClickListener { loadArticleDetail() }
        // Position 0 is the header, so this scrolls back to the article top.
        findViewById<ImageButton>(R.id.btn_top).setOnClickListener {
            val layoutManager = findViewById<RecyclerView>(R.id.rv_comment).layoutManager
            if (layoutManager != null) {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(0, 0)
            }
        }
        findViewById<BorderTextView>(R.id.tv_comment_num).run {
            isSelected = true
        }
        // Position 1 is the first comment, just below the header row.
        findViewById<RelativeLayout>(R.id.layout_comment_num).setOnClickListener {
            val layoutManager = findViewById<RecyclerView>(R.id.rv_comment).layoutManager
            if (layoutManager != null) {
                (layoutManager as LinearLayoutManager).scrollToPositionWithOffset(1, 0)
            }
        }
        findViewById<ColorRelativeLayout>(R.id.layout_send_comment).setOnClickListener {
            showPostCommentDialog()
        }
        findViewById<RecyclerView>(R.id.rv_comment).run {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            val layoutManager = LinearLayoutManager(currentActivity)
            setLayoutManager(layoutManager)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // The back-to-top button appears only when the first fully visible row is past
                    // the header.
                    this@ArticleDetailActivity.findViewById<ImageButton>(R.id.btn_top).visibility = if (layoutManager.findFirstCompletelyVisibleItemPosition() > 0) View.VISIBLE else View.GONE
                }
            })
            commentAdapter.bindToRecyclerView(this)
        }
        // Keeps the header visible when the empty view is shown, so an article with no comments
        // still displays its body.
        commentAdapter.setHeaderAndEmpty(true)
        commentAdapter.addHeaderView(headerView)
        val emptyView = TextView(currentActivity).run {
            text = getString(R.string.menu_comment)
            setBackgroundColor(Color.WHITE)
            setTextColor(ContextCompat.getColor(currentActivity, R.color.comment_text_color_8))
            gravity = Gravity.CENTER
            val zoomTenDp = DensityUtils.dpToPx(currentActivity, 10f)
            setPadding(0, zoomTenDp, 0, zoomTenDp)
            setTextSize(16f)
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            this
        }
        commentAdapter.setEmptyView(emptyView)
        // Fires when the list scrolls to the end; it either asks for the next page or closes
        // paging for good.
        commentAdapter.setOnLoadMoreListener({
            if (hasMoreComments) {
                loadComments(pageIndex + 1)
            } else {
                commentAdapter.loadMoreEnd()
            }
        }, findViewById(R.id.rv_comment))
        commentAdapter.setOnCommentActionListener(object : CommentLoadAdapter.OnCommentActionListener {
            // A null entity with position -1 sends the user to log in; other null events are
            // ignored.
            override fun onCommentAction(entity: CommentEntity?, position: Int) {
                if (entity == null) {
                    if (position == -1) {
                        startActivity(Intent(this@ArticleDetailActivity, LoginActivity::class.java))
                    }
                    return
                }
                // A comment already disliked or liked is refused before any request is sent, with
                // a toast in each case.
                if (entity.isHasDislike) {
                    ToastUtils.showStyledToast(this@ArticleDetailActivity, "您已踩过该评论")
                    return
                }
                if (entity.isHasLike) {
                    ToastUtils.showStyledToast(this@ArticleDetailActivity, "您已赞过该评论")
                    return
                }
                praiseComment(entity, position)
            }
        })
        // Tapping the reply-count child opens the same comment detail as tapping the row itself.
        commentAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (view.id == R.id.tvSubRewardNum) {
                val commentEntity = adapter.getItem(position) as? CommentEntity ?: return@setOnItemChildClickListener

                CommentDetailActivity.startActivity(
                    currentActivity,
                    commentEntity.commentId
                )
            }
        }
        commentAdapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.getItem(position) as? CommentEntity ?: return@setOnItemClickListener
            CommentDetailActivity.startActivity(
                currentActivity,
                entity.commentId
            )
        }
        commentAdapter.setOnItemChildLongClickListener(ItemChildLongClickListener())
        headerView.findViewById<WebView>(R.id.wv).run {
            settings.run {
                javaScriptEnabled = true
                defaultTextEncodingName = "utf-8"
                loadsImagesAutomatically = true
                blockNetworkImage = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                setSupportZoom(false)
                builtInZoomControls = false
                setDefaultFontSize(14)
                // File access and password saving are disabled and the listed JavaScript
                // interfaces are removed, which limits what page scripts can reach.
                setSavePassword(false)
                setAllowFileAccess(false)
                setPluginState(WebSettings.PluginState.ON)
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = false
                loadWithOverviewMode = true
            }
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                settings.setMixedContentMode(2)
            }
            headerView.findViewById<WebView>(R.id.wv).removeJavascriptInterface("searchBoxJavaBridge_")
            headerView.findViewById<WebView>(R.id.wv).removeJavascriptInterface("accessibility")
            headerView.findViewById<WebView>(R.id.wv).removeJavascriptInterface("accessibilityTraversal")
            headerView.findViewById<WebView>(R.id.wv).setWebViewClient(object : WebViewClient() {
                // Returning true keeps the WebView on the article content; tapped links are only
                // printed and never opened.
                override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
                    return try {
                        println(url)
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        super.shouldOverrideUrlLoading(view, url)
                    }

                }

                override fun onReceivedSslError(webView: WebView?, sslErrorHandler: SslErrorHandler, sslError: SslError?) {
                    // Any certificate error cancels that load instead of proceeding.
                    sslErrorHandler.cancel()
                }

                // Measuring only after the page finishes loading gives the header a height that
                // fits the rendered HTML.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    resetWebViewHeight()
                }
            })
            headerView.findViewById<WebView>(R.id.wv).setWebChromeClient(WebChromeClient())
        }

        headerView.findViewById<RecyclerView>(R.id.rv_apps).run {
            layoutManager = LinearLayoutManager(currentActivity)
            // Disabled so the app list scrolls with the outer comment list instead of on its own.
            isNestedScrollingEnabled = false
            val dividerBuilder = DividerLine.Builder(currentActivity)
            dividerBuilder.setColor(Color.TRANSPARENT)
            dividerBuilder.setDividerSize(10f)
            addItemDecoration(dividerBuilder.build())
            gameAdapter.bindToRecyclerView(this)
        }

        gameAdapter.setOnItemClickListener { adapter, _, position ->
            val entity = adapter.getItem(position) as? AppEntity ?: return@setOnItemClickListener
            // Hands the tapped AppEntity to the detail screen under the key extra_app.
            currentActivity.startActivity(Intent(currentActivity, AppDetailXuanTingActivity::class.java).apply {
                putExtra("extra_app", entity)
            })
        }
    }

    private fun praiseComment(comment: CommentEntity, position: Int) {
        // Logged-out users are sent to log in and nothing is posted.
        if (AppPreferences.getUserIdentifier().isNullOrEmpty()) {
            currentActivity.startActivity(Intent(currentActivity, LoginActivity::class.java))
            return
        }
        // Drops repeat taps while an earlier praise request is still in flight.
        if (liking) {
            return
        }
        val request = RequestFactory.postRequest<BaseEntity>("https://api.portal.example/v99/Method/Post.aspx", currentActivity)
        request.params("Act", "PraiseComment")
        request.params("CommentId", comment.commentId)
        request.params("UserId", AppPreferences.getUserIdentifier())
        request.execute(object : ToastCallback<BaseEntity>(currentActivity) {
            override fun onSuccess(response: Response<BaseEntity>) {
                val baseEntity = response.body()
                if (baseEntity != null) {
                    if (baseEntity.code == 0) {
                        // The count is changed locally only after the server returns code 0; the
                        // list is not reloaded.
                        markCommentLiked(comment.commentId, position)
                    } else {
                        ToastUtils.showToast(currentActivity, baseEntity.message)
                    }
                }
            }

            override fun onFinish() {
                // Runs after both success and error, so the flag is always reset.
                liking = false
            }

            override fun onStart(request: Request<BaseEntity, out Request<Any, Request<*, *>>>?) {
                super.onStart(request)
                liking = true
            }

            // Wraps the raw body text in a BaseEntity through parseResult rather than a JSON
            // mapper.
            override fun convertResponse(response: okhttp3.Response): BaseEntity? {
                return response.body()?.let {
                    BaseEntity().apply {
                        parseResult(it.string())
                    }
                }
            }
        })
    }

    /**
     * 标记评论已被喜欢
     */
    private fun markCommentLiked(commentId: Long, position: Int) {
        // Looks the comment up by id, so a list refreshed meanwhile cannot mark the wrong entry;
        // if it is gone, nothing happens.
        val entity = commentAdapter.data.find { it.commentId == commentId } ?: return
        entity.isHasLike = true
        // Raises the shown like count by one, for example 4 becomes 5, without a server round
        // trip.
        entity.setGood(entity.getGood() + 1)
        // Stores the like through SuggestDao with the value 2 for this comment id.
        SuggestDao.insertSuggestionAsync(currentActivity, commentId, 2)
        commentAdapter.notifyItemChanged(position)
    }

    private fun showPostCommentDialog() {
        // Opens the post dialog for this article id with type 1, matching the TypeId 1 sent when
        // loading comments.
        val dialog = PostCommentDialogFragment.newInstance(appId.toLong(), 1)
        if (dialog.isAdded) {
            dialog.dismiss()
        } else {
            dialog.show(supportFragmentManager, "")
            dialog.setOnResultListener(object : PostCommentDialogFragment.OnResultListener {
                override fun onResult(data: Intent?) {
                    // A successful post reloads page 1, which replaces the list, so the new
                    // comment appears.
                    loadComments(1)
                }
            })
        }
        dialog.setDismissListener(DialogInterface.OnDismissListener {
            // Waits 300 ms after the dialog closes before hiding the keyboard, giving the dialog
            // time to go away first.
            headerView.postDelayed({ ToastUtils.hideKeyboardIfShown(currentActivity) }, 300)
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_detail)
        // Views and adapters must be set up before readIntentData starts requests whose callbacks
        // write into them.
        initView()
        readIntentData()
    }

    /**
     * Replaces the BaseActivity splash toggle: true shows the overlay with its animation and hides
     * the content; false stops the animation, removes the overlay and shows the content again.
     */
    override fun HiddenSplash(bol: Boolean) {
        if (bol) {
            splashView?.let {
                it.visibility = View.VISIBLE
            }
            splashImage?.let {
                it.startAnimation(splashAnimation)
                it.visibility = View.VISIBLE
            }
            splashContent?.let {
                it.visibility = View.INVISIBLE
            }
        } else {
            splashView?.visibility = View.GONE
            splashImage?.run {
                clearAnimation()
                visibility = View.GONE
            }
            splashContent?.visibility = View.VISIBLE
        }
    }

    /**
     * Measures the WebView with unspecified size and fixes its layout height to the result, then
     * hides the splash. A zero height means the content is not laid out yet, so it retries every
     * 100 ms until a non-zero height appears; the first call runs right away.
     */
    fun resetWebViewHeight(timeout: Long = 0) {
        headerView.findViewById<WebView>(R.id.wv).postDelayed({
            headerView.findViewById<WebView>(R.id.wv).measure(0, 0)
            val webHeight = headerView.findViewById<WebView>(R.id.wv).measuredHeight
            if (webHeight == 0) {
                resetWebViewHeight(100)
                return@postDelayed
            }
            val params = headerView.findViewById<WebView>(R.id.wv).layoutParams
            params.height = webHeight
            headerView.findViewById<WebView>(R.id.wv).layoutParams = params
            HiddenSplash(false)
        }, timeout)
    }

    /**
     * Long-pressing a comment child opens a popup that can copy the text or report the comment. It
     * copies the pressed TextView's own text when the view is a TextView, otherwise the comment's
     * full spanned content. The listener is set anew on each press, so it always holds the current
     * item and text. It returns true to consume the press even when the row has no comment.
     */
    inner class ItemChildLongClickListener : BaseQuickAdapter.OnItemChildLongClickListener {
        override fun onItemChildLongClick(
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int,
        ): Boolean {
            val item: CommentEntity = adapter.getItem(position) as CommentEntity? ?: return true
            val content = if (view is TextView) {
                view.text
            } else {
                item.getContentSpanned(currentActivity)
            }
            messagePop.setOnMessageClickListener(object : MessagePop.OnMessageClickListener {
                override fun onMessageClick(
                    pop: MessagePop?,
                    position: Int,
                    type: MessageType?,
                ) {
                    when (type) {
                        MessageType.TYPE_COPY -> messagePop.toastAndDismiss(content.toString())
                        MessageType.TYPE_REPORT -> messagePop.reportComment(item)
                        else -> {
                        }
                    }
                }
            })
            messagePop.showAtAnchor(view, true)
            return true
        }
    }

    companion object {
        /**
         * Intent extra key under which the launcher passes the article id.
         */
        const val ID = "id"
    }
}
