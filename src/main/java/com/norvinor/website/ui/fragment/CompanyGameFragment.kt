/*
 * Shows a paged list of games for one company id and keeps each visible row's download button in
 * step with its download task. newInstance stores the id in the arguments and onCreate reads it
 * back. initViews wires the adapter, makes the first loadPage call and starts a loop that calls
 * refreshDownloadStates once per second. Each response appends rows to items and passes the
 * company's reply count to the registered listener. refreshDownloadStates compares the current
 * network type with lastNetworkType to pause or re-enqueue downloads, and may ask the user to
 * confirm before continuing.
 */
package com.norvinor.website.ui.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.norvinor.website.util.JsonUtil
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.core.widget.SwipeRefreshPagerLayout
import com.norvinor.website.data.database.DownloadDao
import com.norvinor.website.data.entity.AppEntity
import com.norvinor.website.data.entity.BaseBodyEntity
import com.norvinor.website.data.entity.CompanyEntity
import com.norvinor.website.http.ListCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.main.adapter.ModuleStyleAdapter
import com.norvinor.website.main.data.ModuleViewTypeEnum
import com.norvinor.website.main.entity.ModuleStyleItemEntity
import com.norvinor.website.main.model.ModuleItemGameModel
import com.norvinor.website.main.model.ModuleItemModel
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.dialog.DeviceUtils3
import com.norvinor.website.util.dialog.UiHelper as ToastUtils
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.network.downloads.DownloadController
import com.norvinor.website.util.ui.activity.BaseFragment
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.leto.game.fcm.R

/**
 * 厂商游戏列表
 */
class CompanyGameFragment : BaseFragment(), MessageCallback {
    /**
     * The bundle key must match the one read in onCreate, or the fragment falls back to company id
     * 0.
     */
    companion object {
        fun newInstance(companyId: Long): CompanyGameFragment {
            val fragment = CompanyGameFragment()
            val bundle = Bundle()
            bundle.putLong("arg.param.company.id.name", companyId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private lateinit var mSwipeRefreshLayout: SwipeRefreshPagerLayout
    private lateinit var mRecyclerView: RecyclerView
    /**
     * One-based page number sent as "Page"; load-more raises it before loadPage, and onError
     * lowers it again so a failed page is asked for again.
     */
    private var page = 1
    /**
     * Holds the rows of all loaded pages: it is cleared when page 1 loads, appended to in
     * onSuccess, and whether it is empty decides between the EMPTY and SUCCESS page status.
     */
    private val items: MutableList<ModuleItemModel> = mutableListOf()
    private var companyId: Long = 0
    /**
     * Taken from the first "CpInfo" entry of each response and passed to the listener.
     */
    private var replyCount = 0
    private var listener: OnReplyCountListener? = null

    /**
     * Carries message what 1, which drives the one-second refresh loop in handleMessage.
     */
    private val handler = WeakHandler<MessageCallback>(this)

    private val adapterLazy = lazy {
        ModuleStyleAdapter()
    }
    private val mAdapter by adapterLazy

    /**
     * 最后一次的网络类型
     */
    private var lastNetworkType = -1

    override fun getLayoutId(): Int {
        return R.layout.fragment_company_game_list
    }

    /**
     * Order matters: the adapter is bound and given items before load-more is enabled, then page 1
     * is requested and polling starts.
     */
    override fun initViews(view: View) {
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout)
        mRecyclerView = view.findViewById(R.id.recyclerView)
        mSwipeRefreshLayout.setEmptyVerticalBias(0.3f)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter.apply {
            bindToRecyclerView(mRecyclerView)
        }.setNewData(items)
        // Load-more increments page first, so loadPage asks for the next page; for example, after
        // page 1 loads, the next scroll requests page 2.
        mAdapter.setOnLoadMoreListener({
            page++
            loadPage()
        }, mRecyclerView)
        loadPage()
        // Starts the polling loop; handleMessage schedules each later tick.
        handler.sendEmptyMessage(1)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no stored id, companyId stays 0.
        companyId = arguments?.getLong("arg.param.company.id.name", 0) ?: 0
    }

    /**
     * Dropping pending what-1 messages stops the refresh loop, because each tick only reschedules
     * itself from handleMessage.
     */
    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(1)
    }

    /**
     * 刷新下载状态
     */
    private fun refreshDownloadStates() {
        // Only child views currently attached to the RecyclerView are checked, so rows that are
        // off screen are not updated until they are shown again.
        val childCount = mRecyclerView.childCount
        val networkType = DeviceUtils3.getNetworkType(activityContext)
        //网络变化：0 无变化，1 无网络，2 切换到网络类型0，3 切换到网络类型1
        var networkChange = if (networkType == -1) 1 else 0
        if (networkType == 0 && lastNetworkType != networkType) {
            networkChange = 2
        }
        if (networkType == 1 && lastNetworkType != networkType) {
            networkChange = 3
        }
        //是否存在需要下载的游戏
        var exitDownloadGames = false

        for (i in 0 until childCount) {
            val progressButtonColor =
                mRecyclerView.getChildAt(i).findViewById<ProgressButtonColor>(R.id.downloadButton)
                    ?: continue
            // Every row holding a downloadButton is expected to carry its AppEntity as the
            // button's tag; any other tag makes this cast throw.
            val item = progressButtonColor.tag as AppEntity
            //查找下载任务信息
            val download = DownloadManager2.getDownload(item.appId, item.versionCode)
            //存在下载链接,单独处理,不支持下载
            val link = if (!StringUtils.isEmpty(item.fileLink)) {
                if (item.fileLink.contains("#", true)
                    || item.fileLink.contains("http", true)
                ) "" else item.fileLink
            } else ""
            if (StringUtils.isEmpty(link)) {
                if (download != null) {
                    // Status-to-button mapping: status 2 gives state 3, 0 gives state 1 with a
                    // percentage, 1 gives state 2, and any other status gives state 0.
                    if (download.status == 2) {
                        progressButtonColor.setState(3)
                        progressButtonColor.setCurrentText(
                            AppDownloadHelper.getDownloadStatusText(activityContext, item)
                        )
                    } else {
                        // A task with status 0 is stopped, set to 1 and saved whenever the network
                        // changed. Only on change 3 is it set back to 0, enqueued again and saved
                        // a second time. Either way it is counted for the dialog check below.
                        if (download.status == 0 && networkChange != 0) {
                            download.status = 1
                            DownloadController.stopDownload(activityContext, download)
                            DownloadDao.updateDownloadStatusAsync(activityContext, download)
                            if (networkChange == 3) {
                                download.status = 0
                                DownloadController.enqueue(activityContext, download)
                                DownloadDao.updateDownloadStatusAsync(activityContext, download)
                            }
                            exitDownloadGames = true
                        }
                        // Records the current size on every tick.
                        download.downloadBeforeSize = download.downloadSize
                        when (download.status) {
                            0 -> {
                                progressButtonColor.setState(1)
                                // Percent is downloadSize*100/size, with size forced to at least 1
                                // to avoid dividing by zero; 512 of 2048 gives 25.
                                progressButtonColor.setProgressText(
                                    "",
                                    download.downloadSize * 100 / download.size.coerceAtLeast(1)
                                )
                            }
                            1 -> {
                                progressButtonColor.setState(2)
                                progressButtonColor.setCurrentText(
                                    AppDownloadHelper.getDownloadStatusText(
                                        activityContext,
                                        item
                                    )
                                )
                            }
                            else -> {
                                progressButtonColor.setState(0)
                                progressButtonColor.setCurrentText(
                                    AppDownloadHelper.getDownloadStatusText(
                                        activityContext,
                                        item
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // No task exists for this app and version, so the button shows state 0.
                    progressButtonColor.setState(0)
                    progressButtonColor.setCurrentText(
                        AppDownloadHelper.getDownloadStatusText(
                            activityContext,
                            item
                        )
                    )
                }
            } else {
                // A kept link turns the button into a gray "下载" button whose click only shows the
                // link in a toast.
                progressButtonColor.setCurrentText("下载")
                progressButtonColor.setOnClickListener {
                    ToastUtils.showToast(activityContext, link)
                }
                progressButtonColor.setmBackgroundColor(Color.GRAY)
            }
        }

        // The dialog needs all four: no network or a change to type 0, a previous type of 1, at
        // least one status-0 task stopped in this pass, and the reminder preference on. For
        // example, going from type 1 to type 0 with one running download shows it.
        if ((networkChange == 1 || networkChange == 2)
            && lastNetworkType == 1
            && exitDownloadGames
            && AppPreferences.isWifiRemind()
        ) {
            //手机数据流量下载提示
            ToastUtils.showDialog(activityContext,
                "网络提醒",
                "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)",
                "继续",
                DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                    for (i in 0 until childCount) {
                        // On confirm, the children are walked again using the count taken at the
                        // start of this pass; each task whose status is not 2 is set to 0,
                        // stopped, enqueued again and saved.
                        val progressButtonColor =
                            mRecyclerView.getChildAt(i).findViewById<ProgressButtonColor>(R.id.downloadButton)
                                ?: continue
                        val appEntity = progressButtonColor.tag as AppEntity
                        //查找下载任务信息
                        val download =
                            DownloadManager2.getDownload(appEntity.appId, appEntity.versionCode)
                        if (download != null && download.status != 2) {
                            download.status = 0
                            DownloadController.stopDownload(activityContext, download)
                            DownloadController.enqueue(activityContext, download)
                            DownloadDao.updateDownloadStatusAsync(activityContext, download)
                            download.downloadBeforeSize = download.downloadSize
                        }
                        progressButtonColor.setCurrentText(
                            AppDownloadHelper.getDownloadStatusText(
                                activityContext,
                                appEntity
                            )
                        )
                    }
                },
                "取消",
                null)
        }
        // Saved last so the next tick detects changes against this one.
        lastNetworkType = networkType
    }

    override fun handleMessage(msg: Message?) {
        if (msg == null) {
            return
        }
        when (msg.what) {
            1 -> {
                refreshDownloadStates()
                // Removing before sending keeps at most one what-1 message pending, so ticks stay
                // about 1000 ms apart.
                handler.removeMessages(1)
                handler.sendEmptyMessageDelayed(1, 1000)
            }
        }
    }

    /**
     * 加载分页数据
     */
    private fun loadPage() {
        // A page of 0 or less is reset to 1. Page 1 clears the list and shows LOADING; later pages
        // keep the current content visible.
        if (page <= 0) {
            page = 1
        }
        if (page == 1) {
            mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.LOADING)
            items.clear()
            mAdapter.notifyDataSetChanged()
        } else {
            mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
        }
        RequestFactory.postEntityRequest<List<ModuleItemModel>>(
            context,
            "https://service.gamecenter.example/v99/Info/CpDetail.aspx"
        )
            .params("cpId", companyId)
            .params("UserId", AppPreferences.getDeviceIdentifier())
            .params("Page", page)
            .execute(object : ListCallback<ModuleItemModel>() {
                // Reads the first "CpInfo" entry for the reply count, then wraps each parsed style
                // entity as a standard-type module with sort 0. Returns null when jsonData is
                // missing or its text cannot be parsed.
                override fun parseData(jsonData: JSON?, jsonObjectBody: JSONObject): List<ModuleItemModel>? {
                    val cpInfoJsonArray = jsonObjectBody.getJSONArray("CpInfo")
                    if (cpInfoJsonArray != null && cpInfoJsonArray.size > 0) {
                        val jsonText = cpInfoJsonArray.getJSONObject(0).toJSONString()
                        val entity = JsonUtil.parseObject(jsonText, CompanyEntity::class.java)
                        if (entity != null) {
                            LogUtil.log("TEST", entity.toString())
                            replyCount = entity.replyCount
                            // The listener is called through post, which runs it on the view's UI
                            // thread.
                            mSwipeRefreshLayout?.post {
                                getListener()?.onReplyCount(replyCount)
                            }
                        }
                    }
                    jsonData ?: return null
                    val dataJsonText = jsonData.toJSONString() ?: return null
                    val entities = JsonUtil.parseList(dataJsonText, ModuleStyleItemEntity::class.java)
                        ?: return null
                    val datas = mutableListOf<ModuleItemModel>()
                    entities.forEach {
                        val model = ModuleItemModel().apply {
                            moduleViewTypeEnum = ModuleViewTypeEnum.MODULE_STANDARD_VIEW_TYPE
                            sort = 0
                        }
                        val itemModel = ModuleItemGameModel()
                        itemModel.convertFromStyleItemEntity(it)
                        model.viewData = itemModel
                        datas.add(model)
                    }
                    return datas
                }

                override fun onSuccess(body: BaseBodyEntity<List<ModuleItemModel>>) {
                    // An empty page, or one with fewer rows than pageSize, ends load-more; for
                    // example, 7 rows with a pageSize of 10 ends paging.
                    val datas = body.body as MutableList<ModuleItemModel>?
                    if (datas.isNullOrEmpty()) {
                        mAdapter.loadMoreEnd()
                    } else {
                        if (datas.size < body.pageSize) {
                            mAdapter.loadMoreEnd()
                        } else {
                            mAdapter.loadMoreComplete()
                        }
                        items.addAll(datas)
                    }
                    mAdapter.notifyDataSetChanged()
                    // The status depends on all rows accumulated so far, so an empty later page
                    // still shows SUCCESS.
                    if (items.isEmpty()) {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                    } else {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                }

                override fun onError(
                    responseCode: Int,
                    message: String?,
                    errorBody: BaseBodyEntity<List<ModuleItemModel>>?
                ) {
                    // Only pages after the first are rolled back; a failed page 1 leaves page at
                    // 1, and the message or a fallback text is shown as a toast.
                    if (page > 1) {
                        page--
                        mAdapter.loadMoreFail()
                    }
                    if (items.isEmpty()) {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.EMPTY, "未匹配到游戏")
                    } else {
                        mSwipeRefreshLayout.setPageStatus(SwipeRefreshPagerLayout.PageStatus.SUCCESS)
                    }
                    ToastUtils.showStyledToast(context, message ?: "获取游戏数据失败")
                }
            })
    }

    /**
     * Implemented by the host to receive the company reply count after each response.
     */
    interface OnReplyCountListener {
        fun onReplyCount(count: Int)
    }

    fun getListener(): OnReplyCountListener? {
        return listener
    }

    /**
     * Passing null stops reply-count callbacks.
     */
    fun setListener(l: OnReplyCountListener?) {
        listener = l
    }
}
