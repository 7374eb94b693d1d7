/*
 * Lists the stored user's gold log page by page in a ListView and shows an empty view when there
 * is nothing to list. onCreate builds the adapter, sets up the views and requests page one.
 * Scrolling flush to the bottom asks for the page after the one held in mGoldRecordList. Each
 * successful reply replaces mGoldRecordList, so afterwards its pageIndex and mHasGetAll describe
 * the latest page received. requestingGoldRecord is set when a request starts and cleared in
 * onFinish, so only one request runs at a time.
 */
package com.norvinor.website.ui.activity

import android.os.Bundle
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvinor.core.graphics.ShadowDrawable
import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.data.entity.GoldRecordList
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.GoldRecordAdapter
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response as OkGoResponse
import com.lzy.okgo.request.base.Request

import okhttp3.Response

class GoldRecordActivity : BaseActivity() {


    private lateinit var guideLinkView: TextView
    private lateinit var emptyView: LinearLayout
    private lateinit var listView: ListView
    private lateinit var goldRecordAdapter: GoldRecordAdapter
    /**
     * Guards loadGoldRecords: true from the moment a request is built until its onFinish runs, so
     * repeated scroll events don't start duplicate requests.
     */
    private var requestingGoldRecord: Boolean = false
    /**
     * Holds the latest parsed reply; the scroll listener reads its pageIndex and mHasGetAll to
     * decide whether and which page to fetch next.
     */
    private var mGoldRecordList = GoldRecordList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gold_record)

        goldRecordAdapter = GoldRecordAdapter(currentActivity)

        registerBroadcastReceiver()
        initSplash()
        initView()
        loadGoldRecords(1)
    }

    private val scrollListener = object :AbsListView.OnScrollListener{
        override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {


        }

        // onScroll fires many times while the list moves; a fetch is triggered only when the last
        // item is visible and its view's bottom sits exactly on the list's bottom edge. Example:
        // 20 rows with 8 visible starting at row 12 gives 12 + 8 = 20, so the bottom check runs.
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                val childAt = listView.getChildAt(listView.childCount - 1)
                if (childAt != null && childAt.bottom == listView.height) {
                    // Once the last page has been seen, further scrolling requests nothing.
                    if (!mGoldRecordList.mHasGetAll) {
                        loadGoldRecords(mGoldRecordList.pageIndex + 1)
                    }
                }
            }
        }

    }

    private fun loadGoldRecords(page: Int) {
        // A call made while another request is in flight is dropped, not queued.
        if (requestingGoldRecord) {
            return
        }
        requestingGoldRecord = true

        RequestFactory.postRequest<GoldRecordList>("https://service.gamesite.example/v99/User/GoldLog.aspx", currentActivity)
                .params("page", page)
                .params("userid", AppPreferences.getUserIdentifier())
                .execute(object : ToastCallback<GoldRecordList>(currentActivity) {

                    override fun onStart(request: Request<GoldRecordList, out Request<Any, Request<*, *>>>?) {
                        super.onStart(request)
                        HiddenSplash(true)
                    }


                    override fun onError(response: OkGoResponse<GoldRecordList>?) {
                        super.onError(response)
                    }

                    override fun onSuccess(response: OkGoResponse<GoldRecordList>?) {
                        if (response != null) {
                            // Replaces the held state even for a non-zero code, so pageIndex
                            // follows whatever the server returned.
                            mGoldRecordList = response.body()
                            if (mGoldRecordList.code == 0) {
                                val moneyList = mGoldRecordList.moneyList
                                //没有数据，就是第一页为空
                                if (mGoldRecordList.pageIndex == 1 && mGoldRecordList.pageSize == 0) {//没有数据
                                    goldRecordAdapter.clearRecords()
                                    // Message 1 hides the empty view and message 0 shows it, so a
                                    // first page with no records and a non-zero code both
                                    // show it.
                                    stateHolder.sendEmptyMessage(0)
                                    // Marking everything fetched stops the scroll listener from
                                    // asking for more pages.
                                    mGoldRecordList.mHasGetAll = true
                                } else if (moneyList != null && moneyList.size > 0) {
                                    // Records are appended, so earlier pages stay in the list.
                                    goldRecordAdapter.addRecords(moneyList)
                                } else {//就代表没有数据了，翻页到后面没数据了
                                    mGoldRecordList.mHasGetAll = true
                                }
                            } else {
                                stateHolder.sendEmptyMessage(0)
                            }
                        }
                    }

                    override fun onFinish() {
                        // Runs after success or error; clearing requestingGoldRecord here is what
                        // lets the next page be requested.
                        super.onFinish()
                        HiddenSplash(false)
                        requestingGoldRecord = false
                    }


                    // Always returns a GoldRecordList, so a reply without a body still arrives as
                    // an empty list object; otherwise parseResult fills its fields from the body
                    // text.
                    override fun convertResponse(response: Response?): GoldRecordList {
                        val recordList = GoldRecordList()
                        if (response != null && response.body() != null) {
                            recordList.parseResult(response.body()!!.string())
                        }
                        return recordList
                    }
                })
    }

    private fun initView() {
        emptyView = findViewById(R.id.tv_empty)
        listView = findViewById(R.id.moneyLogList)
        listView.adapter = goldRecordAdapter
        listView.setOnScrollListener(scrollListener)
        guideLinkView = findViewById(R.id.guidLinkView)
        val builder = SpannableStringBuilder()
                .append(resources.getString(R.string.icon_tixing_e68d))

        val color = ContextCompat.getColor(currentActivity, R.color.color_red_light)
        // The span covers only the icon glyph appended so far; with SPAN_EXCLUSIVE_EXCLUSIVE the
        // spaces and text appended afterwards keep the default colour.
        builder.setSpan(ForegroundColorSpan(color),
                0,
                builder.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append("  ")
                .append("速看☞快速赚取金币攻略")
        guideLinkView.text = builder

        val shapeColor = ContextCompat.getColor(currentActivity, R.color.color_red_bright)
        val borderColor = ContextCompat.getColor(currentActivity, R.color.color_red_dark)
        // Gives the guide link a rounded background filled with color_red_bright and bordered with
        // color_red_dark, drawn by ShadowDrawable into the view.
        ShadowDrawable.Builder(currentActivity)
                .apply {
                    setShapeColor(shapeColor)
                    setShapeRadius(resources.getDimension(R.dimen.dp_3))
                    setBorderColor(borderColor)
                    setBorderWidth(resources.getDimension(R.dimen.dp_0_5))
                    into(guideLinkView)
                }

        guideLinkView.setOnClickListener {
            TopicDetailActivity.start(currentActivity, 24279L)
        }
        findViewById<TextView>(R.id.guideArrowView).text = "详情 ${resources.getString(R.string.user_record_title)}"

        findViewById<RelativeLayout>(com.leto.game.fcm.R.id.btn_back).setOnClickListener {
            finish()
        }
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        // Codes other than 0 and 1, and a null message, change nothing beyond the base handling.
        when(msg?.what){
            0->{
                emptyView.visibility = View.VISIBLE
            }
            1->{
                emptyView.visibility = View.GONE
            }
        }
    }

}
