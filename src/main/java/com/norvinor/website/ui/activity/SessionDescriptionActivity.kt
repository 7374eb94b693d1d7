/*
 * Shows one session's details, passed in by the launching screen: icon, name, description, a grid
 * of its masters, the rules text, and moderator-only entries for editing rules, the forbidden-user
 * list and the operation log. Follow state is read from FavoriteDao and drawn onto followView by a
 * delayed runnable, which refreshFollowState posts on every resume and after each follow change.
 * Tapping follow calls doFavorite, which posts AddFollow or CancelFollow. FollowCallback then
 * updates the local favorite store, or on code 1 hands off to FollowDataHelper, and each of these
 * paths ends in refreshFollowState. Edited rules come back through onActivityResult, which stores
 * the new text on the entity and passes the result on to the caller.
 */
package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.databinding.ObservableArrayList
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.View
import com.norvinor.core.graphics2.DrawableUtil
import com.norvinor.website.R
import com.norvinor.website.data.database.FavoriteDao
import com.norvinor.website.data.entity.ModeratorAuthorityType
import com.norvinor.website.data.entity.SessionDetailEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.adapter.BindingAdapter
import com.norvinor.website.ui.content.FollowDataHelper
import com.norvinor.website.ui.viewmodel.SessionUserInfoViewModel
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.network.http.BaseEntity
import com.norvinor.website.util.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_session_description.*
import okhttp3.Response

/**
 * All session data comes from the intent extra, so the screen makes no request to load details and
 * only talks to the server for follow changes.
 */
class SessionDescriptionActivity : BaseActivity() {

    //region Lazy Properties
    private val mSessionDetailEntity: SessionDetailEntity? by lazy {
        // Reads the extra that start() writes, once on first access. Later reads return the same
        // object, so the content update in onActivityResult stays for the life of this activity.
        intent.getSerializableExtra("PARAM_SESSION_ENTITY") as SessionDetailEntity
    }
    //endregion

    //region Private Methods
    private fun setRulesContent(content: String?) {
        // Null or empty rules text falls back to a fixed placeholder string, so contentView never
        // shows a blank.
        val contentStr = if (content == null || TextUtils.isEmpty(content)) "暂无版块规定" else content
        contentView.setContent(contentStr)
    }

    /**
     * Called by FollowCallback on code 1 with type 0 when adding and 1 when cancelling. Type 0
     * picks the success toast and any other value picks the cancel toast, and both then schedule a
     * redraw.
     */
    private fun requestFavData(type: Int) {
        val sessionEntity = mSessionDetailEntity ?: return
        FollowDataHelper.fetchFollowData(4, type, sessionEntity.sessionId, currentActivity,
            object : FollowDataHelper.FollowDataCallback {
                override fun onFollowDataLoaded(indexType: Int, size: Int, lastId: Long) {
                    if (type == 0) {
                        UiHelper.showToastRes(currentActivity, R.string.follow_module_success)
                    } else {
                        UiHelper.showToastRes(currentActivity, R.string.follow_module_cancel)
                    }
                    refreshFollowState()
                }
            })
    }

    /**
     * isFavorite is the state drawn when the button was tapped, so true sends CancelFollow and
     * false sends AddFollow. A null or empty identifier from getDeviceIdentifier opens
     * LoginActivity and sends nothing.
     */
    private fun doFavorite(isFavorite: Boolean) {
        val userId = ShareManager.getDeviceIdentifier()
        if (userId == null || userId.isEmpty()) {
            val intent = Intent(this, LoginActivity::class.java)
            startActivity(intent)
            return
        }
        val sessionDetailEntity = mSessionDetailEntity ?: return
        val sessionId = sessionDetailEntity.sessionId
        // The loading dialog is closed in FollowCallback.onFinish, not here.
        DialogUtils.showLoadingTextDialog(currentActivity, "正在关注", false)
        // fType 4 is the same type value passed to FavoriteDao and FollowDataHelper elsewhere in
        // this class, so the server and the local store refer to the same kind of follow.
        RequestFactory.postRequest<BaseEntity>("https://service.gamesite.example/v99/Method/Post.aspx", currentActivity)
            .params("Act", if (isFavorite) "CancelFollow" else "AddFollow")
            .params("UserId", userId)
            .params("AppId", sessionId)
            .params("fType", 4)
            .execute(FollowCallback(sessionId, currentActivity, this, isFavorite, userId))
    }

    /**
     * Called from onResume, from requestFavData and from every FollowCallback outcome. Without an
     * entity it returns without touching followView.
     */
    fun refreshFollowState() {
        val sessionDetailEntity = mSessionDetailEntity ?: return
        val sessionId = sessionDetailEntity.sessionId
        // ignores follow clicks until the state has been refreshed
        followView.tag = true
        // FavoriteDao is read only when the runnable runs, 500 ms after this call, not at the
        // moment of the call.
        followView.postDelayed(FollowStateUpdater(sessionId, this), 500)
    }
    //endregion

    //region FollowStateUpdater
    private class FollowStateUpdater(private val sessionId: Long, private val activity: SessionDescriptionActivity) : Runnable {
        override fun run() {
            // followView starts GONE in onCreate and becomes visible only here.
            activity.followView.visibility = View.VISIBLE
            val isFavorite = FavoriteDao.isFavorite(sessionId, 4)
            activity.followView.text = if (isFavorite) "- 取消关注" else "+ 关注"
            // Followed sessions use the orange resource color and unfollowed ones the skin color.
            // The first border state is transparent and the other two share this color.
            @ColorInt val color = if (isFavorite) ContextCompat.getColor(activity.currentActivity, R.color.colorOrange) else ShareManager.getSkinColorValue()
            activity.followView.setBorderStateColors(Color.TRANSPARENT, color, color)
            // Clearing the tag re-enables clicks that have been blocked since refreshFollowState
            // set it.
            activity.followView.tag = null
            // The listener is replaced on every run and captures this run's isFavorite, so a tap
            // acts on the state that was last drawn.
            activity.followView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // a non-null tag marks a follow action in progress
                    if (v.tag == null) {
                        v.tag = true
                        activity.doFavorite(isFavorite)
                        v.tag = null
                    }
                }
            })
        }
    }
    //endregion

    //region OnClickListener
    private class ForbiddenListClickListener(private val sessionDetailEntity: SessionDetailEntity, private val activity: SessionDescriptionActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            // Both moderator screens take the session id as a string.
            ModeratorForbiddenUserListActivity.launch(activity, sessionDetailEntity.sessionId.toString())
        }
    }

    private class OperationLogClickListener(private val sessionDetailEntity: SessionDetailEntity, private val activity: SessionDescriptionActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            ModeratorOperationLogActivity.start(activity, sessionDetailEntity.sessionId.toString())
        }
    }

    private class RulesEditClickListener(private val sessionDetailEntity: SessionDetailEntity, private val activity: SessionDescriptionActivity) : View.OnClickListener {
        override fun onClick(v: View) {
            val intent = Intent(activity, SessionRulesEditActivity::class.java)
            intent.putExtra("sessionId", sessionDetailEntity.sessionId.toString())
            intent.putExtra("content", sessionDetailEntity.content)
            // 6401 is the request code that onActivityResult matches to take back the edited
            // rules.
            activity.startActivityForResult(intent, 6401)
        }
    }
    //endregion

    //region FollowCallback
    private class FollowCallback(private val sessionId: Long, context:Context, private val activity: SessionDescriptionActivity, private val isFavorite: Boolean, userId: String) : ToastCallback<BaseEntity>(context) {
        override fun convertResponse(response: Response?): BaseEntity {
            val entity = BaseEntity()
            // Reads the whole body as a string. A null response or body becomes an empty string,
            // and parseResult fills the code and message from it.
            val content = response?.body()?.string() ?: ""
            entity.parseResult(content)
            return entity
        }

        override fun onSuccess(response: com.lzy.okgo.model.Response<BaseEntity>?) {
            if (null != response) {
                val entity = response.body() ?: return
                // Code 0 means the server applied the change, so the local store is changed to
                // match and the redraw waits for that async write, while the toast shows at once.
                // Code 1 leaves the store untouched and defers to requestFavData. Any other code
                // shows the server message and redraws the unchanged state.
                when (entity.code) {
                    0 -> if (isFavorite) {
                        FavoriteDao.removeFavoriteAsync(sessionId, 4, object : FavoriteDao.FavoriteCallback {
                            override fun onComplete(type: Int, id: Long) {
                                activity.refreshFollowState()
                            }
                        })
                        UiHelper.showToastRes(activity.currentActivity, R.string.follow_module_cancel)
                    } else {
                        FavoriteDao.addFavoriteAsync(sessionId, 4, object : FavoriteDao.FavoriteCallback {
                            override fun onComplete(type: Int, id: Long) {
                                activity.refreshFollowState()
                            }
                        })
                        UiHelper.showToastRes(activity.currentActivity, R.string.follow_module_success)
                    }
                    1 -> activity.requestFavData(if (isFavorite) 1 else 0)
                    else -> {
                        UiHelper.showToast(activity.currentActivity, entity.message)
                        activity.refreshFollowState()
                    }
                }
            }
        }

        override fun onFinish() {
            super.onFinish()
            // Closes the dialog opened in doFavorite once the request has finished.
            DialogUtils.dismissLoading(activity.currentActivity)
        }
    }
    //endregion

    //region Override Methods
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_session_description)

        // Stays hidden until the first FollowStateUpdater run in onResume draws it.
        followView.visibility = View.GONE
        // Without an entity the layout stays unfilled and no listeners are attached.
        val sessionDetail = mSessionDetailEntity ?: return
        showMessage(sessionDetail.sessionName)
        ImageLoader.loadImage(this, sessionDetail.sessionIcon, sessionIconView)
        sessionNameView.text = sessionDetail.sessionName
        sessionDescriptionView.text = if (TextUtils.isEmpty(sessionDetail.description)) "暂时没有版块简介" else sessionDetail.description
        if (sessionDetail.masters.size == 0) {
            userLayout.visibility = View.GONE
        } else {
            userLayout.visibility = View.VISIBLE
            val dataList = ObservableArrayList<SessionUserInfoViewModel>()
            // Each entry in masters becomes one view model whose userEntity holds it. The grid
            // uses 4 columns, so for example 6 masters fill one full row and half of a second.
            for (userId in sessionDetail.masters) {
                val viewModel = SessionUserInfoViewModel()
                viewModel.userEntity.value = userId
                dataList.add(viewModel)
            }
            userRecyclerView.layoutManager = GridLayoutManager(this, 4)
            val adapter = BindingAdapter(R.layout.item_session_user, 8, dataList)
            userRecyclerView.adapter = adapter
        }
        setRulesContent(sessionDetail.content)

        // The edit button shows only with AUTHORITY_RULE_EDIT for this session id. Its listener is
        // attached either way, but a GONE view takes no clicks.
        contentEditView.visibility = if (ShareManager.getModeratorAuthority(sessionDetail.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_RULE_EDIT)) View.VISIBLE else View.GONE
        contentEditView.setOnClickListener(RulesEditClickListener(sessionDetail, this))

        // A single authority, AUTHORITY_POST_FORBIDDEN, controls both the forbidden-list entry and
        // the log entry. They are shown or hidden together and get the same rounded background.
        if (ShareManager.getModeratorAuthority(sessionDetail.sessionId.toString(), ModeratorAuthorityType.AUTHORITY_POST_FORBIDDEN)) {
            forbiddenLayout.visibility = View.VISIBLE
            forbiddenLayout.background = DrawableUtil.createDrawable(this, R.drawable.bg_recycle_item, -0x1, resources.getDimension(R.dimen.dp_10_x))
            forbiddenLayout.setOnClickListener(ForbiddenListClickListener(sessionDetail, this))

            logLayout.visibility = View.VISIBLE
            logLayout.background = DrawableUtil.createDrawable(this, R.drawable.bg_recycle_item, -0x1, resources.getDimension(R.dimen.dp_10_x))
            logLayout.setOnClickListener(OperationLogClickListener(sessionDetail, this))
        } else {
            forbiddenLayout.visibility = View.GONE
            logLayout.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every return to this screen, including after LoginActivity or the rules editor,
        // so the follow button is redrawn from the local store each time.
        refreshFollowState()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK with data counts, so a cancelled edit leaves the rules text as it was.
        if (resultCode == Activity.RESULT_OK && null != data) {
            when (requestCode) {
                6401 -> {
                    val content = data.getStringExtra("content")
                    mSessionDetailEntity?.content = content
                    setRulesContent(content)
                    // Returns the same intent to this activity's caller, so the screen that
                    // launched it through start() also receives the new content.
                    setResult(Activity.RESULT_OK, data)
                }
            }
        }
    }
    //endregion

    companion object {
        /**
         * The entity travels as a Serializable extra under the key the lazy property reads. The
         * caller's requestCode is the code it gets back when onActivityResult sets RESULT_OK.
         */
        fun start(activity: BaseActivity, sessionDetailEntity: SessionDetailEntity, requestCode: Int) {
            val intent = Intent(activity, SessionDescriptionActivity::class.java)
            intent.putExtra("PARAM_SESSION_ENTITY", sessionDetailEntity)
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
