/*
 * Lets the user pick friends from a list fetched from the server and returns them to the caller as
 * a parcelable list under "user" with RESULT_OK. userList holds every fetched user and
 * selectedUsers holds the picks. Both are shared with AtUserAdapter, which filters the list by the
 * search box text and reports selection changes back here so the confirm control's count is
 * refreshed. The loading state stays up until the request either succeeds or fails.
 */
package com.norvinor.website.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.norvinor.website.R
import com.norvinor.website.data.entity.FriendsDataEntity
import com.norvinor.website.data.entity.UserInfoEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.AtUserAdapter
import com.norvinor.website.util.DialogUtils
import com.norvinor.website.util.JsonUtil
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response
import com.norvinor.website.http.RequestFactory
import kotlinx.android.synthetic.main.activity_at.*

class AtUserActivity : BaseActivity() {

    // Filled once from the response; the adapter's filter narrows what is shown without removing
    // entries.
    private val userList = arrayListOf<UserInfoEntity>()
    // A LinkedHashSet keeps picks free of duplicates and in selection order, and that order
    // carries into the returned list.
    private val selectedUsers = LinkedHashSet<UserInfoEntity>()
    private val mUserAdapter by lazy { AtUserAdapter(userList, selectedUsers) }

    /**
     * 初始化
     * @param savedInstanceState Bundle?
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_at)
        showToast("@", true)
        // Shows a count of 0 and registers the confirm listener before any selection is made.
        setupConfirmButton()
        pageStateLayout.showLoading()
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        recyclerView.adapter = mUserAdapter
        mUserAdapter.setOnSelectionChangedListener(object : AtUserAdapter.OnSelectionChangedListener {
            override fun onSelectionChanged() {
                setupConfirmButton()
            }
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Null text is filtered as an empty string, trimmed so surrounding spaces do not
                // affect matches.
                mUserAdapter.filter.filter(s?.toString()?.trim() ?: "")
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // The search key is consumed with no further action, since filtering already runs on every
        // text change.
        editText.setOnEditorActionListener { v, actionId, event ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        getFriend()
    }

    /**
     * 获取好友列表
     */
    private fun getFriend() {
        RequestFactory.postRequest<FriendsDataEntity>("https://service.example/v99/Method/Post.aspx", this)
            .params("Act", "atFriend")
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .execute(object :JsonCallback<FriendsDataEntity>(this,FriendsDataEntity::class.java){
                override fun onError(response: Response<FriendsDataEntity>?) {
                    super.onError(response)
                    pageStateLayout.showContent()
                }
                override fun onSuccess(response: Response<FriendsDataEntity>?) {
                    // A null body becomes an entity with code 1, so it takes the failure branch
                    // below.
                    var entity = response?.body()
                    if (entity == null) {
                        entity = FriendsDataEntity()
                        entity.code = 1
                        entity.message = ""
                    }
                    // Any non-zero code shows the message and reveals the content with the list
                    // still empty.
                    if (entity.code != 0) {
                        ToastUtils.showStyledToast(this@AtUserActivity,entity.message)
                        pageStateLayout.showContent()
                        return
                    }
                    val data = entity.friendsData
                    // friendsData is serialized back to JSON and parsed into users; a null or
                    // empty result adds nothing.
                    val abc = JsonUtil.parseList(data?.toJSONString(),UserInfoEntity::class.java)
                    if (abc != null && !abc.isNullOrEmpty()) {
                        abc.forEach { userList.add(it) }
                    }
                    // Re-applies the current box text so anything typed during loading filters the
                    // new data.
                    mUserAdapter.filter.filter(editText.text.toString().trim())
                    pageStateLayout.showContent()
                }
            })

    }

    /**
     * 初始化确认按钮
     */
    private fun setupConfirmButton() {
        // Runs on create and on every selection change; it updates the count and replaces the
        // click listener.
        showTipMessage("" + selectedUsers.size + "")
        setRetryListener(View.OnClickListener { v ->
            // 处理提交逻辑
            val mSelectedUser = selectedUsers
            if (mSelectedUser.size == 0) {
                ToastUtils.showStyledToast(this@AtUserActivity,"没有选择好友")
                return@OnClickListener
            }
            // The tag is set on the first accepted click, so later clicks return early and the
            // result is set only once.
            if (v.tag != null) {
                return@OnClickListener
            }

            DialogUtils.showLoadingText(this@AtUserActivity, "")
            v.tag = true
            // The picks are copied into an ArrayList because putParcelableArrayListExtra takes
            // that type.
            val users = arrayListOf<UserInfoEntity>()
            mSelectedUser.forEach { users.add(it) }
            val data = Intent()
            data.putParcelableArrayListExtra("user",users)
            setResult(RESULT_OK,data)
            DialogUtils.dismissLoading(this@AtUserActivity)
            finish()
        })
    }
}
