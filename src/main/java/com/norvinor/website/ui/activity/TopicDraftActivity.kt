/*
 * Lists saved topic drafts and lets the user reopen one or delete several. Each task that reads or
 * changes drafts runs as a Runnable on TaskExecutor and reports back by sending a numbered message
 * to stateHolder; handleMessage then applies the result to the views. The adapter's data list is
 * the state these tasks share, and each draft's isChecked flag marks it for bulk deletion. Picking
 * a draft ends the activity with that draft's id, title and content as the result.
 */
package com.norvinor.website.ui.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import com.norvinor.core.widget.EmptyView
import com.norvinor.website.R
import com.norvinor.website.data.database.TopicDraftDao
import com.norvinor.website.data.entity.TopicDraftEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.TaskExecutor
import com.norvinor.website.ui.adapter.TopicDraftAdapter
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.ui.widget.CustomView.DownloadButton
import com.norvinor.website.ui.widget.smooth.SmoothCheckBox
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * 帖子草稿箱
 */
class TopicDraftActivity : BaseActivity() {
    /**
     * Set from the need_notice extra; when true, tapping a draft asks for confirmation before it
     * is returned.
     */
    private var needNotice: Boolean = false
    /**
     * Created on first use; its data list and the isChecked flags are what every background task
     * reads and writes.
     */
    private val draftAdapter by lazy {
        TopicDraftAdapter()
    }

    private fun draftListAdapter(): TopicDraftAdapter {
        return draftAdapter
    }

    companion object {
        const val TOPIC_ID = "topic_id"
        const val TOPIC_TITLE = "topic_title"
        const val TOPIC_CONTENT = "topic_content"

        /**
         * Starts the activity for a result so the caller gets the draft chosen in
         * finishWithResult; needNotice travels as the need_notice extra.
         */
        fun launch(context: Activity, needNotice: Boolean, requestCode: Int) {
            context.startActivityForResult(
                Intent(context, TopicDraftActivity::class.java)
                    .apply {
                        putExtra("need_notice", needNotice)
                    }, requestCode
            )
        }

        /**
         * Static entry point for Java callers; it only forwards to launch.
         */
        @JvmStatic
        fun startActivityForResult(activity: Activity, needNotice: Boolean, requestCode: Int) {
            this.launch(activity, needNotice, requestCode)
        }
    }

    /**
     * Counts checked drafts on TaskExecutor and sends the count as message 4. allSelect can turn
     * false only when isClickView is true, and handleMessage reads it only in that case. Example:
     * three drafts with two checked and isClickView true give count 2 and allSelect false, so
     * select-all is unticked and the button reads 批量删除(2).
     */
    private fun updateSelectionState(isClickView: Boolean = false) {
        TaskExecutor.getInstance().execute(Runnable {
            var selected = 0
            var allSelect = true
            for (draft in draftListAdapter().data) {
                if (draft.isChecked) {
                    selected++
                } else {
                    if (isClickView) {
                        allSelect = false
                    }
                }
            }
            val map = hashMapOf("count" to selected,
                "changeCB" to isClickView,
                "allSelect" to allSelect)
            stateHolder.sendMessage(stateHolder.obtainMessage(4, map))
        })
    }

    /**
     * Delete is enabled only for a positive count: 0 greys and disables it with the label (0),
     * while 3 enables it in the skin colour with the label (3).
     */
    private fun updateDeleteButton(selected: Int) {
        val changeButtonState = selected > 0
        val btnDelete = findViewById<DownloadButton>(R.id.btn_delete)
        btnDelete.isEnabled = changeButtonState
        btnDelete.setCurrentText("批量删除($selected)")
        if (changeButtonState) {
            btnDelete.setmBackgroundColor(AppPreferences.getSkinColorValue())
        } else {
            btnDelete.setmBackgroundColor(Color.GRAY)
        }
    }

    /**
     * Sets every draft's isChecked to the select-all state, then sends message 3 so the list is
     * redrawn and the count refreshed.
     */
    private fun setAllChecked(isAllChecked: Boolean) {
        TaskExecutor.getInstance().execute(Runnable {
            for (draft in draftListAdapter().data) {
                draft.isChecked = isAllChecked
            }
            stateHolder.sendEmptyMessage(3)
        })
    }

    /**
     * Hands the chosen draft back under the companion's three key constants with RESULT_OK, then
     * closes the activity.
     */
    private fun finishWithResult(id: Int, title: String, content: String) {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra(TOPIC_ID, id)
                .putExtra(TOPIC_TITLE, title)
                .putExtra(TOPIC_CONTENT, content)
        )
        finish()
    }

    /**
     * Collects the ids of checked drafts, deletes them through TopicDraftDao and sends message 2;
     * with nothing checked, deleteDrafts still gets an empty list.
     */
    private fun deleteCheckedDrafts() {
        TaskExecutor.getInstance().execute(Runnable {
            val drafts = ArrayList<Int>()

            for (draft in draftListAdapter().data) {
                if (draft.isChecked) {
                    drafts.add(draft.id)
                }
            }

            TopicDraftDao.deleteDrafts(drafts)
            stateHolder.sendEmptyMessage(2)
        })
    }

    /**
     * This runs after initView in onCreate, but needNotice is read only when a row is tapped, so
     * that order is enough.
     */
    private fun readIntentExtras() {
        intent?.let { safeIntent ->
            needNotice = safeIntent.getBooleanExtra("need_notice", false)
        }
    }

    /**
     * Unticks select-all and resets the delete button to a count of 0. Listeners are attached only
     * when addListener is true, which initView does once; reloads pass false so that no further
     * listeners are added.
     */
    private fun setupSelectAll(addListener: Boolean = false) {
        findViewById<SmoothCheckBox>(R.id.cb_select_all).setChecked(false)
        updateDeleteButton(0)
        if (addListener) {
            findViewById<SmoothCheckBox>(R.id.cb_select_all)
                .setOnCheckedChangeListener(SmoothCheckBox.OnCheckedChangeListener { checkBox, isChecked ->
                    setAllChecked(isChecked)
                })
            findViewById<DownloadButton>(R.id.btn_delete)
                .setOnClickListener {
                    UiHelper.showConfirmDialog(
                            currentActivity,
                            "确定删除选中的草稿吗?删除后无法找回!",
                            DialogInterface.OnClickListener { _, _ ->
                                deleteCheckedDrafts()
                            },
                            null
                    )
                }
            // A tap anywhere on the select-all row acts as a tap on the checkbox itself.
            findViewById<LinearLayout>(R.id.layout_select_all).setOnClickListener {
                findViewById<SmoothCheckBox>(R.id.cb_select_all).performClick()
            }
        }
    }

    /**
     * Reads all drafts from TopicDraftDao on TaskExecutor; isRefresh picks message 1, which also
     * stops the swipe spinner, instead of message 0.
     */
    private fun loadDrafts(isRefresh: Boolean = false) {
        TaskExecutor.getInstance().execute(Runnable {
            val data = TopicDraftDao.getDrafts()
            if (!isRefresh) {
                stateHolder.sendMessage(stateHolder.obtainMessage(0, data))
            } else {
                stateHolder.sendMessage(stateHolder.obtainMessage(1, data))
            }
        })
    }

    private fun initView() {
        findViewById<ColorPressChangeTextView>(R.id.btn_back).text = "草稿箱"
        findViewById<ColorPressChangeTextView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        // Toggles the adapter's edit mode and shows the bulk-delete bar only while edit mode is
        // on.
        findViewById<ColorPressChangeTextView>(R.id.top_delete).setOnClickListener {
            draftListAdapter().setEditMode(!draftListAdapter().isEditMode())
            findViewById<LinearLayout>(R.id.deleteLayout).visibility =
                    if (draftListAdapter().isEditMode()) View.VISIBLE else View.GONE
        }
        setupSelectAll(true)
        findViewById<EmptyView>(R.id.emptyView).setText("暂无草稿")
        findViewById<RecyclerView>(R.id.rlv_list).setLayoutManager(LinearLayoutManager(currentActivity))
        // The adapter is given this listener for its own item clicks; it recounts with isClickView
        // true so that select-all follows the rows.
        draftListAdapter().setItemClickListener(View.OnClickListener {
            updateSelectionState(true)
        })
        draftListAdapter().bindToRecyclerView(findViewById<RecyclerView>(R.id.rlv_list))
        // A row tap returns that draft; when needNotice is set, a confirm dialog comes first and
        // its cancel button is passed a null listener.
        draftListAdapter()
            .setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                val entity = draftListAdapter().data[position]
                if (needNotice) {
                    UiHelper.showConfirmDialog(
                            this,
                            "打开此草稿将覆盖之前编辑的内容，是否打开？",
                            DialogInterface.OnClickListener { dialog, which ->
                                finishWithResult(entity.id, entity.title, entity.content)
                            },
                            null
                    )
                } else {
                    finishWithResult(entity.id, entity.title, entity.content)
                }
            })
        findViewById<SwipeRefreshLayout>(R.id.p2rlv).setColorSchemeColors(Color.WHITE)
        findViewById<SwipeRefreshLayout>(R.id.p2rlv)
            .setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue())
        // Pull-to-refresh reloads the list through message 1.
        findViewById<SwipeRefreshLayout>(R.id.p2rlv).setOnRefreshListener {
            loadDrafts(true)
        }
        loadDrafts(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_topic_draft)
        this.registerBroadcastReceiver()
        initView()
        readIntentExtras()
    }

    /**
     * Applies the results that the background tasks post to stateHolder, keyed by the message
     * codes those tasks send.
     */
    override fun handleMessage(message: Message?) {
        val activity = currentActivity
        // Results that arrive after the activity is gone or finishing are dropped, so no view is
        // touched.
        if (activity == null || activity.isFinishing) {
            return
        }
        // 0: drafts loaded, 1: drafts refreshed, 2: drafts deleted, 3: check state changed, 4: selection counted
        when (message?.what) {
            0 -> {
                val data = message?.obj as List<TopicDraftEntity>
                draftListAdapter().setNewData(data)
                // Freshly loaded data is shown with select-all and the delete count reset, and no
                // listener is added again.
                setupSelectAll(false)
                findViewById<EmptyView>(R.id.emptyView).visibility =
                        if (data.isEmpty()) View.VISIBLE else View.GONE
            }
            1 -> {
                val data = message?.obj as List<TopicDraftEntity>
                draftListAdapter().setNewData(data)
                setupSelectAll(false)
                findViewById<EmptyView>(R.id.emptyView).visibility =
                        if (data.isEmpty()) View.VISIBLE else View.GONE
                // The spinner is stopped half a second after the new data is set.
                findViewById<SwipeRefreshLayout>(R.id.p2rlv)
                    .postDelayed(Runnable { findViewById<SwipeRefreshLayout>(R.id.p2rlv).setRefreshing(false) }, 500)
            }
            2 -> {
                // Flips edit mode exactly as a tap on top_delete would, showing or hiding the
                // delete bar, then reloads through message 0.
                findViewById<ColorPressChangeTextView>(R.id.top_delete).performClick()
                loadDrafts(false)
            }
            3 -> {
                draftListAdapter().notifyDataSetChanged()
                // Passing false leaves the select-all box as the user set it and only updates the
                // delete count.
                updateSelectionState(false)
            }
            4 -> {
                val map = message?.obj as HashMap<String, Any>
                val isClickView = map["changeCB"] as Boolean
                val allSelect = map["allSelect"] as Boolean
                val count = map["count"] as Int
                // The box is set only for counts from a row tap, where allSelect is true just when
                // no draft is unchecked.
                if (isClickView) {
                    findViewById<SmoothCheckBox>(R.id.cb_select_all).setChecked(allSelect)
                }
                updateDeleteButton(count)
            }
        }
    }
}
