/*
 * Shows a two-page gift screen: one page lists the gift catalogue, which can be searched by
 * keyword, and the other lists the signed-in user's own gifts. Each page is a pull-to-refresh list
 * with paged loading; pages are fetched by POST requests and either replace or extend the
 * adapter's data. A single loadGifts method serves both pages and picks the endpoint from
 * currentTab, which the pager listener keeps in step with the visible page. The loading flag is
 * shared, so only one request of either kind runs at a time. Opening the second page without a
 * stored user identifier first starts LoginActivity, and the page is built once a result comes
 * back.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.GiftsEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.OnRecycleViewScrollListener;
import com.norvinor.website.ui.adapter.DetailAdapter;
import com.norvinor.website.ui.adapter.GiftLoadAdapter;
import com.norvinor.website.ui.adapter.GiftMyAdapter;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.MyViewPager;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/**
 * Activity holding both gift lists. All state lives in fields that the request callbacks change on
 * the main thread, so every page load goes through loadGifts.
 */
public class GiftActivity extends BaseActivity {
    /**
     * Last successful catalogue response. Load-more reads its page index and its all-loaded flag.
     */
    private GiftsEntity giftsEntity = new GiftsEntity();
    /**
     * Last successful my-gift response, used in the same way as giftsEntity for the second page.
     */
    private GiftsEntity myGiftsEntity = new GiftsEntity();
    private EditText searchEdit;
    private ImageButton clearButton;
    private SwipeRefreshLayout giftRefreshLayout, myGiftRefreshLayout;
    private GiftLoadAdapter giftLoadAdapter;
    private View giftEmptyView, myGiftEmptyView;
    /**
     * True from the start of a request until its onFinish. Both pages share it, so a request on
     * one page blocks loads on the other until it ends.
     */
    private boolean loading;
    private MyViewPager viewPager;
    /**
     * Search term sent as the "Key" parameter, and only with catalogue requests. It stays in
     * effect for later refreshes and load-more calls.
     */
    private String keyword = "";
    private GiftMyAdapter myGiftAdapter;
    /**
     * Set to false only when a my-gift load succeeds. Until then, each selection of the second
     * page rebuilds that page through initMyGiftPage.
     */
    private boolean firstMyGiftLoad = true;
    private final List<View> pageViews = new ArrayList<>();
    /**
     * Index of the selected pager page, 0 for the catalogue and 1 for my gifts. It is kept up to
     * date by pageChangeListener.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);

        registerBroadcastReceiver();

        initViews();

        this.releaseBroadcastRegistrar();

        verifyIntegrity();

        // initGiftPage has already started a page-1 request. Because loading is still true while
        // that request is pending, this call returns without doing anything.
        loadGifts(1, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stateHolder.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from LoginActivity without signing in. The pager returns
        // to the catalogue so the my-gift page is never shown without a user identifier.
        if (currentTab == 1 && StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
            viewPager.setCurrentItem(0);
        }
    }

    private void initViews() {
        // ARGB colour with alpha 0xbb, a translucent white used for unselected tab text. The
        // selected tab uses opaque white and bold text.
        int otherTabColor = Color.parseColor("#bbFFFFFF");
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Two pages built from the same refresh-list layout: index 0 is the catalogue and index 1
        // is my gifts. Both init methods look up their views in these objects by index.
        pageViews.add(inflater.inflate(R.layout.simple_refresh_recycle_view, null));
        pageViews.add(inflater.inflate(R.layout.simple_refresh_recycle_view, null));
        // Custom tab views. They are attached after setupWithViewPager, because that call creates
        // the tabs.
        View giftPageView = inflater.inflate(R.layout.gift_tab, null);
        View myGiftPageView = inflater.inflate(R.layout.gift_tab, null);

        viewPager = findViewById(R.id.vp_simple);
        viewPager.addOnPageChangeListener(pageChangeListener);

        TabLayout tabLayout = findViewById(R.id.tab_simple);
        tabLayout.setBackgroundColor(AppPreferences.getSkinColorValue());
        tabLayout.setSelectedTabIndicatorColor(0xFFFFFFFF);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5F));
        tabLayout.setTabTextColors(otherTabColor, 0xFFFFFFFF);

        List<String> titles = new ArrayList<>();
        titles.add("礼包中心");
        titles.add("我的礼包");

        findViewById(com.leto.game.fcm.R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.bt_search).setOnClickListener(clickListener);

        // Must run before the pager gets its adapter, since it wires the first page's views and
        // starts the first catalogue load.
        initGiftPage();

        DetailAdapter pagerAdapter = new DetailAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.setTitles(titles);

        tabLayout.setupWithViewPager(viewPager);

        // getTabAt(0) and getTabAt(1) exist only because the adapter above has exactly two pages.
        // Its titles set the tab count.
        tabLayout.getTabAt(0).setCustomView(giftPageView);
        tabLayout.getTabAt(1).setCustomView(myGiftPageView);

        TextView tvTitle;
        tvTitle = tabLayout.getTabAt(0).getCustomView().findViewById(R.id.dark_tab_text_view);
        tvTitle.setText(titles.get(0));
        tvTitle.setTextColor(0xFFFFFFFF);
        tvTitle.getPaint().setFakeBoldText(true);
        tvTitle = tabLayout.getTabAt(1).getCustomView().findViewById(R.id.dark_tab_text_view);
        tvTitle.setText(titles.get(1));
        tvTitle.setTextColor(otherTabColor);
        // Restyles the custom tab text whenever the selection changes. The initial style is set
        // above, because this listener only fires on later changes.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.dark_tab_text_view);
                    textView.setTextColor(otherTabColor);
                    textView.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.dark_tab_text_view);
                    textView.setTextColor(0xFFFFFFFF);
                    textView.getPaint().setFakeBoldText(true);
                }
            }
        });

        searchEdit = findViewById(R.id.et_keyword);
        searchEdit.setOnEditorActionListener(editorActionListener);
        searchEdit.addTextChangedListener(new SearchTextWatcher());
        clearButton = findViewById(R.id.ib_clear);
        clearButton.setOnClickListener(clickListener);
    }

    private void initGiftPage() {
        // Wires the catalogue page: its refresh spinner, an empty view that retries page 1 when
        // tapped, and a load-more listener that asks for the next page until the last response was
        // short.
        giftRefreshLayout = (SwipeRefreshLayout) pageViews.get(0).findViewById(R.id.refresh_layout);
        giftRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        giftRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        giftEmptyView = pageViews.get(0).findViewById(R.id.layout_empty);
        giftEmptyView.setBackgroundColor(0xFFFFFFFF);
        giftEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadGifts(1, false);
            }
        });
        giftRefreshLayout.setOnRefreshListener(refreshListener);
        RecyclerView recyclerView = pageViews.get(0).findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        recyclerView.setBackgroundColor(0xFFFFFFFF);
        // The adapter starts with no data. loadGifts fills it through setNewData or addData.
        giftLoadAdapter = new GiftLoadAdapter(null);
        giftLoadAdapter.bindToRecyclerView(recyclerView);
        giftLoadAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // hasGetAll is set in loadGifts when a response has fewer items than its page
                // size. For example, with a page size of 10, a page with 7 items ends paging,
                // while a full page of 10 leads to a request for pageIndex + 1.
                if (!giftsEntity.isHasGetAll()) {
                    GiftActivity.this.loadGifts(
                            giftsEntity.getPageIndex() + 1, true);
                    //当前页数小于总页数，需要加载，否则表示已经没有最后一个数据了
                } else {
                    giftLoadAdapter.loadMoreEnd();
                }

            }
        }, recyclerView);
        loadGifts(1, false);
    }

    /**
     * Keeps currentTab in step with the pager. It also sends a signed-out user to login before the
     * my-gift page is built.
     */
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentTab = position;
            if (currentTab == 1) {
                if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {//第二次页并未登录
                    // Request code 1 is matched in onActivityResult. The return leaves the page
                    // uninitialised until login produces a result.
                    Intent intent = new Intent(currentActivity, LoginActivity.class);
                    intent.putExtra("extra_newlogin", 1);
                    startActivityForResult(intent, 1);
                    return;
                }
                // Hides the catalogue's error view so it does not stay visible while the other
                // page is shown.
                giftEmptyView.setVisibility(View.INVISIBLE);
                if (firstMyGiftLoad) {
                    initMyGiftPage();
                }
            }
            // myGiftEmptyView is null until initMyGiftPage has run, hence the check.
            if (currentTab == 0 && myGiftEmptyView != null) {
                myGiftEmptyView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

    };

    public GiftActivity() {
        //该滚动监听创建后并未挂到任何列表上
        new OnRecycleViewScrollListener() {
            @Override
            public void onLoadMore() {
                if (!myGiftsEntity.isHasGetAll()) {
                    loadGifts(myGiftsEntity.getPageIndex() + 1, true);
                }
            }
        };
    }

    /**
     * Builds the my-gift page the same way as the catalogue page, adding an adapter empty view
     * with a "no gift" hint. It then loads page 1, and that load uses the my-gift endpoint only
     * when currentTab is 1.
     */
    private void initMyGiftPage() {
        myGiftRefreshLayout = (SwipeRefreshLayout) pageViews.get(1).findViewById(R.id.refresh_layout);
        myGiftRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        myGiftRefreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        myGiftRefreshLayout.setOnRefreshListener(refreshListener);
        RecyclerView recyclerView = pageViews.get(1).findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        recyclerView.setBackgroundColor(0xFFFFFFFF);
        myGiftEmptyView = pageViews.get(1).findViewById(R.id.layout_empty);
        myGiftEmptyView.setBackgroundColor(0xFFFFFFFF);
        myGiftEmptyView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadGifts(1, false);
            }
        });
        // A new adapter is created on each call, so rebuilding the page discards any rows shown
        // before.
        myGiftAdapter = new GiftMyAdapter(null);
        View emptyView = View.inflate(currentActivity, R.layout.layout_empty, null);
        TextView tvHit = emptyView.findViewById(R.id.tv_hit);
        tvHit.setText(R.string.no_gift_can_get);
        myGiftAdapter.setEmptyView(emptyView);
        myGiftAdapter.bindToRecyclerView(recyclerView);
        myGiftAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (!myGiftsEntity.isHasGetAll()) {
                    GiftActivity.this.loadGifts(
                            myGiftsEntity.getPageIndex() + 1, true);
                    //当前页数小于总页数，需要加载，否则表示已经没有最后一个数据了
                } else {
                    myGiftAdapter.loadMoreEnd();
                }

            }
        }, recyclerView);
        loadGifts(1, false);
    }

    /**
     * Ends the process with System.exit if the host literal does not contain the text "25" (25 +
     * "" is string concatenation). With the literal given here the check passes.
     */
    private void verifyIntegrity() {
        String host = "https://203.0.113.25/v99/";
        if (!host.contains(25 + "")) {//接口地址不含25时退出
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request started from onPageSelected is handled. A null data intent, such
        // as after backing out, leaves the page unbuilt, and onResume then moves back to the
        // catalogue.
        if (requestCode == 1) {
            if (data != null) {
                initMyGiftPage();
            }
        }
    }

    /**
     * Stores the term and reloads the catalogue from page 1, so the results replace the list
     * instead of being added to it.
     */
    private void search(String keyword) {
        this.keyword = keyword;
        loadGifts(1, false);
    }

    /**
     * Fetches one page for whichever tab is current. Page 1 replaces the list and later pages are
     * appended. showProgressBar only controls the pull spinner for page-1 loads.
     */
    private void loadGifts(final int pageIndex, final boolean showProgressBar) {
        // Calls made while a request is in flight are dropped, not queued. A pull-refresh during a
        // load-more therefore does nothing, and onFinish stops the spinner.
        if (loading)
            return;
        loading = true;
        if (currentTab == 0) {
            // Load-more has its own footer indicator, so a pull spinner left on from a refresh is
            // turned off.
            if (pageIndex > 1) {
                if (giftRefreshLayout.isRefreshing()) {
                    giftRefreshLayout.setRefreshing(false);
                }
            } else {
                giftRefreshLayout.setRefreshing(showProgressBar);
            }
            giftEmptyView.setVisibility(View.INVISIBLE);
            // The page number and the current search keyword are sent as form parameters.
            PostRequest postRequest = RequestFactory.postRequest("https://203.0.113.25/v99/Info/Gift.aspx", currentActivity);
            postRequest.params("Page", pageIndex);
            postRequest.params("Key", keyword);
            postRequest.execute(new ToastCallback<GiftsEntity>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<GiftsEntity> response) {
                    final GiftsEntity entity = response.body();
                    // A code of 0 means success. Any other code shows the server's message, and
                    // the adapter's existing data is left as it was.
                    if (entity.getCode() == 0) {
                        giftsEntity = entity;
                        // Short page rule: the last page is the first one with fewer items than
                        // the reported page size. If the server returns exactly pageSize items on
                        // the final page, one more request is needed and it comes back short or
                        // empty.
                        giftsEntity.setHasGetAll(entity.getGifts().size() < entity.getPageSize());
                        // Uses the page index from the parsed response, not the requested
                        // pageIndex, to decide between replacing and appending.
                        if (giftsEntity.getPageIndex() == 1) {
                            giftLoadAdapter.setNewData(giftsEntity.getGifts());
                        } else {
                            giftLoadAdapter.addData(giftsEntity.getGifts());
                        }
                        giftLoadAdapter.loadMoreComplete();
                    } else {
                        UiHelper.showToast(currentActivity, entity.getMessage());
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<GiftsEntity> response) {
                    super.onError(response);
                    // After a failure, the tappable retry view is shown only if no catalogue items
                    // were loaded before. Otherwise the existing rows stay visible.
                    giftEmptyView.setVisibility(giftsEntity.getGifts().size() > 0 ? View.GONE : View.VISIBLE);
                    if (giftLoadAdapter != null) {
                        giftLoadAdapter.loadMoreFail();
                    }
                }

                @Override
                public void onFinish() {
                    // onFinish runs after either success or error, so this is the one place that
                    // clears the shared loading flag.
                    giftRefreshLayout.setRefreshing(false);
                    loading = false;
                }

                @Override
                public GiftsEntity convertResponse(Response response) throws Throwable {
                    GiftsEntity entity = new GiftsEntity();
                    entity.parseResult(response.body().string());
                    return entity;
                }
            });
        }
        // Same flow as the catalogue branch but for the user's own gifts. It sends the stored user
        // identifier and no keyword.
        if (currentTab == 1) {
            if (pageIndex > 1) {
                if (myGiftRefreshLayout.isRefreshing()) {
                    myGiftRefreshLayout.setRefreshing(false);
                }
            } else {
                myGiftRefreshLayout.setRefreshing(showProgressBar);
            }
            myGiftEmptyView.setVisibility(View.INVISIBLE);
            String userId = AppPreferences.getUserIdentifier();
            PostRequest postRequest = RequestFactory.postRequest("https://203.0.113.25/v99/User/MyGift.aspx", currentActivity);
            postRequest.params("UserId", userId);
            postRequest.params("Page", pageIndex);
            postRequest.execute(new ToastCallback<GiftsEntity>(currentActivity) {
                @Override
                public void onSuccess(com.lzy.okgo.model.Response<GiftsEntity> response) {
                    final GiftsEntity entity = response.body();
                    if (entity.getCode() == 0) {
                        // Marks the page as built, so later page selections no longer call
                        // initMyGiftPage.
                        firstMyGiftLoad = false;
                        myGiftsEntity = entity;
                        myGiftsEntity.setHasGetAll(entity.getGifts().size() < entity.getPageSize());
                        if (myGiftsEntity.getPageIndex() == 1) {
                            myGiftAdapter.setNewData(myGiftsEntity.getGifts());
                        } else {
                            myGiftAdapter.addData(myGiftsEntity.getGifts());
                        }
                        myGiftAdapter.loadMoreComplete();
                    } else {
                        UiHelper.showToast(currentActivity, entity.getMessage());
                        if (myGiftAdapter != null) {
                            myGiftAdapter.loadMoreFail();
                        }
                    }
                }

                @Override
                public void onError(com.lzy.okgo.model.Response<GiftsEntity> response) {
                    super.onError(response);
                    // Shows the retry view only when the last successful my-gift response held no
                    // items.
                    myGiftEmptyView.setVisibility(myGiftsEntity.getGifts().size() > 0 ? View.GONE : View.VISIBLE);
                    if (myGiftAdapter != null) {
                        myGiftAdapter.loadMoreFail();
                    }
                }

                @Override
                public void onFinish() {
                    myGiftRefreshLayout.setRefreshing(false);
                    loading = false;
                }

                @Override
                public GiftsEntity convertResponse(Response response) throws Throwable {
                    GiftsEntity entity = new GiftsEntity();
                    entity.parseResult(response.body().string());
                    return entity;
                }
            });
        }
    }

    /**
     * Shared by both refresh layouts. loadGifts uses currentTab to decide which list is reloaded.
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            loadGifts(1, true);
        }
    };

    //region 事件

    private final View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id for the back button, the search button and the clear button.
            switch (v.getId()) {
                case com.leto.game.fcm.R.id.btn_back:
                    UiHelper.hideSoftInput(currentActivity, searchEdit);
                    GiftActivity.this.finish();
                    break;
                case R.id.bt_search:
                    // The entered text is trimmed, so input made only of spaces counts as empty
                    // and shows a toast instead of searching.
                    final String key = searchEdit.getText().toString().trim();
                    if (StringUtils.isEmpty(key)) {
                        UiHelper.showToastRes(currentActivity, R.string.empty_search_key);
                    } else {
                        UiHelper.hideSoftInput(currentActivity, searchEdit);
                        search(key);
                    }
                    break;
                case R.id.ib_clear:
                    searchEdit.setText("");
                    break;
            }
        }
    };

    /**
     * Treats the keyboard's search action like a tap on the search button, so both go through the
     * same empty-key check.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                GiftActivity.this.findViewById(R.id.bt_search).performClick();
            }
            // Returning false leaves the editor's default action handling in place.
            return false;
        }
    };

    /**
     * Shows the clear button only while the search box has text. Clearing through that button
     * triggers this watcher again and hides it.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (searchEdit.getText() == null || StringUtils.isEmpty(searchEdit.getText().toString())) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

    }

    //endregion

}
