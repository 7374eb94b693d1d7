/*
 * Shows a paged list of the comments one user has written, fetched by POST and rendered through a
 * load-more adapter inside a swipe-to-refresh layout. onViewCreated wires up the list, the refresh
 * gesture, the error-state retry and the load-more callback, which all funnel into loadComments
 * with a page number, and then requests page 1. loadComments lets only one request run at a time
 * through isLoading, and its callback sets pageIndex and isLastPage from the reply so the next
 * load-more knows what to ask for. Row and child-view taps open detail screens chosen by the
 * comment's type id, and long presses open a copy/report popup.
 */
package com.norvinor.website.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.data.entity.CommentListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.activity.CommentDetailActivity;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.activity.TopicDetailActivity;
import com.norvinor.website.ui.adapter.UserCommentLoadAdapter;
import com.norvinor.website.ui.widget.MessagePop;
import com.norvinor.website.ui.widget.page.PageStateLayout;
import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.vallavan.lib.minigame.R;

import com.lzy.okgo.request.base.Request;

import java.util.List;

import okhttp3.Response;

public class UserCommentFragment extends Fragment {
    /**
     * Sent as toUserId on every request and stays 0 until setUserId runs, so setUserId must run
     * before onViewCreated or the first page is requested for user 0.
     */
    private long userId = 0;
    private MessagePop messagePop;
    private BaseActivity activity;
    private UserCommentLoadAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private PageStateLayout pageState;
    /**
     * True from the start of loadComments until onFinish, so a refresh or load-more that arrives
     * meanwhile is dropped, not queued.
     */
    private boolean isLoading;
    private int pageIndex = 1;
    /**
     * Set when a reply holds fewer items than its page size (for example 7 items with a page size
     * of 20), after which load-more ends the list instead of requesting.
     */
    private boolean isLastPage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws if the host is not a BaseActivity; the reference serves as the request
        // context, the popup owner and the launcher of detail screens.
        activity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.fragment_comment_user, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until onViewCreated has run; after that, every return to the fragment
        // re-binds the visible rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pageState = view.findViewById(R.id.pageState);
        // Retry and pull-to-refresh both restart at page 1, whose reply replaces the adapter data
        // rather than appending to it.
        pageState.setOnPageErrorClickListener(v -> loadComments(1));
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeColors(Color.WHITE);
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayout.setOnRefreshListener(() -> loadComments(1));
        messagePop = new MessagePop(activity, true);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        //顶部空白
        ImageView go = new ImageView(activity);
        int h = getResources().getDimensionPixelSize(R.dimen.dp_40);
        // -1 is MATCH_PARENT, so the spacer spans the full width at 40dp tall.
        go.setLayoutParams(new AbsListView.LayoutParams(-1, h));
        // Starts empty; rows arrive only through setNewData or addData in the request callback.
        adapter = new UserCommentLoadAdapter(null, activity);
        adapter.bindToRecyclerView(recyclerView);
        adapter.addHeaderView(go);
        adapter.setOnItemClickListener((adapter1, view1, position) -> {
            // Positions outside 0..size-1 are ignored.
            if (position >= 0 && position <= (adapter1.getData().size() - 1)) {
                CommentEntity entity = (CommentEntity) adapter1.getData().get(position);
                if (entity != null) {
                    //是回复名游戏内
                    if (entity.getTypeId() == 0) {
                        CommentDetailActivity.startActivity(activity, entity.getCommentId(), entity.getReferenceId());
                    } else {
                        CommentDetailActivity.startActivity(activity, entity.getCommentId());
                    }
                }
            }
        });

        // Returning true marks the long press as handled; a null entity returns false and shows
        // nothing.
        adapter.setOnItemChildLongClickListener((adapter12, view12, position) -> {
            CommentEntity entity = (CommentEntity) adapter12.getData().get(position);
            if (entity == null) {
                return false;
            }
            // The copied text is the displayed text when the checked view is a TextView, otherwise
            // the comment's spanned content.
            CharSequence charSequence;
            if (view instanceof TextView) {
                // 如果是TextView，直接获取文本内容
                TextView textView = (TextView) view;
                charSequence = textView.getText();
            } else {
                charSequence = entity.getContentSpanned(view.getContext());
            }
            // One popup serves all rows, so its listener is replaced on each long press to capture
            // this row's entity and text.
            messagePop.setOnMessageClickListener((pop, position1, messageType) -> {
                if (messageType == MessagePop.MessageType.TYPE_COPY) {
                    messagePop.toastAndDismiss(charSequence.toString());
                } else if (messageType == MessagePop.MessageType.TYPE_REPORT) {
                    messagePop.reportComment(entity);
                }
            });
            messagePop.showAtAnchor(view12, true);
            return true;
        });

        adapter.setOnItemChildClickListener((adapter13, view13, position) -> {
            CommentEntity entity = (CommentEntity) adapter13.getData().get(position);
            // tvReverse opens the referenced item by type id (0 app detail, 1 article, 2 topic, 3
            // EmuGameDetailActivity), and any other id does nothing; tv_Thumb opens the comment
            // detail.
            if (view13.getId() == R.id.tvReverse) {
                if (entity.getTypeId() == 0) {
                    AppEntity appEntity = new AppEntity();
                    // Only the id and title are filled in before the entity is handed over as the
                    // "extra_app" extra.
                    appEntity.setAppId(entity.getReferenceId());
                    appEntity.setTitle(entity.getReferenceName());
                    Intent intent = new Intent(activity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", appEntity);
                    activity.startActivity(intent);
                } else if (entity.getTypeId() == 1) {
                    Intent intent = new Intent(activity, ArticleDetailActivity.class);
                    intent.putExtra("id", entity.getReferenceId());
                    activity.startActivity(intent);
                }else if (entity.getTypeId() == 2){
                    TopicDetailActivity.Companion.start(activity,entity.getReferenceId());
                }else if (entity.getTypeId() == 3){
                    // The cast keeps only the low 32 bits of the reference id.
                    EmuGameDetailActivity.Companion.start(activity,(int) entity.getReferenceId());
                }
            } else if (view13.getId() == R.id.tv_Thumb) {
                CommentDetailActivity.startActivity(activity, entity.getCommentId());
            }
        });
        // Load-more requests the page after pageIndex. The server's page index in the reply then
        // updates it.
        adapter.setOnLoadMoreListener(() -> {
            if (isLastPage) {
                // true hides the end-of-list footer instead of showing a "no more" row.
                adapter.loadMoreEnd(true);
            } else {
                loadComments(pageIndex + 1);
            }
        }, recyclerView);
        loadComments(1);
    }

    /**
     * Requests one page: page 1 for the first load, refresh or retry, and pageIndex + 1 for
     * load-more. While another request runs, the call returns at once and the page is lost.
     */
    private void loadComments(final int page) {
        if (isLoading) {
            return;
        }
        isLoading = true;
        Request<CommentListEntity, ? extends Request> postRequest = RequestFactory
                .<CommentListEntity>postRequest("https://service.portal.example/v99/User/MyComment.aspx", activity)
                .params("toUserId", userId)
                .params("Page", page);
        postRequest.execute(new ToastCallback<CommentListEntity>(activity) {
            @Override
            public CommentListEntity convertResponse(Response response) throws Throwable {
                // A null body yields a null entity, which onSuccess turns into an error entity.
                if (response.body() == null) {
                    return null;
                } else {
                    CommentListEntity entity = JsonUtil.parseObject(response.body().string(), CommentListEntity.class);
                    if (entity != null) {
                        // Post-processing runs on the parsed entity before onSuccess sees it.
                        entity.parseSuggestionStatus(activity);
                    }
                    return entity;
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CommentListEntity> objResponseWrapper) {
                CommentListEntity entity = objResponseWrapper.body();
                if (entity == null) {
                    // A null result becomes code -1 with a fixed message, so it takes the toast
                    // branch below.
                    entity = new CommentListEntity();
                    entity.init(-1, "读取列表错误");
                }
                if (entity.getCode() == 0) {
                    pageState.showContent();
                    List<CommentEntity> data = entity.getCommentEntityList();
                    int hasNext = data == null ? 0 : data.size();
                    // With a page size of 20, a full page of 20 leaves more to load, while 0 or 19
                    // items mark the last page.
                    isLastPage = hasNext < entity.getPageSize();
                    // Follows the server's reported index, not the page that was requested.
                    pageIndex = entity.getPageIndex();
                    // Page 1 replaces every row; an empty first page switches to the empty state
                    // right after showContent.
                    if (entity.getPageIndex() <= 1) {
                        adapter.setNewData(data);
                        if (hasNext == 0) {
                            pageState.showEmpty();
                        }
                    } else {
                        if (data != null) {
                            // Later pages append, and loadMoreComplete re-arms the footer for the
                            // next load-more.
                            adapter.addData(data);
                        }
                        if (entity.getPageIndex() == 1) {
                            pageState.showError();
                        }
                        adapter.loadMoreComplete();
                    }
                } else {
                    // A non-zero code toasts the server message, and loadMoreFail lets the footer
                    // offer a retry.
                    UiHelper.showToast(activity, entity.getMessage());
                    if (adapter != null) {
                        adapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<CommentListEntity> objResponseWrapper) {
                if (adapter != null) {
                    adapter.loadMoreFail();
                }
                // Only a failed first page shows the error view; a failed later page keeps its
                // rows and relies on the footer.
                if (page == 1) {
                    pageState.showError();
                }
            }

            @Override
            public void onFinish() {
                // Runs after either outcome, releasing the lock and stopping the refresh spinner.
                isLoading = false;
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Takes effect on the next loadComments; the first load runs in onViewCreated.
     */
    public void setUserId(long userId) {
        this.userId = userId;
    }
}
