/*
 * Drives the paged "hot" subject list: it posts to the album endpoint and fills a SubjectAdapter,
 * with pull-to-refresh, retry and load-more all calling loadSubjects. An isLoading flag keeps
 * requests one at a time. listEntity remembers the last page and whether all items have arrived.
 * Request parameters come from the overridable putParams, so subclasses can change the sort and
 * filter. No request is sent until loadSubjects or reloadOrHideEmpty is called.
 */
package com.norvinor.website.ui.content;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.data.entity.SubjectListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.SubjectAdapter;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.vallavan.lib.minigame.R;

import com.lzy.okgo.request.PostRequest;

import okhttp3.Response;

public class HotSubjectList {
    /**
     * Holds paging state only: the last page index loaded and whether a short page ended the list.
     */
    private final SubjectListEntity listEntity=new SubjectListEntity();
    private final RecyclerView recyclerView;
    private final SubjectAdapter adapter;
    private EditText keywordInput;
    private final SwipeRefreshLayout refreshLayout;
    private final BaseActivity activity;
    private final View retryView;
    private final EmptyView emptyView;
    /**
     * Guards against overlapping requests. It is released in onFinish whatever the outcome.
     */
    private boolean isLoading;
    public HotSubjectList(BaseActivity activity, View rootView, EditText editText){
        this.activity=activity;
        emptyView=rootView.findViewById(R.id.emptyView);
        emptyView.setText("未找到相应专题");
        this.keywordInput=editText;
        refreshLayout=rootView.findViewById(R.id.id_refreshLayout);
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.colorRedDark));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        retryView=rootView.findViewById(R.id.id_fl_retry);
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSubjects(1,false);
            }
        });

        recyclerView=rootView.findViewById(R.id.id_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

        adapter=new SubjectAdapter(null);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Asks for the page after the last one loaded, or closes the footer for good once
                // the end has been seen.
                if(!listEntity.isHasGetAll()) {
                    loadSubjects(listEntity.getPageIndex() + 1,false);
                }else {
                    adapter.loadMoreEnd();
                }
            }
        },recyclerView);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSubjects(1,true);
            }
        });
    }
    public void applyTheme(){
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
    }
    public void loadSubjects(int page,boolean isRefresh){
        if(isLoading){
            return;
        }
        isLoading=true;
        // Only a first-page pull shows the refresh spinner. Load-more pages leave it alone.
        if(page<=1){
            refreshLayout.setRefreshing(isRefresh);
        }
        // Hidden before each attempt. onError shows it again only if the list is still empty.
        retryView.setVisibility(View.INVISIBLE);
        PostRequest<SubjectListEntity> request=RequestFactory.postRequest("https://service.portal.example/v99/Info/AlbumList.aspx",activity);
        // Parameters are delegated so a subclass can send its own sort while sharing the paging
        // and display logic.
        putParams(request,page);
        request.execute(new ToastCallback<SubjectListEntity>(activity) {
            @Override
            public void onFinish() {
                // onFinish follows both success and error, so both the spinner and the loading
                // guard are always reset here.
                refreshLayout.setRefreshing(false);
                isLoading=false;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<SubjectListEntity> responseWrapper) {
                SubjectListEntity entity=responseWrapper.body();
                if(entity.getCode()==0) {
                    // A first page replaces the adapter contents and toggles the empty view. Later
                    // pages are appended.
                    if (entity.getPageIndex() <= 1) {
                        if(entity.getSubjects().size()<=0){
                            emptyView.setVisibility(View.VISIBLE);
                        }else{
                            emptyView.setVisibility(View.INVISIBLE);
                        }
                        adapter.setNewData(entity.getSubjects());
                    } else {
                        adapter.addData(entity.getSubjects());
                        adapter.loadMoreComplete();
                    }
                    listEntity.setPageIndex(entity.getPageIndex());
                    // For example, with pageSize 20, a reply of 20 items leaves more to fetch,
                    // while 5 items marks the list complete.
                    listEntity.setHasGetAll(entity.getSubjects().size() < entity.getPageSize());
                }else{
                    UiHelper.showToast(activity, entity.getMessage());
                    // A non-zero server code shows its message and puts the footer into its failed
                    // state so the user can retry load-more.
                    adapter.loadMoreFail();
                }
            }
            @Override
            public void onError(com.lzy.okgo.model.Response<SubjectListEntity> responseWrapper) {
                super.onError(responseWrapper);
                // With items already shown, only the footer signals the failure. The full-screen
                // retry appears only for an empty list.
                if(adapter.getData().size()<=0) {
                    retryView.setVisibility(View.VISIBLE);
                }
                adapter.loadMoreFail();

            }
            @Override
            public SubjectListEntity convertResponse(Response response) throws Throwable {
                SubjectListEntity entity=new SubjectListEntity();
                entity.parseResult(response.body().string());
                return entity;
            }
        });
    }

    /**
     * The list's order, page and filter; the newest and favourite lists send their own.
     */
    protected void putParams(PostRequest<SubjectListEntity> request,int page){
        // Read at request time, so a changed keyword takes effect on the next refresh or page.
        String key=this.keywordInput.getText().toString();
        request.params("Sort","Hot");
        request.params("Page",page);
        request.params("Key",key);
    }

    /**
     * Shows existing data as is, or starts a first-page load when the list has nothing. This is
     * also the first load for this class.
     */
    public void reloadOrHideEmpty() {
        if(adapter.getData().size()>0){
            emptyView.setVisibility(View.INVISIBLE);
        }else{
            loadSubjects(1,false);
        }
    }
}
