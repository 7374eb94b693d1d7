/*
 * Hosts a five-tab subject browser: one search box sits above a ViewPager, and each page is
 * wrapped by a list or view class that does its own loading. initViews builds everything in one
 * pass: tab titles, the status-bar spacer, the search controls, tab styling and the page views. It
 * then calls cancelMessageHelper to attach the page objects to the pager and tabs, and last it
 * registers for theme changes. The pager listener records currentPageIndex, which search later
 * reads to pick the page to reload. Theme callbacks recolor the tab bar and each built page, and
 * onDestroy undoes the registration.
 */
package com.norvinor.website.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.HomePagerAdapter;
import com.norvinor.website.ui.content.FavoriteSubjectView;
import com.norvinor.website.ui.content.FineSubjectList;
import com.norvinor.website.ui.content.HotSubjectList;
import com.norvinor.website.ui.content.LoveSubjectList;
import com.norvinor.website.ui.content.SubjectSearchView;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.theme.ThemeManager;
import com.norvinor.website.util.theme.ThemeListener;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.ui.activity.BaseFragment;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

public class SubjectFragment extends BaseFragment implements ThemeListener {
    private ViewPager viewPager;
    private FineSubjectList firstPage;
    private SubjectSearchView secondPage;
    private HotSubjectList thirdPage;
    private LoveSubjectList fourthPage;
    private FavoriteSubjectView fifthPage;
    private BaseActivity activity;
    private LayoutInflater inflater;
    private List<View> pageViews;
    private RelativeLayout statusBarView;
    /**
     * Stays -1 unless initViews finds the platform status_bar_height dimen.
     */
    private int statusBarHeight = -1;

    private EditText searchEditText;
    private ImageButton searchButton;
    private ImageButton clearButton;

    private List<String> tabTitles;// 标题
    /**
     * Set only by onPageSelected and starts at 0, the pager's first item; search uses it to decide
     * which page reloads.
     */
    private int currentPageIndex;// 当前页卡编号
    private View rootView2;

    private TabLayout tabLayout;

    /**
     * Wraps each of the five inflated page views in its page class, in the same order as
     * tabTitles, so index i of pageViews, of the titles and of the pager all name the same tab. It
     * needs rootView2, pageViews, tabLayout and searchEditText already set, which initViews does
     * before calling it. The first four pages are given the search box; the fifth is not.
     */
    private void cancelMessageHelper() {
        firstPage = new FineSubjectList(activity, pageViews.get(0),
                searchEditText);
        secondPage = new SubjectSearchView(activity, pageViews.get(1),
                searchEditText);
        thirdPage = new HotSubjectList(activity, pageViews.get(2), searchEditText);
        fourthPage = new LoveSubjectList(activity, pageViews.get(3), searchEditText);
        fifthPage = new FavoriteSubjectView(activity, pageViews.get(4));
        // 页卡内容适配器
        viewPager = rootView2.findViewById(R.id.vPager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        HomePagerAdapter pagerAdapter = new HomePagerAdapter(pageViews);
        pagerAdapter.setTitles(tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * The null checks let this run from a theme callback before the pages exist; two of the pages
     * refresh only their progress color rather than a full theme.
     */
    private void applyPageThemes() {
        if (firstPage != null) {
            firstPage.applyTheme();
        }
        if (secondPage != null) {
            secondPage.updateProgressColor();
        }
        if (thirdPage != null) {
            thirdPage.applyTheme();
        }
        if (fourthPage != null){
            fourthPage.applyTheme();
        }
        if (fifthPage != null) {
            fifthPage.updateProgressColor();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call at the end of initViews, so the manager stops calling back
        // into this fragment once it is destroyed.
        ThemeManager.getInstance().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page of the fifth tab on every resume, whether or not that tab is
        // visible.
        if (fifthPage != null) {
            fifthPage.loadPage(1, false);
        }
    }

    @Override
    public void onThemeChanged(int color) {
        // The color argument is not used; the tab bar reads the current skin color from
        // AppPreferences, and tabLayout is null until initViews has run.
        if (tabLayout != null) {
            tabLayout
                    .setBackgroundColor(AppPreferences.getSkinColorValue());
        }
        applyPageThemes();

    }

    @Override
    public void initViews(View rootView) {

        // activity and inflater are filled only once and kept across later initViews calls.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        if (inflater == null) {
            inflater = (LayoutInflater) activity
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }
        // 初始化标题
        tabTitles = new ArrayList<String>();
        // Five titles, one per page, in pager order; the count must match the five page views
        // built below.
        tabTitles.add("精选专题");
        tabTitles.add("最新专题");
        tabTitles.add("热门专题");
        tabTitles.add("最多喜欢");
        tabTitles.add("我的收藏");
        rootView2 = rootView;
        // 处理上方间距
        statusBarView = rootView.findViewById(R.id.subject_status_bar);
        if (statusBarView != null) {
            // Looks up the platform's own status bar height so the spacer view pushes the content
            // below the status bar.
            int resourceId = getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = getResources()
                        .getDimensionPixelSize(resourceId);
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) statusBarView
                    .getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarView.setLayoutParams(layoutParams);

        }
        // back
        rootView.findViewById(R.id.btn_back).setOnClickListener(
                view -> {
					// getActivity returns null once the fragment is detached, and the click then
					// does nothing.
					if (getActivity() != null) {
						getActivity().finish();
					}
				});
        // 初始化搜索
        searchEditText = rootView.findViewById(R.id.search_src_text);
        searchEditText.setOnEditorActionListener(editorActionListener);
        // The watcher shows clearButton only while the box holds text.
        searchEditText.addTextChangedListener(new SearchTextWatcher());
        clearButton = rootView.findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        //初始化tab
        int defaultColor = Color.parseColor("#bbFFFFFF");
        tabLayout = rootView.findViewById(R.id.tabs);
        tabLayout
                .setBackgroundColor(AppPreferences
                        .getSkinColorValue());
        tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
        // Page views are inflated only when the list is null or empty, so a second initViews
        // reuses the same five views, while cancelMessageHelper still wraps them in new page
        // objects.
        if (pageViews == null || pageViews.size() <= 0) {
            pageViews = new ArrayList<>();
            for (int i = 0; i < 5; i++) {
                View pageView = inflater.inflate(R.layout.subject_list_layout, null);
                pageViews.add(pageView);
            }
        }
        cancelMessageHelper();
        tabLayout.setTabTextColors(defaultColor, Color.WHITE);
        // Selecting a tab turns on synthetic bold for its text and unselecting turns it off;
        // reselecting the current tab changes nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView=tab.getTabView().getTextView();
                if (textView!=null)
                    textView.getPaint().setFakeBoldText(false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                TextView textView=tab.getTabView().getTextView();
                if (textView!=null)
                    textView.getPaint().setFakeBoldText(true);
            }
        });
        //初始化搜索按钮
        searchButton = rootView.findViewById(R.id.search_btn_1);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = searchEditText.getText().toString();
                // An empty keyword shows a toast and leaves the keyboard open; otherwise the
                // keyboard is hidden before the search runs.
                if (StringUtils.isEmpty(keyword)) {
                    UiHelper.showToastRes(activity, R.string.searchWordNull);
                    return;
                } else {
                    UiHelper.hideSoftInput(activity, searchEditText);
                    search(keyword);
                }
            }
        });
        // 接受事件
        ThemeManager.getInstance().register(this);
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            // The keyboard's search key goes through the search button's click, so both paths
            // share the empty-keyword check; returning false lets the editor also run its default
            // handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                // 确认搜索按钮
                searchButton
                        .performClick();
            }
            return false;
        }
    };
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int index) {
            // Each page switch stores the index for search and asks that page to refresh; indices
            // outside 0 to 4 are ignored.
            currentPageIndex = index;
            switch (index) {
                case 0:
                    firstPage.reloadOrHideEmpty();
                    break;
                case 1:
                    secondPage.reload();
                    break;
                case 2:
                    thirdPage.reloadOrHideEmpty();
                    break;
                case 3:
                    fourthPage.reloadOrHideEmpty();
                    break;
                case 4:
                    fifthPage.reload();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The keyword is not passed on, since each page was given the search box in its constructor;
     * the current page reloads from page 1 without appending. Only indices 0 to 3 are handled, so
     * no page loads when index 4 is current.
     */
    private void search(String keyword) {
        if (currentPageIndex == 0) {
            firstPage.loadSubjects(1, false);
        }
        if (currentPageIndex == 1) {
            secondPage.loadPage(1, false);
        }
        if (currentPageIndex == 2) {
            thirdPage.loadSubjects(1, false);
        }
        if (currentPageIndex == 3) {
            fourthPage.loadSubjects(1, false);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.subject_layout;
    }

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable arg0) {
            // clearButton is VISIBLE for any non-empty text and GONE otherwise, including right
            // after its own click empties the box.
            if (searchEditText.getText() != null
                    && !StringUtils.isEmpty(searchEditText.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int ignoreStart,
                                      int ignoreCount, int replaceCount) {

        }

        @Override
        public void onTextChanged(CharSequence s, int source, int start,
                                  int before) {

        }
    }

}
