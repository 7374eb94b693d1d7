/*
 * Shows a list of emulator games fetched for one game id, category and emulator type, and keeps
 * the download button of each on-screen row in step with the download manager. newInstance packs
 * the three ids into arguments, initViews reads them back and wires the list, adapter, header
 * spacer and page-state layout, and loadOtherGames posts the request and either fills the adapter
 * or switches the page to its error state. While the fragment is resumed, a handler message
 * repeats once a second, and each run restyles the buttons from the row's tagged entity and its
 * download record. onPause drops every pending message, which stops the loop until onResume starts
 * it again. Within this file, only the error view's click calls loadOtherGames.
 */
package com.norvinor.website.ui.fragment

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.norvinor.website.R
import com.norvinor.website.data.entity.EmuGameEntity
import com.norvinor.website.data.entity.EmuGameListEntity
import com.norvinor.website.http.JsonCallback
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.settings.DownloadManager2
import com.norvinor.website.ui.activity.EmuGameDetailActivity
import com.norvinor.website.ui.adapter.EmuGameAdapter
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor
import com.norvinor.website.ui.widget.DividerLine
import com.norvinor.website.ui.widget.page.PageStateLayout
import com.norvinor.website.util.AppDownloadHelper
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.handler.MessageCallback
import com.norvinor.website.util.handler.WeakHandler
import com.norvinor.website.util.ui.activity.BaseFragment
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.Response
import java.util.Locale

class EmuGameAdListFragment : BaseFragment(), MessageCallback {

    /**
     * Filled from arguments in initViews (0 when a key is absent) and sent as request parameters
     * by loadOtherGames.
     */
    private var gameId: Int = 0
    private var categoryId: Int = 0
    private var emuType: Int = 0
    private val emuGameAdapter: EmuGameAdapter by lazy {
        EmuGameAdapter()
    }

    /**
     * Message code for the one-second button refresh loop driven through handleMessage.
     */
    private val refreshWhat = 1
    /**
     * Created lazily on first use; its messages come back to handleMessage because this fragment
     * is passed as the callback.
     */
    private val mHandler by lazy {
        WeakHandler(this)
    }

    override fun getLayoutId(): Int = R.layout.fragment_page

    override fun initViews(view: View?) {
        arguments?.apply {
            gameId = this.getInt("extra_game_id", 0)
            categoryId = this.getInt("extra_category_id", 0)
            emuType = this.getInt("extra_emu_type", 0)
        }
        // Tapping the error state retries the whole request.
        view?.findViewById<PageStateLayout>(R.id.pageStateLayout)?.apply {
            this.setOnPageErrorClickListener {
                loadOtherGames()
            }
        }
        view?.findViewById<RecyclerView>(R.id.rv)?.apply {
            this.layoutManager = LinearLayoutManager(activityContext)
        }
        view?.findViewById<RecyclerView>(R.id.rv)?.apply {
            this.addItemDecoration(DividerLine.Builder(activityContext).apply {
                setLastOffset(20F)
                setDividerSize(15F)
                setColor(Color.WHITE)
            }.build())
        }
        // A 15dp coloured spacer placed above the first row; it has no btn_download, so
        // updateDownloadButtons skips it.
        emuGameAdapter.addHeaderView(View(activityContext).apply {
            layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(activityContext, 15F)
                )
            setBackgroundResource(
                R.color.list_footer_background
            )
        })
        emuGameAdapter.bindToRecyclerView(view?.findViewById(R.id.rv))
        // getItem can return null, in which case the click does nothing; otherwise the detail
        // screen opens for that game's id.
        emuGameAdapter.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { _, _, position ->
                emuGameAdapter.getItem(position)?.let {
                    EmuGameDetailActivity.start(activityContext, it.id)
                }
            }
    }

    /**
     * Builds a POST with the game id, category, current user identifier and emulator type, and
     * applies the result asynchronously through the callback below.
     */
    fun loadOtherGames() {
        RequestFactory.postRequest<EmuGameListEntity>("https://service.example/v99/App/EmuOtherList.aspx", activityContext).apply {
            this.params("Id", gameId)
            this.params("Category", categoryId)
            this.params("UserId", AppPreferences.getUserIdentifier())
            this.params("EmuType", emuType)
            this@apply.execute(object :
                JsonCallback<EmuGameListEntity>(activityContext, EmuGameListEntity::class.java) {
                // Any transport or parse failure leaves the old adapter data in place and only
                // switches the page to its error view, whose click calls this method again.
                override fun onError(response: Response<EmuGameListEntity>?) {
                    super.onError(response)
                    view?.findViewById<PageStateLayout>(R.id.pageStateLayout)?.apply {
                        this.showError()
                    }
                }

                // If the view is already gone or the body is null, nothing changes on screen.
                override fun onSuccess(response: Response<EmuGameListEntity>?) {
                    view?.findViewById<PageStateLayout>(R.id.pageStateLayout)?.apply {
                        response?.body()?.let {
                            // Only code 0 counts as success; any other code toasts the server's
                            // message and shows the error view.
                            if (it.code == 0) {
                                this.showContent()
                                // An empty list first shows content and then the empty state, and
                                // the adapter is still given the empty list, so old rows are
                                // cleared.
                                if (it.data.isEmpty()) {
                                    this.showEmpty()
                                }
                                emuGameAdapter.setNewData(it.data)
                            } else {
                                UiHelper.showToast(activityContext, it.message)
                                this.showError()
                            }
                        }
                    }
                }
            })
        }
    }

    /**
     * Each refresh message updates the buttons and schedules the next one a second later, so the
     * loop runs until onPause clears the queue.
     */
    override fun handleMessage(message: Message?) {
        when (message?.what) {
            refreshWhat -> {
                updateDownloadButtons()
                // Removing any queued refresh first keeps only one pending chain, so an extra
                // trigger cannot double the update rate.
                mHandler.removeMessages(refreshWhat)
                mHandler.sendEmptyMessageDelayed(
                    refreshWhat, 1000L
                )
            }
        }
    }

    /**
     * Walks only the RecyclerView's attached child views, so only rows currently on screen are
     * updated, and rows without a btn_download are skipped.
     */
    private fun updateDownloadButtons() {
        view?.findViewById<RecyclerView>(R.id.rv)?.apply {
            for (i in 0 until this.childCount) {
                val view = this.getChildAt(i)
                val download =
                    view.findViewById<ProgressButtonColor>(R.id.btn_download)
                download?.let {
                    // Relies on the adapter having stored the row's EmuGameEntity as the button
                    // tag; the `as` cast throws for any other tag, including null.
                    val entity = download.tag as EmuGameEntity
                    val url: String =
                        if (entity.fileLink.isNotBlank() && !entity.fileLink.toLowerCase(Locale.CHINESE).contains("#") && !entity.fileLink.toLowerCase(
                                Locale.CHINESE
                            ).contains("http")
                        ) {
                            entity.fileLink
                        } else {
                            ""
                        }
                    if (url.isBlank()) {
                        // A null record means no download exists for this game id, and the button
                        // falls back to state 0 with the status text.
                        val game = DownloadManager2.getDownload(entity.id, -666)
                        if (game != null) {
                            // Status 1 maps to button state 2, status 0 to state 1 with a
                            // percentage, status 2 to unzip progress or state 3, and anything else
                            // to state 0.
                            when (game.status) {
                                1 -> {
                                    download.setState(2)
                                    download.setCurrentText(
                                        AppDownloadHelper.getEmuStatusText(
                                            activityContext,
                                            entity
                                        )
                                    )
                                }
                                0 -> {
                                    download.setState(1)
                                    // Percentage example: downloadSize 512 and size 1024 give
                                    // 512*100/1024 = 50; coerceAtLeast(1) keeps a zero size from
                                    // becoming a divide by zero.
                                    download.setProgressText(
                                        "",
                                        (game.downloadSize * 100 / game.size.coerceAtLeast(1)).toFloat()
                                    )
                                }
                                2 -> {
                                    val text =
                                        AppDownloadHelper.getEmuStatusText(activityContext, entity)
                                    // The unzip progress bar is shown only when the status text
                                    // equals the waitZip string resource; otherwise state 3 is
                                    // shown with that text.
                                    if (text == context?.getString(R.string.waitZip)) {
                                        download.setState(1)
                                        var progress = 0F
                                        try {
                                            // Example: zipSize 30 and unzip size 120 give
                                            // 30*100/120 = 25; if this throws, progress stays 0.
                                            progress =
                                                (game.zipSize.toFloat() * 100f / game.getmUnzipSize().toFloat())
                                            Log.d(
                                                "ADListEmuZip",
                                                "unzip=${game.getmUnzipSize()};zip=${game.zipSize};progress=$progress"
                                            )
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                        download.setProgressText(
                                            text,
                                            progress
                                        )
                                    } else {
                                        download.setState(3)
                                        download.setCurrentText(text)
                                    }
                                }
                                else -> {
                                    download.setState(0)
                                    download.setCurrentText(
                                        AppDownloadHelper.getEmuStatusText(
                                            activityContext,
                                            entity
                                        )
                                    )
                                }
                            }
                        } else {
                            download.setState(0)
                            download.setCurrentText(
                                AppDownloadHelper.getEmuStatusText(
                                    activityContext,
                                    entity
                                )
                            )
                        }
                    } else {
                        // This branch sets a fixed label and a grey background but does not call
                        // setState.
                        download.setCurrentText("下载")
                        download.setmBackgroundColor(Color.GRAY)
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Clears every queued message, including the pending refresh, so no button updates run
        // while the fragment is paused.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onResume() {
        super.onResume()
        // Starts the refresh loop immediately; handleMessage then keeps it going.
        mHandler.sendEmptyMessage(refreshWhat)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        /**
         * The three keys written here must match the keys initViews reads, or those values
         * silently fall back to 0.
         */
        fun newInstance(id: Int, categoryId: Int, emuType: Int): EmuGameAdListFragment {
            return EmuGameAdListFragment().apply {
                this.arguments = Bundle().apply {
                    this.putInt("extra_game_id", id)
                    this.putInt("extra_category_id", categoryId)
                    this.putInt("extra_emu_type", emuType)
                }
            }
        }
    }
}
