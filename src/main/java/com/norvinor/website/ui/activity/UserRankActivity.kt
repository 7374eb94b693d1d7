/*
 * Builds a scrolling ranking page with a banner, a header showing the avatar and nickname, and up
 * to four sections inserted into one LinearLayout: limited ranks, permanent ranks, a paged
 * carousel of users, and notice lines. onCreate wires the scroll-driven title bar and the apply
 * button, then, only when a stored user identifier exists, registers an update receiver and calls
 * loadRankData. loadRankData posts the user id and fills four observable lists from the parsed
 * entity. On the first data each section is created; on later loads its adapter is refreshed, and
 * it is removed when its list comes back empty. configureSection picks each section's slot among
 * the parent's children, so the order of creation decides top margins and which side the title
 * cover sits on. A single Handler runs the carousel auto-scroll, which is cancelled whenever the
 * carousel is rebuilt and when the activity is destroyed.
 */
package com.norvinor.website.ui.activity

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.databinding.ObservableArrayList
import android.databinding.ObservableList
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.UserRankDataInfoEntity
import com.norvinor.website.data.entity.UserRankInfoEntity
import com.norvinor.website.data.entity.UserRankUserInfoEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences as ShareManager
import com.norvinor.website.ui.adapter.MainTabAdapter as BaseFragmentPagerAdapter
import com.norvinor.website.ui.adapter.BindingAdapter
import com.norvinor.website.ui.adapter.LimitedQuickAdapter
import com.norvinor.website.ui.broadcast.UserRankUpdateReceiver
import com.norvinor.website.ui.fragment.UserRankUserInfoFragment
import com.norvinor.website.ui.viewmodel.UserRankInfoViewModel
import com.norvinor.website.ui.viewmodel.UserRankNoticeViewModel
import com.norvinor.website.ui.viewmodel.UserRankUserInfoViewModel
import com.norvinor.website.ui.widget.GridSpacingItemDecoration
import com.norvinor.website.ui.widget.ShadowLayout
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.StringUtils
import com.norvinor.website.util.ui.activity.BaseActivity
import com.norvinor.website.util.ui.widget.DispatchViewPager
import com.lzy.okgo.request.PostRequest
import okhttp3.Response
import java.io.IOException

/**
 * Section views and adapters are held in nullable fields so a later load can reuse, refresh or
 * remove each section instead of inflating it again.
 */
class UserRankActivity : BaseActivity() {

    /**
     * 自动滚动任务
     */
    private class AutoScrollTask(
        private val mHandler: Handler,
        private val mViewPager: DispatchViewPager
    ) : Runnable {
        /**
         * Checked at the start of every run; once true, the task stops re-posting itself, so a
         * callback already queued ends the chain instead of extending it.
         */
        private var paused = false

        fun setPaused(paused: Boolean) {
            this.paused = paused
        }

        /**
         * Each run moves the pager forward one page and schedules itself again 3000 ms later. When
         * paused, or when the pager reports that touch is intercepted, it returns before
         * re-posting, so scrolling stays stopped until showUserSection creates a new task.
         */
        override fun run() {
            if (paused) return
            if (mViewPager.isTouchIntercepted) return
            // The next index can land on the trailing duplicate page; the page listener in
            // showUserSection then jumps back to the first real page without animation.
            val next = mViewPager.currentItem + 1
            mViewPager.currentItem = next
            mHandler.postDelayed(this, 3000)
        }
    }

    /**
     * 用户排名更新广播接收器
     */
    inner class BroadcastReceiver : UserRankUpdateReceiver() {
        /**
         * The apply button is refreshed from the stored honor name on every broadcast, but data is
         * reloaded only for the "apply" type.
         */
        override fun onReceive(context: Context, intent: Intent) {
            updateApplyButton(ShareManager.getUserHonorName())
            // Kotlin's == is null-safe, so a broadcast without a "type" extra simply skips the
            // reload.
            if (intent.getStringExtra("type") == "apply") {
                showLoadingView(false)
                loadRankData(ShareManager.getUserIdentifier())
            }
        }
    }

    /**
     * 限时排名
     */
    private var limitedView: View? = null

    /**
     * 限时排名适配器
     */
    private var limitedAdapter: BindingAdapter<UserRankInfoViewModel>? = null

    /**
     * 常驻排名
     */
    private var eternalView: View? = null

    /**
     * 常驻排名适配器
     */
    private var eternalAdapter: BindingAdapter<UserRankInfoViewModel>? = null

    /**
     * 用户排名
     */
    private var userSectionView: View? = null

    /**
     * 排名说明
     */
    private var noticeView: View? = null

    /**
     * 排名说明适配器
     */
    private var noticeAdapter: BindingAdapter<UserRankNoticeViewModel>? = null

    /**
     * 用户排名广播接收器
     */
    private var receiver: BroadcastReceiver? = null

    /**
     * 列表折叠阀值
     */
    private val collapseThreshold = 6

    /**
     * 标题
     */
    private val titleText = ""

    /**
     * 限时排名数据列表
     */
    private var mLimitViewModelList: ObservableList<UserRankInfoViewModel> = ObservableArrayList()

    /**
     * 常驻排名数据列表
     */
    private var mEternalViewModelList: ObservableList<UserRankInfoViewModel> = ObservableArrayList()

    /**
     * 用户排名数据列表
     */
    private var mAccountViewModelList: ObservableList<UserRankUserInfoViewModel> = ObservableArrayList()

    /**
     * 排名说明数据列表
     */
    private var mNoticeViewModelList: ObservableList<UserRankNoticeViewModel> = ObservableArrayList()

    /**
     * 已获得的称号数量
     */
    private var mGotRankNum = 0

    /**
     * 自动滚动任务
     */
    private var autoScrollTask: AutoScrollTask? = null

    /**
     * 消息处理器
     */
    private val handler = android.os.Handler()

    /**
     * The steps run in order: the layout is set first so every findViewById call works, and the
     * title bar is drawn for scroll position 0 before the scroll listener can change it. The
     * receiver is registered only in the branch with a user identifier, and onDestroy unregisters
     * only a non-null receiver, so the two stay paired.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_userrank)

        showToast(titleText, false)

        // The loading view is hidden in the no-user branch below, or by loadRankData's onSuccess
        // or onError.
        showLoadingView(false)

        ImageLoader.loadResourceImage(this, R.mipmap.userrank_banner, findViewById(R.id.bannerImageView))
        ImageLoader.loadResourceImage(this, R.mipmap.userrank_banner_title, findViewById(R.id.bannerCoverImageView))

        // At scroll 0 the computed alpha is 0, so the app bar and back-arrow text start fully
        // transparent.
        updateTitleBar(0)

        listenToScroll()

        // Without an identifier, nothing is requested and no receiver is registered, so the page
        // shows only the static layout.
        if (TextUtils.isEmpty(ShareManager.getUserIdentifier())) {
            dismissLoadingView()
        } else {
            //刷新用户信息
            refreshUserHeader("")

            //初始化广播接收者
            receiver = BroadcastReceiver()
            //注册用户排名更新事件广播接收者
            registerReceiver(receiver, IntentFilter(UserRankUpdateReceiver.action))

            //获取用户排名数据
            val userId: String = ShareManager.getUserIdentifier()
            loadRankData(userId)
        }
    }

    /**
     * Pending auto-scroll callbacks are removed so the handler does not keep advancing the pager
     * of a destroyed activity. The receiver is nulled after unregistering so it is never
     * unregistered twice.
     */
    override fun onDestroy() {
        super.onDestroy()
        autoScrollTask?.let { handler.removeCallbacks(it) }

        receiver?.let {
            unregisterReceiver(it)
            receiver = null
        }
    }

    /**
     * 创建或刷新用户排名轮播视图
     */
    private fun showUserSection() {
        // The old task is stopped before the pages are rebuilt: removeCallbacks drops a pending
        // run, and the paused flag makes any run that still executes return without re-posting.
        autoScrollTask?.let {
            it.setPaused(true)
            handler.removeCallbacks(it)
            autoScrollTask = null
        }

        // The section view is inflated only once and then reused, so configureSection runs only on
        // first creation, and its position and title are fixed by the state at that moment.
        var view = this.userSectionView
        if (null == view) {
            val parent = findViewById<LinearLayout>(R.id.parentLayout)
            view = LayoutInflater.from(parent.context).inflate(R.layout.layout_userrank_user_section, findViewById(R.id.parentLayout), false)
            this.userSectionView = view
            // No adapter is passed, so the collapse toggle of this section does nothing when
            // clicked.
            configureSection(view, 3, null, mAccountViewModelList.size)
        }

        val viewPager: DispatchViewPager = view!!.findViewById(R.id.viewPager)
        val leftDotView: View = view.findViewById(R.id.leftDotView)
        val rightDotView: View = view.findViewById(R.id.rightDotView)
        val indicatorView: View = view.findViewById(R.id.indicatorView)

        val fragments: SparseArray<Fragment> = SparseArray<Fragment>()
        viewPager.setTouch(false)
        // Users are split into pages of four, with at most two pages. m is the count on the last
        // page and n the page count. Example: 6 users give m=2, n=2. With 10 users, n is clamped
        // to 2 and m is forced to 4, so pages hold users 0–3 and 4–7 and users beyond the eighth
        // are on no page.
        var m = mAccountViewModelList.size % 4
        var n = mAccountViewModelList.size / 4 + if (m > 0) 1 else 0
        n = if (n > 2) 2 else n
        // m == 0 means the last page is full, so it holds four users.
        if (m == 0 || mAccountViewModelList.size > 8) m = 4
        when (n) {
            // showUserSection is called only when the list is non-empty, so n is at least 1. A
            // single page gets the first m users and no loop pages.
            1 -> {
                val fragment = UserRankUserInfoFragment.newInstance()
                fragment.setItems(mAccountViewModelList.subList(0, m))
                fragments.put(0, fragment)
            }
            else -> {
                // 首尾各多加一页，用于循环滚动
                val count = 2
                // For n=2 this builds four pages: a copy of page 2, page 1, page 2, and a copy of
                // page 1. The copies let the pager wrap around in both directions.
                for (i in 0 until n + count) {
                    val fragment = UserRankUserInfoFragment.newInstance()

                    var index = when (i) {
                        0 -> n - 1
                        n + count - 1 -> 0
                        else -> i - 1
                    }
                    // Converts the page number into the position of that page's first user.
                    index *= 4

                    // Only the last real page (starting at (n-1)*4) takes m users; the others take
                    // four. Example: with 6 users, the pages starting at index 4 get subList(4,
                    // 6).
                    fragment.setItems(
                        if (index == (n - 1) * 4) mAccountViewModelList.subList(
                            index,
                            index + m
                        ) else mAccountViewModelList.subList(index, index + 4)
                    )

                    fragments.put(i, fragment)
                }
            }
        }

        // A new adapter over a fresh fragment set is created on every rebuild, which replaces the
        // previous pages.
        val adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = adapter

        // With four or fewer users there is one page, so the dots, the indicator, the auto-scroll
        // task and the page listener are all skipped.
        if (mAccountViewModelList.size <= 4) {
            leftDotView.visibility = View.GONE
            rightDotView.visibility = View.GONE
            indicatorView.visibility = View.GONE
        } else {
            leftDotView.visibility = View.VISIBLE
            rightDotView.visibility = View.VISIBLE
            indicatorView.visibility = View.VISIBLE

            // Position 1 is the first real page; position 0 is the leading copy of the last page.
            viewPager.currentItem = 1

            // Dot index 0 is even, so the indicator starts at the left dot.
            updateDotPositions(leftDotView, rightDotView, indicatorView, 0)

            autoScrollTask = AutoScrollTask(handler, viewPager)
            // The first automatic advance happens 3000 ms after the rebuild.
            handler.postDelayed(autoScrollTask, 3000)

            viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                    // Once a scroll settles (offset 0) on a copy page, the pager jumps without
                    // animation to the real page it mirrors: position n+1, the copy of page 1,
                    // goes to 1, and position 0, the copy of the last page, goes to 2.
                    if (positionOffset == 0f) {
                        if (position == n + 1) {
                            viewPager.setCurrentItem(1, false)
                        } else if (position == 0) {
                            viewPager.setCurrentItem(2, false)
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                    // Maps a pager position to a dot: 0, the copy of the last page, gives dot 1;
                    // 3, the copy of the first page, gives dot 0; every other position gives
                    // position - 1. updateDotPositions uses only the parity of this value.
                    val dotIndex = when (position) {
                        0 -> 1
                        3 -> 0
                        else -> position - 1
                    }
                    updateDotPositions(leftDotView, rightDotView, indicatorView, dotIndex)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
        }
    }

    /**
     * 设置滚动监听和申请按钮点击事件
     */
    private fun listenToScroll() {
        // Every scroll change recomputes the title-bar alpha from the current scrollY.
        findViewById<NestedScrollView>(R.id.scrollView)
            .setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(
                    v: NestedScrollView?,
                    scrollX: Int, scrollY: Int,
                    oldScrollX: Int, oldScrollY: Int
                ) {
                    updateTitleBar(scrollY)
                }

            })

        // Opens UserRankChangeActivity; whether the button can be clicked is set by
        // updateApplyButton.
        findViewById<TextView>(R.id.applyButtonView).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                startActivity(Intent(this@UserRankActivity, UserRankChangeActivity::class.java))
            }
        })
    }

    /**
     * 将指示器对齐到左侧或右侧圆点
     */
    private fun updateDotPositions(
        leftDotView: View,
        rightDotView: View,
        indicatorView: View,
        pos: Int
    ) {
        // An even pos pins the indicator to the left dot and an odd pos to the right dot. The
        // constraints for the other side are set to UNSET so the two sides never apply together.
        val layoutParams = indicatorView.layoutParams as ConstraintLayout.LayoutParams
        if (pos % 2 == 0) {
            layoutParams.leftToLeft = leftDotView.id
            layoutParams.startToStart = leftDotView.id
            layoutParams.rightToRight = ConstraintLayout.LayoutParams.UNSET
            layoutParams.endToEnd = ConstraintLayout.LayoutParams.UNSET
        } else {
            layoutParams.leftToLeft = ConstraintLayout.LayoutParams.UNSET
            layoutParams.startToStart = ConstraintLayout.LayoutParams.UNSET
            layoutParams.rightToRight = rightDotView.id
            layoutParams.endToEnd = rightDotView.id
        }
        // Reassigning layoutParams makes the view request a new layout with the changed
        // constraints.
        indicatorView.layoutParams = layoutParams
    }

    /**
     * Alpha ramps linearly from 0 to 255 over the first margin_101 pixels of scroll and stays at
     * 255 after that. Multiplying before dividing keeps integer precision: with a height of 300
     * and scrollY 150, alpha = 255*150/300 = 127.
     */
    private fun updateTitleBar(scrollY: Int) {
        val titleBarHeight = resources.getDimensionPixelOffset(R.dimen.margin_101)
        Log.d("ScrollChangeListener", "titleBarHeight=$titleBarHeight;scrollY=$scrollY")
        val alpha = if (scrollY >= titleBarHeight) {
            255
        } else {
            255 * scrollY / titleBarHeight
        }

        val skinColor = ShareManager.getSkinColorValue()
        // The background is reset to the skin color on each call. mutate() lets the alpha change
        // affect only this drawable and not state shared with other users of the same drawable.
        findViewById<AppBarLayout>(R.id.appBarLayout).setBackgroundColor(skinColor)
        findViewById<AppBarLayout>(R.id.appBarLayout)
            .background
            .mutate()
            .alpha = alpha

        val backArrowView = findViewById<TextView>(R.id.backArrowView)
        // Below alpha 55 the back-arrow text is replaced; from 55 upward it shows titleText.
        if (alpha < 55) {
            backArrowView.text = ""
        } else {
            backArrowView.text = titleText
        }
        // The back-arrow text fades in with the same alpha as the bar, in white.
        findViewById<TextView>(R.id.backArrowView).setTextColor(Color.argb(alpha, 255, 255, 255))
    }

    /**
     * 更新申请按钮状态
     */
    private fun updateApplyButton(honorName: String?) {
        // Chooses one of three states. A non-blank honor name shows the name with an enabled
        // button and primary shadow. Otherwise, a positive mGotRankNum leaves the button enabled.
        // If neither holds, the button is disabled with the default theme shadow. mGotRankNum
        // stays 0 until loadRankData succeeds, so earlier calls reach only the first or third
        // branch.
        if (honorName != null && !honorName.isBlank() && !StringUtils.isBlank(honorName)) {
            findViewById<TextView>(R.id.applyButtonView).text = honorName
            findViewById<TextView>(R.id.applyButtonView).isEnabled = true
            findViewById<ShadowLayout>(R.id.changeButtonShadowLayout).setmShadowColor(ContextCompat.getColor(this,
                R.color.colorPrimary))
        } else if(mGotRankNum > 0) {
            findViewById<TextView>(R.id.applyButtonView).text = ""
            findViewById<TextView>(R.id.applyButtonView).isEnabled = true
            findViewById<ShadowLayout>(R.id.changeButtonShadowLayout).setmShadowColor(ContextCompat.getColor(this,
                R.color.colorPrimary))
        } else {
            findViewById<TextView>(R.id.applyButtonView).text = ""
            findViewById<TextView>(R.id.applyButtonView).isEnabled = false
            findViewById<ShadowLayout>(R.id.changeButtonShadowLayout).setmShadowColor(ContextCompat.getColor(this,
                R.color.default_theme_color))
        }
    }

    /**
     * 刷新用户信息
     */
    private fun refreshUserHeader(avatar: String) {
        // Loads the avatar cropped, with the image_placeholder color shown while it loads.
        ImageLoader.loadPlaceholderCroppedImage(
            currentActivity,
            avatar,
            findViewById(R.id.avatarImageView),
            R.color.image_placeholder
        )

        // The template takes one format argument, the stored nickname.
        val template = resources.getString(R.string.text_user_rank_info_welcome_name)
        findViewById<TextView>(R.id.userNameView).text = String.format(template, ShareManager.getUserNickName())
        updateApplyButton(ShareManager.getUserHonorName())
    }

    /**
     * 获取用户排名数据
     */
    private fun loadRankData(userId: String) {
        // After convertResponse parses the body, onSuccess rebuilds the sections in a fixed order:
        // limited, permanent, users, notice. The order matters because configureSection reads the
        // earlier lists and views to choose each section's slot and top margin.
        val request: PostRequest<UserRankDataInfoEntity> =
            RequestFactory.postRequest<UserRankDataInfoEntity>("https://service.example/v99/Info/Honor.aspx", currentActivity) as PostRequest<UserRankDataInfoEntity>
        request.params("UserId", userId)
        request.execute(object : ToastCallback<UserRankDataInfoEntity>(this) {
            override fun onSuccess(response: com.lzy.okgo.model.Response<UserRankDataInfoEntity>?) {
                val data: UserRankDataInfoEntity? = response?.body()
                // A missing count falls back to 0, which leaves the apply button disabled unless
                // an honor name is stored.
                mGotRankNum = data?.gotRankNum?.toInt()?:0

                // Re-running the header uses the server avatar and re-evaluates the apply button
                // now that mGotRankNum is known.
                refreshUserHeader(data?.avatar?:"")

                val template = resources.getString(R.string.text_user_rank_info_count)
                findViewById<TextView>(R.id.countView).text = String.format(template, data?.personCount?:"")

                // Used as the item spacing of both two-column rank grids.
                val margin1 = resources.getDimensionPixelOffset(R.dimen.margin_30)
                //创建限时排名视图
                if (null != data) {
                    // When the list field is null, this block is skipped and the existing section
                    // keeps its old items; only a non-null empty list removes the section.
                    data.limitedRankList?.also {
                        // Clearing before refilling keeps repeated loads, such as those triggered
                        // by the receiver, from duplicating rows.
                        mLimitViewModelList.clear()
                        for(item in it) {
                            val viewModel = UserRankInfoViewModel()
                            viewModel.rankInfo.value = item
                            mLimitViewModelList.add(viewModel)
                        }
                        if (mLimitViewModelList.size > 0) {
                            if (null == limitedView) {
                                // The adapter is created once over this same observable list;
                                // later loads mutate the list and call notifyDataSetChanged
                                // instead of creating a new adapter.
                                limitedAdapter = BindingAdapter(R.layout.item_userrank_section, 4, mLimitViewModelList)
                                limitedAdapter?.setLimit(true, collapseThreshold)
                                // Type 1, two columns; the returned view is kept so later loads
                                // can refresh or remove it.
                                limitedView = createRankSection(1, limitedAdapter, mLimitViewModelList.size, 2, margin1)
                            } else {
                                limitedAdapter?.notifyDataSetChanged()
                            }
                        } else if (null != limitedView) {
                            // Removing the view and nulling the field lets a later non-empty load
                            // create the section again in a freshly computed slot.
                            findViewById<LinearLayout>(R.id.parentLayout).removeView(limitedView)
                            limitedView = null
                        }
                    }

                    //创建常驻排名视图
                    data.eternalRankList?.also {
                        // Follows the same create, refresh or remove rules as the limited list
                        // above.
                        mEternalViewModelList.clear()
                        for (item in it) {
                            val viewModel = UserRankInfoViewModel()
                            viewModel.rankInfo.value = item
                            mEternalViewModelList.add(viewModel)
                        }
                        if (mEternalViewModelList.size > 0) {
                            if (null == eternalView) {
                                eternalAdapter = BindingAdapter(R.layout.item_userrank_section, 4, mEternalViewModelList)
                                eternalAdapter?.setLimit(true, collapseThreshold)
                                // Type 2; configureSection places it directly after the limited
                                // section when that section exists.
                                eternalView = createRankSection(
                                    2,
                                    eternalAdapter,
                                    mEternalViewModelList.size,
                                    2,
                                    margin1
                                )
                            } else {
                                eternalAdapter?.notifyDataSetChanged()
                            }
                        } else if (null != eternalView) {
                            findViewById<LinearLayout>(R.id.parentLayout).removeView(eternalView)
                            eternalView = null
                        }
                    }

                    //创建用户排名视图
                    data.userList?.let {
                        // Unlike the rank grids, a non-empty user list always goes through
                        // showUserSection, which rebuilds the pager pages instead of only
                        // notifying an adapter.
                        mAccountViewModelList.clear()
                        for(item in it) {
                            val viewModel = UserRankUserInfoViewModel()
                            viewModel.userInfo.value = item
                            mAccountViewModelList.add(viewModel)
                        }
                        if (mAccountViewModelList.size > 0) {
                            showUserSection()
                        } else if (null != userSectionView) {
                            findViewById<LinearLayout>(R.id.parentLayout).removeView(userSectionView)
                            userSectionView = null
                        }
                    }

                    //创建排名说明视图
                    val list = data.description?.split(*arrayOf<String>())
                    // This list is cleared even when description is null, so a null description
                    // removes the notice section, unlike the other three lists.
                    mNoticeViewModelList.clear()
                    list?.let {
                        for(item in it) {
                            // Empty pieces are skipped so blank segments do not produce empty
                            // notice rows.
                            if (item.isEmpty()) continue
                            val viewModel = UserRankNoticeViewModel(application)
                            (viewModel.notice as MutableLiveData<String>).value = item
                            mNoticeViewModelList.add(viewModel)
                        }
                    }
                    if (mNoticeViewModelList.size > 0) {
                        if (null == noticeView) {
                            // Notice rows use a single column and no collapse limit.
                            noticeAdapter = BindingAdapter(R.layout.item_userrank_notice, 3, mNoticeViewModelList)
                            // Type 4 with spacing 0; createRankSection also gives this type extra
                            // vertical padding.
                            noticeView = createRankSection(4, noticeAdapter, mNoticeViewModelList.size, 1, 0)
                        } else {
                            noticeAdapter?.notifyDataSetChanged()
                        }
                    } else if (null != noticeView) {
                        findViewById<LinearLayout>(R.id.parentLayout).removeView(noticeView)
                        noticeView = null
                    }
                }

                // When the body is null, every section keeps its previous state and only the
                // loading view is hidden.
                dismissLoadingView()
            }

            // Reads the whole body as a string and hands it to parseFromResult. A new entity is
            // returned even when the response or body is null.
            @Throws(IOException::class)
            override fun convertResponse(response: Response?): UserRankDataInfoEntity? {
                val entity = UserRankDataInfoEntity()
                val result = response?.body()?.string()
                entity.parseFromResult(result)
                return entity
            }

            // The base callback's handling runs first; afterwards only the loading view is hidden,
            // and the sections already shown stay as they were.
            override fun onError(response: com.lzy.okgo.model.Response<UserRankDataInfoEntity>?) {
                super.onError(response)

                dismissLoadingView()
            }
        })
    }

    /**
     * 创建排名视图
     */
    private fun createRankSection(type: Int, adapter: LimitedQuickAdapter<*>?, size: Int, spanCount: Int, spacing: Int): View {
        // Inflates the generic section layout, lets configureSection insert it into the parent,
        // then sets up its RecyclerView. The view is returned so the caller can keep it for later
        // refresh or removal.
        val parent = findViewById<LinearLayout>(R.id.parentLayout)

        // attachToRoot is false so configureSection can insert the view at a chosen index.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_userrank_section, findViewById(R.id.parentLayout), false)

        configureSection(view, type, adapter, size)

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerView)

        var layoutManager: LinearLayoutManager
        // GridLayoutManager extends LinearLayoutManager, so one variable covers the grid case
        // (spanCount > 1) and the list case.
        if (spanCount > 1) {
            layoutManager = GridLayoutManager(this, spanCount)
        } else {
            layoutManager = LinearLayoutManager(this)
        }
        layoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = layoutManager
        // Nested scrolling is turned off so the outer NestedScrollView does all the scrolling and
        // the list is laid out at full height inside it.
        recyclerView.setNestedScrollingEnabled(false)
        recyclerView.addItemDecoration(GridSpacingItemDecoration(spanCount, spacing, false))
        recyclerView.adapter = adapter
        // With no item animator, collapse toggles and data refreshes redraw rows without change
        // animations.
        recyclerView.itemAnimator = null

        // 排名说明
        if (type == 4) {
            // Only the notice section gets the extra top and bottom padding.
            val paddingTop = resources.getDimensionPixelOffset(R.dimen.margin_19)
            val paddingBottom = resources.getDimensionPixelOffset(R.dimen.margin_98)
            recyclerView.setPadding(recyclerView.paddingLeft, paddingTop, recyclerView.paddingRight, paddingBottom)
        }

        return view
    }

    /**
     * 将排名视图加入父布局，并设置标题图片与折叠按钮
     * type: 1 限时排名，2 常驻排名，3 用户排名，4 排名说明
     */
    private fun configureSection(
        view: View?,
        type: Int,
        adapter: LimitedQuickAdapter<*>?,
        size: Int
    ) {
        // The view must be non-null, and both the user-section layout and the rank-section layout
        // must contain these four ids.
        val titleView: ImageView = view!!.findViewById(R.id.titleView)
        val titleCoverView: ImageView = view.findViewById(R.id.titleCoverView)
        val collapseButtonView: ImageView = view.findViewById(R.id.toggleView)
        val collapseLayout: View = view.findViewById(R.id.toggleShadowView)

        val layoutParams =
            titleView.layoutParams as ViewGroup.MarginLayoutParams
        // This margin is used when a section has no visible ranking section above it.
        val startPadding = R.dimen.margin_98
        val margin = resources.getDimensionPixelOffset(startPadding)
        val parent = findViewById<LinearLayout>(R.id.parentLayout)
        var index: Int

        // Picks the insertion index. Type 1 goes first. Type 2 goes after the limited view, or
        // first when there is none. Type 3 goes at the end, or just before the notice section when
        // one exists. Type 4 always goes at the end.
        when(type) {
            1 -> {
                layoutParams.topMargin = margin
                index = 0
            }
            2 -> {
                if (null != limitedView) {
                    layoutParams.topMargin = if (mLimitViewModelList.size > 0) 0 else margin
                    index = 1
                } else {
                    layoutParams.topMargin = 0
                    index = 0
                }
            }
            3 -> {
                // The user section drops its margin when either rank list has items above it.
                layoutParams.topMargin = if (mEternalViewModelList.size > 0 || mLimitViewModelList.size > 0) 0 else margin
                index = if (null == noticeView) parent.childCount else parent.childCount - 1
            }
            4 -> {
                // The notice section drops its margin only when there are no users but at least
                // one rank list has items.
                layoutParams.topMargin = if (mAccountViewModelList.size == 0 && (mEternalViewModelList.size > 0 || mLimitViewModelList.size > 0)) 0 else margin
                index = parent.childCount
            }
            else -> index = parent.childCount
        }
        // The view is added before alignTitleCover runs, so the child count there already includes
        // this section.
        parent.addView(view, index)

        // Assigning the params back applies the computed top margin.
        titleView.layoutParams = layoutParams

        alignTitleCover(titleCoverView)

        // Sets the title image for each type. Types 1 and 2 show the collapse controls only when
        // size exceeds collapseThreshold: 7 items show the toggle, 6 hide it. Type 3 leaves the
        // toggle as the layout defines it.
        when(type) {
            1 -> {
                ImageLoader.loadResourceImage(this@UserRankActivity, R.mipmap.userrank_limited_title, titleView)
                if (size > collapseThreshold) {
                    collapseLayout.visibility = View.VISIBLE
                    collapseButtonView.visibility = View.VISIBLE
                } else {
                    collapseLayout.visibility = View.GONE
                    collapseButtonView.visibility = View.GONE
                }
            }
            2 -> {
                ImageLoader.loadResourceImage(this@UserRankActivity, R.mipmap.userrank_eternal_title, titleView)
                if (size > collapseThreshold) {
                    collapseLayout.visibility = View.VISIBLE
                    collapseButtonView.visibility = View.VISIBLE
                } else {
                    collapseLayout.visibility = View.GONE
                    collapseButtonView.visibility = View.GONE
                }
            }
            3 -> {
                ImageLoader.loadResourceImage(this@UserRankActivity, R.mipmap.userrank_user_title, titleView)
            }
            4 -> {
                ImageLoader.loadResourceImage(this@UserRankActivity, R.mipmap.userrank_notice_title, titleView)
                collapseLayout.visibility = View.GONE
                collapseButtonView.visibility = View.GONE
            }
        }

        if (null != collapseButtonView) {
            collapseButtonView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // With a null adapter, as for the user section, clicks do nothing. Otherwise
                    // the expanded flag flips, the arrow rotates to 90 or -90 degrees, and the
                    // adapter is told to rebind the range starting at collapseThreshold.
                    if (null != adapter) {
                        if (adapter.expanded) {
                            adapter.expanded = false
                            v?.rotation = -90f
                        } else {
                            adapter.expanded = true
                            v?.rotation = 90f
                        }
                        adapter.notifyItemRangeChanged(collapseThreshold, size)
                    }
                }

            })
        }
    }

    /**
     * 按视图所在位置交替设置标题背景图片及其对齐方式
     */
    private fun alignTitleCover(titleCoverView: ImageView) {
        // An odd child count selects the reverse cover aligned left (bias 0); an even count
        // selects the normal cover aligned right (bias 1). The side therefore comes from the total
        // count, not from the index where the view was inserted. Example: the first section added
        // makes the count 1, so it gets the reverse cover on the left.
        val parent = findViewById<LinearLayout>(R.id.parentLayout)
        val reverse = parent.childCount % 2 == 1
        ImageLoader.loadResourceImage(this@UserRankActivity, if (reverse) R.mipmap.userrank_title_reverse_cover else R.mipmap.userrank_title_cover, titleCoverView)
        val layoutParams =
            titleCoverView.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.horizontalBias = if(reverse) 0f else 1f
        val parent2 = findViewById<LinearLayout>(R.id.parentLayout)
        val verticalBias: Float
        // The vertical position also depends only on the child count: 0.7 with one child, 0 with
        // two, and 0.5 otherwise.
        when(parent2.childCount) {
            1 -> verticalBias = 0.7f
            2 -> verticalBias = 0f
            else -> verticalBias = 0.5f
        }
        layoutParams.verticalBias = verticalBias
    }
}
