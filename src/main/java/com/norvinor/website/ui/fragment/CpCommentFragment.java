/*
 * Shows the replies for one publisher id in a paged list and reports the author of a tapped reply
 * to a caller-supplied callback. setCpInfo stores the id and callback, and onViewCreated then
 * builds the list and requests page 1. Scrolling to the end asks for the next page. A long press
 * on a reply opens a popup that copies its text or reports it. Paging state lives in pageIndex,
 * allLoaded and loading: each response updates them and the adapter, and a failed response moves
 * pageIndex back one step.
 */
package com.norvinor.website.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvinor.website.data.entity.RepliesEntity;
import com.norvinor.website.data.entity.ReplyEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.ui.TaskCallback;
import com.norvinor.website.ui.adapter.ReplyLoadAdapter;
import com.norvinor.website.ui.widget.MessagePop;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import okhttp3.Response;

public class CpCommentFragment extends Fragment {
    private BaseActivity activity;

    private MessagePop messagePop;

    private RecyclerView recyclerView;
    private ReplyLoadAdapter replyAdapter;

    private View emptyView;

    /**
     * Sent as the cpId request parameter. It stays 0 until setCpInfo runs.
     */
    private long cpId = 0;

    /**
     * Holds the last page the server confirmed. The load-more handler raises it before asking for
     * the next page, and a failure rolls it back.
     */
    private int pageIndex;
    /**
     * True once a page came back shorter than the server's page size. Further load-more requests
     * then end the list instead of calling the server.
     */
    private boolean allLoaded;
    /**
     * Set in onStart and cleared in onFinish, so loadReplies ignores calls while a request is in
     * flight.
     */
    private boolean loading = false;
    /**
     * The author id of the last tapped reply, also passed to the listener.
     */
    private String userId;

   private TaskCallback listener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        return inflater.inflate(R.layout.fragment_cp_comment, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    private void initView(View view) {
        messagePop = new MessagePop(activity, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(linearLayoutManager);

        emptyView = view.findViewById(R.id.emptyView);
        replyAdapter = new ReplyLoadAdapter(null);
        replyAdapter.bindToRecyclerView(recyclerView);
        replyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View itemView, int position) {
                // A tap passes the reply's user id and nickname to the listener, if one is set.
                ReplyEntity replyEntity = (ReplyEntity) adapter.getData().get(position);
                if(replyEntity == null){
                    return;
                }
                userId = replyEntity.getUserId();
                if (listener != null) {
                    listener.onResult(userId, replyEntity.getNickname());
                }
            }
        });

        replyAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                ReplyEntity replyEntity = (ReplyEntity) adapter.getData().get(position);
                if (replyEntity == null) {
                    return false;
                }

                // Copies the tapped TextView's own text when it is one, and otherwise builds the
                // reply's spanned content. The popup then acts on what the user sees.
                CharSequence spannable;
                if (view instanceof TextView) {
                    spannable = ((TextView) view).getText();
                } else {
                    spannable = replyEntity.getContentSpanned(view.getContext());
                }
                // The listener is replaced on every long press, so the copy and report actions
                // always target the reply that was pressed last.
                messagePop.setOnMessageClickListener((pop, which, type) -> {
                            if (type == MessagePop.MessageType.TYPE_COPY) {
                                messagePop.toastAndDismiss(spannable.toString());
                            } else if (type == MessagePop.MessageType.TYPE_REPORT) {
                                messagePop.reportReply(replyEntity);
                            }
                        }
                );
                messagePop.showAtAnchor(view, true);
                return true;
            }
        });
        // 添加上拉加载更多
        replyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (allLoaded) {
                    replyAdapter.loadMoreEnd();
                } else {
                    loadReplies(++pageIndex);
                }
            }
        }, recyclerView);
        // The first page loads right away with the current cpId, so setCpInfo has to run before
        // the view is created.
        loadReplies(1);
    }


    /**
     * Call this before the fragment's view is created, because that first load reads cpId.
     */
    public void setCpInfo(long cpId, TaskCallback listener) {
        this.cpId = cpId;
        this.listener = listener;
    }

    public void loadReplies(int page) {
        if (loading) {
            return;
        }
        PostRequest request = RequestFactory.postRequest("https://service.appstore.example/v99/Method/Get.aspx", activity);
        request.params("act", "CpReply", new boolean[0]);
        request.params("cpId", cpId, new boolean[0]);
        request.params("Page", page, new boolean[0]);
        request.execute(new ToastCallback<RepliesEntity>(activity) {
            @Override
            public void onStart(Request<RepliesEntity, ? extends Request> request) {
                loading = true;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<RepliesEntity> paramResponse) {
                RepliesEntity repliesEntity = paramResponse.body();
                if (repliesEntity.getCode() == 0) {
                    // A short page marks the end of the list. For example, with a page size of 20,
                    // getting 13 replies sets allLoaded.
                    allLoaded = repliesEntity.getReplies().size() < repliesEntity.getPageSize();
                    pageIndex = repliesEntity.getPageIndex();
                    // Page 1 replaces the adapter data and toggles the empty view. Later pages are
                    // appended and close the load-more state.
                    if(repliesEntity.getPageIndex() == 1){
                        if(repliesEntity.getReplies().size()<=0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.GONE);
                        }
                        replyAdapter.setNewData(repliesEntity.getReplies());
                    }else{
                        replyAdapter.addData(repliesEntity.getReplies());
                        replyAdapter.loadMoreComplete();
                    }
                } else {
                    // A non-zero code rolls pageIndex back so the next load-more retries the same
                    // page. For example, a failed page 3 leaves pageIndex at 2.
                    pageIndex = page - 1;
                    replyAdapter.loadMoreFail();
                }
            }

            @Override
            public RepliesEntity convertResponse(Response paramResponse) throws Throwable {
                RepliesEntity repliesEntity = new RepliesEntity();
                // Reads the whole body as a string and lets RepliesEntity parse it. onSuccess then
                // branches on its code.
                repliesEntity.parseResult(paramResponse.body().string());
                return repliesEntity;
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<RepliesEntity> paramResponse) {
                super.onError(paramResponse);
                pageIndex = page - 1;
                replyAdapter.loadMoreFail();
            }

            @Override
            public void onFinish() {
                loading = false;
            }
        });
    }

}
