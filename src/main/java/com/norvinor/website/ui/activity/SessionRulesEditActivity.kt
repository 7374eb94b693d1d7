/*
 * Lets the user edit a session's rules as UBB rich text and save them through an HTTP POST,
 * handing the saved text back to the calling activity. When submit is clicked, the editor's UBB is
 * scanned for local image paths. If there are none, the text is submitted at once. Otherwise the
 * images are compressed, uploaded together in one request, and swapped in the text for the
 * returned links before submitting. A failed submit asks the server to delete the images just
 * uploaded. A layout listener resizes the edit area whenever the window's visible height changes.
 */
package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewTreeObserver
import com.norvinor.website.R
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.UploadEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.util.screen.ScreenUtil
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.alibaba.fastjson.JSON
import com.chinalwb.are.AREditText
import com.chinalwb.are.handler.UbbDocument
import com.chinalwb.are.support.CommonUtils
import com.chinalwb.are.style.toolbar.ARE_ToolbarDefault
import top.zibin.luban.CompressionPredicate
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener
import java.io.File
import java.io.IOException
import okhttp3.Response

/**
 * 修改版规
 */
class SessionRulesEditActivity : BaseActivity() {

    /**
     * Read once from the launching intent; it can be null if the caller omitted the extra, and it
     * is then sent to the server unchanged.
     */
    private val sessionIdLazy by lazy { intent.getStringExtra(PARAM_SESSION_ID) }

    /**
     * A missing extra falls back to an empty string, so the editor is always loaded with non-null
     * text.
     */
    private val contentLazy by lazy { intent.getStringExtra(PARAM_CONTENT) ?: "" }

    companion object {

        /**
         * Luban filter that compresses only non-empty paths; a null path would throw at the !!
         * assertion.
         */
        private object NonEmptyFilter : CompressionPredicate {
            override fun apply(path: String?): Boolean {
                return path!!.length > 0
            }

        }

        /**
         * Intent extra keys; callers must use these keys for the values to be read.
         */
        const val PARAM_SESSION_ID = "sessionId"
        const val PARAM_CONTENT = "content"
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards every activity result to the editor toolbar, so results for activities its tool
        // items start can reach them.
        findViewById<ARE_ToolbarDefault>(R.id.editToolbar)
                .dispatchActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_are)
        showMessage("修改版规")
        showTipMessage("提交")
        setRetryListener(object : View.OnClickListener {

            // Debounce state for this listener: a click counts only if more than 500 ms have
            // passed since the last counted click, e.g. counted at 1000, ignored at 1300, counted
            // at 1600.
            private var lastClickTime: Long = 0

            override fun onClick(view: View?) {
                if (System.currentTimeMillis() - lastClickTime > 500) {
                    lastClickTime = System.currentTimeMillis()
                    val editText: AREditText = findViewById<AREditText>(R.id.editText)
                    val ubb = editText.getUbb()
                    // Only images whose URL is a local path need uploading; remote URLs already in
                    // the text stay as they are.
                    val urlList = UbbDocument(currentActivity, ubb).imageUrls
                    val paths: MutableList<String> = mutableListOf()
                    urlList.forEach {
                        if (CommonUtils.isLocalPath(it)) {
                            paths.add(it)
                        }
                    }
                    // The order of paths matters later, because uploaded links are matched to
                    // local paths by index.
                    if (paths.isNotEmpty()) {
                        compressImages(paths, ubb)
                    } else {
                        submitExplain(ubb, null)
                    }
                }
            }
        })
        // The editor is filled with the passed-in rules before the bold and image tools and the
        // toolbar are attached.
        findViewById<AREditText>(R.id.editText).fromUbb(getContent())
        findViewById<ARE_ToolbarDefault>(R.id.editToolbar).addToolItem(com.chinalwb.are.styles.toolitems.ToolItemBold())
        findViewById<ARE_ToolbarDefault>(R.id.editToolbar).addToolItem(com.chinalwb.are.styles.toolitems.ToolItemImage())
        findViewById<AREditText>(R.id.editText)
                .setToolbar(findViewById(R.id.editToolbar))
        val editLayout = findViewById<ConstraintLayout>(R.id.editLayout)
        val observer = editLayout.viewTreeObserver
        observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {

            // Starts at -1, so the first layout pass always sees a nonzero offset, e.g. a 1800 px
            // frame gives 1801, and normally takes the recompute branch.
            private var lastHeight = -1

            override fun onGlobalLayout() {
                val r = Rect()
                findViewById<ConstraintLayout>(R.id.editLayout).getWindowVisibleDisplayFrame(r)
                val offset: Int = Math.abs(r.height() - lastHeight)
                if (offset == 0) {
                    return
                }
                val layoutParams = findViewById<ConstraintLayout>(R.id.editLayout).layoutParams
                //高度变化较小时按差值调整，否则按可见区域重新计算高度
                if (offset <= ScreenUtil.getNavigationBarHeight(this@SessionRulesEditActivity) + 40) {
                    layoutParams.height = layoutParams.height + r.height() - lastHeight
                } else {
                    layoutParams.height = r.height() - findViewById<ConstraintLayout>(R.id.editLayout).top + ScreenUtil.getStatusBarHeight(this@SessionRulesEditActivity)
                }
                // Recorded before the new params are applied, so the layout pass this triggers
                // sees offset 0 and returns early.
                lastHeight = r.height()
                findViewById<ConstraintLayout>(R.id.editLayout).layoutParams = layoutParams
            }
        })
    }

    private fun compressImages(paths: MutableList<String>, content: String) {
        // The loading view stays up through compression and upload. It is dismissed on any error,
        // or by the upload and submit callbacks.
        showLoadingView()
        val compressFiles: MutableList<File> = mutableListOf()
        Luban.with(this).apply {
            load(paths)
            // Luban leaves files under 200 KB uncompressed; compressed output goes to the image
            // cache directory.
            ignoreBy(200)
            setTargetDir(UiHelper.getImageCacheDir())
            filter(NonEmptyFilter)
            setCompressListener(object : OnCompressListener {
                override fun onStart() {

                }

                override fun onSuccess(file: File) {
                    compressFiles.add(file)
                    // Results are counted as they arrive, and the upload starts only when the
                    // count equals the number of local paths.
                    if (compressFiles.size == paths.size) {
                        //压缩完毕
                        uploadImages(paths, compressFiles, content)
                    }
                }

                override fun onError(e: Throwable?) {
                    // On a compression error nothing is uploaded and the user gets a toast.
                    dismissLoadingView()
                    UiHelper.showStyledToast(this@SessionRulesEditActivity, "图片上传出错")
                }
            })
            launch()
        }
    }

    private fun uploadImages(paths: MutableList<String>, compressFiles: MutableList<File>, content: String) {
        val request = RequestFactory.postRequest<UploadEntity>("https://file.portal.example/UploadImage.ashx", this)
        for (i in 0 until compressFiles.size) {
            // Sends every compressed file in one multipart request as fields pic0, pic1 and so on.
            request.params("pic$i", compressFiles[i])
        }
        request.execute(object : ToastCallback<UploadEntity>(currentActivity) {
            override fun onSuccess(result: com.lzy.okgo.model.Response<UploadEntity>?) {
                val entity = result?.body()
                if (entity?.code == 0) {
                    val files = entity.fileLink
                    // The server returns links joined by '|'; empty pieces are dropped, so "a|b|"
                    // yields [a, b].
                    val ret = files.split("|")
                    val retList: MutableList<String> = mutableListOf()
                    ret.forEach {
                        if (it.isNotEmpty()) {
                            retList.add(it)
                        }
                    }
                    // Replacement happens only when one link came back per local path. Each path
                    // is replaced with the link at the same index, and every occurrence of that
                    // path in the text is replaced.
                    if (retList.size == paths.size) {
                        var newContent = content
                        for (i in 0 until paths.size) {
                            val oriUrl = paths[i]
                            val resultUrl = retList[i]
                            newContent = newContent.replace(oriUrl, resultUrl)
                        }
                        // The raw link string is passed along so these images can be deleted if
                        // submitting the text fails.
                        submitExplain(newContent, entity.fileLink)
                    } else {
                        UiHelper.showToast(currentActivity, "上传图片出错")
                        dismissLoadingView()
                    }
                } else if (entity != null) {
                    UiHelper.showToast(currentActivity, "上传图片出错")
                    dismissLoadingView()
                }

            }

            override fun onError(result: com.lzy.okgo.model.Response<UploadEntity>?) {
                super.onError(result)
                dismissLoadingView()
            }

            override fun onFinish() {
                super.onFinish()
                dismissLoadingView()
            }

            @Throws(IOException::class)
            override fun convertResponse(response: Response?): UploadEntity? {
                return response?.body()?.string()?.run {
                    return JSON.parseObject(this, UploadEntity::class.java)
                }
            }

        })
    }

    /**
     * Sends the text together with the device identifier as UserId and the session ID. A code of 0
     * shows the server message or a default toast, returns the text as RESULT_OK data and closes
     * the activity. Any other code, or a request error, triggers deletion of the uploaded images.
     */
    private fun submitExplain(content: String, picLinks: String?) {
        showLoadingView("数据提交中……")
        val request = RequestFactory.postRequest<BaseJsonEntity>("https://service.portal.example/v99/Method/Post.aspx", this)
        request.params("Act", "EditExplain")
                .params("UserId", AppPreferences.getDeviceIdentifier())
                .params("SessionId", getSessionId())
                .params("Explain", content)
                .execute(object : JsonCallback<BaseJsonEntity>(this, BaseJsonEntity::class.java) {
                    override fun onError(result: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                        super.onError(result)
                        deleteImages(picLinks)
                    }

                    override fun onSuccess(result: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                        if (result?.body()?.code == 0) {
                            UiHelper.showStyledToast(this@SessionRulesEditActivity, result.body()?.message
                                    ?: "提交成功")
                            val intent = Intent()
                            // Returned under "content", the same key as PARAM_CONTENT.
                            intent.putExtra("content", content)
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        } else {
                            UiHelper.showStyledToast(this@SessionRulesEditActivity, result?.body()?.message
                                    ?: "提交失败")
                            deleteImages(picLinks)
                        }
                    }
                })
    }

    private fun deleteImages(picLinks: String?) {
        // With no uploaded links there is nothing to delete, so only the loading view is cleared.
        if (picLinks.isNullOrEmpty()) {
            dismissLoadingView()
            return
        }
        val request = RequestFactory.postRequest<BaseJsonEntity>("https://file.portal.example/MarketHandle.aspx", this)
        // Sends the whole '|' joined link string back to the server in one request. The reply is
        // ignored, and onFinish clears the loading view whether the request succeeds or fails.
        request.params("Act", "DelPics")
                .params("picLinks", picLinks)
                .execute(object : JsonCallback<BaseJsonEntity>(this, BaseJsonEntity::class.java) {
                    override fun onSuccess(result: com.lzy.okgo.model.Response<BaseJsonEntity>?) {

                    }

                    override fun onFinish() {
                        super.onFinish()
                        dismissLoadingView()
                    }
                })
    }

    /**
     * 传入的版规内容
     */
    private fun getContent(): String {
        return contentLazy
    }

    /**
     * 传入的版块ID
     */
    private fun getSessionId(): String? {
        return sessionIdLazy
    }


}
