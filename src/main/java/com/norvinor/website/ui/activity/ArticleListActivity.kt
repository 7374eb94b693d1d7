/*
 * Builds a tabbed browser of article categories. onCreate wires up the static views and then posts
 * a request for the category list. A reply with code 0 is cached in preferences and turned into
 * one ArticleListFragment per category inside a ViewPager, with an extra leading "全部" tab of id 0.
 * The fragments are held in a sparse array indexed by page position, which the adapter, the page
 * listener and the sort handler all share, so positions must follow tab order. A failed or
 * non-zero reply reveals a retry view that repeats the request.
 */
package com.norvinor.website.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norvinor.website.R
import com.norvinor.website.data.entity.ArticleTypeListEntity
import com.norvinor.website.http.RequestFactory
import com.norvinor.website.http.ToastCallback
import com.norvinor.website.settings.AppPreferences
import com.norvinor.website.ui.adapter.MainTabAdapter as BaseFragmentPagerAdapter
import com.norvinor.website.ui.fragment.ArticleListFragment
import com.norvinor.website.ui.widget.CommentMenuPopup
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView
import com.norvinor.website.util.ui.activity.BaseActivity
import com.alibaba.fastjson.JSON
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request

class ArticleListActivity : BaseActivity() {

    /**
     * Keyed by pager position; it is filled only in setupTabs and read by position in
     * onPageSelected and applySort.
     */
    private val fragments: SparseArray<android.support.v4.app.Fragment> = SparseArray()

    /**
     * The first access is the setListener call in initView, so the listener is attached before the
     * popup can ever be shown.
     */
    private val sortPopup: CommentMenuPopup by lazy {
        CommentMenuPopup(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_article_list)
        registerBroadcastReceiver()
        initSplash()
        initView()
        loadArticleTypes()
    }

    private fun loadArticleTypes() {
        // 请求接口
        requestArticleTypes()
    }

    private fun requestArticleTypes() {
        val request = RequestFactory.postRequest<ArticleTypeListEntity>("https://api.portal.example/v99/Method/Get.aspx", currentActivity)
        request.params("Act", "getArticleType")
        request.execute(object : ToastCallback<ArticleTypeListEntity>(currentActivity) {
            // Parses the raw body with fastjson; a null response or a null body yields null.
            override fun convertResponse(response: okhttp3.Response?): ArticleTypeListEntity? {
                return response?.body()?.let {
                    JSON.parseObject(it.string(), ArticleTypeListEntity::class.java)
                }
            }

            // Hides the retry view before every attempt, including attempts started by tapping it.
            override fun onStart(request: Request<ArticleTypeListEntity, out Request<Any, Request<*, *>>>?) {
                findViewById<View>(R.id.refreshView).visibility = View.GONE
                HiddenSplash(true)
            }

            override fun onSuccess(response: Response<ArticleTypeListEntity>?) {
                val body = response?.body()
                if (body != null) {
                    // Only code 0 counts as success; any other code shows the retry view. A null
                    // body leaves the view hidden, as onStart set it.
                    if (body.code == 0) {
                        findViewById<View>(R.id.refreshView).visibility = View.GONE
                        // 缓存分类
                        AppPreferences.setArticleType(JSON.toJSONString(body.data))
                        // 设置分类
                        setupTabs(body.data)
                    } else {
                        findViewById<View>(R.id.refreshView).visibility = View.VISIBLE
                    }
                }
            }

            override fun onError(response: Response<ArticleTypeListEntity>?) {
                // Calls super first so the base callback keeps its own error handling before the
                // retry view appears.
                super.onError(response)
                findViewById<View>(R.id.refreshView).visibility = View.VISIBLE
            }

            override fun onFinish() {
                // Runs after either outcome and reverses the HiddenSplash(true) call made in
                // onStart.
                HiddenSplash(false)
            }
        })
    }

    /**
     * Changes the list it is given. The all tab is inserted only after the list was cached, so the
     * cache holds only server categories. For example, three server categories become four tabs at
     * positions 0 to 3, with ids 0, then each server id in turn.
     */
    private fun setupTabs(articleType: ArrayList<ArticleTypeListEntity.ArticleType>) {
        // 加入全部分类
        articleType.add(0, ArticleTypeListEntity.ArticleType().apply {
            id = 0
            name = "全部"
        })
        // 记录页面
        val titles = ArrayList<String>()
        articleType.forEachIndexed { index, at ->
            fragments.put(index, ArticleListFragment.newInstance(at.id))
            titles.add(at.name)
        }
        // 实例化Adapter
        val pagerAdapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments, titles)
        // Keeps every page alive so each fragment keeps its own sort state; with four tabs the
        // limit is 4.
        findViewById<ViewPager>(R.id.view_pager).offscreenPageLimit = fragments!!.size()
        findViewById<ViewPager>(R.id.view_pager).adapter = pagerAdapter

        // 监听ViewPager的改变
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(p0: Int) {
            }

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Shows the newly visible page's own sort label; for example, a fragment whose
                // currentSort is "Hot" shows 点击数量.
                val f = fragments[position]
                if (f is ArticleListFragment) {
                    findViewById<TextView>(R.id.tv_sort).text = toSortLabel(f.currentSort)
                }
            }

        })

        // 设置主题色
        findViewById<TabLayout>(R.id.tab_layout).setSelectedTabIndicatorColor(AppPreferences.getSkinColorValue())
        // 设置选中的标签和未选中的标签的文字颜色
        findViewById<TabLayout>(R.id.tab_layout).setTabTextColors(ContextCompat.getColor(this, R.color.md_black_1000), AppPreferences.getSkinColorValue())
        // Tab已准备完成，添加绑定ViewPager
        findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.view_pager))

        // 选中加粗
        findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(TabBoldListener())
    }

    /**
     * Re-sorts only the page currently on screen; other pages keep their sort, which
     * onPageSelected shows when they come into view.
     */
    private fun applySort(sort: String) {
        findViewById<TextView>(R.id.tv_sort).text = sort
        val fragment = fragments[findViewById<ViewPager>(R.id.view_pager).currentItem]
        if (fragment is ArticleListFragment) {
            fragment.setSort(toSortCode(sort))
        }
    }

    /**
     * Turns a sort code back into its label. Any code other than "Comment" or "Hot" shows 发表时间.
     */
    private fun toSortLabel(sort: String): String {
        return when(sort) {
            "Comment" -> "评论数量"
            "Hot" -> "点击数量"
            else -> "发表时间"
        }
    }

    /**
     * The inverse of toSortLabel: 评论数量 becomes "Comment", and any unknown text, including 发表时间,
     * becomes "New".
     */
    private fun toSortCode(sort: String): String {
        return when(sort) {
            "评论数量" -> "Comment"
            "点击数量" -> "Hot"
            else -> "New"
        }
    }

    private fun initView() {
        val i = intent
        // The title extra becomes the back button text; if startActivity passed a null title, the
        // text is null.
        if (i != null) {
            findViewById<ColorPressChangeTextView>(R.id.btn_back).text = i.getStringExtra("title")
        }
        findViewById<ColorPressChangeTextView>(R.id.btn_back).setOnClickListener { finish() }
        findViewById<ColorPressChangeTextView>(R.id.btn_search).setOnClickListener {
            ArticleSearchActivity.startActivity(this@ArticleListActivity, 0)
        }
        findViewById<View>(R.id.refreshView).setOnClickListener {
            // Retries the same category request; onStart hides this view again.
            requestArticleTypes()
        }
        findViewById<LinearLayout>(R.id.layout_sort).setOnClickListener {
            // Anchors the popup to the sort row that was tapped.
            sortPopup.showAtAnchor(findViewById(R.id.layout_sort))
        }
        sortPopup.setListener(object: CommentMenuPopup.OnItemClickListener {
            override fun onItemClick(v: View, sort: String) {
                applySort(sort)
            }
        })

        // 设置主题色
        findViewById<TextView>(R.id.tv_sort).setTextColor(AppPreferences.getSkinColorValue())
        // Tints the sort icon with the skin color so it matches the sort text and the tab
        // indicator.
        findViewById<ImageView>(R.id.iv_sort).setColorFilter(AppPreferences.getSkinColorValue())
    }

    companion object {
        /**
         * JvmStatic lets Java callers use ArticleListActivity.startActivity directly; the title
         * goes into the extra that initView reads.
         */
        @JvmStatic
        fun startActivity(context: Context, title: String?) {
            val i = Intent(context, ArticleListActivity::class.java)
            i.putExtra("title", title)
            context.startActivity(i)
        }
    }
}
