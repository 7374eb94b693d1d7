/*
 * Shows three user leaderboards (popularity, gold and experience) as pages of a pager bound to a
 * custom tab strip, each page a ListView whose header holds the top three users. initView builds
 * the pages, tabs and three headers and caches the header views in fields. loadRanking posts one
 * request whose Act parameter picks the ranking; on success it fills the matching header and hands
 * the remaining users to that page's adapter. The popularity page loads in onCreate, while the
 * gold and level pages load when first selected, guarded by goldDirty and levelDirty. A failed
 * request reveals refreshView, whose click reloads the current page, and each request calls
 * HiddenSplash(true) at start and ends with message 1, which handleMessage turns into
 * HiddenSplash(false).
 */
package com.norvinor.website.ui.activity

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.support.annotation.IntRange
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.norvinor.website.R
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.data.entity.UserRankListEntity
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.settings.DensityUtils
import com.norvinor.website.ui.adapter.DetailAdapter
import com.norvinor.website.ui.adapter.UserRankAdapter
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.ui.widget.MyViewPager
import com.norvinor.website.util.ImageLoader
import com.norvinor.website.util.dialog.UiHelper
import com.norvinor.website.util.ui.activity.BaseActivity
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class UserRankingListActivity : BaseActivity() {
    /**
     * One adapter per page, each receiving only the users after the top three; the header occupies
     * ListView position 0, so adapter row 0 is overall rank 4.
     */
    private lateinit var goldAdapter: UserRankAdapter
    private lateinit var levelAdapter: UserRankAdapter
    private lateinit var hotAdapter: UserRankAdapter

    // true until the gold / level ranking has been loaded once
    private var goldDirty = true
    private var levelDirty = true

    /**
     * Header views of the gold page, looked up once in initView and rewritten on each successful
     * gold load. The Level and Hot groups below mirror them for the other two pages; all three
     * headers inflate the same layout, so the groups differ only in which inflated copy they were
     * found in.
     */
    private lateinit var firstArea: RelativeLayout
    private lateinit var secondArea: RelativeLayout
    private lateinit var thirdArea: RelativeLayout
    private lateinit var imFirst: ImageView
    private lateinit var imSecond: ImageView
    private lateinit var imThird: ImageView
    private lateinit var tvFirstName: TextView
    private lateinit var tvSecondName: TextView
    private lateinit var tvThirdName: TextView
    private lateinit var imFirstSex: ImageView
    private lateinit var imSecondSex: ImageView
    private lateinit var imThirdSex: ImageView
    private lateinit var tvFirstLevel: TextView
    private lateinit var tvSecondLevel: TextView
    private lateinit var tvThirdLevel: TextView

    private lateinit var firstLevelArea: RelativeLayout
    private lateinit var secondLevelArea: RelativeLayout
    private lateinit var thirdLevelArea: RelativeLayout
    private lateinit var imLevelFirst: ImageView
    private lateinit var imLevelSecond: ImageView
    private lateinit var imLevelThird: ImageView
    private lateinit var tvLevelFirstName: TextView
    private lateinit var tvLevelSecondName: TextView
    private lateinit var tvLevelThirdName: TextView
    private lateinit var imLevelFirstSex: ImageView
    private lateinit var imLevelSecondSex: ImageView
    private lateinit var imLevelThirdSex: ImageView
    private lateinit var tvLevelFirstLevel: TextView
    private lateinit var tvLevelSecondLevel: TextView
    private lateinit var tvLevelThirdLevel: TextView

    private lateinit var firstHotArea: RelativeLayout
    private lateinit var secondHotArea: RelativeLayout
    private lateinit var thirdHotArea: RelativeLayout
    private lateinit var imHotFirst: ImageView
    private lateinit var imHotSecond: ImageView
    private lateinit var imHotThird: ImageView
    private lateinit var tvHotFirstName: TextView
    private lateinit var tvHotSecondName: TextView
    private lateinit var tvHotThirdName: TextView
    private lateinit var imHotFirstSex: ImageView
    private lateinit var imHotSecondSex: ImageView
    private lateinit var imHotThirdSex: ImageView
    private lateinit var tvHotFirstLevel: TextView
    private lateinit var tvHotSecondLevel: TextView
    private lateinit var tvHotThirdLevel: TextView
    /**
     * Shown after a failed request and hidden when a request starts or when it is clicked; a click
     * reloads the ranking of the page currently on screen.
     */
    private lateinit var refreshView: View


    /**
     * Message 1 is what each request's onFinish sends through stateHolder, so it arrives once per
     * request whether that request succeeded or failed, undoing the HiddenSplash(true) made when
     * it started.
     */
    override fun handleMessage(message: Message?) {
        super.handleMessage(message)

        if (message?.what == 1) {
            HiddenSplash(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ranking_list)
        registerBroadcastReceiver()

        // initSplash runs before the first loadRanking, which calls HiddenSplash straight away.
        initSplash()

        // initView must finish before any load, because the request callback writes to the
        // lateinit header fields and adapters that initView assigns.
        initView()

        // Page 0 is the popularity ranking, rankType 2, so it is loaded up front; the page
        // listener never loads it, and afterwards only the refresh view reloads it.
        loadRanking(2)

    }

    /**
     * Builds the three pages in the order hot, gold, level, binds them to the tab strip, and
     * inflates one header per page, caching its views in the matching field group. Every lateinit
     * field is assigned here, so nothing may read them before this method has run.
     */
    private fun initView() {

        // A ViewPager does not report its initial page through onPageSelected, so position 0 gets
        // no load from this listener; onCreate covers it instead.
        val viewpage = findViewById<MyViewPager>(R.id.mViewPager).apply {
            addOnPageChangeListener(pageChangeListener)
        }

        refreshView = findViewById(R.id.refreshView)
        refreshView.setOnClickListener {
            // Page index maps to rankType as 0→2 (hot), 1→0 (gold), 2→1 (level), matching the page
            // order built below and the Act values in loadRanking.
            when (viewpage.currentItem) {
                0 -> loadRanking(2)
                1 -> loadRanking(0)
                2 -> loadRanking(1)
                else -> {
                }
            }
            refreshView.visibility = View.GONE
        }


        goldAdapter = UserRankAdapter(currentActivity)
        levelAdapter = UserRankAdapter(currentActivity)
        hotAdapter = UserRankAdapter(currentActivity)

        val arrview = ArrayList<View>()
        val goldList = layoutInflater?.inflate(R.layout.layout_only_list, null)!!
        val levelList = layoutInflater?.inflate(R.layout.layout_only_list, null)!!
        val hotList = layoutInflater?.inflate(R.layout.layout_only_list, null)!!

        // page order: hot, gold, level
        arrview.add(hotList)
        arrview.add(goldList)
        arrview.add(levelList)

        // Titles follow the same hot, gold, level order as arrview; DetailAdapter receives them
        // via setTitles and the tab views below reuse them by index.
        val titles = ArrayList<String>()
        titles.add("人气排行")
        titles.add("金币排行")
        titles.add("等级排行")

        viewpage.adapter = DetailAdapter(arrview).apply {
            setTitles(titles)
        }

        // Parsed as #AARRGGBB: alpha 0xbb is 187 of 255, about 73% opaque white, used for the
        // titles of unselected tabs.
        val defaultColor = Color.parseColor("#bbFFFFFF")

        val tablayout = findViewById<com.norvinor.website.ui.widget.CustomTabLayout.TabLayout>(R.id.mTabLayout)
        val tabView = layoutInflater?.inflate(R.layout.item_tab_ranking, null)!!
        val tabView1 = layoutInflater?.inflate(R.layout.item_tab_ranking, null)!!
        val tabView2 = layoutInflater?.inflate(R.layout.item_tab_ranking, null)!!
        tablayout.addTab(tablayout.newTab().apply {
            customView = tabView
        })
        tablayout.addTab(tablayout.newTab().apply {
            customView = tabView1
        })
        tablayout.addTab(tablayout.newTab().apply {
            customView = tabView2
        })
        tablayout.setupWithViewPager(viewpage)
        tablayout.setBackgroundColor(AppPreferences.getSkinColorValue())
        // The same custom views are assigned again after setupWithViewPager; getTabAt(0..2)!!
        // throws unless the strip holds at least three tabs at this point.
        tablayout.getTabAt(0)!!.customView = tabView

        tablayout.getTabAt(1)!!.customView = tabView1

        tablayout.getTabAt(2)!!.customView = tabView2

        // TabColorListener reacts only to selection changes, so the initially selected first tab
        // gets its white bold style by hand here, while the other two start in defaultColor.
        tablayout.getTabAt(0)!!.customView!!.findViewById<TextView>(R.id.tv_title).apply {
            setTextColor(Color.WHITE)
            text = titles[0]
            val textPaint = this.paint
            textPaint.isFakeBoldText = true
        }


        tablayout.getTabAt(1)!!.customView!!.findViewById<TextView>(R.id.tv_title).apply {
            setTextColor(defaultColor)
            text = titles[1]
        }

        tablayout.getTabAt(2)!!.customView!!.findViewById<TextView>(R.id.tv_title).apply {
            setTextColor(defaultColor)
            text = titles[2]
        }

        tablayout.setSelectedTabIndicatorColor(Color.WHITE)
        tablayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f))
        tablayout.setTabTextColors(defaultColor, Color.WHITE)
        // Keeps the custom title views in step with selection: white and bold when selected,
        // defaultColor and regular weight when not.
        tablayout.addOnTabSelectedListener(TabColorListener(defaultColor))

        val goldHead = layoutInflater?.inflate(R.layout.layout_rank_table_list, null)!!

        firstArea = goldHead.findViewById<RelativeLayout>(R.id.first_area)
        secondArea = goldHead.findViewById<RelativeLayout>(R.id.second_area)
        thirdArea = goldHead.findViewById<RelativeLayout>(R.id.third_area)


        imFirst = goldHead.findViewById<ImageView>(R.id.im_first)
        imSecond = goldHead.findViewById<ImageView>(R.id.im_second)
        imThird = goldHead.findViewById<ImageView>(R.id.im_third)
        tvFirstName = goldHead.findViewById<TextView>(R.id.tv_firstname)
        tvSecondName = goldHead.findViewById<TextView>(R.id.tv_secondname)
        tvThirdName = goldHead.findViewById<TextView>(R.id.tv_thirdname)
        imFirstSex = goldHead.findViewById<ImageView>(R.id.im_firstSex)
        imSecondSex = goldHead.findViewById<ImageView>(R.id.im_secondSex)
        imThirdSex = goldHead.findViewById<ImageView>(R.id.im_thirdSex)
        tvFirstLevel = goldHead.findViewById<TextView>(R.id.tv_usergroup1)
        tvSecondLevel = goldHead.findViewById<TextView>(R.id.tv_usergroup2)
        tvThirdLevel = goldHead.findViewById<TextView>(R.id.tv_usergroup3)

        val goldListview = goldList.findViewById<ListView>(R.id.listview)
        // The header is added before the adapter is set, the order that older ListView versions
        // require for addHeaderView.
        goldListview.addHeaderView(goldHead)
        goldListview.adapter = goldAdapter

        // Same layout as goldHead, so the same ids resolve to separate views belonging to the
        // level page.
        val levelHead = layoutInflater?.inflate(R.layout.layout_rank_table_list, null)!!

        firstLevelArea = levelHead.findViewById<RelativeLayout>(R.id.first_area)
        secondLevelArea = levelHead.findViewById<RelativeLayout>(R.id.second_area)
        thirdLevelArea = levelHead.findViewById<RelativeLayout>(R.id.third_area)


        imLevelFirst = levelHead.findViewById<ImageView>(R.id.im_first)
        imLevelSecond = levelHead.findViewById<ImageView>(R.id.im_second)
        imLevelThird = levelHead.findViewById<ImageView>(R.id.im_third)
        tvLevelFirstName = levelHead.findViewById<TextView>(R.id.tv_firstname)
        tvLevelSecondName = levelHead.findViewById<TextView>(R.id.tv_secondname)
        tvLevelThirdName = levelHead.findViewById<TextView>(R.id.tv_thirdname)
        imLevelFirstSex = levelHead.findViewById<ImageView>(R.id.im_firstSex)
        imLevelSecondSex = levelHead.findViewById<ImageView>(R.id.im_secondSex)
        imLevelThirdSex = levelHead.findViewById<ImageView>(R.id.im_thirdSex)
        tvLevelFirstLevel = levelHead.findViewById<TextView>(R.id.tv_usergroup1)
        tvLevelSecondLevel = levelHead.findViewById<TextView>(R.id.tv_usergroup2)
        tvLevelThirdLevel = levelHead.findViewById<TextView>(R.id.tv_usergroup3)

        val levelListview = levelList.findViewById<ListView>(R.id.listview)
        levelListview.addHeaderView(levelHead)
        levelListview.adapter = levelAdapter


        // Third copy of the header layout, for the popularity page, wired the same way as the gold
        // and level headers.
        val hotHead = layoutInflater?.inflate(R.layout.layout_rank_table_list, null)!!

        firstHotArea = hotHead.findViewById<RelativeLayout>(R.id.first_area)
        secondHotArea = hotHead.findViewById<RelativeLayout>(R.id.second_area)
        thirdHotArea = hotHead.findViewById<RelativeLayout>(R.id.third_area)


        imHotFirst = hotHead.findViewById<ImageView>(R.id.im_first)
        imHotSecond = hotHead.findViewById<ImageView>(R.id.im_second)
        imHotThird = hotHead.findViewById<ImageView>(R.id.im_third)
        tvHotFirstName = hotHead.findViewById<TextView>(R.id.tv_firstname)
        tvHotSecondName = hotHead.findViewById<TextView>(R.id.tv_secondname)
        tvHotThirdName = hotHead.findViewById<TextView>(R.id.tv_thirdname)
        imHotFirstSex = hotHead.findViewById<ImageView>(R.id.im_firstSex)
        imHotSecondSex = hotHead.findViewById<ImageView>(R.id.im_secondSex)
        imHotThirdSex = hotHead.findViewById<ImageView>(R.id.im_thirdSex)
        tvHotFirstLevel = hotHead.findViewById<TextView>(R.id.tv_usergroup1)
        tvHotSecondLevel = hotHead.findViewById<TextView>(R.id.tv_usergroup2)
        tvHotThirdLevel = hotHead.findViewById<TextView>(R.id.tv_usergroup3)

        val hotListview = hotList.findViewById<ListView>(R.id.listview)
        hotListview.addHeaderView(hotHead)
        hotListview.adapter = hotAdapter

        findViewById<ColorPressChangeTextView>(com.leto.game.fcm.R.id.btn_back).apply {
            setOnClickListener {
                finish()
            }
        }
    }

    /**
     * rankType selects the Act parameter: 0 Gold, 1 Exp, 2 Fans. The IntRange annotation is
     * checked only by lint; every caller in this class passes 0, 1 or 2.
     */
    private fun loadRanking(@IntRange(from = 0, to = 2) rankType: Int) {
        HiddenSplash(true)
        val getRankListRequest = RequestFactory.postRequest<UserRankListEntity>("https://api.example/v99/User/UserRank.aspx", currentActivity).apply {
            when (rankType) {
                0 -> {
                    params("Act", "Gold")
                }
                1 -> {
                    params("Act", "Exp")
                }
                2 -> {
                    params("Act", "Fans")
                }
            }
        }
        getRankListRequest.execute(object : ToastCallback<UserRankListEntity>(currentActivity) {
            override fun onStart(request: Request<UserRankListEntity, out Request<*, *>>?) {
                // Hiding the refresh view at start also covers retries triggered by page selection
                // rather than by a click on the view itself.
                refreshView.visibility = View.GONE
            }

            override fun onFinish() {
                // onFinish follows both the success and the error path, so the splash is lifted
                // either way.
                stateHolder.sendEmptyMessage(1)
            }

            override fun onError(response: Response<UserRankListEntity>) {
                super.onError(response)
                // Only this error path reveals the refresh view; a reply with a non-zero code just
                // shows its message as a toast, and a list shorter than three changes nothing on
                // screen.
                refreshView.visibility = View.VISIBLE
            }

            override fun onSuccess(response: Response<UserRankListEntity>) {
                val data = response.body()
                // A code of 0 is treated as success; any other code shows data.message and leaves
                // the page as it was.
                if (data.code == 0) {
                    // Example: 10 users in the reply put users 0–2 in the header, and the adapter
                    // receives the 7 users ranked 4–10. With 0–2 users nothing is updated, no
                    // toast appears, and goldDirty and levelDirty stay true.
                    if (data.userRankList.size >= 3) {
                        val userRankList = data.userRankList
                        val first = userRankList[0]
                        val second = userRankList[1]
                        val third = userRankList[2]
                        // the top three are shown in the header, the rest in the list
                        userRankList.removeAt(0)
                        userRankList.removeAt(0)
                        userRankList.removeAt(0)
                        if (rankType == 0) {
                            // The flag is cleared only after a successful load of at least three users. After
                            // an error or a non-zero code, the page selection listener will
                            // request the gold ranking again on the next visit.
                            goldDirty = false
                            ImageLoader.loadCornerImage(currentActivity, first.avatar, imFirst, R.drawable.defaultimage, 10)
                            ImageLoader.loadCornerImage(currentActivity, second.avatar, imSecond, R.drawable.defaultimage, 10)
                            ImageLoader.loadCornerImage(currentActivity, third.avatar, imThird, R.drawable.defaultimage, 10)
                            // Each listener captures this load's first, second and third, and
                            // every successful load replaces them, so a click opens the profile of
                            // whoever held that place at the last load.
                            firstArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, first.userId) }
                            secondArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, second.userId) }
                            thirdArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, third.userId) }
                            tvFirstName.text = first.nickName
                            tvSecondName.text = second.nickName
                            tvThirdName.text = third.nickName

                            // isGender true picks the male icon and false the female icon; the
                            // same rule repeats for every place on all three pages.
                            if (first.isGender)
                                imFirstSex.setImageResource(R.drawable.male)
                            else
                                imFirstSex.setImageResource(R.drawable.female)


                            if (second.isGender)
                                imSecondSex.setImageResource(R.drawable.male)
                            else
                                imSecondSex.setImageResource(R.drawable.female)


                            if (third.isGender)
                                imThirdSex.setImageResource(R.drawable.male)
                            else
                                imThirdSex.setImageResource(R.drawable.female)

                            tvFirstLevel.text = "金币 " + first.gold
                            tvSecondLevel.text = "金币 " + second.gold
                            tvThirdLevel.text = "金币 " + third.gold

                            // The adapter gets the remaining users together with rankType, so it
                            // knows which ranking these rows belong to.
                            goldAdapter.setRanks(userRankList, rankType)
                        }

                        if (rankType == 1) {
                            // Cleared under the same rule as goldDirty: only a successful load
                            // with at least three users marks the level page as loaded.
                            levelDirty = false
                            ImageLoader.loadCornerImage(currentActivity, first.avatar, imLevelFirst, R.drawable.defaultimage, 10)
                            ImageLoader.loadCornerImage(currentActivity, second.avatar, imLevelSecond, R.drawable.defaultimage, 10)
                            ImageLoader.loadCornerImage(currentActivity, third.avatar, imLevelThird, R.drawable.defaultimage, 10)
                            tvLevelFirstName.text = first.nickName
                            tvLevelSecondName.text = second.nickName
                            tvLevelThirdName.text = third.nickName

                            firstLevelArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, first.userId) }
                            secondLevelArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, second.userId) }
                            thirdLevelArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, third.userId) }

                            if (first.isGender)
                                imLevelFirstSex.setImageResource(R.drawable.male)
                            else
                                imLevelFirstSex.setImageResource(R.drawable.female)


                            if (second.isGender)
                                imLevelSecondSex.setImageResource(R.drawable.male)
                            else
                                imLevelSecondSex.setImageResource(R.drawable.female)

                            if (third.isGender)
                                imLevelThirdSex.setImageResource(R.drawable.male)
                            else
                                imLevelThirdSex.setImageResource(R.drawable.female)

                            tvLevelFirstLevel.text = "经验 " + first.exp
                            tvLevelSecondLevel.text = "经验 " + second.exp
                            tvLevelThirdLevel.text = "经验 " + third.exp

                            levelAdapter.setRanks(userRankList, rankType)
                        }

                        // This branch clears no flag, since page selection never reloads the
                        // popularity page and only onCreate and the refresh view request it.
                        if (rankType == 2) {
                            ImageLoader.loadCornerImage(currentActivity, first.avatar, imHotFirst, R.drawable.defaultimage, 10)
                            ImageLoader.loadCornerImage(currentActivity, second.avatar, imHotSecond, R.drawable.defaultimage, 10)
                            ImageLoader.loadCornerImage(currentActivity, third.avatar, imHotThird, R.drawable.defaultimage, 10)
                            tvHotFirstName.text = first.nickName
                            tvHotSecondName.text = second.nickName
                            tvHotThirdName.text = third.nickName
                            firstHotArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, first.userId) }
                            secondHotArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, second.userId) }
                            thirdHotArea.setOnClickListener { UserInfoActivity.startActivity(currentActivity, third.userId) }
                            if (first.isGender)
                                imHotFirstSex.setImageResource(R.drawable.male)
                            else
                                imHotFirstSex.setImageResource(R.drawable.female)


                            if (second.isGender)
                                imHotSecondSex.setImageResource(R.drawable.male)
                            else
                                imHotSecondSex.setImageResource(R.drawable.female)

                            if (third.isGender)
                                imHotThirdSex.setImageResource(R.drawable.male)
                            else
                                imHotThirdSex.setImageResource(R.drawable.female)

                            tvHotFirstLevel.text = "人气 " + first.fansCount
                            tvHotSecondLevel.text = "人气 " + second.fansCount
                            tvHotThirdLevel.text = "人气 " + third.fansCount

                            hotAdapter.setRanks(userRankList, rankType)
                        }
                    }
                } else {
                    // The server's message is shown as is; refreshView stays hidden, so the user
                    // can retry only by selecting the page again or reopening the activity.
                    UiHelper.showToast(currentActivity, data.message)
                }
            }

            // Reads the whole body as a string and lets parseResult fill a fresh entity; a null
            // body makes !! throw, and anything thrown here leaves this method instead of reaching
            // onSuccess.
            @Throws(Throwable::class)
            override fun convertResponse(response: okhttp3.Response): UserRankListEntity {
                val data = UserRankListEntity()
                data.parseResult(response.body()!!.string())
                return data
            }
        })
    }

    /**
     * Styles the custom title view of each tab: a selected tab gets white fake-bold text, an
     * unselected one normalColor with bold removed. Tabs without a custom view are skipped, and
     * reselecting a tab changes nothing.
     */
    internal class TabColorListener(private val normalColor: Int) : TabLayout.OnTabSelectedListener {

        override fun onTabSelected(tab: TabLayout.Tab) {
            if (tab.customView != null) {
                tab.customView!!.findViewById<TextView>(R.id.tv_title).apply {
                    setTextColor(Color.WHITE)
                    // isFakeBoldText is set on the TextView's own Paint, so the bold weight stays
                    // until onTabUnselected clears it.
                    val textPaint = this.paint
                    textPaint.isFakeBoldText = true
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            if (tab.customView != null) {
                tab.customView!!.findViewById<TextView>(R.id.tv_title).apply {
                    setTextColor(normalColor)
                    val textPaint = this.paint
                    textPaint.isFakeBoldText = false
                }
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {

        }
    }

    // loads the gold and level rankings the first time their page is shown
    private val pageChangeListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {}

        // Position 1 is the gold page (rankType 0) and position 2 the level page (rankType 1);
        // each loads only while its flag is true, so after a failed or short reply the next visit
        // retries. Position 0 falls to the empty branch.
        override fun onPageSelected(position: Int) {

            when (position) {
                1 -> {
                    if (goldDirty)
                        loadRanking(0)
                }
                2 -> {
                    if (levelDirty)
                        loadRanking(1)
                }
                else -> {
                }
            }
        }

        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    }
}
