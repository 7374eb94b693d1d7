/*
 * A vertical LinearLayout that shows topic content rendered from a string by a
 * TopicContentRenderer, and exposes the renderer's image URLs and text. Clicks on spans inside the
 * content open a user page or a comment detail, or go through AppJumper, depending on the span's
 * type. While the view is attached, a WeakHandler posts message 1 to itself every second. Each
 * tick refreshes the download buttons of child views tagged "appView", mapping DownloadManager2
 * records to button states. Detaching clears both handlers' queues, which ends the loop.
 */
package com.norvinor.website.ui.widget

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.ui.activity.CommentDetailActivity
import com.norvinor.website.ui.activity.UserInfoActivity
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.AppJumper
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.network.downloads.DownloadController
import com.chinalwb.are.RichTextView
import com.chinalwb.are.handler.AbstractUbbConverter
import com.chinalwb.are.model.JumpItem
import com.chinalwb.are.model.TopicCommentItem
import com.chinalwb.are.model.UserItem

class TopicContentView : LinearLayout, MessageCallback {
    /**
     * This handler is only cleared on detach here.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Delivers messages back to handleMessage, and this is the only source of the one-second
     * refresh loop.
     */
    private val downloadHandler by lazy { WeakHandler(this) }
    /**
     * Null until setContent succeeds, so imageList is null and textContent is "" before then.
     */
    private var renderer: AbstractUbbConverter<TopicContentView>? = null

    /**
     * Created once on first use, and dispatches by the concrete type of the clicked span. Other
     * span types are ignored.
     */
    val onSpanClickListener: RichTextView.OnSpanClickListener by lazy {
        object : RichTextView.OnSpanClickListener {
            override fun onSpanClick(iAtSpan: com.chinalwb.are.model.ContentItem) {
                if (iAtSpan is UserItem) {
                    UserInfoActivity.startActivity(context, iAtSpan.id)
                } else if (iAtSpan is TopicCommentItem) {
                    val spanClicked = iAtSpan as TopicCommentItem
                    // A missing or non-positive comment id shows a toast instead of opening the
                    // comment detail.
                    if (spanClicked.commentId <= 0L){
                        UiHelper.showStyledToast(context, "未获取到楼层编号")
                        return
                    }
                    context.startActivity(
                        CommentDetailActivity.getStartIntent(
                            context,
                            spanClicked.commentId,
                            spanClicked.floorNumber.toInt()
                        )
                    )
                } else if (iAtSpan is JumpItem) {
                    LogUtil.debug("JumpItem=$iAtSpan")
                    (iAtSpan as JumpItem).let {
                        AppJumper.navigate(context, it.jumpType, it.jumpId)
                    }
                }
            }
        }
    }
    /**
     * This class only stores the listener, and the getter is how other code reaches it.
     */
    private var longMenuClickListener: OnLongMenuClickListener? = null
    val imageList: List<String>?
        get() = renderer?.imageUrls
    val textContent: String
        get() = renderer?.text ?: ""

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    fun getOnLongMenuClickListener(): OnLongMenuClickListener? = longMenuClickListener

    fun setOnLongMenuClickListener(onLongClickListener: OnLongMenuClickListener) {
        longMenuClickListener = onLongClickListener
    }

    private fun initView() {
        orientation = VERTICAL
    }

    /**
     * Walks every direct child, and acts only on ones tagged "appView" whose download button
     * carries an AppEntity in its tag.
     */
    private fun refreshDownloadStatus() {
        if (childCount <= 0) {
            return
        }
        if (context == null) {
            return
        }
        val networkType = DeviceUtils3.getNetworkType(context)
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.tag == "appView") {
                val btnDownload = child.findViewById<ProgressButtonColor>(com.leto.game.fcm.R.id.btn_download)
                if (btnDownload != null) {
                    val app = btnDownload.tag as AppEntity?
                    if (app != null) {
                        val originalUrl =
                            if (app.fileLink.isNullOrBlank() || app.fileLink.lowercase()
                                    .contains("#") || app.fileLink.lowercase().contains("http")
                            ) ""
                            else app.fileLink
                        //特殊处理原始链接
                        if (originalUrl.isBlank()) {
                            // The lookup key is appId plus versionCode. Status 2 maps to button
                            // state 3, and no record at all maps to state 0.
                            val download = DownloadManager2.getDownload(app.appId, app.versionCode)
                            if (download != null) {
                                if (download.status == 2) {
                                    btnDownload.setState(3)
                                    btnDownload.setCurrentText(
                                        AppDownloadHelper.getDownloadStatusText(context, app)
                                    )
                                } else {
                                    // A record in status 0 (downloading) is paused automatically
                                    // when the network type is 0: its status is set to 1 and the
                                    // task stopped, so the button below shows that state.
                                    if (download.status == 0 && networkType == 0) {
                                        download.status = 1
                                        DownloadController.stopDownload(context, download)
                                        DownloadDao.updateDownloadStatusAsync(context, download)
                                    }
                                    // Read after the possible pause above, so the when sees the
                                    // updated status.
                                    val downloadSize = download.downloadSize
                                    when (download.status) {
                                        1 -> {
                                            //正在下载
                                            btnDownload.setState(2)
                                            btnDownload.setCurrentText(
                                                AppDownloadHelper.getDownloadStatusText(context, app)
                                            )
                                            // The continue moves on to the next child, so later
                                            // app cards are still refreshed this tick.
                                            continue
                                        }
                                        // Status 0 reaches here only when the network type is not
                                        // 0. The progress is a percentage: 512 of 2048 bytes gives
                                        // 25f, and a size of 0 is coerced to 1 so the division
                                        // stays finite.
                                        0 -> {
                                            btnDownload.setState(1)
                                            btnDownload.setProgressText(
                                                "",
                                                downloadSize * 100f / download.size.coerceAtLeast(1)
                                            )
                                        }
                                        else -> {
                                            btnDownload.setState(0)
                                            btnDownload.setCurrentText(
                                                AppDownloadHelper.getDownloadStatusText(context, app)
                                            )
                                            // The continue also moves on to the next child for a
                                            // record in any other status.
                                            continue
                                        }
                                    }
                                }
                            } else {
                                btnDownload.setState(0)
                                btnDownload.setCurrentText(
                                    AppDownloadHelper.getDownloadStatusText(context, app)
                                )
                            }
                        } else {
                            btnDownload.setCurrentText("下载")
                            btnDownload.setmBackgroundColor(Color.GRAY)
                        }
                    }
                }
            }
        }
    }

    /**
     * Other message codes are ignored. For code 1, any queued 1 is removed before rescheduling, so
     * at most one tick stays pending and the refresh repeats every 1000 ms until detach.
     */
    override fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        if (msg!!.what == 1) {
            refreshDownloadStatus()
            downloadHandler.removeMessages(1)
            downloadHandler.sendEmptyMessageDelayed(1, 1000)
        }
    }

    /**
     * Starts the refresh loop at once, each time the view is attached.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        downloadHandler.sendEmptyMessage(1)
    }

    /**
     * Removing every callback and message stops the loop, so no refresh runs on a detached view.
     */
    override fun onDetachedFromWindow() {
        downloadHandler.removeCallbacksAndMessages(null)
        mainHandler.removeCallbacksAndMessages(null)
        super.onDetachedFromWindow()
    }

    /**
     * The renderer is assigned only after render returns. If render throws, the field stays null
     * and the previous renderer is already dropped.
     */
    fun setContent(content: String) {
        renderer = null
        val topicRenderer = TopicContentRenderer(this)
        topicRenderer.render(content)
        renderer = topicRenderer
    }

    /**
     * Receives the text view and the title and content involved in a long-press menu action.
     */
    interface OnLongMenuClickListener {
        fun onLongMenuClick(textView: TextView?, title: CharSequence?, content: CharSequence?)
    }
}
