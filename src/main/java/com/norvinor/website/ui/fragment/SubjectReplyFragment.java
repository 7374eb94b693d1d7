/*
 * Shows the paged reply list for one album in a RecyclerView driven by a BaseQuickAdapter,
 * fetching each page with a POST and appending pages as the user scrolls. Callers set the album
 * and a reply callback through bindAlbum; onViewCreated then builds the list and requests page 1.
 * The loading flag, pageIndex and noMoreReplies are shared between the load-more listener and the
 * request callbacks, which keep them in step with the server's answers. Tapping a reply hands its
 * user id and nickname to the callback, and long-pressing a reply's child view opens a copy or
 * report popup.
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
import com.norvinor.website.ui.TaskCallback;
import com.norvinor.website.ui.adapter.ReplyLoadAdapter;
import com.norvinor.website.ui.widget.MessagePop;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import com.norvinor.website.http.JsonCallback;
import okhttp3.Response;

public class SubjectReplyFragment extends Fragment {
    private BaseActivity activity;
    private RecyclerView recyclerView;
    private View emptyView;
    private ReplyLoadAdapter replyAdapter;
    /**
     * Set when a page returns fewer replies than its page size; load-more then ends instead of
     * fetching.
     */
    private boolean noMoreReplies;
    private long albumId;
    /**
     * Last page requested or confirmed by the server; load-more raises it before each call and
     * failures roll it back.
     */
    private int pageIndex = 1;
    private MessagePop messagePop;
    private TaskCallback replyListener;
    /**
     * True between onStart and onFinish of a request; loadReplies returns early while it is set,
     * so only one request runs at a time.
     */
    private boolean loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (BaseActivity) getActivity();
        // With a null root, the top-level layout_ attributes of the layout are not applied against
        // the container.
        return (View) inflater.inflate(
                R.layout.item_subject_find_reply, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view){
        messagePop = new MessagePop(activity, false);
        recyclerView = view
                .findViewById(R.id.reply_content);
        LinearLayoutManager replyLayoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(replyLayoutManager);
        emptyView = view.findViewById(R.id.emptyView);
        // Starts with no data; the first page fills it through setNewData.
        replyAdapter = new ReplyLoadAdapter(null);
        replyAdapter.bindToRecyclerView(recyclerView);
        replyAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, final int position) {
                // The user id and nickname go to replyListener, which stays null until bindAlbum
                // supplies it.
                ReplyEntity replyEntity = (ReplyEntity) adapter.getData().get(position);
                if (replyEntity == null) {
                    return;
                }
                final String atContent = replyEntity.getUserId();
                if (replyListener != null) {
                    replyListener.onResult(atContent, replyEntity.getNickname());
                }
            }
        });
        replyAdapter.setOnItemChildLongClickListener(new BaseQuickAdapter.OnItemChildLongClickListener() {
            @Override
            public boolean onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {
                final ReplyEntity replyEntity = (ReplyEntity) adapter.getData().get(position);
                if(replyEntity == null){
                    return false;
                }
                // Copy text comes from the pressed view when it is a TextView, and otherwise from
                // the reply's spanned content.
                final CharSequence sequence;
                if(view instanceof TextView){
                    sequence = ((TextView)view).getText();
                }else {
                    sequence = replyEntity.getContentSpanned(view.getContext());
                }
                // The popup listener is replaced on each long press so that it captures this reply
                // and this text.
                messagePop.setOnMessageClickListener(new MessagePop.OnMessageClickListener() {
                    @Override
                    public void onMessageClick(MessagePop pop, int code, MessagePop.MessageType type) {
                        if(type == MessagePop.MessageType.TYPE_COPY){
                            messagePop.toastAndDismiss(sequence.toString());
                        }else if(type == MessagePop.MessageType.TYPE_REPORT){
                            messagePop.reportReply(replyEntity);
                        }
                    }
                });
                messagePop.showAtAnchor(view, true);
                return true;
            }
        });
        replyAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (noMoreReplies) {
                    replyAdapter.loadMoreEnd(true);
                } else {
                    // pageIndex is raised before the call, for example from 2 to 3; a failed load
                    // puts it back to 2, so the next scroll asks for page 3 again.
                    loadReplies(++pageIndex);
                }
            }
        }, recyclerView);

        // albumId is read when this request is built, so bindAlbum must run before the view is
        // created or page 1 is requested with albumId 0.
        loadReplies(1);
    }


    public void bindAlbum(long albumId, TaskCallback replyListener) {
        this.albumId = albumId;
        this.replyListener = replyListener;
    }

    public void loadReplies(final int page) {
        if(loading){
            return;
        }
        // Act, Page and AlbumId are sent as POST parameters; the same request serves the first
        // page and every later page.
        Request request = RequestFactory.postRequest("https://service.api-host.example/v99/Method/Get.aspx", activity);
        ((PostRequest)request.params("Act", "AlbumReply"))
                .params("Page", page).params("AlbumId", albumId).execute(new JsonCallback<RepliesEntity>() {
            @Override
            public void onStart(Request<RepliesEntity, ? extends Request> request) {
                loading = true;
            }
            @Override
            public RepliesEntity convertResponse(Response response) throws Throwable {
                // The raw body string is parsed into a fresh RepliesEntity, which carries the
                // code, page index, page size and replies that onSuccess reads.
                RepliesEntity repliesEntity = new RepliesEntity();
                repliesEntity.parseResult(response.body().string());
                return repliesEntity;
            }

            @Override
            public void onFinish() {
                loading = false;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<RepliesEntity> compatResponse) {
                RepliesEntity specialEntity = compatResponse.body();
                // Code 0 means success. noMoreReplies compares the count with the page size: 12
                // replies on a page of 20 sets it, 20 of 20 does not. pageIndex then follows the
                // page number the server returns.
                if (specialEntity.getCode() == 0) {
                    noMoreReplies = specialEntity.getReplies().size() < specialEntity.getPageSize();
                    pageIndex = specialEntity.getPageIndex();
                    // Page 1 replaces the list and shows emptyView only when it has no replies;
                    // later pages are appended and the load-more spinner is ended.
                    if (specialEntity.getPageIndex() == 1) {
                        if(specialEntity.getReplies().size() <= 0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else {
                            emptyView.setVisibility(View.GONE);
                        }
                        replyAdapter.setNewData(specialEntity.getReplies());
                    } else {
                        replyAdapter.addData(specialEntity.getReplies());
                        replyAdapter.loadMoreComplete();
                    }
                }else {
                    // A non-zero code is handled like a network error: pageIndex drops back to the
                    // page before the one requested, and load-more shows its failure state so the
                    // user can retry.
                    pageIndex = page - 1;
                    replyAdapter.loadMoreFail();
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<RepliesEntity> compatResponse) {
                pageIndex = page - 1;
                replyAdapter.loadMoreFail();
            }
        });
    }
}
