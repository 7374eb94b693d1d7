/*
 * Hosts a search box that switches between a history fragment and a results fragment inside
 * R.id.content, based on an int search type read from the launching intent. initView copies that
 * type, plus the session id and data-source extras for the results fragment, into each fragment's
 * arguments before either is shown. It then wires up the cancel, clear, search-icon, IME and
 * text-change handlers. performSearch is the single path that runs a query: for article and topic
 * types it stores the text in preferences history, refreshes the history view and switches to
 * results before handing the text to the results fragment. The subject type opens on results and
 * never stores history, and currentFragment records which fragment is visible so switching can
 * hide the other.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.norvinor.website.R
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.fragment.ArticleHistorySearchFragment
import com.norvinor.website.ui.fragment.ArticleSearchFragment
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import kotlinx.android.synthetic.main.activity_article_search.*

class ArticleSearchActivity : BaseActivity() {

    // Each fragment is created once and reused, so switching only hides or shows it and its state
    // survives.
    private val historyFragment by lazy { ArticleHistorySearchFragment() }
    private val searchFragment by lazy { ArticleSearchFragment() }
    // Null until the first switchFragment call, so the first switch has nothing to hide.
    private var currentFragment: Fragment? = null

    /**
     * 搜索类型
     */
    private var mSearchType = SEARCH_TYPE_ARTICLE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_search)
        registerBroadcastReceiver()

        initView()
    }

    private fun initView() {
        // A missing extra falls back to the article type.
        this.mSearchType = this.intent.getIntExtra(SEARCH_TYPE, SEARCH_TYPE_ARTICLE)
        val historyBundle = Bundle()
        historyBundle.putInt(SEARCH_TYPE, this.mSearchType)
        historyFragment.arguments = historyBundle
        val searchBundle = Bundle()
        searchBundle.putInt(SEARCH_TYPE, this.mSearchType)
        // Falls back to -1 when absent, the same value startActivity uses by default.
        searchBundle.putInt(SEARCH_SESSION_ID, this.intent.getIntExtra(SEARCH_SESSION_ID, -1))
        // startActivity never sets this extra, so launches through it always pass 0 here.
        searchBundle.putInt(SEARCH_SUBJECT_DATA_FROM,this.intent.getIntExtra(SEARCH_SUBJECT_DATA_FROM,0))
        // Arguments are set here, before either fragment is added in switchFragment.
        searchFragment.arguments = searchBundle

        this.tv_cancel.setOnClickListener {
            finish()
        }
        this.iv_clear.setOnClickListener {
            // Setting empty text triggers afterTextChanged, which hides this button and, for
            // article or topic, returns to history.
            this.et_search.setText("")

        }
        this.iv_search.setOnClickListener {
            performSearch()
        }
        // The keyboard is requested 500 ms after setup rather than straight away during onCreate.
        this.et_search.postDelayed({
            ToastUtils.showSoftInput(this, this.et_search)
        }, 500)
        // Only the IME search action is consumed; any other action returns false and gets default
        // handling.
        this.et_search.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    performSearch()
                    return@setOnEditorActionListener true
                }
            }
            return@setOnEditorActionListener false
        }
        this.et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                if (s == null) return
                // Emptying the box sends article and topic searches back to history, while subject
                // searches stay on the results list.
                if (s.isEmpty()) {
                    this@ArticleSearchActivity.iv_clear.visibility = View.GONE
                    if (this@ArticleSearchActivity.mSearchType == SEARCH_TYPE_ARTICLE || this@ArticleSearchActivity.mSearchType == SEARCH_TYPE_TOPIC) {
                        switchFragment(1)
                    }
                } else {
                    this@ArticleSearchActivity.iv_clear.visibility = View.VISIBLE
                }
            }
        })
        // Tapping a history entry fills the box, puts the cursor at its end and runs the search as
        // if it had been typed.
        this.historyFragment.setClickListener(object : ArticleHistorySearchFragment.OnHistoryClickListener {
            override fun onClick(str: String) {
                this@ArticleSearchActivity.et_search.setText(str)
                this@ArticleSearchActivity.et_search.setSelection(str.length)
                performSearch()
            }
        })

        // Subject opens straight on results; every other type value opens on history.
        if (this.mSearchType == SEARCH_TYPE_SUBJECT) {
            switchFragment(2)
        } else {
            switchFragment(1)
        }
    }

    // An id of 1 shows history and 2 shows results; any other id changes nothing.
    private fun switchFragment(id: Int) {

        val ft = supportFragmentManager.beginTransaction()
        when (id) {
            1 -> {//历史搜索
                // The previous fragment is hidden only when it differs, so selecting the same
                // fragment again just shows it.
                if (currentFragment != null && currentFragment != historyFragment) {
                    ft.hide(currentFragment!!)
                }
                // The first use adds the fragment and later uses show it, so one instance is never
                // added twice.
                if (!supportFragmentManager.fragments.contains(historyFragment)) {
                    ft.add(R.id.content, historyFragment).commit()
                } else {
                    ft.show(historyFragment).commit()
                }
                currentFragment = historyFragment
            }
            2 -> {//列表搜索
                if (currentFragment != null && currentFragment != searchFragment) {
                    ft.hide(currentFragment!!)
                }
                if (!supportFragmentManager.fragments.contains(searchFragment)) {
                    ft.add(R.id.content, searchFragment).commit()
                } else {
                    ft.show(searchFragment).commit()
                }
                currentFragment = searchFragment
            }
        }

    }

    /**
     * 隐藏输入法
     */
    override fun onPause() {
        // The keyboard is hidden whenever the activity leaves the foreground.
        super.onPause()
        //隐藏软键盘
        ToastUtils.hideSoftInput(this, this.et_search)

    }

    /**
     * 执行搜索
     */
    private fun performSearch() {
        var searchText = this.et_search.text.toString()
        // Article and topic types reject empty text, but subject searches may run with an empty
        // query.
        if (searchText.isEmpty() && this.mSearchType != SEARCH_TYPE_SUBJECT) {
            ToastUtils.showToast(this, "")
            return
        }
        //隐藏软键盘
        ToastUtils.hideSoftInput(this, this.et_search)
        // Subject skips history and switching because it is already showing results.
        when (this.mSearchType) {
            SEARCH_TYPE_ARTICLE, SEARCH_TYPE_TOPIC -> {
                //存储搜索记录
                saveSearchHistory(searchText)
                historyFragment.refreshHistoryViews()
                //切换到列表展示
                switchFragment(2)
            }
        }

        // Runs for every type, including the empty query that subject allows.
        searchFragment.search(searchText)
    }

    /**
     * 保存搜索记录
     */
    private fun saveSearchHistory(searchText: String) {
        // Other types yield an empty string, though this is only called for article and topic.
        var historyValue = when (this.mSearchType) {
            SEARCH_TYPE_ARTICLE -> AppPreferences.getArticleHistoryRecord()
            SEARCH_TYPE_TOPIC -> AppPreferences.getTopicHistoryRecord()
            else -> ""
        }

        // History is one comma-joined string with the newest entry first.
        if (!StringUtils.isEmpty(historyValue)) {
            val historyRecords = historyValue.split(",").toMutableList()
            // A repeated term is not moved to the front; the stored order stays as it was.
            if (historyRecords.contains(searchText)) {
                return
            } else {
                // With 16 entries stored, index 15 (the oldest) is dropped and the new term goes
                // in at index 0, so the count stays at 16.
                if (historyRecords.size >= 16) {
                    historyRecords.removeAt(15)
                }
                historyRecords.add(0, searchText)
                historyValue = historyRecords.joinToString(",")
            }
        } else {
            historyValue = searchText
        }
        when (this.mSearchType) {
            SEARCH_TYPE_ARTICLE -> AppPreferences.setArticleHistoryRecord(historyValue)
            SEARCH_TYPE_TOPIC -> AppPreferences.setTopicHistoryRecord(historyValue)
        }
    }

    // SEARCH_TYPE_* ints are the values of the type extra; the string constants are keys shared by
    // the intent and the fragment bundles.
    companion object {
        const val SEARCH_TYPE = "search_type"
        const val SEARCH_SESSION_ID = "search_session_id"
        const val SEARCH_SUBJECT_DATA_FROM = "search_subject_data_from"
        const val SEARCH_TYPE_ARTICLE = 0
        const val SEARCH_TYPE_SUBJECT = 1
        const val SEARCH_TYPE_TOPIC = 2

        /**
         * 启动活动
         * @param context Context
         * @param type Int
         * @param sessionId Int
         */
        @JvmStatic
        fun startActivity(context: Context, type: Int, sessionId: Int = -1) {
            // No data-source extra is put here, so initView reads 0 for it.
            val intent = Intent(context, ArticleSearchActivity::class.java)
            intent.putExtra(SEARCH_TYPE, type)
            intent.putExtra(SEARCH_SESSION_ID, sessionId)
            context.startActivity(intent)
        }
    }

}
