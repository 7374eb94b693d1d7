/*
 * Drives a tabbed list screen whose layout, requests and actions are chosen by an integer content
 * type: 1 shows two paged lists loaded with the user's id, 2 and 4 show one list each, and 6 shows
 * a keyword-searchable list plus the user's own entries merged with drafts stored in preferences.
 * The constructor inflates one page view per tab, wires each one to a swipe-refresh layout, an
 * error view and an adapter, and starts the first tab's load; the second tab loads only when it is
 * first selected. Every load goes through requestPage, which resets the spinner and error view and
 * dispatches to a per-type loader that posts a page number and writes back the page index,
 * last-page flag and empty-view state. Load-more, pull-to-refresh and retry taps all re-enter
 * requestPage, sharing the page counters, last-page flags and a page-number badge. For type 6, a
 * confirm dialog with a five-second countdown decides between opening the next screen normally and
 * saving a draft.
 */
package com.norvinor.website.ui.content;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.IntRange;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.BlackListEntity;
import com.norvinor.website.data.entity.CommentEntity;
import com.norvinor.website.data.entity.CommentListEntity;
import com.norvinor.website.data.entity.DemandGameEntity;
import com.norvinor.website.data.entity.DemandListEntity;
import com.norvinor.website.data.entity.MyReplyListEntity;
import com.norvinor.website.data.entity.NoticeListEntity;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.activity.DemandGameActivity;
import com.norvinor.website.ui.activity.LoginActivity;
import com.norvinor.website.ui.activity.NewUCContentActivity;
import com.norvinor.website.ui.adapter.BlackListAdapter;
import com.norvinor.website.ui.adapter.DemandAdapter;
import com.norvinor.website.ui.adapter.DetailAdapter;
import com.norvinor.website.ui.adapter.MyCommentAdapter;
import com.norvinor.website.ui.adapter.MyReplyAdapter;
import com.norvinor.website.ui.adapter.NoticeAdapter;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeButton;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.ui.widget.MyViewPager;
import com.norvinor.website.util.JsonUtil;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.leto.game.fcm.R;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UserContentController {

    /**
     * Selects the screen variant; only 1, 2, 4 and 6 have branches, so any other value inflates no
     * pages and wires no lists.
     */
    private final int contentType;
    /**
     * Counts updatePageNumberHint calls since the badge was last shown or refreshed; it is static,
     * so the count is shared by every instance of this controller.
     */
    private static int hintCount=0;
    private final NewUCContentActivity activity;
    private final ColorPressChangeTextView publish;
    private final List<View> pageViews;
    private final MyViewPager viewPager;
    private final EditText editText;
    private final LinearLayout searchBar;
    /**
     * True once the last response for tab 0 held fewer rows than the server's page size; load-more
     * then ends instead of asking for another page. Example: page size 20 with 13 rows returned
     * gives true, 20 rows gives false.
     */
    private boolean isLastPageFirst;
    /**
     * Same flag for tab 1, written only by the loaders that fill tab 1.
     */
    private boolean isLastPageSecond;
    /**
     * Badge showing the page index of the latest successful response; a loader makes it visible
     * once a page beyond 2 arrives, and updatePageNumberHint hides it again.
     */
    private final BorderTextView pageNumberView;
    private final ImageButton clearEditText;
    private ImageButton btn_search1;
    private ColorPressChangeButton btn_confirm;
    private EmptyView emptyViewFirst;
    private EmptyView emptyViewSecond;
    /**
     * Retry panels, shown only when a load fails while that tab's list is empty; tapping one
     * reloads page 1 of its tab.
     */
    private View errorViewFirst, errorViewSecond;
    /**
     * One spinner per tab; the onFinish of every loader stops the one matching the tab it filled.
     */
    private SwipeRefreshLayout refreshLayoutFirst,refreshLayoutSecond;
    private MyCommentAdapter comment_adapter;
    private MyReplyAdapter replyAdapter;
    /**
     * demandAdapter backs tab 0, which is filtered by the keyword, and mDemandAdapter backs tab 1,
     * which holds the user's entries plus local drafts; only type 6 creates them.
     */
    private DemandAdapter demandAdapter,mDemandAdapter;
    private BlackListAdapter blackListAdapter;
    private NoticeAdapter noticeAdapter;
    /**
     * Search term sent as the Key parameter for tab 0 of type 6; set by the search button and
     * cleared by the clear button, which does not reload the list.
     */
    private String keyword;
    /**
     * Read once at construction and sent as UserId; the login checks and the draft preference keys
     * read the stored id again each time instead of using this copy.
     */
    private String userId;
    /**
     * Confirm dialog, created only for type 6, which is why the code that dismisses or cancels it
     * checks for null first.
     */
    private AlertDialog dialog;
    private View demandView;
    /**
     * Index of the selected tab, 0 or 1; it is updated only for types 1 and 6 in onPageSelected,
     * so it stays 0 for types 2 and 4.
     */
    private int current_page=0;
    /**
     * Set by a successful tab-1 load; while it is false, selecting tab 1 triggers that tab's first
     * load.
     */
    private boolean secondTabLoaded;
    /**
     * Runs five seconds in one-second steps after the confirm dialog opens; each tick relabels the
     * confirm button with the seconds left and the finish re-enables it and restores its plain
     * label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(5000, 1000) {

        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 4,300 ms left shows 4.
            btn_confirm.setText("确认(" + millisUntilFinished / 1000 + "秒)");
        }

        public void onFinish() {
            btn_confirm.setEnabled(true);
            btn_confirm.setText("确认");
        }
    };
    /**
     * Label inside the confirm dialog, rewritten with the remaining count after every successful
     * type-6 load.
     */
    private TextView explain;
    /**
     * Remaining count from the last type-6 response; zero or below forces the draft path on
     * confirm. It starts at 0, so until a load succeeds confirm only offers a draft.
     */
    private int remainingToday = 0;
    /**
     * Server message kept from a response reporting no remaining count; the confirm click shows it
     * as the draft prompt text.
     */
    private String explainMsg = "";
    /**
     * Page numbers last confirmed by the server for each tab. Load-more asks for the page after
     * them.
     */
    private int pageIndexFirst=1;
    private int pageIndexSecond=1;

    /**
     * Builds the screen for the given type. Order matters: searchBar, editText and publish are
     * looked up before the type switch uses them, pageViews is filled before setupFirstList and
     * setupSecondList index into it, and the pager adapter is set only after every page exists.
     * setupFirstList already sends the first request, so its response arrives after the
     * constructor returns and writes to the fields set here.
     */
    public UserContentController(NewUCContentActivity activity, int contentType) {
        this.activity = activity;
        this.contentType = contentType;
        userId = AppPreferences.getUserIdentifier();
        // Semi-transparent white for unselected tab titles, captured by the tab listener below.
        int color = Color.parseColor("#bbFFFFFF");
        pageNumberView = activity.findViewById(R.id.button_page);
        pageNumberView.setSelected(true);
        pageNumberView.setStateColors(Color.WHITE, AppPreferences.getSkinColorValue());
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pageViews = new ArrayList<>();
        viewPager = activity.findViewById(R.id.vp_content);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only types 1 and 6 have a second tab, so only they record the selected page and
                // react to selection.
                if (contentType == 1||contentType==6) {
                    TextView back = activity.findViewById(R.id.btn_back);
                    current_page=position;
                    // Tab 1 shows the user's own data; with no stored user id the screen closes
                    // and the login screen opens for a result, with extra_newlogin set to 1.
                    if (current_page == 1) {
                        if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
                            activity.finish();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("extra_newlogin", 1);
                            activity.startActivityForResult(intent, 1);
                        } else {
                            // Type 6 hides the search field on tab 1, because that tab's request
                            // sends UserId instead of the keyword, and shows a title in the back
                            // button.
                            if(contentType==6){
                                editText.setVisibility(View.GONE);
                                searchBar.setVisibility(View.GONE);
                                back.setText("我的点播");
                            }
                            // Lazy first load with the spinner shown; later visits keep the loaded
                            // rows until a refresh.
                            if(!secondTabLoaded){
                                requestPage(contentType,1,1,true);
                            }
                        }
                    }
                    // Returning to tab 0 of type 6 restores the search field and clears the
                    // back-button title.
                    if (current_page == 0 && contentType == 6) {
                        editText.setVisibility(View.VISIBLE);
                        searchBar.setVisibility(View.VISIBLE);
                        back.setText("");
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab strip colored from the skin preference, with a white indicator 2.5 dp tall.
        TabLayout viewPagertabs = activity.findViewById(R.id.tabs);
        viewPagertabs.setBackgroundColor(AppPreferences.getSkinColorValue());
        viewPagertabs.setSelectedTabIndicatorColor(Color.WHITE);
        viewPagertabs.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(activity, 2.5f));
        viewPagertabs.setTabTextColors(Color.parseColor("#bbFFFFFF"), Color.WHITE);
        // Titles drive both the pager adapter and the custom tab views, so each branch must add
        // exactly one title per page it inflates.
        final List<String> titles = new ArrayList<>();
        searchBar = activity.findViewById(R.id.searchbar);
        publish = activity.findViewById(R.id.btn_publish);
        editText = activity.findViewById(R.id.et_content);
        // The search key on the keyboard presses the search button, so keyboard and button
        // searches share one path.
        editText.setOnEditorActionListener(editorActionListener);
        editText.addTextChangedListener(new MyTextWatcher());
        clearEditText = activity.findViewById(R.id.clear_editText);
        // Clears the field and the keyword without reloading; the list keeps its last results
        // until the next search or refresh.
        clearEditText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                editText.setText("");
                keyword = "";
            }
        });
        // Each branch adds one or two inflated pages with their empty-state text and tab titles,
        // hides the search and publish controls where they do not apply, and calls the setup
        // methods only after those pages exist.
        switch (contentType) {
            case 1:
                editText.setVisibility(View.GONE);
                searchBar.setVisibility(View.GONE);
                publish.setVisibility(View.GONE);
                // Both tabs use the same layout, so their views are told apart only by their index
                // in pageViews.
                pageViews.add(inflater.inflate(R.layout.page_list_content_empty_view, null));
                pageViews.add(inflater.inflate(R.layout.page_list_content_empty_view, null));
                emptyViewFirst = pageViews.get(0).findViewById(com.vallavan.lib.minigame.R.id.emptyView);
                emptyViewFirst.setText("您还没有评论过");
                emptyViewSecond = pageViews.get(1).findViewById(com.vallavan.lib.minigame.R.id.emptyView);
                emptyViewSecond.setText("您还没有回复过");
                titles.add("我的评论");
                titles.add("我的回复");
                setupFirstList();
                setupSecondList();
                break;
            case 2:
                pageViews.add(inflater.inflate(R.layout.page_list_content_empty_view, null));
                emptyViewFirst = pageViews.get(0).findViewById(com.vallavan.lib.minigame.R.id.emptyView);
                emptyViewFirst.setText("您没有收到任何通知!");
                // Single-list types hide the tab strip entirely.
                viewPagertabs.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                titles.add("通知信息");
                searchBar.setVisibility(View.GONE);
                publish.setVisibility(View.GONE);
                setupFirstList();
                break;
            case 4:
                searchBar.setVisibility(View.GONE);
                publish.setVisibility(View.GONE);
                editText.setVisibility(View.GONE);
                pageViews.add(inflater.inflate(R.layout.page_list_content_empty_view, null));
                emptyViewFirst = pageViews.get(0).findViewById(com.vallavan.lib.minigame.R.id.emptyView);
                emptyViewFirst.setText("暂无黑名单");
                viewPagertabs.setVisibility(View.GONE);
                titles.add("忏悔黑屋");
                setupFirstList();
                break;
            case 6:
                searchBar.setVisibility(View.VISIBLE);
                publish.setVisibility(View.VISIBLE);
                editText.setVisibility(View.VISIBLE);
                // Only type 6 builds the confirm dialog and its content view; the explain label
                // and the scrolling description live in that view and are filled by loadDemands.
                dialog = new AlertDialog.Builder(activity).create();
                demandView = inflater.inflate(R.layout.demand_confirm, null);
                explain = demandView.findViewById(R.id.tv_explain);
                TextView desc=demandView.findViewById(R.id.tv_explain_desc);
                desc.setMovementMethod(ScrollingMovementMethod.getInstance());
                // The search button is looked up only in this branch, the only one that leaves the
                // search field visible.
                btn_search1 = activity.findViewById(R.id.btn_search);
                btn_search1.setOnClickListener(click);
                pageViews.add(inflater.inflate(R.layout.page_list_content_empty_view, null));
                pageViews.add(inflater.inflate(R.layout.page_list_content_empty_view, null));
                emptyViewFirst = pageViews.get(0).findViewById(com.vallavan.lib.minigame.R.id.emptyView);
                emptyViewFirst.setText("暂无点播");
                emptyViewSecond = pageViews.get(1).findViewById(com.vallavan.lib.minigame.R.id.emptyView);
                emptyViewSecond.setText("您还没有点播游戏!");
                titles.add("点播列表");
                titles.add("我的点播");
                publish.setVisibility(View.VISIBLE);
                publish.setOnClickListener(click);
                setupFirstList();
                setupSecondList();
                break;
        }

        // The pager adapter receives the page list after all pages are built; setupWithViewPager
        // then creates one tab per title.
        DetailAdapter adapter = new DetailAdapter(pageViews);
        viewPager.setAdapter(adapter);
        adapter.setTitles(titles);
        viewPagertabs.setupWithViewPager(viewPager);
        // Each tab gets a custom view so selected titles can be bold white and unselected ones
        // semi-transparent; index 0 starts styled as selected because it is the page shown first.
        for (int i = 0; i < titles.size(); i++) {
            View customTabView = inflater.inflate(R.layout.custom_tab_view_layout, null);
            viewPagertabs.getTabAt(i).setCustomView(customTabView);
            TextView textView = viewPagertabs.getTabAt(i).getCustomView().findViewById(R.id.textView);
            textView.setText(titles.get(i));
            if (i == 0) {
                textView.setTextColor(Color.WHITE);
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.setTextColor(color);
            }
        }
        // Only restyles tabs that carry a custom view; loading in response to selection is handled
        // by the pager listener.
        viewPagertabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.textView);
                    textView.setTextColor(color);
                    textView.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    TextView textView = tab.getCustomView().findViewById(R.id.textView);
                    textView.setTextColor(Color.WHITE);
                    textView.getPaint().setFakeBoldText(true);
                }
            }
        });
    }
    /**
     * Only the search action clicks the search button; returning false lets the editor carry on
     * with its default handling of every action.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView textView, int actionId,
                                      KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                btn_search1.performClick();
            }
            return false;
        }
    };
    /**
     * Shows the clear button only while the field holds non-empty text.
     */
    class MyTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            if (editText.getText() == null || StringUtils.isEmpty(editText.getText().toString())) {
                clearEditText.setVisibility(View.GONE);
            } else {
                clearEditText.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    /**
     * Posts UserId and Page for type 2 and fills tab 0. Page index 1 or below replaces the adapter
     * data and sets the empty view; later pages append and close the load-more state.
     */
    private void loadNotices(int page) {
        if (noticeAdapter == null) return;
        PostRequest<NoticeListEntity> request = RequestFactory.<NoticeListEntity>postRequest("https://api.example/v99/User/Notice.aspx", activity);
        request.params("UserId", userId)
                .params("Page", page)
                .execute(new ToastCallback<NoticeListEntity>(activity) {
                    @Override
                    public void onSuccess(Response<NoticeListEntity> response) {
                        NoticeListEntity noticeListEntity = response.body();
                        // Code 0 means success; any other code shows the server message and marks
                        // load-more as failed, leaving existing rows in place.
                        if (noticeListEntity.getCode() == 0) {
                            // The badge appears only when hidden and the page index exceeds 2;
                            // loading page 3 shows it, pages 1 and 2 do not.
                            if(pageNumberView.getVisibility()==View.GONE&&noticeListEntity.getPageIndex()>2){
                                pageNumberView.setVisibility(View.VISIBLE);
                            }
                            // A fresh response restarts the hide count used by
                            // updatePageNumberHint.
                            hintCount=0;
                            pageNumberView.setText(noticeListEntity.getPageIndex()+"");
                            // The next load-more asks for pageIndexFirst + 1 unless this is true.
                            isLastPageFirst = noticeListEntity.getNotices().size() < noticeListEntity.getPageSize();
                            pageIndexFirst=noticeListEntity.getPageIndex();
                            if (noticeListEntity.getPageIndex() <= 1) {
                                if (noticeListEntity.getNotices().size() > 0) {
                                    emptyViewFirst.setVisibility(View.GONE);
                                } else {
                                    emptyViewFirst.setVisibility(View.VISIBLE);
                                }
                                noticeAdapter.setNewData(noticeListEntity.getNotices());
                            } else {
                                noticeAdapter.addData(noticeListEntity.getNotices());
                                noticeAdapter.loadMoreComplete();
                            }
                        } else {
                            UiHelper.showToast(activity, noticeListEntity.getMessage());
                            noticeAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        // Runs after success and after error, so the spinner stops however the
                        // request ended.
                        refreshLayoutFirst.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<NoticeListEntity> result) {
                        super.onError(result);
                        noticeAdapter.loadMoreFail();
                        // The error view only replaces an empty list; rows already loaded stay
                        // visible and load-more just reports failure.
                        if (noticeAdapter.getData().size() <= 0) {
                            errorViewFirst.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public NoticeListEntity convertResponse(okhttp3.Response response) throws Throwable {
                        NoticeListEntity noticeListEntity = new NoticeListEntity();
                        noticeListEntity.parseResult(response.body().string());
                        return noticeListEntity;
                    }
                });
    }

    /**
     * Wires tab 0: spinner colors and listener, a retry tap on the error view, a linear list and
     * the adapter for the current type, then the first load with the spinner shown. It must run
     * after pageViews holds index 0.
     */
    private void setupFirstList() {
        refreshLayoutFirst =pageViews.get(0).findViewById(R.id.swipeRefreshLayout);
        refreshLayoutFirst.setColorSchemeColors(activity.getResources().getColor(R.color.colorPrimary));
        refreshLayoutFirst.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayoutFirst.setOnRefreshListener(onRefreshListener);
        errorViewFirst = pageViews.get(0).findViewById(R.id.ll_error);
        errorViewFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reloads page 1 of tab 0 without the spinner.
                requestPage(contentType,0,1,false);
            }
        });
        RecyclerView listView =  pageViews.get(0).findViewById(R.id.lv_commemt);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        switch (contentType) {
            case 1:
                comment_adapter = new MyCommentAdapter(activity, null);
                comment_adapter.bindToRecyclerView(listView);
                comment_adapter.setOnLoadMoreListener(loadMoreListener, listView);
                // The callback forwards only non-null intents, so handleCommentResult's null
                // branch is not reached from here.
                comment_adapter.setOnCommentPostedListener(intent -> {
                    if(intent != null){
                        handleCommentResult(intent);
                    }
                });
                break;
            case 6:
                demandAdapter = new DemandAdapter(activity, null);
                demandAdapter.bindToRecyclerView(listView);
                demandAdapter.setOnLoadMoreListener(loadMoreListener, listView);
                break;
            case 4:
                blackListAdapter = new BlackListAdapter(null);
                blackListAdapter.bindToRecyclerView(listView);
                blackListAdapter.setOnLoadMoreListener(loadMoreListener, listView);
                break;
            case 2:
                noticeAdapter = new NoticeAdapter(null);
                noticeAdapter.bindToRecyclerView(listView);
                noticeAdapter.setOnLoadMoreListener(loadMoreListener, listView);
                break;
        }
        requestPage(contentType,0,1,true);
    }

    /**
     * Same wiring for tab 1, but no request is sent here; onPageSelected loads the tab when it is
     * first shown. Type 6 also routes taps on a row's delete view to deleteDemand.
     */
    private void setupSecondList() {
        refreshLayoutSecond =pageViews.get(1).findViewById(R.id.swipeRefreshLayout);
        refreshLayoutSecond.setColorSchemeColors(activity.getResources().getColor(R.color.colorPrimary));
        refreshLayoutSecond.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        refreshLayoutSecond.setOnRefreshListener(onRefreshListener);
        errorViewSecond = pageViews.get(1).findViewById(R.id.ll_error);
        errorViewSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPage(contentType,1,1,false);
            }
        });
        RecyclerView listView =  pageViews.get(1).findViewById(R.id.lv_commemt);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        switch (contentType) {
            case 1:
                replyAdapter = new MyReplyAdapter(activity, null);
                replyAdapter.bindToRecyclerView(listView);
                replyAdapter.setOnLoadMoreListener(loadMoreListener, listView);
                break;
            case 6:
                mDemandAdapter = new DemandAdapter(activity, null);
                mDemandAdapter.bindToRecyclerView(listView);
                mDemandAdapter.setOnLoadMoreListener(loadMoreListener, listView);
                mDemandAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        int id=view.getId();
                        if(id==R.id.tv_videodelete){
                            deleteDemand(position);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Deletes a tab-1 row after confirmation by removing the same index from the draft JSON stored
     * under dianbo_ plus the user id and from the adapter. The indexes line up because loadDemands
     * inserts drafts at the front of tab 1's list. The dialog opens only when stored drafts exist
     * and the row is non-null; otherwise the tap does nothing.
     */
    private void deleteDemand(int position) {
        if (mDemandAdapter == null) return;
        String key = "dianbo_" + AppPreferences.getUserIdentifier();
        String dianbo = AppPreferences.getStringPreference(key);
        List<DemandGameEntity> demandGames;
        if (StringUtils.isEmpty(dianbo)) {
            demandGames = new ArrayList<>();
        } else {
            demandGames = JSON.parseArray(dianbo, DemandGameEntity.class);
        }
        DemandGameEntity demandGame = mDemandAdapter.getData().get(position);
        if (demandGames != null && demandGames.size() > 0 && demandGame != null) {
            List<DemandGameEntity> finalDemandGames = demandGames;
            UiHelper.showDialog(activity, "删除点播", "确定要删除该点播吗?",
                    "确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The stored list is changed and saved before the adapter row is
                            // removed, so if removing or saving throws, the row stays and a toast
                            // reports the failure.
                            try {
                                finalDemandGames.remove(position);
                                String str = JSON.toJSONString(finalDemandGames);
                                AppPreferences.setStringPreference(key, str);
                                mDemandAdapter.remove(position);
                                UiHelper.showToast(activity, "删除成功");
                                // The empty view follows what remains in the adapter after
                                // removal.
                                if (emptyViewSecond == null) return;
                                if (mDemandAdapter.getData().size() <= 0) {
                                    emptyViewSecond.setVisibility(View.VISIBLE);
                                } else {
                                    emptyViewSecond.setVisibility(View.GONE);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                UiHelper.showToast(activity, "删除出错,如多次出错,请尝试初始化星河");
                            }
                        }
                    }, "取消", null);
        }
    }

    /**
     * Posts only Page for type 4 and fills tab 0, following the same replace-or-append and
     * last-page rules as the other tab-0 loaders.
     */
    private void loadBlackList(int page){
        if (blackListAdapter == null) return;
        PostRequest<BlackListEntity> request = RequestFactory.<BlackListEntity>postRequest("https://api.example/v99/User/BlackList.aspx", activity);
        request.params("Page", page)
                .execute(new ToastCallback<BlackListEntity>(activity) {
                    @Override
                    public void onSuccess(Response<BlackListEntity> response) {
                        BlackListEntity infoListEntity = response.body();
                        if (infoListEntity.getCode() == 0) {
                            if(pageNumberView.getVisibility()==View.GONE&&infoListEntity.getPageIndex()>2){
                                pageNumberView.setVisibility(View.VISIBLE);
                            }
                            hintCount=0;
                            pageNumberView.setText(infoListEntity.getPageIndex()+"");
                            isLastPageFirst = infoListEntity.getBlackInfoEntities().size() < infoListEntity.getPageSize();
                            pageIndexFirst=infoListEntity.getPageIndex();
                            if (infoListEntity.getPageIndex() <= 1) {
                                if (infoListEntity.getBlackInfoEntities().size() > 0) {
                                    emptyViewFirst.setVisibility(View.GONE);
                                } else {
                                    emptyViewFirst.setVisibility(View.VISIBLE);
                                }
                                blackListAdapter.setNewData(infoListEntity.getBlackInfoEntities());
                            } else {
                                blackListAdapter.addData(infoListEntity.getBlackInfoEntities());
                                blackListAdapter.loadMoreComplete();
                            }
                        } else {
                            UiHelper.showToast(activity, infoListEntity.getMessage());
                            blackListAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshLayoutFirst.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<BlackListEntity> result) {
                        super.onError(result);
                        blackListAdapter.loadMoreFail();
                        if (blackListAdapter.getData().size() <= 0) {
                            errorViewFirst.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public BlackListEntity convertResponse(okhttp3.Response response) throws Throwable {
                        BlackListEntity infoListEntity = new BlackListEntity();
                        infoListEntity.parseResult(response.body().string());
                        return infoListEntity;
                    }
                });
    }

    /**
     * Called from outside: for type 1 on tab 0 it only redraws existing rows, for type 6 on tab 1
     * it reloads page 1 with the spinner; other types and tabs do nothing.
     */
    public void refreshCurrentPage(){
        if(contentType == 1 && this.current_page == 0 && (comment_adapter != null)) {
            comment_adapter.notifyDataSetChanged();
        }

        if(contentType == 6 && this.current_page == 1){
            requestPage(contentType, this.current_page, 1, true);
        }
    }

    /**
     * Single entry point for every load. For page 1 or below the chosen tab's spinner is set to
     * the animating argument; the tab's error view is hidden before the request is sent; the type
     * then picks the loader. Types 2 and 4 ignore current_page and always fill tab 0.
     */
    private void requestPage(int contentType,@IntRange(from = 0, to = 1) int current_page, int page, boolean animating) {
        if (page <= 1) {
            if(current_page==0&&refreshLayoutFirst != null) {
                refreshLayoutFirst.setRefreshing(animating);
            }
            if(current_page==1&&refreshLayoutSecond != null){
                refreshLayoutSecond.setRefreshing(animating);
            }
        }
        if(current_page==0) {
            if (errorViewFirst != null) {
                errorViewFirst.setVisibility(View.GONE);
            }
        } else if (errorViewSecond != null) {
            errorViewSecond.setVisibility(View.GONE);
        }

        switch (contentType) {
            case 1:
                if(current_page==0){
                    loadMyComments(page);
                }
                if(current_page==1){
                    loadMyReplies(page);
                }
                break;
            case 2:
                loadNotices(page);
                break;
            case 4:
                loadBlackList(page);
                break;
            // Type 6 also dismisses the confirm dialog, so a reload never leaves it open.
            case 6:
                loadDemands(current_page,page);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
        }
    }
    /**
     * Each call while the badge is visible counts up, and the third call after a fresh response
     * hides it: the count goes 0, 1, 2, then the next call hides the badge. While hidden, the
     * count resets to 0.
     */
    public void updatePageNumberHint(){
        if(pageNumberView.getVisibility()==View.VISIBLE){
            if(hintCount>=2){
                pageNumberView.setVisibility(View.GONE);
            }else{
                hintCount++;
            }
        }else{
            hintCount=0;
        }
    }

    /**
     * Pull-to-refresh reloads page 1 of the selected tab.
     */
    private final SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            requestPage(contentType,current_page,1,false);
        }
    };

    /**
     * Applies an edited comment in place when the extras match a row: commentId above 0, position
     * above 0 and below the list size, star above 0, non-empty content, and the row at that
     * position has the same id. Example: commentId 42 at position 3 with star 4 updates that row's
     * stars and text and redraws only that row. Anything else reloads tab 0 from page 1.
     */
    private void handleCommentResult(Intent intent) {
        if (intent == null) {
            requestPage(contentType,0,1,false);
            return;
        }
        long commentId = intent.getLongExtra("commentId", 0L);
        int position = intent.getIntExtra("position", -1);
        int star = intent.getIntExtra("star", -1);
        String content = intent.getStringExtra("content");
        if (comment_adapter == null) return;
        if (commentId > 0 && position > 0 && position < comment_adapter.getData().size() && star > 0 && !TextUtils.isEmpty(content)) {
            CommentEntity comment = comment_adapter.getData().get(position);
            if (comment != null && comment.getCommentId() == commentId) {
                comment.setStars(star);
                comment.setContent(content);
                comment_adapter.refreshNotifyItemChanged(position);
                return;
            }
        }
        requestPage(contentType,0,1,false);
    }

    /**
     * Posts UserId and Page for type 1 and fills tab 1; a success also marks the tab as loaded so
     * onPageSelected stops sending its first load.
     */
    private void loadMyReplies(int page) {
        if (replyAdapter == null) return;
        PostRequest<MyReplyListEntity> request = RequestFactory.<MyReplyListEntity>postRequest("https://api.example/v99/User/MyReply.aspx", activity);
        request.params("UserId", userId)
                .params("Page", page)
                .execute(new ToastCallback<MyReplyListEntity>(activity) {
                    @Override
                    public void onSuccess(Response<MyReplyListEntity> response) {
                        MyReplyListEntity myReplyListEntity = response.body();
                        if (myReplyListEntity.getCode() == 0) {
                            if(pageNumberView.getVisibility()==View.GONE&&myReplyListEntity.getPageIndex()>2){
                                pageNumberView.setVisibility(View.VISIBLE);
                            }
                            hintCount=0;
                            pageNumberView.setText(myReplyListEntity.getPageIndex()+"");
                            isLastPageSecond = myReplyListEntity.getmMyReplys().size() < myReplyListEntity.getPageSize();
                            pageIndexSecond=myReplyListEntity.getPageIndex();
                            secondTabLoaded=true;
                            if (myReplyListEntity.getPageIndex() <= 1) {
                                if (myReplyListEntity.getmMyReplys().size() > 0) {
                                    emptyViewSecond.setVisibility(View.GONE);
                                } else {
                                    emptyViewSecond.setVisibility(View.VISIBLE);
                                }
                                replyAdapter.setNewData(myReplyListEntity.getmMyReplys());
                            } else {
                                replyAdapter.addData(myReplyListEntity.getmMyReplys());
                                replyAdapter.loadMoreComplete();
                            }
                        } else {
                            replyAdapter.loadMoreFail();
                            UiHelper.showToast(activity, myReplyListEntity.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshLayoutSecond.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<MyReplyListEntity> result) {
                        super.onError(result);
                        replyAdapter.loadMoreFail();
                        if (replyAdapter.getData().size() <= 0) {
                            errorViewSecond.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public MyReplyListEntity convertResponse(okhttp3.Response response) throws Throwable {
                        MyReplyListEntity myReplyListEntity = new MyReplyListEntity();
                        myReplyListEntity.parseResult(response.body().string());
                        return myReplyListEntity;
                    }
                });
    }
    /**
     * Fills either type-6 tab. Tab 1 sends UserId and tab 0 sends the keyword as Key, so the
     * keyword only filters tab 0. Each success also refreshes the dialog's remaining count and its
     * HTML description, and at zero remaining stores the message used for the draft prompt,
     * whichever tab asked.
     */
    private void loadDemands(@IntRange(from = 0, to = 1) int currentPage, int page) {
        // Returns early if the target tab's adapter was never created.
        if (currentPage == 0) {
            if (demandAdapter == null) return;
        } else if (mDemandAdapter == null) {
            return;
        }
        PostRequest<DemandListEntity> request = RequestFactory.<DemandListEntity>postRequest("https://api.example/v99/User/DianBo.aspx", activity);
        request.params("Page", page);
        if (currentPage == 1) {
            request.params("UserId", userId);
        } else {
            request.params("Key", keyword);
        }
        request.execute(new ToastCallback<DemandListEntity>(activity) {
            @Override
            public void onSuccess(Response<DemandListEntity> response) {
                DemandListEntity demandListEntity = response.body();
                if (demandListEntity.getCode() == 0) {
                    if(pageNumberView.getVisibility()==View.GONE&&demandListEntity.getPageIndex()>2){
                        pageNumberView.setVisibility(View.VISIBLE);
                    }
                    hintCount=0;
                    pageNumberView.setText(demandListEntity.getPageIndex()+"");
                    // Example: a surplus of 0 stores the response message in explainMsg, so the
                    // next confirm tap shows the draft prompt.
                    remainingToday = demandListEntity.getSurplus();
                    explain.setText("点播说明(今日剩余" + remainingToday + ")");
                    TextView desc5=demandView.findViewById(R.id.tv_explain_desc);
                    // The description arrives as HTML and is rendered into the scrollable view.
                    desc5.setText(Html.fromHtml(demandListEntity.getSubjectExplain()));
                    if (remainingToday <= 0) {
                        explainMsg = demandListEntity.getMessage();
                    }
                    // List state goes only to the requesting tab's fields, while the badge and
                    // dialog text above are shared by both tabs.
                    if (currentPage == 0) {
                        isLastPageFirst = demandListEntity.getmDemandGame().size() < demandListEntity.getPageSize();
                        pageIndexFirst=demandListEntity.getPageIndex();
                        if (demandListEntity.getPageIndex() <= 1) {
                            if (demandListEntity.getmDemandGame().size() > 0) {
                                emptyViewFirst.setVisibility(View.GONE);
                            } else {
                                emptyViewFirst.setVisibility(View.VISIBLE);
                            }
                            demandAdapter.setNewData(demandListEntity.getmDemandGame());
                        } else {
                            demandAdapter.addData(demandListEntity.getmDemandGame());
                            demandAdapter.loadMoreComplete();
                        }
                    }else{
                        isLastPageSecond = demandListEntity.getmDemandGame().size() < demandListEntity.getPageSize();
                        pageIndexSecond=demandListEntity.getPageIndex();
                        secondTabLoaded=true;
                        if (demandListEntity.getPageIndex() <= 1) {
                            // locally saved drafts are listed before the server's entries
                            String key = "dianbo_" + AppPreferences.getUserIdentifier();
                            // Stored drafts are parsed again on each first-page load; JSON that
                            // fails to parse is wiped from preferences, so it cannot fail the same
                            // way again.
                            String dianbo = AppPreferences.getStringPreference(key);
                            if (!StringUtils.isEmpty(dianbo)) {
                                try {
                                    draftDemands =
                                            JSON.parseArray(dianbo, DemandGameEntity.class);
                                } catch (Exception e) {
                                    AppPreferences.setStringPreference(key, "");
                                    draftDemands = null;
                                }
                            }
                            if (draftDemands != null && draftDemands.size() > 0) {
                                // Because drafts sit at the front, deleteDemand can use one
                                // position for both the stored list and the adapter.
                                demandListEntity.getmDemandGame().addAll(0, draftDemands);
                            }
                            if (demandListEntity.getmDemandGame().size()>0) {
                                emptyViewSecond.setVisibility(View.GONE);
                            } else {
                                emptyViewSecond.setVisibility(View.VISIBLE);
                            }
                            // Load-more pages append server rows only, so drafts appear once, at
                            // the top.
                            mDemandAdapter.setNewData(demandListEntity.getmDemandGame());
                        } else {
                            mDemandAdapter.addData(demandListEntity.getmDemandGame());
                            mDemandAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    UiHelper.showToast(activity, demandListEntity.getMessage());
                    if(currentPage==0) {
                        demandAdapter.loadMoreFail();
                    }else{
                        mDemandAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Stops the spinner of the tab that asked.
                if(currentPage==0) {
                    refreshLayoutFirst.setRefreshing(false);
                }else{
                    refreshLayoutSecond.setRefreshing(false);
                }
            }

            @Override
            public void onError(Response<DemandListEntity> result) {
                super.onError(result);
                if(currentPage==0) {
                    demandAdapter.loadMoreFail();
                    if (demandAdapter.getData().size() <= 0) {
                        errorViewFirst.setVisibility(View.VISIBLE);
                    }
                }else{
                    mDemandAdapter.loadMoreFail();
                    if (mDemandAdapter.getData().size() <= 0) {
                        errorViewSecond.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public DemandListEntity convertResponse(okhttp3.Response response) throws Throwable {
                DemandListEntity demandListEntity = new DemandListEntity();
                demandListEntity.parseResult(response.body().string());
                return demandListEntity;
            }
        });
    }
    /**
     * Posts UserId and Page for type 1 and fills tab 0. Unlike the other loaders it tolerates a
     * null entity or a null list, counting a null list as zero rows.
     */
    private void loadMyComments(int page) {
        if (comment_adapter == null) return;
        PostRequest<CommentListEntity> request = RequestFactory.<CommentListEntity>postRequest("https://api.example/v99/User/MyComment.aspx", activity);
        request.params("UserId", userId)
                .params("Page", page)
                .execute(new ToastCallback<CommentListEntity>(activity) {

                    @Override
                    public void onSuccess(Response<CommentListEntity> response) {
                        CommentListEntity commentListEntity = response.body();
                        if (commentListEntity != null && commentListEntity.getCode() == 0) {
                            if(pageNumberView.getVisibility()==View.GONE&&commentListEntity.getPageIndex()>2){
                                pageNumberView.setVisibility(View.VISIBLE);
                            }
                            hintCount=0;
                            pageNumberView.setText(commentListEntity.getPageIndex()+"");
                            List<CommentEntity> commentEntityList = commentListEntity.getCommentEntityList();
                            // Example: a null list gives 0, which is below any positive page size,
                            // so isLastPageFirst becomes true.
                            isLastPageFirst = (commentEntityList == null ? 0 : commentEntityList.size()) < commentListEntity.getPageSize();
                            pageIndexFirst=commentListEntity.getPageIndex();
                            if (commentListEntity.getPageIndex() <= 1) {
                                // setNewData runs before the empty check, so a null list clears
                                // the adapter and the empty view is shown.
                                comment_adapter.setNewData(commentEntityList);
                                if (commentEntityList != null && commentEntityList.size() > 0) {
                                    emptyViewFirst.setVisibility(View.GONE);
                                } else {
                                    emptyViewFirst.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (commentEntityList != null) {
                                    comment_adapter.addData(commentEntityList);
                                }
                                comment_adapter.loadMoreComplete();
                            }
                        } else {
                            comment_adapter.loadMoreFail();
                            UiHelper.showToast(activity, commentListEntity==null?"获取数据失败":commentListEntity.getMessage());
                        }
                    }

                    @Override
                    public void onFinish() {
                        refreshLayoutFirst.setRefreshing(false);
                    }

                    @Override
                    public void onError(Response<CommentListEntity> result) {
                        super.onError(result);
                        comment_adapter.loadMoreFail();
                        if (comment_adapter.getData().size() <= 0) {
                            errorViewFirst.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public CommentListEntity convertResponse(okhttp3.Response response) throws Throwable {
                        CommentListEntity commentEntityList = new CommentListEntity();
                        if (response.body() == null) return commentEntityList;
                        commentEntityList = JsonUtil.parseObject(response.body().string(), CommentListEntity.class);
                        if (commentEntityList == null) return commentEntityList;
                        List<CommentEntity> list = commentEntityList.getCommentEntityList();
                        if (list != null && list.size() > 0) {
                            for (CommentEntity entity : list) {
                                entity.setHasLike(SuggestDao.hasSuggestion(activity, entity.getCommentId(),2));
                            }
                        }
                        return commentEntityList;
                    }
                });
    }
    /**
     * Stops the countdown so no further ticks or finish touch the confirm button.
     */
    public void cancelCountDown() {
        countDownTimer.cancel();
    }

    /**
     * Drafts last read from preferences by loadDemands; the value is kept between loads.
     */
    private List<DemandGameEntity> draftDemands;


    /**
     * Shared handler for the publish, search, confirm and cancel buttons, told apart by view id;
     * the confirm and cancel buttons are given it each time the dialog opens.
     */
    private final View.OnClickListener click = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_publish:
                    // On a reopening, confirm is disabled again until the restarted countdown
                    // finishes.
                    if(btn_confirm!=null) {
                        if (btn_confirm.isEnabled()) {
                            btn_confirm.setEnabled(false);
                        }
                    }
                    // With no stored user id a login prompt is shown instead of the dialog; its
                    // confirm closes this screen and opens the login screen.
                    if(StringUtils.isEmpty(AppPreferences.getUserIdentifier())){
                        UiHelper.showDialog(activity, "登录提醒", "您还未登录，请登录后再点播","登录",new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                activity.finish();
                                Intent intent = new Intent(activity, LoginActivity.class);
                                activity.startActivity(intent);
                            }
                        }, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        return;
                    }
                    // The content view is set on the dialog's window after show, then the buttons
                    // are looked up in that window and the countdown restarts from five seconds.
                    dialog.show();
                    Window window = dialog.getWindow();
                    window.setContentView(demandView);
                    btn_confirm = window.findViewById(R.id.btn_confirm);
                    btn_confirm.setOnClickListener(click);
                    ColorPressChangeButton btn_cancel = window.findViewById(R.id.btn_cancel);
                    btn_cancel.setOnClickListener(click);
                    countDownTimer.start();
                    break;
                case R.id.btn_search:
                    // The trimmed text is stored before the check, so an empty search leaves
                    // keyword empty while the list stays as it was.
                    keyword = editText.getText().toString().trim();
                    if (StringUtils.isEmpty(keyword)) {
                        UiHelper.showToastRes(activity, R.string.error_keyword);
                        return;
                    }
                    UiHelper.hideSoftInput(activity, editText);
                    requestPage(contentType,current_page,1,false);
                    break;
                case R.id.btn_confirm:
                    Date date = new Date(System.currentTimeMillis());
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    // Calendar.HOUR is the 12-hour value and AM_PM 0 means before noon. Example:
                    // 7:30 AM gives hour 7, minute 30 and AM_PM 0, so only a draft is offered;
                    // 7:58 AM has minute 58 and goes on to the normal path unless the count is
                    // used up.
                    int hour = calendar.get(Calendar.HOUR);
                    int minute = calendar.get(Calendar.MINUTE);
                    int AMPM = calendar.get(Calendar.AM_PM);
                    String msg = "";
                    String title = "";
                    boolean yubao = false;
                    // before the daily opening, or with no demands left today, only a draft can be saved
                    if (hour >= 0 && hour < 8 && minute >= 0 && minute <= 55 && AMPM == 0) {
                        title = "点播未开始";
                        msg = "点播游戏时间为每日8点开始 您可以预先保存点播信息";
                        yubao = true;
                    }
                    // This check runs second, so with no count left its title and server message
                    // replace the time-based ones.
                    if (remainingToday <= 0) {
                        yubao = true;
                        msg = explainMsg;
                        title = "温馨提示";
                    }
                    if (yubao) {
                        UiHelper.showDialog(activity, title, msg,
                                "预存", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        // Five stored drafts block a new one with a toast;
                                        // otherwise the next screen opens in draft mode with
                                        // extra_demanddraft set to true. Either way the confirm
                                        // dialog closes.
                                        String key = "dianbo_" + AppPreferences.getUserIdentifier();
                                        String dianbo = AppPreferences.getStringPreference(key);
                                        List<DemandGameEntity> demandGames;
                                        if (StringUtils.isEmpty(dianbo)) {
                                            demandGames = new ArrayList<>();
                                        } else {
                                            demandGames = JSON.parseArray(dianbo, DemandGameEntity.class);
                                        }
                                        if (demandGames != null && demandGames.size() >= 5) {
                                            UiHelper.showToast(activity, "您已有5条预存点播信息，请删除后再预存");
                                        } else {
                                            Intent intent = new Intent(activity, DemandGameActivity.class);
                                            intent.putExtra("extra_demanddraft", true);
                                            // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing
                                            // instance of that activity forward instead of
                                            // stacking another.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            activity.startActivity(intent);
                                        }
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.cancel();
                                        }
                                    }
                                }, "取消", null);
                        return;
                    }
                    // Normal path: close the dialog, then open the next screen without the draft
                    // extra.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.cancel();
                    }
                    Intent intent = new Intent(activity, DemandGameActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    activity.startActivity(intent);
                    break;
                // Cancel closes the dialog and stops the countdown; the next opening restarts it.
                case R.id.btn_cancel:
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    countDownTimer.cancel();
                    break;
            }
        }
    };

    /**
     * Asks for the page after the last one confirmed for the tab unless that tab's last-page flag
     * is set, in which case the adapter shows its end state. Example: pageIndexFirst 3 and not
     * last requests page 4. Types 2 and 4 use only the tab-0 fields; types 1 and 6 pick the tab by
     * current_page.
     */
    private BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
        @Override
        public void onLoadMoreRequested() {
            switch (contentType) {
                case 2:
                    if (isLastPageFirst) {
                        noticeAdapter.loadMoreEnd(true);
                    } else {
                        requestPage(contentType,0,pageIndexFirst + 1,false);
                    }
                    break;
                case 4:
                    if (isLastPageFirst) {
                        blackListAdapter.loadMoreEnd(true);
                    } else {
                        requestPage(contentType,0,pageIndexFirst + 1,false);
                    }
                    break;
                case 1:
                    if(current_page==0) {
                        if (isLastPageFirst) {
                            if (comment_adapter != null)
                                comment_adapter.loadMoreEnd(true);
                        } else {
                            requestPage(contentType, 0, pageIndexFirst + 1, false);
                        }
                    }else{
                        if (isLastPageSecond) {
                            if(replyAdapter!=null)
                                replyAdapter.loadMoreEnd(true);
                        } else {
                            requestPage(contentType,1,pageIndexSecond + 1,false);
                        }
                    }
                    break;
                case 6:
                    if(current_page==0) {
                        if (isLastPageFirst) {
                            if (demandAdapter != null)
                                demandAdapter.loadMoreEnd(true);
                        } else {
                            requestPage(contentType, 0, pageIndexFirst + 1, false);
                        }
                    }else{
                        if (isLastPageSecond) {
                            if(mDemandAdapter!=null)
                                mDemandAdapter.loadMoreEnd(true);
                        } else {
                            requestPage(contentType,1,pageIndexSecond + 1,false);
                        }
                    }
                    break;
            }
        }
    };
}
