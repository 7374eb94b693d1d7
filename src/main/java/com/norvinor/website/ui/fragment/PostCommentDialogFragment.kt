/*
 * Implements a full-screen dialog for writing a new comment, a reply, or an edit of an existing
 * comment, with optional game rating, tags, mentions, emoji and images. The companion factories
 * put a type code, a target id, and an optional game or comment into the arguments; onCreate reads
 * them, and onViewCreated binds the views, wires listeners in setupViews, and restores a saved
 * draft or the existing comment text. A submit click validates the input, filters words and calls
 * submitComment, which first uploads any local images through uploadHandler; the upload callback
 * clicks submit again so the request is built with the uploaded paths. On success the result goes
 * to OnResultListener and the dialog closes, and onDismiss stores or deletes the draft according
 * to the checkbox. A global layout listener measures the keyboard, and updateEmotionLayout uses
 * that to move the sheet and size the emoji panel, while view tags act as busy flags on the
 * buttons.
 */
package com.norvinor.website.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.norvinor.website.util.screen.ScreenUtil
import com.norvinor.core.graphics2.keyboard.KeyboardHelper
import com.norvinor.website.R
import com.norvinor.website.data.database.CommentDraftDao
import com.norvinor.website.data.database.CommentType
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.BaseDataEntity
import com.norvinor.website.data.entity.BaseJsonEntity
import com.norvinor.website.data.entity.CommentDraftEntity
import com.norvinor.website.data.entity.CommentEntity
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.data.entity.GameEntity
import com.norvinor.website.data.entity.UserInfoEntity
import com.norvinor.website.emotion.EmotionFragment
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.activity.AtUserActivity as ChooseUserActivity
import com.norvinor.website.ui.activity.SearchSubjectActivity
import com.norvinor.website.ui.adapter.ImageGridAdapter
import com.norvinor.website.ui.adapter.TagAdapter
import com.norvinor.website.ui.upload.ImageUploader
import com.norvinor.website.ui.upload.UploadTask
import com.norvinor.website.ui.widget.ActionPopupWindow
import com.norvinor.website.ui.widget.CustomView.FivePointedStarView
import com.norvinor.website.ui.widget.CustomView.RoundButton
import com.norvinor.website.ui.widget.smooth.SmoothCircleCheckBox
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.LoadingViewHelper
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.SensitiveWordChecker as SensitivewordUtil
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.chinalwb.are.AREditText
import com.chinalwb.are.model.GameItem
import com.chinalwb.are.model.TagItem
import com.chinalwb.are.model.UserItem
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.request.PostRequest
import com.zhihu.matisse.MimeType
import java.util.ArrayList
import java.util.HashMap

/**
 * 评论/回复编辑弹窗。
 */
class PostCommentDialogFragment : DialogFragment() {
    /**
     * Callback that gets the submit result. For an edit the Intent holds "commentId", "star" and
     * "content". For type 5 and topic replies it holds the response data as "json". Every other
     * successful submit passes null.
     */
    interface OnResultListener {
        fun onResult(intent: Intent?)
    }

    // ---------- 状态字段 ----------

    internal var commentType = 0

    // 可编辑的状态字段
    private var starScore = 0
    /**
     * Set through setOnResultListener and only called from the success branch in submitComment.
     */
    private var resultListener: OnResultListener? = null
    /**
     * Set to true after a successful post and back to false in the request error handler.
     */
    private var submitted = false
    /**
     * Forwarded from onDismiss before the framework's own dismiss handling runs.
     */
    private var dismissListener: DialogInterface.OnDismissListener? = null

    /**
     * Ordered paths shown in the image grid. Entries can be local files, remote URLs or emotion
     * image names. This order decides the order of the "Img" parameter, and the grid adapter is
     * given this same list instance.
     */
    internal val imagePathList = mutableListOf<String>()
    /**
     * Maps each displayed path to the value that is sent to the server. Remote images from an
     * edited comment map their absolute URL back to the stored path. Local files get their entry
     * from the upload callback, and remote entries map to themselves during submit.
     */
    internal val imagePathMap = mutableMapOf<String, String>()

    // 键盘高度相关字段
    internal var screenHeight = 0
    /**
     * Last obscured height the layout listener handled. It starts at -1 so the first layout pass
     * is never skipped as a duplicate.
     */
    private var lastKeyboardHeight = -1
    /**
     * Obscured height recorded the last time it passed the keyboard threshold. It sizes the emoji
     * panel and sets how far the sheet is lifted.
     */
    private var keyboardHeight = -1
    /**
     * Gap between the screen bottom and the sheet bottom, measured once while the keyboard is
     * visible. -1 means not measured yet, and updateEmotionLayout treats that as 0.
     */
    private var savedKeyboardOffset = -1
    /**
     * Base bottom margin that updateEmotionLayout adds to both the emoji panel and the sheet.
     */
    private var baseBottomMargin = 0

    // Fragment 字段
    private var comment: CommentEntity? = null
    private var game: GameEntity? = null
    /**
     * -1 means no target id. Submit and draft branches check for -1 before using it.
     */
    private var referenceId: Long = -1L
    internal var replyUserId: String? = null
    private var replyUserName: String? = null
    /**
     * Length filter for the editor, applied only in the reply types 4 and 5. onCreate defaults it
     * to 500.
     */
    private var replyMaxLength = 0

    // View 字段
    private var emotionContainer: FrameLayout? = null
    private var emotionFragment: EmotionFragment? = null

    private var rootView: View? = null
    private var loadingView: View? = null
    private var loadingIcon: ImageView? = null
    private var contentView: View? = null

    // 游戏相关视图
    private var gameInfoView: View? = null
    private var gameIconView: ImageView? = null
    private var gameNameView: TextView? = null
    private var starView1: FivePointedStarView? = null
    private var starView2: FivePointedStarView? = null
    private var starView3: FivePointedStarView? = null
    private var starView4: FivePointedStarView? = null
    private var starView5: FivePointedStarView? = null
    private var backgroundView: View? = null
    internal var editor: AREditText? = null
    private var imageRecyclerView: RecyclerView? = null
    private var tagRecyclerView: RecyclerView? = null

    // 底部工具栏
    private var toolBarView: View? = null
    private var saveDraftCheckBox: SmoothCircleCheckBox? = null
    private var emotionToggle: ImageView? = null

    // 底部控制按钮
    private var pictureButton: ImageView? = null
    private var mentionButton: ImageView? = null
    private var referenceButton: ImageView? = null
    private var gameButton: ImageView? = null
    private var imageButton: ImageView? = null
    private var submitButton: RoundButton? = null
    /**
     * Upper bound for the image picker. It defaults to 9, and the arguments can override it;
     * createForReferenceWithMax passes 3 when called through newInstance(gameId, type).
     */
    private var maxImageCount = 9

    /**
     * Tag names from the stored preference, split on "|". For example, "A|B" gives ["A","B"]. The
     * list is built once on first use, and its order is the order used by formatComment.
     */
    private val tagList: List<String> by lazy {
        val preference = ShareManager.getCommentTag()
        preference.split("|")
    }

    /**
     * Created on first use. The callback gets uploaded paths keyed by their index in
     * imagePathList, plus the indices that failed. A failure reports the first failed image with a
     * 1-based number, so errorIndex [2] names image 3. On success it fills imagePathMap and clicks
     * submit again, so the whole submit flow runs once more and this time finds every local image
     * uploaded.
     */
    private val uploadHandler by lazy {
        ImageUploader().also {
            it.setCallback(object : ImageUploader.UploadCallback {
                override fun onUploadComplete(
                    paths: Map<Int, String>,
                    errorIndex: IntArray,
                    message: String?
                ) {
                    // Clearing the submit tag lets the user press submit again after an upload
                    // failure.
                    if (errorIndex.isNotEmpty()) {
                        submitButton?.tag = null
                        LoadingViewHelper.hideLoadingView(loadingView, loadingIcon)
                        ToastUtils.showStyledToast(
                            context,
                            "第" + (errorIndex[0] + 1) + "张图片," + (message ?: "上传失败")
                        )
                    } else {
                        // Each path is matched by its position. An index with no uploaded value is
                        // stored as "", which submitComment treats as not yet uploaded.
                        imagePathList.forEachIndexed { index, path ->
                            imagePathMap[path] = paths[index] ?: ""
                        }
                        submitButton?.tag = null
                        LoadingViewHelper.hideLoadingView(loadingView, loadingIcon)
                        // The tag has to be cleared before performClick, because the submit
                        // listener returns straight away while its tag is set.
                        submitButton?.performClick()
                    }
                }
            })
        }
    }

    /**
     * Read through the fragment's view, so the first access has to happen after the view exists.
     * The lazy delegate keeps whatever it computed, a null included.
     */
    internal val closeDrawable by lazy {
        view?.context?.let {
            ContextCompat.getDrawable(it, R.drawable.emo_vector_close)
        }
    }
    private val openDrawable by lazy {
        view?.context?.let { ContextCompat.getDrawable(it, R.drawable.emo_vector_open) }
    }

    private fun hasGame(): Boolean {
        return game != null
    }

    /**
     * Types 4 and 5 are the ones newInstanceForReply produces, with 5 used when replyToUser is
     * true.
     */
    private fun isArticleType(): Boolean {
        return commentType == 4 || commentType == 5
    }

    /**
     * Type 2 is the only type that shows the picture, game, reference and image-emotion buttons
     * together.
     */
    private fun isTopicType(): Boolean {
        return commentType == 2
    }

    /**
     * A visible loading view means an upload or request is in progress. Dismissing is then refused
     * with a toast, so the callbacks still have a view to update.
     */
    private fun dismissIfIdle() {
        if (loadingView != null && loadingView!!.visibility == View.VISIBLE) {
            ToastUtils.showStyledToast(
                view?.context,
                "数据正在提交..."
            )
        } else {
            dismiss()
        }
    }

    /**
     * 保存评论草稿
     */
    private fun saveComment(inputContent: String?) {
        // Null becomes empty, so a null argument (checkbox off) goes to the delete branches below
        // and removes the draft instead of saving it.
        val content: String = if (inputContent.isNullOrEmpty()) "" else inputContent
        // Reply drafts are keyed by referenceId, with type 4 and type 5 stored under different
        // draft types.
        if (isArticleType()) {
            val draftType =
                if (commentType == 4) CommentType.TYPE_FOR_NORMAL_REPLY else CommentType.TYPE_FOR_TOPIC_REPLY
            if (!TextUtils.isEmpty(content)) {
                CommentDraftDao.saveDefaultCommentDraft(referenceId.toString(), draftType, content)
            } else {
                CommentDraftDao.deleteCommentDraft(referenceId.toString(), draftType)
            }
        } else if (hasGame()) {
            if (comment != null) {
                if (!TextUtils.isEmpty(content)) {
                    // An upsert that also stores starScore, so loadDraft can restore the rating
                    // along with the text.
                    CommentDraftDao.upsertCommentDraft(
                        comment!!.referenceId.toString(),
                        CommentType.TYPE_FOR_GAME_UPDATE,
                        starScore,
                        content
                    )
                } else {
                    CommentDraftDao.deleteCommentDraft(
                        comment!!.referenceId.toString(),
                        CommentType.TYPE_FOR_GAME_UPDATE
                    )
                }
            }
            if (game != null) {
                // Type 0 comes from newInstance(app); other game types, such as 3 from the
                // emulator factory, use the emulator draft type.
                val draftType =
                    if (this.commentType == 0) CommentType.TYPE_FOR_GAME_CREATE else CommentType.TYPE_FOR_EMU_GAME_CREATE
                if (!TextUtils.isEmpty(content)) {
                    CommentDraftDao.upsertCommentDraft(
                        game!!.gameId.toString(),
                        draftType,
                        starScore,
                        content
                    )
                } else {
                    CommentDraftDao.deleteCommentDraft(game!!.gameId.toString(), draftType)
                }
            }
        } else if (commentType == 1) {
            if (referenceId != -1L) {
                if (!TextUtils.isEmpty(content)) {
                    CommentDraftDao.saveDefaultCommentDraft(
                        referenceId.toString(),
                        CommentType.TYPE_FOR_ARTICLE_CREATE,
                        content
                    )
                } else {
                    CommentDraftDao.deleteCommentDraft(
                        referenceId.toString(),
                        CommentType.TYPE_FOR_ARTICLE_CREATE
                    )
                }
            }
            if (comment != null) {
                if (!TextUtils.isEmpty(content)) {
                    CommentDraftDao.saveDefaultCommentDraft(
                        comment!!.referenceId.toString(),
                        CommentType.TYPE_FOR_ARTICLE_UPDATE,
                        content
                    )
                } else {
                    CommentDraftDao.deleteCommentDraft(
                        comment!!.referenceId.toString(),
                        CommentType.TYPE_FOR_ARTICLE_UPDATE
                    )
                }
            }
        } else if (isTopicType()) {
            if (this.referenceId != -1L) {
                if (!TextUtils.isEmpty(content)) {
                    CommentDraftDao.saveDefaultCommentDraft(
                        this.referenceId.toString(),
                        CommentType.TYPE_FOR_TOPIC_CREATE,
                        content
                    )
                } else {
                    CommentDraftDao.deleteCommentDraft(
                        this.referenceId.toString(),
                        CommentType.TYPE_FOR_TOPIC_CREATE
                    )
                }
            }
            if (comment != null) {
                if (!TextUtils.isEmpty(content)) {
                    CommentDraftDao.saveDefaultCommentDraft(
                        comment!!.referenceId.toString(),
                        CommentType.TYPE_FOR_TOPIC_UPDATE,
                        content
                    )
                } else {
                    CommentDraftDao.deleteCommentDraft(
                        comment!!.referenceId.toString(),
                        CommentType.TYPE_FOR_TOPIC_UPDATE
                    )
                }
            }
        }
    }

    /**
     * 显示添加游戏视图
     *
     * @param parentView 父视图
     */
    private fun showAddGameMenu(parentView: View) {
        // The position of the chosen entry goes to the search screen as "mysubject_data_from", so
        // 0, 1 or 2 selects the source list.
        val items = listOf(
            "全部游戏",
            "我的关注",
            "历史浏览"
        )
        val builder = ActionPopupWindow.Builder(parentView)
        builder.setWidth(resources.getDimensionPixelSize(R.dimen.qb_px_165))
        builder.setGravity(ActionPopupWindow.GravityType.CENTER_ALIGN_WINDOW)
        builder.setDimAmount(0.4f)
        builder.setTitle("选择添加游戏方式")
        builder.setTitleBackgroundColor(ShareManager.getSkinColorValue())
        // -0x1 is 0xFFFFFFFF, which as an ARGB color is opaque white.
        builder.setTitleColor(-0x1)
        builder.setItemTextColor(ContextCompat.getColor(parentView.context, R.color.color_black_list))
        builder.setItems(items)
        builder.setItemHeightRes(R.dimen.qb_px_25)
        builder.setItemSelectListener(object :
            ActionPopupWindow.ItemAdapter.OnItemSelectListener {
            override fun onItemSelect(window: PopupWindow?, position: Int) {
                // 进入游戏搜索
                val intent = Intent(parentView.context, SearchSubjectActivity::class.java)
                intent.putExtra("mysubject_serverid", -1L)
                intent.putExtra("mysubject_localid", -1)
                intent.putExtra("mysubject_style", 0)
                intent.putExtra("mysubject_data_from", position)
                // Request code 2004 is handled in onActivityResult, which inserts the returned
                // GameItem into the editor.
                startActivityForResult(intent, 2004)
                window?.dismiss()
            }
        })
        builder.showPopup()
    }

    /**
     * 发表评论
     *
     * @param content 评论内容
     */
    private fun submitComment(content: String) {
        // Reached after formatComment. An empty result only resets the busy state; the click
        // handler already rejects empty input earlier.
        if (content.isEmpty()) {
            submitButton?.tag = null
            LoadingViewHelper.hideLoadingView(loadingView, loadingIcon)
            return
        }

        // 处理多图上传
        if (!imagePathList.isEmpty()) {
            var isAllUploaded = true
            for (path in imagePathList) {
                if (com.chinalwb.are.support.CommonUtils.isLocalPath(path)) {
                    val uploadedPath = imagePathMap[path]
                    if (uploadedPath == null || uploadedPath.isEmpty()) {
                        isAllUploaded = false
                        break
                    }
                } else {
                    // 非本地图片直接使用原路径
                    imagePathMap[path] = path
                }
            }

            if (!isAllUploaded) {
                if (context != null) {
                    // 交给上传处理器执行
                    uploadHandler.post(
                        UploadTask(
                            context!!,
                            hasGame(),
                            uploadHandler,
                            imagePathList,
                            imagePathMap
                        )
                    )
                }
                return
            }
        }

        // Request choice: an edit of an existing comment always wins. Otherwise a topic comment
        // needs a referenceId, a game or type 1 comment adds a new comment, and reply types answer
        // the referenced comment. Star is starScore only for game edits; other edits send 5.
        var request: PostRequest<BaseDataEntity>? = null
        if (comment != null) {
            val httpGet = RequestFactory.postRequest<BaseDataEntity>("https://service.gamesite.example/v99/Method/Post.aspx", context)
            httpGet.params("Act", "EditComment", *BooleanArray(0))
            httpGet.params("CommentId", comment!!.commentId, *BooleanArray(0))
            httpGet.params("Content", content, *BooleanArray(0))
            httpGet.params("UserId", ShareManager.getUserIdentifier(), *BooleanArray(0))
            httpGet.params(
                "Star",
                if (hasGame()) starScore else 5,
                *BooleanArray(0)
            )
            httpGet.params("Phone", Build.MODEL, *BooleanArray(0))
            request = httpGet
        }
        if (request == null) {
            if (isTopicType()) {
                if (referenceId != -1L) {
                    val httpGet = RequestFactory.postRequest<BaseDataEntity>(
                        "https://service.gamesite.example/v99/Method/Post.aspx",
                        context
                    )
                    httpGet.params("Act", "AddBBsComment", *BooleanArray(0))
                    httpGet.params("TopicId", referenceId, *BooleanArray(0))
                    httpGet.params("vContent", content, *BooleanArray(0))
                    httpGet.params("UserId", ShareManager.getUserIdentifier(), *BooleanArray(0))
                    httpGet.params("Phone", Build.MODEL, *BooleanArray(0))
                    httpGet.params("SdkVersion", Build.VERSION.SDK_INT, *BooleanArray(0))
                    request = httpGet
                }
            } else if (hasGame() || commentType == 1) {
                val httpGet = RequestFactory.postRequest<BaseDataEntity>(
                    "https://service.gamesite.example/v99/Method/Post.aspx",
                    context
                )
                httpGet.params("Act", "AddComment", *BooleanArray(0))
                httpGet.params("TypeId", commentType, *BooleanArray(0))
                httpGet.params("Content", content, *BooleanArray(0))
                httpGet.params("UserId", ShareManager.getUserIdentifier(), *BooleanArray(0))
                httpGet.params("Phone", Build.MODEL, *BooleanArray(0))
                httpGet.params("SdkVersion", Build.VERSION.SDK_INT, *BooleanArray(0))
                request = httpGet
                if (game != null) {
                    httpGet.params("AppId", game!!.gameId, *BooleanArray(0))
                    httpGet.params("VersionName", game!!.versionName, *BooleanArray(0))
                    httpGet.params("Star", starScore, *BooleanArray(0))
                } else if (referenceId != -1L) {
                    httpGet.params("AppId", referenceId, *BooleanArray(0))
                    httpGet.params("VersionName", "", *BooleanArray(0))
                    httpGet.params("Star", 5, *BooleanArray(0))
                }
            } else if (isArticleType()) {
                val httpGet = RequestFactory.postRequest<BaseDataEntity>(
                    "https://service.gamesite.example/v99/Method/Post.aspx",
                    context
                )
                // Type 5 uses the board reply action and type 4 the plain comment reply.
                httpGet.params(
                    "Act",
                    if (commentType == 5) "AddBbsReply" else "ReplyComment",
                    *BooleanArray(0)
                )
                httpGet.params("CommentId", referenceId, *BooleanArray(0))
                httpGet.params("UserId", ShareManager.getUserIdentifier(), *BooleanArray(0))
                httpGet.params("Content", content, *BooleanArray(0))
                httpGet.params("Phone", Build.MODEL, *BooleanArray(0))
                request = httpGet
                // onCreate defaults the reply user id to "", so this parameter is sent only when a
                // real id was given.
                if (!TextUtils.isEmpty(replyUserId)) {
                    httpGet.params("toUserId", replyUserId, *BooleanArray(0))
                }
            }
        }
        // Reached when no branch matched, for example a topic comment with referenceId -1 and no
        // comment being edited.
        if (request == null) {
            ToastUtils.showStyledToast(context, "无法识别请求类型")
            submitButton?.tag = null
            LoadingViewHelper.hideLoadingView(loadingView, loadingIcon)
            return
        }

        // Mapped paths are joined in list order with "|" before every entry after index 0. For
        // example, mapped values x.jpg and y.jpg give "x.jpg|y.jpg", and entries with no mapping
        // are left out.
        if (!imagePathList.isEmpty()) {
            var img = ""
            for (i in imagePathList.indices) {
                val finalPath = imagePathMap[imagePathList[i]]
                if (finalPath != null) {
                    if (i > 0) img += "|"
                    img += finalPath
                }
            }
            request.params("Img", img, *BooleanArray(0))
        }

        request.execute(object : JsonCallback<BaseDataEntity>(context, BaseDataEntity::class.java) {
            override fun onError(wrapper: com.lzy.okgo.model.Response<BaseDataEntity>?) {
                super.onError(wrapper)
                // Every failure path resets the submitted flag, the submit busy tag and the
                // loading view, so the user can try again.
                submitted = false

                submitButton?.tag = null

                LoadingViewHelper.hideLoadingView(loadingView, loadingIcon)

                // The server message is preferred when a body exists, and the generic failure text
                // is used otherwise.
                val msg = wrapper?.body()?.message ?: "发表失败"
                ToastUtils.showToast(activity, msg)
            }

            override fun onSuccess(wrapper: com.lzy.okgo.model.Response<BaseDataEntity>?) {
                // A missing response or body is treated like a failed request, so the same reset
                // and toast happen.
                if (wrapper == null) {
                    onError(wrapper)
                    return
                }

                val dataEntity = wrapper.body()
                if (dataEntity == null) {
                    onError(wrapper)
                    return
                }

                // Code 0 means success. Any other code goes to onError, which shows the server's
                // message.
                if (dataEntity.code == 0) {
                    ToastUtils.showToast(activity, dataEntity.message ?: "发送成功")
                    submitted = true
                    // Records the submit time in preferences as the comment cold time.
                    ShareManager.setCommentColdTime(System.currentTimeMillis())
                    if (comment != null) {
                        val resultData = Intent()
                        resultData.putExtra("commentId", comment!!.getCommentId())
                        resultData.putExtra("star", starScore)
                        resultData.putExtra("content", content)
                        resultListener?.onResult(resultData)
                    } else {
                        if (commentType == 5 || isTopicType()) {
                            val resultData = Intent()
                            val data = dataEntity.data
                            val json = data?.toJSONString() ?: ""
                            resultData.putExtra("json", json)
                            resultListener?.onResult(resultData)
                        } else {
                            resultListener?.onResult(null)
                        }
                    }
                    // Clearing the editor before dismiss means onDismiss reads empty text, so
                    // saveComment deletes the draft of the comment that was just posted instead of
                    // saving it again.
                    editor?.setText("")
                    dismiss()
                } else {
                    onError(wrapper)
                }
            }
        })
    }

    /**
     * 删除图片
     */
    internal fun deleteImage(position: Int, imageUrl: String?) {
        // Deletes a remote image on the server. The position must still point to the same entry
        // when the response arrives, because the success branch removes by index. CommentId is 0
        // for a new comment, and CommentType is 1 for games, 2 for topics, and left out otherwise.
        val getRequest = RequestFactory.postRequest<BaseJsonEntity>("https://file.gamesite.example/MarketHandle.aspx", context)
        getRequest.params("Act", "DelCommentPic", *BooleanArray(0))
        getRequest.params("picLink", imageUrl, *BooleanArray(0))
        getRequest.params("UserId", ShareManager.getDeviceIdentifier(), *BooleanArray(0))
        getRequest.params(
            "CommentId",
            if (comment == null) 0L else comment!!.getCommentId(),
            *BooleanArray(0)
        )
        if (hasGame()) {
            getRequest.params("CommentType", 1, *BooleanArray(0))
        } else if (isTopicType()) {
            getRequest.params("CommentType", 2, *BooleanArray(0))
        }
        getRequest.execute(object : JsonCallback<BaseJsonEntity>(context, BaseJsonEntity::class.java) {
            override fun onError(wrapper: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                super.onError(wrapper)
                val baseJsonEntity = wrapper?.body()
                val msg = "图片删除失败"
                ToastUtils.showStyledToast(
                    this@PostCommentDialogFragment.context,
                    (if (baseJsonEntity != null) baseJsonEntity.message ?: msg else msg)
                )
            }

            override fun onSuccess(wrapper: com.lzy.okgo.model.Response<BaseJsonEntity>?) {
                if (wrapper == null) {
                    return
                }

                val dataEntity = wrapper.body() ?: return

                // Removal runs inside try; any exception falls through to onError, which shows the
                // delete failure toast.
                if (dataEntity.code == 0) {
                    try {
                        imagePathList.removeAt(position)
                        imageRecyclerView?.adapter?.notifyDataSetChanged()
                        if (imagePathList.isEmpty()) {
                            // An empty list sends the sheet back to its compact height.
                            updateImageList()
                        }
                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                onError(wrapper)
            }
        })
    }

    /**
     * 将评论中的标签按预设顺序排在正文之后，每个标签单独一行
     *
     * @param comment 传入的评论内容
     * @return 整理后的评论内容
     */
    private fun formatComment(comment: String): String {
        // Splits on "[Tag]". Pieces containing "[/Tag]" are rebuilt as tags with the prefix added
        // back, and the other non-empty pieces form the body. For example, "hi[Tag]A[/Tag]" splits
        // into "hi" and "A[/Tag]", giving body "hi" and the tag "[Tag]A[/Tag]", and the result is
        // "hi\n[Tag]A[/Tag]".
        val array: MutableList<String> = ArrayList()
        val sb = StringBuilder()
        val text = comment.split("[Tag]")
        for (value in text) {
            if (value.endsWith("\n")) {
                val length = value.length
                value.substring(0, length - 1)
            }
            if (value.contains("[/Tag]", true)) {
                // A piece that is only "[/Tag]" is an empty tag and is dropped.
                if (!value.equals("[/Tag]", true)) {
                    array.add("[Tag]$value")
                }
            } else if (value.isNotEmpty()) {
                sb.append(value)
            }
        }

        if (array.isEmpty()) {
            return sb.toString()
        }

        // A single tag needs no sorting; it is appended on its own line after the body.
        if (array.size == 1) {
            if (sb.isNotEmpty()) {
                sb.append("\n")
            }
            sb.append(array[0])
            return sb.toString()
        }

        // The rank of each tag is its index in the stored tag preference. Tags not in the
        // preference rank as Int.MAX_VALUE and sort last. The list sort is stable, so tags with
        // equal rank keep their order. For example, with preference "A|B" the tags [B, X, A]
        // become [A, B, X].
        val sorts = HashMap<String, Int>()
        val tag = ShareManager.getCommentTag()
        val commentTags = tag.split("|")
        run {
            var i = 0
            for (value in commentTags) {
                sorts["[Tag]" + value + "[/Tag]"] = i++
            }
        }

        array.sortWith(Comparator { first, second ->
            val firstOrder = sorts[first.substringBefore("[/Tag]") + "[/Tag]"] ?: Int.MAX_VALUE
            val secondOrder = sorts[second.substringBefore("[/Tag]") + "[/Tag]"] ?: Int.MAX_VALUE
            firstOrder.compareTo(secondOrder)
        })

        // Each tag goes on its own line. A newline is added only when something is already in the
        // builder.
        for (value in array) {
            if (sb.isNotEmpty()) {
                sb.append("\n")
            }
            sb.append(value)
        }
        return sb.toString()
    }

    fun setOnResultListener(resultListener: OnResultListener) {
        this.resultListener = resultListener
    }

    fun setDismissListener(dismissListener: DialogInterface.OnDismissListener) {
        this.dismissListener = dismissListener
    }

    /**
     * Puts the layout into one of two states. When the keyboard is hidden and the emotion toggle's
     * tag is set, the emoji panel is shown at the base margin and the sheet margin is reset.
     * Otherwise the panel is hidden and the sheet is lifted by keyboardHeight minus
     * savedKeyboardOffset while the keyboard is visible. For example, 900 minus 60 gives a margin
     * of 840.
     */
    internal fun updateEmotionLayout(isKeyboardVisible: Boolean) {
        if (!isKeyboardVisible && emotionToggle?.tag != null) {
            if (emotionContainer != null) {
                emotionToggle?.setImageDrawable(closeDrawable)
                val containerParams = emotionContainer!!.layoutParams as ViewGroup.MarginLayoutParams
                containerParams.bottomMargin = baseBottomMargin
                emotionContainer!!.layoutParams = containerParams
                emotionContainer!!.visibility = View.VISIBLE
            }
            if (contentView != null) {
                val sheetParams = contentView!!.layoutParams as ViewGroup.MarginLayoutParams
                sheetParams.bottomMargin = 0
                contentView!!.layoutParams = sheetParams
            }
            return
        }
        if (emotionContainer != null) {
            val containerParams = emotionContainer!!.layoutParams as ViewGroup.MarginLayoutParams
            containerParams.bottomMargin = 0
            emotionContainer!!.layoutParams = containerParams
            emotionContainer!!.visibility = View.GONE
        }
        // The open icon is shown whenever the panel is hidden, and closeDrawable whenever it is
        // shown.
        emotionToggle?.setImageDrawable(openDrawable)
        if (contentView != null) {
            val sheetParams = contentView!!.layoutParams as ViewGroup.MarginLayoutParams
            val keyboardOffset =
                if (savedKeyboardOffset == -1) 0 else savedKeyboardOffset
            val offset = if (isKeyboardVisible) keyboardHeight - keyboardOffset else 0
            sheetParams.bottomMargin = baseBottomMargin + offset
            contentView!!.layoutParams = sheetParams
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 2004 comes from the game menu. 17409 comes from pickImages. 17408 carries a "user" list
        // of chosen users.
        when (requestCode) {
            2004 -> {
                val gameItem = if (data != null) data.getSerializableExtra("result_app") as GameItem? else null
                if (gameItem != null) {
                    com.chinalwb.are.insert.GameButton(editor).insertGame(gameItem)
                }
            }
            17408 -> {
                // 处理 @用户 的选择结果
                mentionButton?.tag = null
                val list = if (resultCode == Activity.RESULT_OK && data != null) {
                    data.getParcelableArrayListExtra<UserInfoEntity>("user")
                } else null
                if (list != null && list.isNotEmpty()) {
                    for (userEntity in list) {
                        if (editor != null) {
                            // An id that is not numeric is inserted as 0 rather than skipped.
                            val userId = try {
                                userEntity.getUserId().toLong()
                            } catch (e: Exception) {
                                0L
                            }
                            val userItem = UserItem(
                                userId,
                                userEntity.getNickName()
                            )
                            com.chinalwb.are.insert.UserTagHandler(editor!!).insertUserTag(userItem)
                        }
                    }
                }
            }
            17409 -> {
                // pickImages set this tag to block a second picker. It is cleared even when the
                // picker returns nothing.
                pictureButton?.tag = null
                var paths: List<String>? = null
                if (data != null) {
                    paths = com.zhihu.matisse.Matisse.obtainPathResult(data)
                }
                if (paths == null || paths.isEmpty()) {
                    return
                }
                // New paths are appended after the existing ones. updateImageList creates the grid
                // on first use, or refreshes it.
                imagePathList.addAll(paths)
                updateImageList()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = getArguments()
        if (arguments != null) {
            // Missing arguments fall back to these defaults: type 0, referenceId -1, 9 images,
            // reply user id "", a default hint, and a length of 500. newInstanceForReply always
            // stores a name, so a null name becomes an empty hint rather than the default.
            val type = arguments.getInt(ARG_PARAM_TYPE, 0)
            this.commentType = type
            this.referenceId = arguments.getLong(ARG_PARAM_REFERENCE_ID, -1L)
            this.game = arguments.getSerializable(ARG_PARAM_GAME) as GameEntity?
            this.comment =
                arguments.getSerializable(ARG_PARAM_COMMENT) as CommentEntity?
            this.maxImageCount = arguments.getInt(ARG_PARAM_MAX_IMAGE_NUM, 9)
            this.replyUserId = arguments.getString(ARG_PARAM_REPLY_USER_ID, "")
            this.replyUserName =
                arguments.getString(ARG_PARAM_REPLY_USER_NAME, "请输入评论内容")
            this.replyMaxLength = arguments.getInt(ARG_PARAM_REPLY_MAX_LENGTH, 500)

            // The images of an edited comment are stored as one "|"-separated string. Each entry
            // is shown by its absolute URL and mapped back to the stored form, which submit and
            // deleteImage then send. For example, "a.jpg|b.jpg" becomes two grid entries.
            if (comment != null) {
                val img = comment!!.imagePaths
                val paths: List<String>? = if (TextUtils.isEmpty(img)) {
                    null
                } else {
                    img?.split("|")
                }
                if (paths != null) {
                    for (path in paths) {
                        val imagePath = ImageLoader.toAbsoluteUrl(path)
                        imagePathList.add(imagePath)
                        imagePathMap[imagePath] = path
                    }
                }
            }
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.ActionDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_post_comment_dialog, container, false)
    }

    /**
     * Removes the emoji fragment that onViewCreated looked up from the same fragment manager.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        val fragment = emotionFragment
        if (fragment != null) {
            fragmentManager?.beginTransaction()?.remove(fragment)?.commit()
        }
    }

    /**
     * The checkbox state is saved for the next dialog. When the box is unchecked, null is passed,
     * and saveComment deletes the draft for this target.
     */
    override fun onDismiss(dialog: DialogInterface) {
        // 保存当前评论内容到草稿
        if (editor != null) {
            val isChecked = saveDraftCheckBox?.isChecked() ?: false
            ShareManager.setBooleanPreference("check_box_flag", isChecked)
            saveComment(if (isChecked) editor!!.getUbbFilterByComment() else null)
        }

        // 移除键盘可见性监听
        activity?.window?.decorView?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(globalLayoutListener)

        // The listener was registered on the activity's decor view, which outlives this dialog, so
        // it is removed here. The external dismiss listener then runs before the framework's
        // handling.
        dismissListener?.onDismiss(dialog)

        super.onDismiss(dialog)
    }

    /**
     * Runs each time the dialog starts. It makes the window full-screen, aligned to the top, with
     * a transparent background. SOFT_INPUT_ADJUST_NOTHING keeps the window from resizing for the
     * keyboard, so the layout listener moves the sheet itself.
     */
    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        if (dialog != null) {
            val window = dialog.window
            if (window != null) {
                // 去除 DecorView 默认内边距
                window.decorView.setPadding(0, 0, 0, 0)

                val attributes = window.attributes
                attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.height = ViewGroup.LayoutParams.MATCH_PARENT
                attributes.dimAmount = 0.4f
                attributes.gravity = Gravity.TOP
                window.attributes = attributes

                window.setBackgroundDrawable(ColorDrawable(0))
                window.setWindowAnimations(R.style.Animation_Design_BottomSheetDialog)

                // 软键盘弹出时不调整窗口
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }
            // Back is handled on ACTION_UP only. An open emoji panel first lets its web content go
            // back, and otherwise closes: clearing the tag makes updateEmotionLayout hide it. With
            // no panel, back goes through dismissIfIdle, so a running submit cannot be closed.
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(
                    dialog: DialogInterface?,
                    keyCode: Int,
                    event: KeyEvent?
                ): Boolean {
                    if (event != null && event.action == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (emotionContainer != null && emotionContainer!!.visibility == View.VISIBLE) {
                            if (emotionFragment?.canGoBackInWeb()!!) {
                                emotionFragment?.goBackInWeb()
                                return true
                            }
                            emotionToggle?.tag = null
                            updateEmotionLayout(false)
                            return true
                        }
                        dismissIfIdle()
                        return true
                    }
                    return false
                }
            })
        }

        // Makes the status bar transparent with light icons each time the dialog starts.
        ImmersionBar.with(this)
            .transparentStatusBar()
            .statusBarDarkFont(false)
            .navigationBarEnable(false)
            .fullScreen(false)
            .init()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rootView = view.findViewById(R.id.rootView)
        contentView = view.findViewById(R.id.sheet_content)
        gameInfoView = view.findViewById(R.id.layout_game_info)
        gameIconView = view.findViewById(R.id.icon)
        gameNameView = view.findViewById(R.id.name)
        starView1 = view.findViewById(R.id.star1)
        starView2 = view.findViewById(R.id.star2)
        starView3 = view.findViewById(R.id.star3)
        starView4 = view.findViewById(R.id.star4)
        starView5 = view.findViewById(R.id.star5)
        backgroundView = view.findViewById<View?>(R.id.background)
        editor = view.findViewById<AREditText?>(R.id.editor)
        imageRecyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view_image)
        tagRecyclerView = view.findViewById<RecyclerView?>(R.id.recycler_view_tag)

        // 底部
        toolBarView = view.findViewById<View?>(R.id.edit_text_tool_bar)
        emotionToggle = view.findViewById<ImageView?>(R.id.emotion_button)
        pictureButton = view.findViewById<ImageView?>(R.id.action_picture)
        mentionButton = view.findViewById<ImageView?>(R.id.action_mention)
        referenceButton = view.findViewById<ImageView?>(R.id.action_reference)
        gameButton = view.findViewById<ImageView?>(R.id.action_game)
        imageButton = view.findViewById<ImageView?>(R.id.action_img)
        saveDraftCheckBox = view.findViewById<SmoothCircleCheckBox?>(R.id.action_draft)
        submitButton = view.findViewById<RoundButton?>(R.id.action_submit)

        emotionContainer = view.findViewById<FrameLayout?>(R.id.emotion_container)
        // Looked up through the fragment manager returned by getFragmentManager, and removed again
        // through the same manager in onDestroyView.
        emotionFragment = getFragmentManager()?.findFragmentById(R.id.emotion_fragment) as EmotionFragment?

        loadingView = view.findViewById(R.id.loading)
        loadingIcon = view.findViewById<ImageView?>(R.id.loading_icon)

        // The emotion-image button appears only for topic comments (type 2).
        imageButton?.visibility = if (commentType == 2) View.VISIBLE else View.GONE

        // Listeners, tags and the image grid are set up before the draft is loaded, so the star
        // views and editor are ready for the restored values.
        setupViews()

        // Load draft data
        val draft: CommentDraftEntity? = loadDraft()
        // A saved draft wins over the edited comment's server text, and its score replaces the
        // rating. For example, when editing a game comment that has an update draft, the dialog
        // shows the draft.
        if (draft != null) {
            val draftContent = draft.content
            if (draftContent != null) {
                editor?.fromUbb(draftContent)
            }
            starScore = draft.score
            refreshStars()
        } else if (comment != null) {
            val commentContent = comment!!.content
            if (commentContent != null) {
                editor?.fromUbb(commentContent)
            }
            starScore = comment!!.stars
            refreshStars()
        }
        submitButton?.setText(if (comment == null) "发送" else "编辑")
        if (saveDraftCheckBox != null) {
            // The checkbox defaults to checked the first time, then follows the last value
            // onDismiss stored.
            val isSaveDraft = ShareManager.getBooleanPreference("check_box_flag", true)
            saveDraftCheckBox!!.setChecked(isSaveDraft)
        }
    }

    /**
     * Uses the same keys as saveComment. Game types prefer the comment's update draft over the
     * game's create draft; topic and type 1 prefer the referenceId draft over the update draft.
     */
    private fun loadDraft(): CommentDraftEntity? {
        var draft: CommentDraftEntity? = null

        if (isArticleType()) {
            val draftType =
                if (commentType == 4) CommentType.TYPE_FOR_NORMAL_REPLY else CommentType.TYPE_FOR_TOPIC_REPLY
            draft = CommentDraftDao.getCommentDraft(referenceId.toString(), draftType)
        } else if (hasGame()) {
            if (comment != null) {
                draft = CommentDraftDao.getCommentDraft(
                    comment!!.referenceId.toString(), CommentType.TYPE_FOR_GAME_UPDATE
                )
            } else if (game != null) {
                draft = CommentDraftDao.getCommentDraft(
                    game!!.gameId.toString(),
                    if (commentType == 0) CommentType.TYPE_FOR_GAME_CREATE else CommentType.TYPE_FOR_EMU_GAME_CREATE
                )
            }
        } else if (isTopicType()) {
            if (this.referenceId != -1L) {
                draft = CommentDraftDao.getCommentDraft(
                    this.referenceId.toString(), CommentType.TYPE_FOR_TOPIC_CREATE
                )
            } else if (comment != null) {
                draft = CommentDraftDao.getCommentDraft(
                    comment!!.referenceId.toString(), CommentType.TYPE_FOR_TOPIC_UPDATE
                )
            }
        } else if (commentType == 1) {
            if (this.referenceId != -1L) {
                draft = CommentDraftDao.getCommentDraft(
                    this.referenceId.toString(), CommentType.TYPE_FOR_ARTICLE_CREATE
                )
            } else if (comment != null) {
                draft = CommentDraftDao.getCommentDraft(
                    comment!!.referenceId.toString(), CommentType.TYPE_FOR_ARTICLE_UPDATE
                )
            }
        }

        return draft
    }

    /**
     * Switches between two sheet modes. With no images, the sheet has a fixed height (taller when
     * a game is shown) and no top constraint. With images, it stretches to the parent top, and
     * status bar padding is added so content clears it. The paddingTop checks stop the padding
     * being added or removed twice: with a status bar of 72, padding 16 becomes 88, and a later
     * empty list takes it back to 16.
     */
    internal fun updateImageList() {
        if (contentView != null) {
            val sheetHeight = contentView!!.bottom
            val sheetParams = contentView!!.layoutParams as ConstraintLayout.LayoutParams
            val statusBarHeight = ScreenUtil.getStatusBarHeight(context)
            if (imagePathList.isEmpty()) {
                sheetParams.topToTop = ConstraintLayout.LayoutParams.UNSET
                sheetParams.height = if (hasGame())
                    resources.getDimensionPixelOffset(R.dimen.dialog_content_height_with_game)
                else
                    resources.getDimensionPixelOffset(R.dimen.dialog_content_height_without_game)
                contentView!!.setPadding(
                    contentView!!.paddingLeft,
                    if (contentView!!.paddingTop >= statusBarHeight) contentView!!.paddingTop - statusBarHeight else contentView!!.paddingTop,
                    contentView!!.paddingRight,
                    contentView!!.paddingBottom
                )
            } else {
                sheetParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                sheetParams.height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                contentView!!.setPadding(
                    contentView!!.paddingLeft,
                    if (contentView!!.paddingTop >= statusBarHeight) contentView!!.paddingTop else contentView!!.paddingTop + statusBarHeight,
                    contentView!!.paddingRight,
                    contentView!!.paddingBottom
                )
            }
            contentView!!.layoutParams = sheetParams

            // Update image RecyclerView
            val recyclerView = imageRecyclerView
            if (recyclerView != null) {
                // The adapter is created on the first call with a non-empty list. Later calls only
                // refresh it, since it holds imagePathList itself.
                if (recyclerView.layoutManager == null) {
                    if (imagePathList.isEmpty()) {
                        return
                    }
                    recyclerView.layoutManager =
                        GridLayoutManager(getContext(), 3, RecyclerView.VERTICAL, false)
                    recyclerView.isNestedScrollingEnabled = false

                    val builder: ImageGridAdapter.Builder = ImageGridAdapter.Builder()
                    builder.items = imagePathList
                    builder.hasLoadMore = true
                    builder.ratio = resources.getDimension(R.dimen.qb_px_5)
                    builder.maxCount = maxImageCount
                    builder.columnCount = 3
                    builder.hasPlaceholder = true
                    builder.isRounded = false
                    builder.isLocal = true
                    builder.verticalPadding = 0
                    builder.spacing = resources.getDimensionPixelOffset(R.dimen.qb_px_5)
                    builder.rowSpacing = builder.spacing
                    builder.isLimited = false
                    builder.setAspectRatio(1, 1)
                    val adapter = ImageGridAdapter(builder)
                    recyclerView.adapter = adapter
                    // A tap on an image opens a preview from that position. The add placeholder
                    // opens the picker. The item action removes the image.
                    adapter.imageClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        PhotoPagerPreviewerDialogFragment
                            .newInstance(imagePathList, position, "directory_locale")
                            .show(getChildFragmentManager())
                    }
                    adapter.addClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
                        pickImages()
                    }
                    adapter.itemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
                        val path = imagePathList[position]
                        // A local image is only dropped from the list. A remote image goes to
                        // deleteImage with its stored path, or with the displayed path when it has
                        // no mapping.
                        if (com.chinalwb.are.support.CommonUtils.isLocalPath(path)) {
                            imagePathList.removeAt(position)
                            recyclerView.adapter?.notifyDataSetChanged()
                            if (imagePathList.isEmpty()) {
                                updateImageList()
                            }
                        } else {
                            deleteImage(position, imagePathMap[path] ?: path)
                        }
                    }
                } else {
                    recyclerView.adapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The tag on pictureButton blocks a second picker while one is open; onActivityResult clears
     * it under request 17409. The picker allows only the remaining count, so with a limit of 9 and
     * 7 images, 2 more can be chosen.
     */
    private fun pickImages() {
        val pictureView = pictureButton ?: return
        if (pictureView.tag != null) {
            return
        }
        pictureView.tag = true
        val paths = imagePathList
        if (paths.size < maxImageCount) {
            val creator = com.zhihu.matisse.Matisse.from(this).choose(MimeType.ofImage())
            creator.theme(R.style.MatisseImageStyle)
            creator.showSingleMediaType(true)
            creator.countable(true)
            creator.capture(false)
            creator.maxSelectable(maxImageCount - paths.size)
            creator.imageEngine(com.chinalwb.are.support.GlideImageLoader())
            creator.forResult(17409)
        } else {
            // When the limit is reached, no picker opens, so the tag is cleared to keep the
            // picture button usable.
            pictureView.tag = null
            ToastUtils.showStyledToast(
                context,
                "您已经选择了" + maxImageCount + "张图片，不能再多选了！"
            )
        }
    }

    private fun setupViews() {
        // The game header is hidden first and shown again only when a game is present, so non-game
        // types never show it.
        gameInfoView?.visibility = View.GONE
        if (hasGame() && game != null) {
            if (gameInfoView != null) {
                gameInfoView!!.visibility = View.VISIBLE
                if (gameIconView != null) {
                    ImageLoader.loadCornerImage(
                        context,
                        game!!.gameIcon,
                        gameIconView,
                        R.drawable.logo_holder_min, DensityUtils.dpToPx(
                            context,
                            resources.getDimension(R.dimen.qb_px_25)
                        )
                    )
                }
                gameNameView?.setText(game!!.gameName)
            }
            // Tapping the star that equals the current score lowers the score by one; tapping any
            // other star sets the score to that star. For example, with a score of 3, tapping star
            // 3 gives 2 and tapping star 5 gives 5.
            starView1?.setOnClickListener(View.OnClickListener {
                starScore = if (starScore == 1) 0 else 1
                refreshStars()
            })
            starView2?.setOnClickListener(View.OnClickListener {
                starScore = if (starScore == 2) 1 else 2
                refreshStars()
            })
            starView3?.setOnClickListener(View.OnClickListener {
                starScore = if (starScore == 3) 2 else 3
                refreshStars()
            })
            starView4?.setOnClickListener(View.OnClickListener {
                starScore = if (starScore == 4) 3 else 4
                refreshStars()
            })
            starView5?.setOnClickListener(View.OnClickListener {
                starScore = if (starScore == 5) 4 else 5
                refreshStars()
            })
        }

        // A tap outside the sheet dismisses through dismissIfIdle. The empty click listener on the
        // sheet consumes taps so they do not reach the root.
        rootView?.setOnClickListener(View.OnClickListener {
            dismissIfIdle()
        })
        // 拦截点击，避免点到内容区域时关闭弹窗
        contentView?.setOnClickListener(View.OnClickListener { })

        // The first call sizes the sheet for the initial image list, which is non-empty only when
        // editing a comment with images.
        updateImageList()

        if (editor != null) {
            // EditText listeners
            val editorView = editor!!
            editorView.setFilterBoldStyle(true)
            // Reply types take their hint from the reply user name argument and are limited to
            // replyMaxLength.
            if (isArticleType()) {
                editorView.setFilterMaxLength(replyMaxLength)
                editorView.setHint(replyUserName)
            } else {
                editorView.setHint("请填写评论……")
            }
            // 延迟弹出软键盘
            editorView.requestFocus()
            // The keyboard is requested 350 ms after focus, once the dialog window is showing.
            editorView.postDelayed({
                val inputManager =
                    context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                inputManager?.showSoftInput(editorView, 0)
            }, 350)
            // Tags deleted from the text go back to the front of the tag bar, and the bar is shown
            // again. When the tag bar was never set up, its adapter is null, the cast throws, and
            // the exception is caught.
            editorView.setOnTagDeleteListener(object : com.chinalwb.are.callback.OnTagDeleteListener {
                override fun onTagDelete(list: List<String>?) {
                    if (list == null || list.size == 0) return
                    try {
                        val adapter: TagAdapter =
                            tagRecyclerView?.adapter as TagAdapter
                        for (i in list) {
                            adapter.addData(0, i)
                        }
                        tagRecyclerView?.scrollToPosition(0)
                        setTagListVisible(true)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            // Tags inserted into the text are removed from the bar by value. The bar is hidden
            // once no tags are left.
            editorView.setOnTagInsertListener(object : com.chinalwb.are.callback.OnTagInsertListener {
                override fun onTagInsert(list: List<String>?) {
                    if (list == null || list.size == 0) return
                    try {
                        val adapter: TagAdapter =
                            tagRecyclerView?.adapter as TagAdapter
                        for (i in list) {
                            val index: Int = adapter.getData().indexOf(i)
                            if (index >= 0 && index <= adapter.getItemCount()) {
                                adapter.remove(index)
                                if (adapter.itemCount > 0) {
                                    tagRecyclerView?.scrollToPosition(0)
                                } else {
                                    setTagListVisible(false)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }

        backgroundView?.setOnClickListener(View.OnClickListener {
            dismissIfIdle()
        })

        if (tagRecyclerView != null) {
            // The tag bar is shown only for game comments with at least one stored tag name.
            if (hasGame() && tagList.size != 0) {
                setTagListVisible(true)
                tagRecyclerView!!.layoutManager = LinearLayoutManager(
                    tagRecyclerView!!.getContext(), RecyclerView.HORIZONTAL, false
                )

                val adapter = TagAdapter(tagList)
                adapter.bindToRecyclerView(tagRecyclerView)
                // The tapped position becomes the TagItem id, and its name is inserted into the
                // editor.
                adapter.setOnItemClickListener { _, _, position ->
                    if (position >= 0 && position <= tagList.size - 1) {
                        val item = TagItem(position.toLong(), tagList[position])
                        com.chinalwb.are.insert.TagButton(editor).insertTag(item)
                    }
                }
            } else {
                setTagListVisible(false)
            }
        }

        if (emotionToggle != null) {
            val toggleView = emotionToggle!!
            // A non-null tag means the emoji panel was requested. The first tap sets it, hides a
            // visible keyboard and shows the panel. The next tap clears it and toggles the
            // keyboard, and the layout listener then hides the panel.
            toggleView.setOnClickListener(View.OnClickListener {
                if (toggleView.tag == null) {
                    toggleView.tag = true
                    if (KeyboardHelper.isKeyboardShown()) {
                        ToastUtils.toggleKeyboard(context)
                    }
                    updateEmotionLayout(false)
                } else {
                    toggleView.tag = null
                    ToastUtils.toggleKeyboard(context)
                }
            })
        }

        if (pictureButton != null) {
            // Pictures can be added only to topic and game comments.
            val visible = isTopicType() || hasGame()
            pictureButton!!.visibility = if (visible) View.VISIBLE else View.GONE
            pictureButton!!.setImageDrawable(
                ContextCompat.getDrawable(
                    pictureButton!!.context,
                    R.drawable.icon_edit_photo_theme
                )
            )
            pictureButton!!.setOnClickListener(View.OnClickListener { pickImages() })
        }

        if (gameButton != null) {
            val gameView = gameButton!!
            val visible = isTopicType()
            gameView.visibility = if (visible) View.VISIBLE else View.GONE
            gameView.setImageDrawable(
                ContextCompat.getDrawable(
                    gameView.context,
                    R.drawable.icon_game_theme
                )
            )
            gameView.setOnClickListener(View.OnClickListener { showAddGameMenu(gameView) })
        }

        if (mentionButton != null) {
            val mentionView = mentionButton!!
            mentionView.setImageDrawable(
                ContextCompat.getDrawable(
                    mentionView.context,
                    R.drawable.icon_mention
                )
            )
            mentionView.setOnClickListener(AtUserClickListener(mentionView, this))
        }

        if (referenceButton != null) {
            val referenceView = referenceButton!!
            // The reference button appears only for topic comments.
            referenceView.visibility = if (isTopicType()) View.VISIBLE else View.GONE
            referenceView.setOnClickListener(ReferenceTopicClickListener(referenceView, this))
        }

        if (imageButton != null) {
            imageButton!!.setImageDrawable(
                ContextCompat.getDrawable(imageButton!!.context, R.drawable.icon_vector_emoticon)
            )
            // The image button opens the same emoji panel as the emotion toggle.
            imageButton!!.setOnClickListener(View.OnClickListener {
                emotionToggle?.performClick()
            })
        }

        if (saveDraftCheckBox != null) {
            val greyColor =
                ContextCompat.getColor(saveDraftCheckBox!!.context, R.color.hot_grey)
            saveDraftCheckBox!!.setColors(ShareManager.getSkinColorValue(), greyColor)
            // The colors are set again on every change, using the current skin color.
            saveDraftCheckBox!!.setOnCheckedChangeListener { buttonView, _ ->
                (buttonView as? SmoothCircleCheckBox)?.setColors(ShareManager.getSkinColorValue(), greyColor)
            }
        }

        // 注册键盘可见性监听
        activity?.window?.decorView?.viewTreeObserver
            ?.addOnGlobalLayoutListener(globalLayoutListener)

        // 布局完成后记录屏幕高度
        if (rootView != null) {
            // The layout listener works out the obscured height as screenHeight minus the bottom
            // of the visible frame. screenHeight stays 0 until this posted task reads the measured
            // root height, so earlier passes give a negative value and count as keyboard hidden.
            val root = rootView!!
            root.post {
                screenHeight = root.height
            }
        }

        if (emotionFragment != null) {
            // The delete key sends a DEL key event so the editor removes the character or span
            // before the cursor. Any other key is decoded and inserted at the cursor.
            emotionFragment!!.setEmotionListener(object : com.chinalwb.are.emotion.EmojiAdapter.OnEmojiClickListener {
                override fun onEmojiClick(view: View?, key: String?) {
                    if (editor != null) {
                        if (key == "删除") {
                            editor!!.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        } else {
                            val text = editor!!.getText()
                            if (text != null) {
                                val start = editor!!.getSelectionStart()
                                text.insert(start, com.chinalwb.are.emotion.EmojiAdapter.decodeEmoji(key))
                            }
                        }
                    }
                }
            })
        }

        if (emotionFragment != null) {
            // An emotion image chosen in the panel is added as an image entry. The grid update is
            // posted to the editor so it runs on the UI thread.
            emotionFragment!!.bindJsBridge(object :
                EmotionFragment.EmotionCallback {
                override fun onEmotionChosen(imageName: String?) {
                    imagePathList.add(imageName!!)
                    editor?.post {
                        updateImageList()
                    }
                }
            })
        }

        // Submit logic
        submitButton?.setOnClickListener(View.OnClickListener { view ->
            if (view.tag != null) {
                // The tag marks a submit in progress. Every early return below clears it, as do
                // the upload callback and the request error handler.
                return@OnClickListener
            }
            view.tag = true

            // Game comments need a rating of at least one star before anything is sent.
            if (hasGame() && starScore == 0) {
                ToastUtils.showStyledToast(
                    view.context,
                    "请先为游戏评分"
                )
                view.tag = null
                return@OnClickListener
            }

            // Both the raw text and the filtered content must be non-empty, so text that the
            // filter removes completely is rejected.
            var content: String = editor?.getUbbFilterByComment() ?: ""
            if (editor?.getText()?.length == 0 || content.isEmpty()) {
                ToastUtils.showStyledToast(
                    view.context,
                    resources.getString(R.string.hint_hole_article_content_label)
                )
                view.tag = null
                return@OnClickListener
            }

            // Showing the loading view also makes dismissIfIdle and the back key refuse to close
            // the dialog.
            LoadingViewHelper.showLoadingView(loadingView, loadingIcon)

            // Sensitive words are replaced with "*" before the length check, so the 5000-character
            // limit applies to the replaced text.
            content = SensitivewordUtil.replaceSensitiveWords(
                content,
                2,
                "*"
            )
            if (content.length > 5000) {
                ToastUtils.showStyledToast(
                    view.context,
                    "您的字数太多了,请酌情评价"
                )
                view.tag = null
                LoadingViewHelper.hideLoadingView(loadingView, loadingIcon)
                return@OnClickListener
            }

            // Keyboard logic
            if (emotionContainer != null && emotionContainer!!.visibility == View.VISIBLE) {
                updateEmotionLayout(false)
                submitComment(formatComment(content))
            } else {
                val mainActivity = activity
                if (mainActivity != null) {
                    if (ToastUtils.isKeyboardShown(mainActivity)) {
                        ToastUtils.toggleKeyboard(context)
                        emotionToggle?.postDelayed(
                            {
                                submitComment(formatComment(content))
                            }, 400
                        )
                        return@OnClickListener
                    }
                }
                submitComment(formatComment(content))
            }
        })
    }

    private fun setTagListVisible(visible: Boolean) {
        if (tagRecyclerView == null) return
        tagRecyclerView!!.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Star n is filled when the score is at least n; a score of 3 fills stars 1 to 3.
     */
    private fun refreshStars() {
        val color: Int = ShareManager.getSkinColorValue()
        val size: Int =
            DensityUtils.dpToPx(context, resources.getDimension(R.dimen.qb_px_16))
        starView1?.setColorStyle(color, size, starScore >= 1)
        starView2?.setColorStyle(color, size, starScore >= 2)
        starView3?.setColorStyle(color, size, starScore >= 3)
        starView4?.setColorStyle(color, size, starScore >= 4)
        starView5?.setColorStyle(color, size, starScore >= 5)
    }

    companion object {
        private const val ARG_PARAM_TYPE = "arg_param_type"
        private const val ARG_PARAM_GAME = "arg_param_game"
        private const val ARG_PARAM_REFERENCE_ID = "arg_param_reference_id"
        private const val ARG_PARAM_COMMENT = "arg_param_comment"
        private const val ARG_PARAM_MAX_IMAGE_NUM = "arg_param_max_image_num"
        private const val ARG_PARAM_REPLY_USER_ID = "arg_param_reply_user_id"
        private const val ARG_PARAM_REPLY_USER_NAME = "arg_param_reply_user_name"
        private const val ARG_PARAM_REPLY_MAX_LENGTH = "arg_param_reply_max_length"

        /**
         * A new game comment (type 0). The version name is that of the installed package, or empty
         * when no context is given.
         */
        @JvmStatic
        fun newInstance(context: Context?, app: AppEntity): PostCommentDialogFragment {
            val fragment = PostCommentDialogFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM_TYPE, 0)
            val game = GameEntity()
            game.gameId = app.getAppId()
            game.gameName = app.getTitle()
            game.gameIcon = app.getIcon()
            game.versionName = (
                if (context != null) DeviceUtils3.getAppVersionName(
                    context,
                    app.getPackageName()
                ) else ""
            )
            args.putSerializable(ARG_PARAM_GAME, game)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * A new emulator-game comment (type 3). No version name is sent.
         */
        fun newInstance(item: EmuGameEntity): PostCommentDialogFragment {
            val fragment = PostCommentDialogFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM_TYPE, 3)
            val game = GameEntity()
            game.gameId = item.id.toLong()
            game.gameName = item.gameName
            game.gameIcon = item.icon
            game.versionName = ""
            args.putSerializable(ARG_PARAM_GAME, game)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Same as createForReferenceWithMax with a limit of 3 images.
         */
        fun newInstance(gameId: Long, type: Int): PostCommentDialogFragment {
            return createForReferenceWithMax(gameId, type, 3)
        }

        /**
         * The id becomes referenceId, which topic (2) and type 1 comments use as their target and
         * draft key.
         */
        fun createForReferenceWithMax(
            gameId: Long,
            type: Int,
            maxImageNum: Int
        ): PostCommentDialogFragment {
            val fragment = PostCommentDialogFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM_TYPE, type)
            args.putLong(ARG_PARAM_REFERENCE_ID, gameId)
            args.putInt(ARG_PARAM_MAX_IMAGE_NUM, maxImageNum)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * Type 5 when replyToUser is true, type 4 otherwise. A null user name is stored as "",
         * which then becomes the hint instead of the default text.
         */
        @JvmStatic
        fun newInstanceForReply(
            replyToUser: Boolean,
            refId: Long,
            userId: String?,
            userName: CharSequence?,
            maxLength: Int
        ): PostCommentDialogFragment {
            val fragment = PostCommentDialogFragment()
            val args = Bundle()
            args.putInt(
                ARG_PARAM_TYPE,
                if (replyToUser) 5 else 4
            )
            args.putLong(ARG_PARAM_REFERENCE_ID, refId)
            args.putString(ARG_PARAM_REPLY_USER_ID, userId)
            args.putString(ARG_PARAM_REPLY_USER_NAME, if (userName == null) "" else userName.toString())
            args.putInt(ARG_PARAM_REPLY_MAX_LENGTH, maxLength)
            fragment.setArguments(args)
            return fragment
        }

        /**
         * For types 0 and 3 a game is rebuilt from the comment's reference fields. hasGame is then
         * true, so the rating, the game drafts and the game header apply to the edit.
         */
        @JvmStatic
        fun newInstanceForComment(entity: CommentEntity, type: Int): PostCommentDialogFragment {
            val fragment = PostCommentDialogFragment()
            val args = Bundle()
            args.putInt(ARG_PARAM_TYPE, type)
            args.putSerializable(ARG_PARAM_COMMENT, entity)
            if (type == 0 || type == 3) {
                val game = GameEntity()
                game.gameId = entity.getReferenceId()
                game.gameName = entity.getReferenceName()
                game.gameIcon = entity.getReferenceIcon()
                game.versionName = ""
                game.stars = entity.getStars()
                args.putSerializable(ARG_PARAM_GAME, game)
            }
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * Runs on every layout of the activity's decor view while the dialog is open. For example,
     * with a screenHeight of 2200 and a visible bottom of 1300, the obscured height is 900.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val activity = activity ?: return
            val window = activity.window ?: return
            val windowRoot = window.decorView ?: return
            contentView?.bottom
            val displayRect = Rect()
            windowRoot.getWindowVisibleDisplayFrame(displayRect)
            val displayHeight = displayRect.bottom
            // 屏幕高度与可见区域底部的差值，即被键盘遮挡的高度
            val usableHeight: Int = screenHeight - displayHeight

            // 避免重复处理相同的高度
            if (lastKeyboardHeight == usableHeight) {
                // An unchanged height is skipped, so repeated layout passes do not move the views
                // again.
                return
            }
            lastKeyboardHeight = usableHeight

            // 差值超过阈值时认为键盘弹出
            if (usableHeight > resources.getDimensionPixelSize(R.dimen.qb_px_200)) {
                // Only a height above the threshold counts as a keyboard. It is stored, and the
                // emoji panel is given that height so the panel takes the keyboard's place.
                keyboardHeight = usableHeight
                if (emotionContainer != null) {
                    val containerParams: ConstraintLayout.LayoutParams =
                        emotionContainer!!.layoutParams as ConstraintLayout.LayoutParams
                    containerParams.height = if (keyboardHeight > 0) keyboardHeight else emotionContainer!!.context.resources.getDimensionPixelOffset(
                        R.dimen.dialog_content_height_without_game
                    )
                    emotionContainer!!.layoutParams = containerParams
                }
            }
            val keyboardVisible: Boolean = KeyboardHelper.isKeyboardShown()

            // 计算基础间距，仅在初次测量时计算
            if (keyboardVisible && savedKeyboardOffset == -1 && usableHeight > 0) {
                val layoutHeight = contentView?.bottom
                val totalOffset: Int = screenHeight - layoutHeight!!

                // 底部偏移小于状态栏高度时记录该偏移，否则视为 0
                if (totalOffset < ScreenUtil.getStatusBarHeight(context)) {
                    savedKeyboardOffset = totalOffset
                } else {
                    savedKeyboardOffset = 0
                }
            }

            // A positive obscured height counts as keyboard visible, so the sheet is lifted. Zero
            // or less lets updateEmotionLayout show the panel if it was requested.
            updateEmotionLayout(usableHeight > 0)
        }
    }
}
