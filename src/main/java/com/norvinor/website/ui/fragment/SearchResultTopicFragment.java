/*
 * Shows a paged list of topic search results for a keyword, under a two-tab header whose selected
 * value is sent with each search. requestPage is the one loading path: callers outside pass a new
 * keyword, pull-to-refresh and tab clicks ask for page 1, and the adapter's load-more hook asks
 * for pageIndex + 1. The fields keyword, pageIndex, loading and noMoreData carry state between
 * those callers and the network callback, which replaces the list for page 1 and appends for later
 * pages. bindViews must run before highlightTab, resetTabStyles or updateHeader, because those
 * methods dereference the views it looks up.
 */
package com.norvinor.website.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.graphics2.DrawableUtil;
import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.TopicListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.TopicDetailActivity;
import com.norvinor.website.ui.adapter.SearchResultTopicListAdapter;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;

import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.util.List;

import okhttp3.Response;

@SuppressLint("ValidFragment")
public class SearchResultTopicFragment extends Fragment {

    /**
     * Host activity, cast from getActivity() in onCreateView; used as the context for drawables,
     * the layout manager, requests and opening topic details.
     */
    private BaseActivity activity;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SearchResultTopicListAdapter adapter;

    private EmptyView emptyView;

    /**
     * Last keyword given to requestPage, reused by refresh, tab clicks and load-more; while it is
     * empty those paths request nothing.
     */
    private String keyword = "";
    /**
     * Page number the server reported in the last successful response; load-more asks for this
     * value plus one.
     */
    private int pageIndex = 0;
    /**
     * Set from the start of a request until its onFinish, so a second request cannot overlap the
     * first.
     */
    private boolean loading;
    /**
     * Set once a page comes back empty so load-more stops asking; any page-1 request clears it
     * again.
     */
    private boolean noMoreData = false;

    /**
     * Background used for unselected tabs, switched by the scroll listener between white and light
     * gray; the cached value lets the listener restyle only when the shade actually changes.
     */
    private int toolbarColor = 0xffffffff;

    /**
     * Selected tab value, sent as SessionId and passed to highlightTab; 0 is the first tab, and
     * the second tab's value comes from updateHeader.
     */
    public int searchType = 0;

    private LinearLayout headerLayout;
    private TextView firstTab;
    private TextView secondTab;
    /**
     * Extra top padding for the list, wanted while the header is hidden and dropped once
     * updateHeader shows it.
     */
    private boolean useTopPadding = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assigned only when still null, so the activity first seen is kept.
        if (activity == null) activity = (BaseActivity) getActivity();
        View rootView = inflater.inflate(R.layout.item_search_result_topic_p2rlv_r, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only recolors the chosen tab, so callers run resetTabStyles first; any index other than 0
     * picks the second tab, e.g. highlightTab(5) styles secondTab.
     */
    public void highlightTab(int index) {
        if (index == 0) {
            firstTab.setTextColor(Color.WHITE);
            firstTab.setBackground(DrawableUtil.createRoundedDrawable(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
        } else {
            secondTab.setTextColor(Color.WHITE);
            secondTab.setBackground(DrawableUtil.createRoundedDrawable(activity, AppPreferences.getSkinColorValue(), getResources().getDimension(R.dimen.tab_corner_radius)));
        }
    }

    /**
     * Gray text on the current toolbarColor makes both tabs blend into the header until one is
     * highlighted.
     */
    public void resetTabStyles() {
        firstTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        secondTab.setTextColor(activity.getResources().getColor(R.color.text_color_gray));
        firstTab.setBackground(DrawableUtil.createRoundedDrawable(activity, toolbarColor, getResources().getDimension(R.dimen.tab_corner_radius)));
        secondTab.setBackground(DrawableUtil.createRoundedDrawable(activity, toolbarColor, getResources().getDimension(R.dimen.tab_corner_radius)));
    }

    /**
     * The value goes into both searchType and the second tab's tag, where a click reads it back;
     * the header is shown and the top padding removed only for a non-empty description, an empty
     * one leaves both as they were.
     */
    public void updateHeader(int secondTabValue, String secondTabDesc) {
        searchType = secondTabValue;
        secondTab.setTag(secondTabValue);
        secondTab.setText(secondTabDesc);
        if (!StringUtils.isEmpty(secondTabDesc)) {
            headerLayout.setVisibility(View.VISIBLE);
            useTopPadding = false;
            updateRecyclerPadding();
        }
    }

    private void bindViews(View rootView) {
        headerLayout = rootView.findViewById(R.id.ll_header);
        firstTab = rootView.findViewById(R.id.tv_tab_first);
        // Fixed tag 0 matches index 0 in highlightTab and the default searchType.
        firstTab.setTag(0);
        firstTab.setOnClickListener(tabClickListener);
        secondTab = rootView.findViewById(R.id.tv_tab_second);
        secondTab.setOnClickListener(tabClickListener);
        // The first tab starts highlighted, and the header stays hidden until updateHeader
        // supplies a second tab.
        resetTabStyles();
        highlightTab(0);
        headerLayout.setVisibility(View.GONE);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(getResources().getColor(R.color.refresh_arrow_color));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(refreshListener);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(false);
        // Tint the header and its tabs depending on whether the list is scrolled away from the top
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(-1) is true when content lies above the viewport, that is,
                // the list has been scrolled down.
                boolean canScrollUp = recyclerView.canScrollVertically(-1);
                if (canScrollUp) {
                    if (toolbarColor != Color.parseColor("#F4F4F4")) {
                        toolbarColor = Color.parseColor("#F4F4F4");
                        headerLayout.setBackgroundResource(R.color.refresh_arrow_color);
                        resetTabStyles();
                        highlightTab(searchType);
                    }
                } else {
                    if (toolbarColor != 0xffffffff) {
                        toolbarColor = 0xffffffff;
                        headerLayout.setBackgroundResource(R.color.tab_bar_background);
                        resetTabStyles();
                        highlightTab(searchType);
                    }
                }
            }
        });

        adapter = new SearchResultTopicListAdapter();
        // The header is hidden at this point, so the list gets its top padding before it is
        // attached to the adapter.
        useTopPadding = true;
        updateRecyclerPadding();
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemClickListener((adapter, view, position) -> {
            TopicListEntity.TopicEntity itemEntity = (TopicListEntity.TopicEntity) adapter.getItem(position);
            // getItem can return null for a position outside the data, and such taps do nothing.
            if (itemEntity == null) return;

            TopicDetailActivity.Companion.start(activity, itemEntity.getTopicId());
        });
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // After an empty page the footer is ended instead of sending another request.
                if (!noMoreData) {
                    requestPage(pageIndex + 1, keyword, false);
                } else {
                    adapter.loadMoreEnd(true);
                }
            }
        }, recyclerView);
        emptyView = rootView.findViewById(R.id.emptyView);
        emptyView.setText("没有找到该帖子");
    }

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cast to int, so the clicked tab's tag must hold an Integer.
            int type = (int) v.getTag();
            // A click on the tab already active, or any click while a page is loading, is ignored,
            // so it does not reload.
            if (searchType == type || loading) return;
            resetTabStyles();
            highlightTab(type);
            searchType = type;
            requestPage(1, keyword, false);
        }
    };

    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestPage(1, keyword, false);
            // requestPage already clears this flag when it starts page 1; clearing it here also
            // covers calls that returned early, such as one made while loading.
            noMoreData = false;
        }
    };

    /**
     * With force true and the same keyword the call returns, so a repeated search does nothing;
     * the keyword is stored before the empty check, so an empty keyword replaces the stored one
     * and sends no request.
     */
    public void requestPage(int page, String keyword, boolean force) {
        if (force && keyword.equals(this.keyword)) return;

        // Only one request runs at a time; a refresh made while loading is dropped, and tab clicks
        // are ignored while loading.
        if (loading) return;

        this.keyword = keyword;

        if (keyword.isEmpty()) return;

        loading = true;
        if (page == 1) noMoreData = false;

        // Page 1 shows the pull-to-refresh spinner; later pages rely on the adapter's load-more
        // footer.
        if (page == 1 && null != refreshLayout) refreshLayout.setRefreshing(true);

        PostRequest postRequest = (PostRequest) RequestFactory.postRequest("https://search.example/Search_Market.aspx", activity);
        postRequest
                .params("Act", "Page")
                .params("Page", page)
                .params("isLogin", AppPreferences.getUserIdentifier().isEmpty() ? "0" : "1")
                .params("Key", keyword)
                .params("IndexType", "3")
                .params("SessionId", searchType)
                .execute(new ToastCallback<TopicListEntity>(activity) {
                    @Override
                    public void onFinish() {
                        // Clears the loading flag and the spinner after success and after error
                        // alike.
                        loading = false;
                        if (null != refreshLayout) refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onStart(Request<TopicListEntity, ? extends Request> request) {
                        loading = true;
                    }

                    @Override
                    public TopicListEntity convertResponse(Response response) throws Throwable {
                        // The body is read as text and parsed with fastjson; a parse failure
                        // throws out of this method.
                        String content = response.body().string();
                        return JSON.parseObject(content, TopicListEntity.class);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<TopicListEntity> data) {
                        TopicListEntity entity = data.body();
                        if (null != entity) {
                            if (entity.getCode() == 0) {
                                // The page number comes from the server rather than from the
                                // request: if page 3 is asked for and the reply says 2, the next
                                // load-more asks for 3 again.
                                pageIndex = entity.getPageIndex();
                                List<TopicListEntity.TopicEntity> topicEntityList = entity.getData();
                                // An empty page ends paging until a first-page request resets
                                // noMoreData; the empty view shows, and the list is cleared, only
                                // when page 1 came back empty.
                                if (topicEntityList.isEmpty()) {
                                    if (pageIndex == 1) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        adapter.setNewData(topicEntityList);
                                    }
                                    noMoreData = true;
                                    adapter.loadMoreEnd(true);
                                } else {
                                    emptyView.setVisibility(View.GONE);
                                    // Only a reply for page 1 replaces the list and scrolls to the
                                    // top; other pages append.
                                    showTopics(topicEntityList, entity.getPageIndex() == 1);
                                }
                            } else {
                                // A non-zero code shows the empty view when the stored page is 1
                                // and marks the footer failed; a null body changes nothing.
                                if (pageIndex == 1) emptyView.setVisibility(View.VISIBLE);
                                if (null != adapter) {
                                    adapter.loadMoreFail();
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<TopicListEntity> data) {
                        super.onError(data);
                        // Marks the load-more footer failed so the user can retry, and stops the
                        // spinner at once.
                        adapter.loadMoreFail();
                        if (null != refreshLayout) refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * force replaces the data and scrolls to the top, otherwise items are appended;
     * loadMoreComplete resets the footer so the next load-more can fire.
     */
    private void showTopics(List<TopicListEntity.TopicEntity> topicEntityList, boolean force) {
        if (force) {
            adapter.setNewData(topicEntityList);
            recyclerView.smoothScrollToPosition(0);
        } else {
            adapter.addData(topicEntityList);
        }
        adapter.loadMoreComplete();
    }

    private void updateRecyclerPadding() {
        // Returns when called before bindViews has found the list.
        if (null == recyclerView) return;

        // padding_xxl when useTopPadding is set, else 0; the other three sides keep their values.
        int paddingTop = useTopPadding ? getResources().getDimensionPixelSize(R.dimen.padding_xxl) : 0;
        recyclerView.setPadding(recyclerView.getPaddingLeft(), paddingTop, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
        // Turning off clipping lets items draw inside the padding area while scrolling.
        recyclerView.setClipToPadding(false);
        recyclerView.setClipChildren(false);
    }
}
