/*
 * Shows the user's followed vendors in a pull-to-refresh ListView that fetches further pages as
 * the user nears the end. Every load goes through loadCpList, which posts the page number, the
 * follow flag, the user identifier and the device serial. It parses the reply into a CpListEntity
 * and, on success, merges it into cpList, the shared object that feeds the adapter. Page 1 is
 * loaded from onResume, from pull-to-refresh and from the retry view. Later pages are loaded by
 * the scroll listener, using cpList's page index and all-loaded flag. The loading flag keeps
 * requests from overlapping.
 */
package com.norvinor.website.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.CpListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.CpListAdapter;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

/**
 * 我的--关注厂商列表
 */
public class MyNoticeCpListFragment extends Fragment {
    private BaseActivity activity;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View retryView;
    private View footerView;
    private CpListAdapter adapter;
    private EmptyView emptyView;
    /**
     * Set in a request's onStart and cleared in its onFinish. While it is set, loadCpList returns
     * at once, so a second call is dropped rather than queued.
     */
    private boolean loading;

    /**
     * Holds the accumulated rows and paging state across pages. Its rows are emptied only by a
     * page-1 reply, and its page index and all-loaded flag decide what the scroll listener
     * requests next.
     */
    private final CpListEntity cpList = new CpListEntity();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a BaseActivity, or the cast throws. The stored reference is used by
        // onViewCreated and by every request.
        this.activity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.item_p2rlv, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-fetches from the first page on every resume, with no spinner.
        this.loadCpList(1, false);//加载厂商列表
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        this.refreshLayout.setColorSchemeColors(this.activity.getResources().getColor(R.color.refresh_arrow_color));
        this.refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        //重试View
        this.retryView = view.findViewById(R.id.layout_retry);
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyNoticeCpListFragment.this.loadCpList(1, true);
            }
        });
        //listView部分
        this.listView = view.findViewById(R.id.list_view);
        this.listView.setDividerHeight(0);
        this.listView.setVerticalScrollBarEnabled(false);
        this.listView.setScrollbarFadingEnabled(false);
        this.listView.setFastScrollEnabled(false);
        this.listView.setCacheColorHint(activity.getResources().getColor(R.color.placeholder_background));
        this.listView.setOnScrollListener(this.scrollListener);
        //emptyView部分
        this.emptyView = view.findViewById(R.id.emptyView);
        this.emptyView.setText("您还没有关注厂商哦");
        //下拉刷新部分
        this.refreshLayout.setOnRefreshListener(this.refreshListener);
        //FooterView部分
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.footerView = inflater.inflate(R.layout.item_list_head, null);
        // A footer is added before setAdapter so that later addFooterView calls during next-page
        // loads are accepted on older platform releases. It is removed again right after, until a
        // next page is requested.
        this.listView.addFooterView(this.footerView);
        //CpListAdapter
        this.adapter = new CpListAdapter(activity);
        this.listView.setAdapter(this.adapter);
        this.listView.removeFooterView(this.footerView);
    }

    /**
     * 列表滑动侦听器
     */
    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // Counts the rows below the visible window. For example, with 20 rows, first visible
            // 10 and 5 visible, 5 remain, which is under 7, so the next page loads. At 0, when the
            // last row is on screen, nothing is requested.
            int lastItem = totalItemCount - firstVisibleItem - visibleItemCount;
            //当剩余不足7条时开始加载下一页
            if (lastItem < 7 && lastItem > 0 && !MyNoticeCpListFragment.this.cpList.isHasGetAll()) {
                int nextPage = MyNoticeCpListFragment.this.cpList.getPageIndex() + 1;
                MyNoticeCpListFragment.this.loadCpList(nextPage, false);//加载厂商列表
            }
        }
    };

    /**
     * 下拉刷新侦听器
     */
    private final SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            MyNoticeCpListFragment.this.loadCpList(1, true);//加载厂商列表
        }
    };

    /**
     * 加载厂商列表
     */
    private void loadCpList(final int page, final boolean showProgress) {
        // The guard is checked before any UI change, so a dropped call leaves the footer and
        // spinner untouched.
        if (this.loading) return;
        if (page > 1) {
            // The footer is removed before it is added so that repeated next-page calls never
            // attach it twice.
            this.listView.removeFooterView(this.footerView);
            this.listView.addFooterView(this.footerView);
        } else {
            // Page 1 shows the refresh spinner only when showProgress is true, and passing false
            // also hides one already shown.
            this.refreshLayout.setRefreshing(showProgress);
        }
        //Request定义部分
        PostRequest<CpListEntity> request = RequestFactory.postRequest("https://service.appstore.example/v99/Info/CpList.aspx", this.activity);
        request.params("Page", page);
        request.params("isFollow", 1);
        request.params("UserId", AppPreferences.getUserIdentifier());
        request.params("Serial", DeviceUtils2.getSerial());
        request.execute(new ToastCallback<CpListEntity>(this.activity) {
            @Override
            public void onStart(Request<CpListEntity, ? extends Request> request) {
                MyNoticeCpListFragment.this.loading = true;
                MyNoticeCpListFragment.this.emptyView.setVisibility(View.INVISIBLE);
                MyNoticeCpListFragment.this.retryView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CpListEntity> response) {
                CpListEntity result = response.body();
                if (result.getCode() == 0) {
                    MyNoticeCpListFragment.this.cpList.setPageIndex(result.getPageIndex());
                    // If the reply has fewer rows than its page size, paging stops. For example,
                    // 12 rows on a page size of 20 sets the all-loaded flag, and the scroll
                    // listener then makes no more requests.
                    MyNoticeCpListFragment.this.cpList.setHasGetAll(result.getApps().size() < result.getPageSize());
                    // A first-page reply discards the rows gathered so far, so a refresh replaces
                    // the list instead of appending to it.
                    if (result.getPageIndex() <= 1) {
                        MyNoticeCpListFragment.this.cpList.getApps().clear();
                        if (result.getApps().size() > 0) {
                            MyNoticeCpListFragment.this.emptyView.setVisibility(View.GONE);
                        } else {
                            MyNoticeCpListFragment.this.emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                    MyNoticeCpListFragment.this.cpList.getApps().addAll(result.getApps());
                    // The adapter is always handed the full accumulated list, not just the new
                    // page.
                    MyNoticeCpListFragment.this.adapter.setCpList(MyNoticeCpListFragment.this.cpList.getApps());
                } else {
                    // A non-zero code only shows the server message. The page index, rows and
                    // flags stay as they were.
                    UiHelper.showToast(MyNoticeCpListFragment.this.activity, result.getMessage());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CpListEntity> response) {
                super.onError(response);
                // Only a failed first page shows the retry view. A failed later page just loses
                // its footer in onFinish, and further scrolling asks for the same page again.
                if (page <= 1) {
                    MyNoticeCpListFragment.this.retryView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinish() {
                MyNoticeCpListFragment.this.loading = false;
                // Runs after both success and error, so the spinner and footer are always cleared
                // once a request ends.
                MyNoticeCpListFragment.this.refreshLayout.setRefreshing(false);
                if (MyNoticeCpListFragment.this.listView != null) {
                    MyNoticeCpListFragment.this.listView.removeFooterView(MyNoticeCpListFragment.this.footerView);
                }
            }

            @Override
            public CpListEntity convertResponse(Response response) throws Throwable {
                // Builds a fresh entity from the raw body text, and onSuccess receives that entity
                // as response.body().
                CpListEntity result = new CpListEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }

}
