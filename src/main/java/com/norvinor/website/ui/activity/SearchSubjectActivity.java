/*
 * The activity holds state while the helper does the work. onCreate builds the helper and puts the
 * filter drawer fragment in place with the helper as its presenter. appTypeCheck writes the public
 * filter fields, which the helper reads for each request. A worker thread's results come back
 * through sendMessage, which posts message 1 to stateHolder so that handleMessage shows them on
 * the UI thread. Back presses are left entirely to the helper.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.os.Message;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.ui.content.SearchSubjectHelper;
import com.norvinor.website.ui.fragment.FilterFragmentSubject;
import com.norvinor.website.util.ui.activity.BaseActivity;

import java.util.List;

/**
 * 专题添加游戏：搜索游戏并加入专题
 * <p>
 * The "add game" search: started from my album ("mysubject_localid" / "mysubject_serverid",
 * "mysubject_style", "mysubject_data_from") and from the comment editor (both ids -1: pick one
 * game and return it). {@link SearchSubjectHelper} runs the screen; the filter drawer
 * ({@link FilterFragmentSubject}) hands its choice to {@link #appTypeCheck}, and the helper reads
 * the filter fields below when it requests the app list.
 */
public class SearchSubjectActivity extends BaseActivity {

    //region 筛选条件
    public int mClassId = 0;
    /**
     * Starting values, kept until the drawer is first confirmed.
     */
    public String mListType = "";
    public String sort = "";
    public String mLanguage = "";
    public int minSize = -1;
    public int maxSize = -1;
    public String category1 = "";
    public String category2 = "";
    //endregion

    private SearchSubjectHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_subject);
        helper = new SearchSubjectHelper(this);
        FilterFragmentSubject filterFragment = new FilterFragmentSubject();
        filterFragment.setPresenter(helper);
        getSupportFragmentManager().beginTransaction().replace(R.id.ll_right, filterFragment).commit();
    }

    /**
     * 筛选抽屉确认：保存筛选条件并从指定页重新获取列表
     */
    public void appTypeCheck(int sort, String type, int min, int max, String platform, String year,
                             String topClassId, String subClassId, int page) {
        // The numeric sort is stored as text: 2 becomes "2".
        this.sort = String.valueOf(sort);
        this.mListType = type;
        this.minSize = min;
        this.maxSize = max;
        this.mLanguage = platform;
        this.category1 = topClassId;
        this.category2 = subClassId;
        // The fields are written before the request, so the list is fetched from the given page
        // with the new filters already in place.
        helper.requestAppList(page, true, true);
    }

    /**
     * Hands the local search result, read on a worker thread, to the UI thread.
     */
    public void sendMessage(List<AppEntity> appEntities) {
        // Message 1 carries the list as obj; handleMessage ignores any other code.
        Message message = stateHolder.obtainMessage(1, appEntities);
        stateHolder.sendMessage(message);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // The helper check ignores a message that arrives while no helper exists.
        if (msg.what == 1 && helper != null) {
            helper.showApps((List<AppEntity>) msg.obj);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so whether and how the screen closes is decided by
        // the helper's exit.
        helper.exit();
    }
}
