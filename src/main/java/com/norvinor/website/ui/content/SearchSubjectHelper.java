/*
 * Drives a screen that edits one user subject or picks a single app. The constructor reads the
 * subject ids and options from the launching intent. It loads the subject's current members,
 * either from AppPreferences for a local subject or from the album service for a server subject.
 * It then fills a paged list from the app list service, the favourites service or a local history
 * query, depending on the data-source extra. Tapping an item's add button removes the app, asks
 * for a recommendation reason and adds it, or in picker mode returns the app as the activity
 * result. Local edits are written to preferences at once, while server edits wait in the static
 * pendingApps until exit() sends them in one request.
 */
package com.norvinor.website.ui.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.data.database.GameHistoryDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.AppSynopsisypeEntity;
import com.norvinor.website.data.entity.AppTypeEntity;
import com.norvinor.website.data.entity.CategoryStringEntity;
import com.norvinor.website.data.entity.SubjectEntity;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.activity.AppDetailXuanTingActivity;
import com.norvinor.website.ui.activity.PlayerActivity;
import com.norvinor.website.ui.activity.SearchSubjectActivity;
import com.norvinor.website.ui.adapter.BigPictureAppListAdapter;
import com.norvinor.website.ui.adapter.SearchSubjectAdapter;
import com.norvinor.website.ui.widget.AnimatedExpandableListView;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorPressChangeTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.ui.widget.DividerLine;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.dialog.DeviceUtils2;
import com.norvinor.website.util.dialog.SensitiveWordChecker;
import com.norvinor.website.util.dialog.UiHelper;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chinalwb.are.model.GameItem;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索专题助理类
 */

public class SearchSubjectHelper {

    //region 成员变量

    private final SearchSubjectActivity activity;
    /**
     * Skin colour read once at construction. It is the selected background of drawer cells and the
     * page label's second state colour, so a later skin change only affects a new helper.
     */
    private int themeColor;
    /**
     * Unselected background for drawer cells, taken from the gray_2 colour resource.
     */
    private int normalColor;

    /**
     * True when both subject ids in the intent are -1. The add button then returns the tapped app
     * to the caller instead of editing a subject, and the 50-app limit and the reason dialog are
     * skipped.
     */
    private boolean pickerMode;

    /**
     * Raw, untrimmed text of the search box, captured at the start of each remote request and sent
     * as Key.
     */
    private String keyword = "";
    /**
     * Filled by loadCategories with one entry per category key: the text before the first
     * underscore as name and the third underscore part as id.
     */
    private List<AppTypeEntity> appTypes;

    private final EditText searchInput;
    private final ImageButton searchButton;
    private final ImageView clearButton;
    private final ColorPressChangeTextView menuButton;
    private final DrawerLayout drawerLayout;
    private final FrameLayout drawerContent;
    private final SwipeRefreshLayout refreshLayout;
    private final View errorView;
    private View emptyView;
    private RecyclerView recyclerView;
    private SearchSubjectAdapter subjectAdapter;
    private BigPictureAppListAdapter pictureAdapter;
    private BorderTextView pageLabel;

    /**
     * Source of the list. 0 requests the app list service and shows the category drawer, 1
     * requests favourites, and 2 queries local game history without load-more. Other values load
     * nothing.
     */
    private final int dataFrom;

    /**
     * Local subject id from the intent. A positive value with a non-positive serverId selects
     * local mode, where edits are saved to AppPreferences at once.
     */
    private final int localId;
    /**
     * Server album id. A positive value with a non-positive localId selects server mode, where
     * edits wait in pendingApps until exit().
     */
    private final long serverId;
    /**
     * Decided in the constructor only outside picker mode, so it stays false while picking.
     */
    private boolean serverMode;
    /**
     * 0 uses SearchSubjectAdapter and any other value uses BigPictureAppListAdapter with layout
     * style + 4. The same value is sent as the Style parameter and passed to the history query, so
     * it picks both layout and data.
     */
    private final int style;

    /**
     * Every stored local subject, parsed from the preference JSON. The adapter is told which of
     * them has localId.
     */
    private List<SubjectEntity> subjects;

    /**
     * Set while a remote list request is in flight. requestAppList and loadFavorites return at
     * once while it is true, and onFinish clears it, so a second trigger during a load is dropped
     * rather than queued.
     */
    private boolean loading;
    /**
     * Starts true so the first load-more request is allowed before any response has arrived.
     */
    private boolean hasMore = true;
    /**
     * Last page index the server reported; load-more asks for pageIndex + 1.
     */
    private int pageIndex = 1;

    /**
     * Number of updatePageLabel calls since the last successful page; it is reset to 0 whenever a
     * page arrives.
     */
    private int hintCount;

    /**
     * Static, so a pending server edit outlives this helper and is shared with any other instance
     * in the process. It holds the adapter's member list itself, not a copy made here.
     */
    private static List<AppEntity> pendingApps = new ArrayList<>();
    /**
     * Static flag meaning pendingApps has edits not yet sent. Only setPendingApps sets it, and it
     * is cleared only after a successful save or when the user chooses to exit anyway.
     */
    private static boolean dirty = false;

    //endregion

    //region 初始化
    public SearchSubjectHelper(SearchSubjectActivity activity) {
        // All four intent extras are read once here, so mode, source and layout stay fixed for the
        // helper's life.
        this.activity = activity;
        // A missing extra reads as 0, which is neither a positive id nor -1, so an intent without
        // ids lands in the toast-and-finish branch.
        localId = this.activity.getIntent().getIntExtra("mysubject_localid", 0);
        serverId = this.activity.getIntent().getLongExtra("mysubject_serverid", 0);
        style = this.activity.getIntent().getIntExtra("mysubject_style", 0);
        dataFrom = this.activity.getIntent().getIntExtra("mysubject_data_from", 0);

        themeColor = AppPreferences.getSkinColorValue();

        normalColor = this.activity.getResources().getColor(R.color.gray_2);
        //本地ID与服务器ID均为-1时为选择应用模式
        pickerMode = localId == -1 && serverId == -1;

        // Mode table: localId 3 with serverId 0 gives local mode, and localId 0 with serverId 8
        // gives server mode. Both positive, or both non-positive other than both -1, shows a toast
        // and finishes the activity.
        if (!pickerMode) {
            //初始化模式
            if (localId > 0 && serverId <= 0) {
                serverMode = false;
            } else if (localId <= 0 && serverId > 0) {
                serverMode = true;
            } else {
                UiHelper.showToast(activity, "请选择专题");
                activity.finish();
            }
        }

        //region UI初始化
        searchInput = this.activity.findViewById(R.id.et_keyword);
        // The keyboard's search action is routed through the search button, so both paths share
        // its empty-input check.
        searchInput.setOnEditorActionListener(editorActionListener);
        // The watcher only toggles the clear button; typing alone never starts a search.
        searchInput.addTextChangedListener(new SearchTextWatcher());
        searchButton = this.activity.findViewById(R.id.btn_search);
        View screenButton = this.activity.findViewById(R.id.btn_screen);
        // The screen button is hidden on this page, and the top search bar is forced visible.
        screenButton.setVisibility(View.GONE);
        clearButton = this.activity.findViewById(R.id.btn_clear);
        RelativeLayout searchWrap = this.activity.findViewById(R.id.rl_top);
        searchWrap.setVisibility(View.VISIBLE);

        menuButton = this.activity.findViewById(R.id.btnMenu);
        drawerLayout = this.activity.findViewById(R.id.draw_layout);
        drawerContent = this.activity.findViewById(R.id.ll_right);
        refreshLayout = activity.findViewById(R.id.swipe_refresh_layout);
        // White spinner arrows on a disc in the skin colour.
        refreshLayout.setColorSchemeColors(activity.getResources().getColor(R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(AppPreferences.getSkinColorValue());
        // Pull-to-refresh repeats the first-entry path. Picker mode requests page 1 directly.
        // Server and local modes first reload the subject's members, and each of those then
        // requests page 1.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (pickerMode) {
                    loadPage(1, false);
                } else if (serverMode) {
                    loadAlbum();
                } else {
                    loadLocalSubjects();
                }
            }
        });

        // Only the app list source (0) has category filters, so only it opens the drawer and
        // requests categories; other sources hide the menu button.
        if (dataFrom == 0) {
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawerLayout.openDrawer(drawerContent);
                }
            });
            //初始化侧边栏
            loadCategories();
        } else {
            menuButton.setVisibility(View.GONE);
        }

        //列表初始化

        errorView = activity.findViewById(R.id.errorView);
        // Tapping the error view retries with the same three-way choice as pull-to-refresh.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pickerMode) {
                    loadPage(1, false);
                } else if (serverMode) {
                    loadAlbum();
                } else {
                    loadLocalSubjects();
                }
            }
        });
        // Shown by the load callbacks and showApps whenever the active adapter holds no rows.
        emptyView = activity.findViewById(R.id.emptyView);
        recyclerView = activity.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

        // Shared by both adapters. It is registered only when dataFrom is not 2, because
        // searchLocal ignores the page number and replaces the whole list.
        BaseQuickAdapter.RequestLoadMoreListener loadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // hasMore is set from the last response, not from any count kept on the client.
                // pageIndex is not advanced before the call; the next successful response
                // overwrites it with the page the server reports.
                if (hasMore) {
                    loadPage(pageIndex + 1, false);
                } else {
                    // With no more pages, the active adapter is told to show its end-of-list
                    // state, so it stops asking for more.
                    if (style == 0) {
                        if (subjectAdapter != null) {
                            subjectAdapter.loadMoreEnd();
                        }
                    } else {
                        if (pictureAdapter != null) {
                            pictureAdapter.loadMoreEnd();
                        }
                    }
                }
            }
        };

        // Opens the detail screen for the tapped app, read from the adapter's current data at that
        // position.
        BaseQuickAdapter.OnItemClickListener itemClickListener = new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                AppEntity app = (AppEntity) adapter.getData().get(position);
                Intent intent = new Intent(SearchSubjectHelper.this.activity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                SearchSubjectHelper.this.activity.startActivity(intent);
            }
        };

        if (style == 0) {
            // Starts with a null list; rows arrive later through setNewData or addData.
            subjectAdapter = new SearchSubjectAdapter(null, this.activity);
            subjectAdapter.bindToRecyclerView(recyclerView);
            if (dataFrom != 2) {
                subjectAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
            }
            subjectAdapter.setOnItemClickListener(itemClickListener);
            // In the list layout only the download button edits the subject.
            subjectAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    if (id == R.id.btn_download) {
                        toggleAppSelection(adapter, view, position);
                    }
                }
            });
        } else {
            // The picture layout gets a 0.5 divider in the line colour, inset by 10, between rows.
            DividerLine.Builder builder = new DividerLine.Builder(this.activity);
            builder.setColorRes(R.color.line);
            builder.setDividerSize(0.5f);
            builder.setInset(10);
            recyclerView.addItemDecoration(builder.build());

            // Item width is the screen width minus 15 dp on each side; for a 1080 px screen at
            // density 3 that is 1080 - 45 * 2 = 990 px. The last argument maps style 1 to 5, style
            // 2 to 6, and so on.
            pictureAdapter = new BigPictureAppListAdapter(null, DensityUtils.getActivityScreenWidth(this.activity) - DensityUtils.dpToPx(this.activity, 15) * 2, style + 4);
            pictureAdapter.bindToRecyclerView(recyclerView);
            if (dataFrom != 2) {
                pictureAdapter.setOnLoadMoreListener(loadMoreListener, recyclerView);
            }

            // Either add button toggles membership. The video area starts PlayerActivity only when
            // the app's video value is non-empty.
            pictureAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                    int id = view.getId();
                    if (id == R.id.iv_app_2_button || id == R.id.iv_all_button) {
                        toggleAppSelection(adapter, view, position);
                    } else if (id == R.id.videoPlayer) {
                        AppEntity app = (AppEntity) adapter.getData().get(position);
                        if (TextUtils.isEmpty(app.getVideo())) {
                            return;
                        }
                        Intent intent = new Intent(SearchSubjectHelper.this.activity, PlayerActivity.class);
                        intent.putExtra("extra_app", app);
                        SearchSubjectHelper.this.activity.startActivity(intent);
                    }
                }
            });
            pictureAdapter.setOnItemClickListener(itemClickListener);
        }

        //初次进入显示页码
        pageLabel = this.activity.findViewById(R.id.btn_page_tip);
        // Selected state with white and theme colours. requestAppList and loadFavorites set its
        // number and make it visible on every successful page.
        pageLabel.setSelected(true);
        pageLabel.setStateColors(Color.WHITE, themeColor);

        // First load, with the same three-way choice used by refresh and retry.
        if (pickerMode) {
            loadPage(1, false);
        } else {
            if (serverMode) {
                loadAlbum();
            } else {
                loadLocalSubjects();
            }
        }

        // Whitespace-only input is rejected with a toast. Otherwise the keyboard is hidden and
        // page 1 is requested, which replaces the list for sources 0 and 1 and reruns the history
        // query for source 2.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(searchInput.getText().toString().trim())) {
                    UiHelper.showToastRes(SearchSubjectHelper.this.activity, R.string.toast_searchkey_not_null);
                    return;
                }
                UiHelper.hideSoftInput(SearchSubjectHelper.this.activity, searchInput);
                loadPage(1, false);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires SearchTextWatcher, which hides the clear button; no
                // reload follows.
                searchInput.setText("");
            }
        });

        TextView backButton = this.activity.findViewById(R.id.btn_back);
        // Back goes through exit(), so pending server edits are saved before the activity closes.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exit();
            }
        });
        backButton.setText("");

        //endregion
    }
    //endregion

    private void loadLocalSubjects() {
        // Reset to an empty list before reading, so subjects is non-null after this method even
        // when nothing is stored.
        subjects = new ArrayList<>();

        String subjectStr = AppPreferences.getMySubject();
        if (!StringUtils.isEmpty(subjectStr)) {
            // The stored value is a JSON array of SubjectEntity. The adapter receives the whole
            // array plus localId and picks the matching subject.
            subjects = JSON.parseArray(subjectStr, SubjectEntity.class);
            if (style == 0) {
                subjectAdapter.selectSubject(subjects, localId);
            } else {
                pictureAdapter.bindSubjects(subjects, localId);
            }
        } else {
            // With no stored subjects the activity is closed after a toast.
            UiHelper.showToast(activity, "专题不存在请重新添加");
            activity.finish();
        }

        // Page 1 is requested only after the adapter has been given the subject list.
        loadPage(1, false);
    }

    //region 专题详情请求(服务器专题)
    private void loadAlbum() {
        // The request carries the album id and the user id. The response lists the album's member
        // apps with their synopses.
        PostRequest request = RequestFactory.postRequest("https://service.example/v99/Info/AlbumDetail.aspx", activity)
                .params("Act", "MyAlbum")
                .params("AlbumId", serverId)
                .params("UserId", AppPreferences.getUserIdentifier());
        request.execute(new ToastCallback<AppListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity appListEntity = response.body();
                if (appListEntity.getCode() == 0) {
                    List<AppEntity> appList = new ArrayList<>();
                    // Each member becomes an AppEntity holding only its app id and synopsis.
                    // toggleAppSelection compares these entities by id, and exit() sends exactly
                    // these two fields back.
                    for (AppSynopsisypeEntity entity : appListEntity.getAppSynopsisype()) {
                        AppEntity app = new AppEntity();
                        app.setAppId(entity.getAppId());
                        app.setSubjectSynopsis(entity.getSynopsis());
                        appList.add(app);
                    }

                    // The active adapter takes this list as the pool that toggleAppSelection reads
                    // back through getApps or getAppList.
                    if (style == 0) {
                        subjectAdapter.setApps(appList);

                    } else {
                        pictureAdapter.setAppList(appList);
                    }
                    // The search list loads only after the members are known. A refused album
                    // shows the server message, stops the spinner and hides the splash, and loads
                    // no list.
                    loadPage(1, false);
                } else {
                    UiHelper.showToast(activity, appListEntity.getMessage());
                    refreshLayout.setRefreshing(false);
                    activity.HiddenSplash(false);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                super.onError(response);
                refreshLayout.setRefreshing(false);
                activity.HiddenSplash(false);
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity result = new AppListEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }
    //endregion

    //region 本地搜索
    private void searchLocal() {
        // The history query runs on TaskExecutor's worker, off the main thread. Results go to the
        // activity through sendMessage instead of touching views here.
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The trimmed search text and the current style filter the history query.
                List<AppEntity> appEntities = GameHistoryDao.queryGameHistory(style, searchInput.getText().toString().trim());
                activity.sendMessage(appEntities);
            }
        });
    }
    //endregion

    //region 获取分类卷轴
    private void loadCategories() {
        // Uses a plain AbsCallback, unlike the other requests here. Only a code-0 response with a
        // non-empty category value builds the drawer.
        final PostRequest request = RequestFactory.postRequest("https://service.example/v99/App/Category.aspx", activity);

        request.execute(new com.lzy.okgo.callback.AbsCallback<CategoryStringEntity>() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<CategoryStringEntity> response) {
                CategoryStringEntity entity = response.body();
                if (entity.getCode() == 0) {
                    String jsonStr = entity.getCategoryValue();
                    if (!StringUtils.isEmpty(jsonStr)) {
                        try {
                            categoryList = activity.findViewById(R.id.listView);
                            categoryAdapter = new CategoryAdapter(activity);

                            List<GroupItem> groups = new ArrayList<>();
                            List<AppTypeEntity> types = new ArrayList<>();

                            // The value is a JSON object with underscore-separated keys; a key
                            // such as A_x_7 is read as name A and type id 7. Each key becomes one
                            // drawer group.
                            JSONObject jsonObject = new JSONObject(jsonStr);
                            Iterator<String> iterator = jsonObject.keys();
                            String key = null;
                            while (iterator.hasNext()) {
                                key = iterator.next();
                                AppTypeEntity appTypeEntity = new AppTypeEntity();

                                GroupItem group = new GroupItem();

                                String[] temps = key.split("_");
                                appTypeEntity.setTypeName(temps[0]);
                                group.name = temps[0];
                                appTypeEntity.setTypeId(Long.parseLong(temps[2]));

                                types.add(appTypeEntity);

                                String value = jsonObject.getString(key);
                                HashMap<String, String> map = new HashMap<>();

                                ChildItem child = new ChildItem();
                                if (!StringUtils.isEmpty(value)) {
                                    // Entries are split on | and each entry is read as label#key.
                                    // For L1#1|L2#2|L3#3|L4#4 the loop closes the row {1:L1, 2:L2,
                                    // 3:L3} at i = 2 and the row {4:L4} at the last index.
                                    String[] datas = value.split("\\|");

                                    //region 切割数据 每三个一行
                                    for (int i = 0; i < datas.length; i++) {
                                        String data = datas[i];
                                        String[] strs = data.split("#");
                                        // The map is keyed by the part after #, so a repeated key
                                        // within a row replaces the earlier label and that row
                                        // holds fewer cells.
                                        map.put(strs[1], strs[0]);
                                        // Index 0 closes a row only when it is also the last
                                        // entry, as in a single-entry value. Later indexes close a
                                        // row on every third entry (i = 2, 5, 8) or at the last
                                        // entry, so a trailing partial row is kept.
                                        if (i != 0) {
                                            if ((i + 1) % 3 == 0) {
                                                child.items = map;
                                                group.children.add(child);

                                                map = new HashMap<>();
                                                child = new ChildItem();
                                            } else {
                                                if (i == datas.length - 1) {
                                                    child.items = map;
                                                    group.children.add(child);
                                                }
                                            }
                                        } else {
                                            if (i == datas.length - 1) {
                                                child.items = map;
                                                group.children.add(child);
                                            }
                                        }
                                    }
                                    //endregion
                                }

                                // A key with an empty value still yields a group, with no rows.
                                groups.add(group);

                            }

                            // Adapter and list settings are applied only after every key has
                            // parsed; a JSONException skips them and leaves the list without its
                            // adapter.
                            categoryAdapter.setGroups(groups);
                            categoryList.setAdapter(categoryAdapter);
                            categoryList.setGroupIndicator(null);
                            categoryList.setDivider(null);
                            categoryList.setVerticalScrollBarEnabled(false);
                            categoryList.setScrollbarFadingEnabled(false);
                            categoryList.setFastScrollEnabled(false);
                            //点击事件
                            categoryList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    if (!categoryList.isGroupExpanded(groupPosition)) {
                                        for (int i = 0; i < categoryAdapter.getGroupCount(); i++) {
                                            categoryList.collapseGroup(i);
                                        }
                                        categoryList.expandGroupWithAnimation(groupPosition);
                                    } else {
                                        categoryList.collapseGroupWithAnimation(groupPosition);
                                    }
                                    return true;
                                }
                            });

                            // appTypes is replaced only by a fully parsed response.
                            appTypes = types;

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public CategoryStringEntity convertResponse(Response response) throws Throwable {
                CategoryStringEntity result = new CategoryStringEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }
    //endregion

    //region 侧边栏选中控制
    private void clearSelectedStates() {
        // Deselects every cell that getInnerChildView has registered, across all rows and groups,
        // so a click can leave exactly one cell selected.
        if (selectedViews != null && selectedViews.size() > 0) {
            for (Map.Entry<String, View> entry : selectedViews.entrySet()) {
                View view = entry.getValue();
                view.setSelected(false);
            }
        }
    }

    /**
     * Collapses every drawer group with animation and clears all cell selections. It reads
     * categoryAdapter, so it depends on loadCategories having built the drawer.
     */
    public void collapseAllGroups() {
        for (int i = 0; i < categoryAdapter.getGroupCount(); i++) {
            categoryList.collapseGroupWithAnimation(i);
        }

        clearSelectedStates();
    }
    //endregion


    public void updatePageLabel() {
        if (pageLabel == null) {
            return;
        }

        // The label hides on the third call after a page loads: hintCount goes 0 to 1, then 1 to
        // 2, then the next call hides it. A new page resets the count and shows the label again.
        if (hintCount < 2) {
            hintCount++;
        } else {
            pageLabel.setVisibility(View.GONE);
        }
    }

    public void exit() {
        // With nothing pending the activity just finishes. With pending server edits it saves
        // first, and finishes only after a successful save or an explicit choice to discard.
        if (dirty) {
            if (pendingApps != null) {
                StringBuilder appIds = new StringBuilder();
                JSONArray appSynopsypes = new JSONArray();
                for (AppEntity entity : pendingApps) {
                    // The trailing separator is trimmed below, so ids 5 and 9 build 5|9| and send
                    // 5|9.
                    appIds.append(entity.getAppId()).append("|");
                    com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject();
                    object.put("AppId", "" + entity.getAppId());
                    object.put("Synopsis", entity.getSubjectSynopsis());
                    appSynopsypes.add(object);
                }
                StringBuilder sb = appIds;
                // Trimming needs at least two characters; an empty pool sends an empty AppIdList.
                if (!StringUtils.isEmpty(appIds.toString())) {
                    if (appIds.length() > 1) {
                        sb = new StringBuilder(appIds.substring(0, appIds.length() - 1));
                    }
                }
                // The synopsis list is sent as a JSON array with its brackets removed, for example
                // {"AppId":"5","Synopsis":"..."},{"AppId":"9",...}; AppId is written as a string.
                PostRequest request = RequestFactory.postRequest("https://service.example/v99/Method/Post.aspx", activity)
                        .params("Act", "EditAlbumApp")
                        .params("AlbumId", serverId)
                        .params("UserId", AppPreferences.getUserIdentifier())
                        .params("AppIdList", sb.toString())
                        .params("AppSynopsis", appSynopsypes.toJSONString().replace("[", "").replace("]", ""));
                request.execute(new ToastCallback<BaseEntity>(activity) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                        // A save the server refuses (a code other than 0) is a failed save too: the
                        // same choice to exit or retry, with the server's reason.
                        if (response.body().getCode() != 0) {
                            onError(response);
                            UiHelper.showToast(activity, response.body().getMessage());
                            return;
                        }
                        // dirty is cleared only here or by the dialog's exit button, so a failed
                        // or refused save keeps the edits pending.
                        dirty = false;
                        activity.finish();
                    }


                    @Override
                    public void onError(com.lzy.okgo.model.Response<BaseEntity> response) {
                        super.onError(response);
                        // Exit discards the pending edits by clearing dirty. Retry calls exit()
                        // again, which rebuilds the same request from pendingApps and resends it.
                        UiHelper.showDialog(activity, "保存出错", "信息未正确保存，确定退出吗？", "退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dirty = false;
                                activity.finish();
                            }
                        }, "重新尝试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                exit();
                            }
                        });
                    }

                    @Override
                    public BaseEntity convertResponse(Response response) throws Throwable {
                        BaseEntity result = new BaseEntity();
                        result.parseResult(response.body().string());
                        return result;
                    }
                });
            }
        } else {
            activity.finish();
        }
    }

    //region 加入专题
    private void toggleAppSelection(BaseQuickAdapter adapter, View view, int position) {
        // The tapped app comes from the adapter's page data. pool is the subject's member list
        // held by the same adapter.
        final AppEntity app = (AppEntity) adapter.getData().get(position);

        List<AppEntity> pool;
        if (adapter instanceof BigPictureAppListAdapter) {
            pool = ((BigPictureAppListAdapter) adapter).getAppList();
        } else {
            pool = ((SearchSubjectAdapter) adapter).getApps();
        }

        // Outside picker mode there is nothing to edit without a member list, so the tap is
        // ignored.
        if (!pickerMode && pool == null) {
            return;
        }

        // The button's current label decides the action: the added label means remove, and
        // anything else means add.
        if (((ProgressButtonColor) view).getCurrentText().equals("已添加")) {
            // Matches by app id rather than object identity, because pool entries are separate
            // entities built from the album or from preferences. Only the first match is removed,
            // and breaking right away avoids iterating a list that was just modified.
            for (AppEntity entity : pool) {
                if (entity.getAppId() == app.getAppId()) {
                    pool.remove(entity);
                    break;
                }
            }

            // Server mode only records the change for exit(). Local mode rewrites the whole
            // subject list JSON in AppPreferences, which loadLocalSubjects reads on the next
            // visit.
            if (serverMode) {
                setPendingApps(pool);
            } else {
                AppPreferences.setMySubject(
                        adapter instanceof BigPictureAppListAdapter
                                ? JSON.toJSONString(((BigPictureAppListAdapter) adapter).getSubjectList())
                                : JSON.toJSONString(((SearchSubjectAdapter) adapter).getSubjects()));
            }
            // Redraws only this row so its button reflects the new membership.
            adapter.refreshNotifyItemChanged(position);
        } else {
            // The limit applies only to subject editing: a pool of 50 blocks a 51st app, and
            // removal has no limit.
            if (!pickerMode && pool.size() >= 50) {
                UiHelper.showToast(activity, "该专题最多只能存放50个游戏。");
            } else {
                if (pickerMode) {
                    Intent intent = new Intent();
                    // The picker result is a GameItem with only the app's id and title, under
                    // result_app, and the screen closes at once.
                    intent.putExtra("result_app", new GameItem(app.getAppId(), app.getTitle()));
                    activity.setResult(Activity.RESULT_OK, intent);
                    activity.finish();
                } else {
                    showRecommendDialog(pool, app, adapter, position);
                }
            }
        }
    }

    /**
     * Stores the adapter's live list, so later changes to that same pool already show in
     * pendingApps.
     */
    private void setPendingApps(List<AppEntity> entities) {
        dirty = true;
        pendingApps = entities;
    }
    //endregion

    public void setFilterLabel(TextView filterLabel) {
        // Receives the view that drawer cells write their selection into. Cell clicks dereference
        // it, so it must be set before the drawer is used.
        this.filterLabel = filterLabel;
    }

    //region 获取搜索列表
    private void loadPage(int page, boolean refresh) {
        // Routes by data source. Source 2 ignores page and refresh, and favourites ignore refresh.
        if (dataFrom == 0) {
            requestAppList(page, refresh, false);
        } else if (dataFrom == 1) {
            loadFavorites(page);
        } else if (dataFrom == 2) {
            searchLocal();
        }
    }

    /**
     * With isSort true every successful page replaces the list instead of appending. All filters
     * are read from the activity's fields at call time.
     */
    public void requestAppList(final int page, boolean refresh, final boolean isSort) {
        if (loading) {
            return;
        }
        loading = true;

        // Only page 1 touches the spinner, setting it to refresh; calls through loadPage pass
        // false, which hides it.
        if (page <= 1) {
            refreshLayout.setRefreshing(refresh);
        }

        // The untrimmed text is sent, while the search button's check trims it.
        keyword = searchInput.getText().toString();

        //region 获取分类信息
        int classId;
        String listType;
        String sort;
        String language;
        int minSize;
        int maxSize;

        classId = activity.mClassId;
        listType = activity.mListType;
        sort = activity.sort;
        language = activity.mLanguage;
        minSize = activity.minSize;
        maxSize = activity.maxSize;
        //endregion

        errorView.setVisibility(View.INVISIBLE);

        // Paging uses the Page parameter; the response's page index and page size drive hasMore.
        PostRequest request = RequestFactory.postRequest("https://service.example/v99/App/AppList.aspx", activity)
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("Login", 1)
                .params("Page", page)
                .params("ListType", listType)
                .params("ClassId", classId)
                .params("Style", style)
                .params("Sort", sort)
                .params("Language", language)
                .params("Key", keyword)
                .params("SdkVersion", Build.VERSION.SDK_INT)
                .params("minSize", minSize)
                .params("maxSize", maxSize);

        request.params("Category", activity.category1);
        request.params("Category2", activity.category2);

        request.execute(new ToastCallback<AppListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity appListEntity = response.body();
                if (appListEntity.getCode() == 0) {
                    //成功了就刷新页面信息
                    pageIndex = appListEntity.getPageIndex();
                    // A full page means more may follow: 20 apps with page size 20 sets hasMore,
                    // and 7 clears it. With exactly 40 results, page 3 is requested, returns none
                    // and clears hasMore.
                    hasMore = appListEntity.getApps().size() >= appListEntity.getPageSize();
                    pageLabel.setText(String.valueOf(appListEntity.getPageIndex()));
                    pageLabel.setVisibility(View.VISIBLE);
                    hintCount = 0;

                    if (style == 0) {
                        // Pages after the first append rows and end the load-more spinner. Page 1,
                        // or any sorted load, replaces the list.
                        if (appListEntity.getPageIndex() > 1 && !isSort) {
                            subjectAdapter.addData(appListEntity.getApps());
                            subjectAdapter.loadMoreComplete();
                        } else {
                            //领取新加数据
                            subjectAdapter.setNewData(appListEntity.getApps());
                        }
                    } else {
                        if (appListEntity.getPageIndex() > 1 && !isSort) {
                            pictureAdapter.addData(appListEntity.getApps());
                            pictureAdapter.loadMoreComplete();
                        } else {
                            pictureAdapter.setNewData(appListEntity.getApps());
                        }
                    }
                } else {
                    // A refused page shows the server's message and marks load-more as failed on
                    // the active adapter.
                    UiHelper.showToast(activity, appListEntity.getMessage());
                    if (style == 0) {
                        subjectAdapter.loadMoreFail();
                    } else {
                        pictureAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Runs after success and error alike. It clears the loading guard, stops the
                // spinner, hides the splash, and shows the empty view whenever the adapter holds
                // no rows.
                refreshLayout.setRefreshing(false);
                loading = false;
                activity.HiddenSplash(false);
                if (style == 0) {
                    emptyView.setVisibility(subjectAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(pictureAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> appListEntityResponseWrapper) {
                // The error view appears only when nothing is shown yet; with rows already loaded,
                // only the load-more footer reports the failure.
                super.onError(appListEntityResponseWrapper);
                if (style == 0) {
                    subjectAdapter.loadMoreFail();
                    if (subjectAdapter.getData().size() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    pictureAdapter.loadMoreFail();
                    if (pictureAdapter.getData().size() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }


            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity result = new AppListEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }
    //endregion

    //region 获取收藏夹列表
    private void loadFavorites(final int page) {
        // Same guard and flow as requestAppList, but against the favourites service, with the
        // device serial and no category filters.
        if (loading) {
            return;
        }
        loading = true;

        keyword = searchInput.getText().toString();

        errorView.setVisibility(View.INVISIBLE);

        PostRequest request = RequestFactory.postRequest("https://service.example/v99/User/Favorite.aspx", activity)
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("Page", page)
                .params("Style", style)
                .params("Key", keyword)
                .params("serial", DeviceUtils2.getSerial());

        request.execute(new ToastCallback<AppListEntity>(activity) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity appListEntity = response.body();
                if (appListEntity.getCode() == 0) {
                    pageIndex = appListEntity.getPageIndex();
                    hasMore = appListEntity.getApps().size() >= appListEntity.getPageSize();
                    pageLabel.setText(String.valueOf(appListEntity.getPageIndex()));
                    pageLabel.setVisibility(View.VISIBLE);
                    hintCount = 0;

                    if (style == 0) {
                        // There is no sort flag here: the server's page index alone decides
                        // between replacing (1 or less) and appending.
                        if (appListEntity.getPageIndex() <= 1) {
                            subjectAdapter.setNewData(appListEntity.getApps());
                        } else {
                            subjectAdapter.addData(appListEntity.getApps());
                            subjectAdapter.loadMoreComplete();
                        }
                    } else {
                        if (appListEntity.getPageIndex() <= 1) {
                            pictureAdapter.setNewData(appListEntity.getApps());
                        } else {
                            pictureAdapter.addData(appListEntity.getApps());
                            pictureAdapter.loadMoreComplete();
                        }
                    }
                } else {
                    UiHelper.showToast(activity, appListEntity.getMessage());
                    if (style == 0) {
                        subjectAdapter.loadMoreFail();
                    } else {
                        pictureAdapter.loadMoreFail();
                    }
                }
            }

            @Override
            public void onFinish() {
                refreshLayout.setRefreshing(false);
                loading = false;
                activity.HiddenSplash(false);
                if (style == 0) {
                    emptyView.setVisibility(subjectAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                } else {
                    emptyView.setVisibility(pictureAdapter.getData().size() > 0 ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> appListEntityResponseWrapper) {
                super.onError(appListEntityResponseWrapper);
                if (style == 0) {
                    subjectAdapter.loadMoreFail();
                    if (subjectAdapter.getData().size() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    pictureAdapter.loadMoreFail();
                    if (pictureAdapter.getData().size() <= 0) {
                        errorView.setVisibility(View.VISIBLE);
                    }
                }
            }


            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity result = new AppListEntity();
                result.parseResult(response.body().string());
                return result;
            }
        });
    }
    //endregion

    public void showApps(List<AppEntity> appEntities) {
        // Replaces the list in full, as searchLocal's results are not paged. It then sets the
        // empty view and hides the splash and spinner, which onFinish handles for remote loads.
        if (style == 0) {
            subjectAdapter.setNewData(appEntities);
        } else {
            pictureAdapter.setNewData(appEntities);
        }

        emptyView.setVisibility(appEntities.size() > 0 ? View.GONE : View.VISIBLE);

        activity.HiddenSplash(false);
        refreshLayout.setRefreshing(false);
    }

    //region 显示推荐理由输入框
    private void showRecommendDialog(final List<AppEntity> pool, final AppEntity appEntity, final BaseQuickAdapter adapter, final int position) {
        // The reason dialog uses dialog_input_layout. Input is capped at 200 characters by a
        // LengthFilter and shows up to 10 lines.
        View dialogView = View.inflate(activity, R.layout.dialog_input_layout, null);
        final TextView titleView = dialogView.findViewById(R.id.content);
        final EditText inputView = dialogView.findViewById(R.id.et_input);
        dialogView.findViewById(R.id.tv_dialog_wait).setVisibility(View.VISIBLE);

        inputView.setHint("请填写推荐理由");
        inputView.setVisibility(View.VISIBLE);
        titleView.setText("推荐理由最多200个字,至少6个字");
        inputView.setSingleLine(false);
        inputView.setMaxLines(10);
        inputView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(200)});

        final AlertDialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        dialog = builder.create();
        // The content is swapped in after show(). Clearing FLAG_ALT_FOCUSABLE_IM lets the soft
        // keyboard appear for the EditText added this way.
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(dialogView);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        TextView dialogTitle = window.findViewById(R.id.tv_dialog_title);
        dialogTitle.setText("推荐理由");

        Button clearBtn = dialogView.findViewById(R.id.btn_confirm);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty text, then fewer than 6 characters once spaces are
                // removed, then the sensitive-word check. Each failure shows a toast and keeps the
                // dialog open. For "a b c d e" the stripped text is abcde, 5 characters, and is
                // rejected.
                String synopsis = inputView.getText().toString();
                if (StringUtils.isEmpty(synopsis)) {
                    UiHelper.showToast(activity, "推荐理由不能为空");
                    return;
                }
                String reason = synopsis.replace(" ", "");
                if (reason.length() < 6) {
                    UiHelper.showToast(activity, "推荐理由至少6个字");
                    return;
                }
                if (SensitiveWordChecker.containsSensitiveWord(reason, 2)) {
                    UiHelper.showToast(activity, "您输入的内容包含敏感字符，请确认后重新填写");
                    return;
                }
                // The space-stripped text is stored, not the text as typed.
                appEntity.setSubjectSynopsis(reason);

                // The new member goes to the front of the pool, then the row is redrawn.
                pool.add(0, appEntity);
                adapter.refreshNotifyItemChanged(position);

                // Saving mirrors removal: a pending change in server mode, an immediate preference
                // write in local mode.
                if (serverMode) {
                    setPendingApps(pool);
                } else {
                    AppPreferences.setMySubject(
                            adapter instanceof BigPictureAppListAdapter
                                    ? JSON.toJSONString(((BigPictureAppListAdapter) adapter).getSubjectList())
                                    : JSON.toJSONString(((SearchSubjectAdapter) adapter).getSubjects()));
                }

                // Only a valid reason closes the dialog from here; cancel leaves the pool
                // untouched.
                dialog.cancel();
            }
        });

        Button cancelBtn = dialogView.findViewById(R.id.btn_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }
    //endregion

    public void clearCache() {
        // Drops every cached drawer row so getInnerChildView inflates and binds them again;
        // selectedViews keeps its entries.
        if (childViewCache != null) {
            childViewCache.clear();
        }
    }

    //region 状态按钮设置

    /**
     * 设置圆角与状态变化
     *
     * @param normalColor   常态时背景颜色
     * @param selectedColor 选中时背景颜色
     * @param view          要作用的控件
     */
    private void applyStateBackground(int normalColor, int selectedColor, View view) {
        // Both states use 5 dp corners and differ only in colour.
        GradientDrawable bgNormal = createRoundedDrawable(normalColor, DensityUtils.dpToPx(activity, 5));
        GradientDrawable bgSelected = createRoundedDrawable(selectedColor, DensityUtils.dpToPx(activity, 5));

        StateListDrawable drawable = new StateListDrawable();

        drawable.addState(new int[]{android.R.attr.state_selected}, bgSelected);
        // The negative attribute matches the not-selected state, so the normal drawable applies
        // whenever the view is not selected.
        drawable.addState(new int[]{-android.R.attr.state_selected}, bgNormal);

        // setBackground exists from API 16; on older versions the view keeps its existing
        // background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        }
    }

    private static GradientDrawable createRoundedDrawable(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }
    //endregion

    //region 侧边栏
    private class CategoryAdapter extends AnimatedExpandableListView.ExpandableBaseAdapter {

        private final LayoutInflater inflater;
        private List<GroupItem> groups;

        CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        void setGroups(List<GroupItem> groups) {
            this.groups = groups;
        }

        @Override
        public int getGroupCount() {
            // groups is set only by setGroups, which loadCategories calls before attaching the
            // adapter.
            return groups.size();
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            final GroupItem group = getGroup(groupPosition);
            GroupHolder holder;
            if (convertView == null) {
                holder = new GroupHolder();
                convertView = inflater.inflate(R.layout.item_drawer_category, parent, false);
                holder.titleView = convertView.findViewById(R.id.tv_drawer_category);
                convertView.setTag(holder);
            } else {
                // A recycled view brings its holder, so only the title text and colour are
                // rebound.
                holder = (GroupHolder) convertView.getTag();
            }

            holder.titleView.setText(group.name);

            // Highlighted group titles use the current skin colour; others are black.
            if (group.highlighted) {
                holder.titleView.setTextColor(AppPreferences.getSkinColorValue());
            } else {
                holder.titleView.setTextColor(Color.BLACK);
            }

            return convertView;
        }

        @Override
        public View getInnerChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Each row is built once and cached under a key such as 2_0_child. Later calls return
            // the cached view and ignore convertView until clearCache empties the cache.
            String cacheKey = groupPosition + "_" + childPosition + "_" + "child";
            View cacheView = childViewCache.get(cacheKey);
            if (cacheView == null) {
                final ChildItem item = getChild(groupPosition, childPosition);
                ChildHolder holder;
                if (convertView == null) {
                    holder = new ChildHolder();
                    // Inflated without a parent, so the row's layout params come from the list
                    // when it is attached.
                    convertView = inflater.inflate(R.layout.item_category_search, null);
                    holder.leftView = convertView.findViewById(R.id.tv_left);
                    holder.middleView = convertView.findViewById(R.id.tv_middle);
                    holder.rightView = convertView.findViewById(R.id.tv_right);

                    //region 设置左、中、右三组控件的ID
                    holder.leftView.setId(childPosition * 3);
                    // Cell ids derive from the row index: row 2 gives left 6, middle 2 and right
                    // 4.
                    holder.middleView.setId(childPosition);
                    holder.rightView.setId(childPosition * 2);
                    //endregion

                    convertView.setTag(holder);
                } else {
                    holder = (ChildHolder) convertView.getTag();
                }

                // Row size decides which cells show: one entry shows only the left cell, two show
                // left and middle, three show all. Each visible cell gets the rounded selected and
                // normal backgrounds.
                switch (item.items.size()) {
                    case 1:
                        applyStateBackground(normalColor, themeColor, holder.leftView);

                        holder.middleView.setVisibility(View.INVISIBLE);
                        holder.rightView.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        applyStateBackground(normalColor, themeColor, holder.leftView);
                        applyStateBackground(normalColor, themeColor, holder.middleView);

                        holder.middleView.setVisibility(View.VISIBLE);
                        holder.rightView.setVisibility(View.INVISIBLE);
                        break;
                    case 3:
                        applyStateBackground(normalColor, themeColor, holder.leftView);
                        applyStateBackground(normalColor, themeColor, holder.middleView);
                        applyStateBackground(normalColor, themeColor, holder.rightView);

                        holder.middleView.setVisibility(View.VISIBLE);
                        holder.rightView.setVisibility(View.VISIBLE);
                        break;
                }

                int i = 0;
                // Entries fill left, middle and right in the map's iteration order. Each cell is
                // tagged group_child_key and registered once in selectedViews. A tap on a selected
                // cell deselects it and empties filterLabel. A tap on any other cell deselects all
                // cells, selects it and writes the 1-based group plus the key, so group 0 key 12
                // writes 1_12.
                for (final Map.Entry<String, String> entry : item.items.entrySet()) {
                    if (i == 0) {
                        final String tag = groupPosition + "_" + childPosition + "_" + entry.getKey();
                        holder.leftView.setText(entry.getValue());
                        holder.leftView.setGravity(Gravity.CENTER);
                        holder.leftView.setTag(tag);
                        if (!selectedViews.containsKey(tag)) {
                            selectedViews.put(tag, holder.leftView);
                        }

                        holder.leftView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.isSelected()) {
                                    v.setSelected(false);
                                    SearchSubjectHelper.this.filterLabel.setText("");
                                } else {
                                    clearSelectedStates();
                                    v.setSelected(true);
                                    SearchSubjectHelper.this.filterLabel.setText((groupPosition + 1) + "_" + entry.getKey());
                                }
                            }
                        });
                    }
                    if (i == 1) {
                        final String tag = groupPosition + "_" + childPosition + "_" + entry.getKey();
                        holder.middleView.setText(entry.getValue());
                        holder.middleView.setGravity(Gravity.CENTER);
                        holder.middleView.setTag(tag);
                        if (!selectedViews.containsKey(tag)) {
                            selectedViews.put(tag, holder.middleView);
                        }

                        holder.middleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.isSelected()) {
                                    v.setSelected(false);
                                    SearchSubjectHelper.this.filterLabel.setText("");
                                } else {
                                    clearSelectedStates();
                                    v.setSelected(true);
                                    SearchSubjectHelper.this.filterLabel.setText((groupPosition + 1) + "_" + entry.getKey());
                                }
                            }
                        });
                    }
                    if (i == 2) {
                        final String tag = groupPosition + "_" + childPosition + "_" + entry.getKey();
                        holder.rightView.setText(entry.getValue());
                        holder.rightView.setGravity(Gravity.CENTER);
                        holder.rightView.setTag(tag);
                        if (!selectedViews.containsKey(tag)) {
                            selectedViews.put(tag, holder.rightView);
                        }

                        holder.rightView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (v.isSelected()) {
                                    v.setSelected(false);
                                    SearchSubjectHelper.this.filterLabel.setText("");
                                } else {
                                    clearSelectedStates();
                                    v.setSelected(true);
                                    SearchSubjectHelper.this.filterLabel.setText((groupPosition + 1) + "_" + entry.getKey());
                                }
                            }
                        });
                    }

                    i++;
                }

                cacheView = convertView;
                childViewCache.put(cacheKey, cacheView);
            }
            return cacheView;
        }

        @Override
        public ChildItem getChild(int groupPosition, int childPosition) {
            // Positions index straight into the parsed groups and their rows.
            return groups.get(groupPosition).children.get(childPosition);
        }

        @Override
        public GroupItem getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are the positions themselves, which stay fixed because the groups list is not
            // changed after setGroups.
            return true;
        }

        @Override
        public int getInnerChildrenCount(int groupPosition) {
            return groups.get(groupPosition).children.size();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

    }

    private static class GroupHolder {
        TextView titleView;
    }

    private static class ChildHolder {
        TextView leftView;
        TextView middleView;
        TextView rightView;
    }

    /**
     * One drawer row: up to three entries, each mapping a category key to its label.
     */
    private static class ChildItem {
        HashMap<String, String> items;
    }

    private static class GroupItem {
        /**
         * Read by getGroupView to choose the title colour.
         */
        boolean highlighted = false;

        String name;
        /**
         * Rows of at most three entries, in the order loadCategories built them.
         */
        final List<ChildItem> children = new ArrayList<>();
    }

    /**
     * Drawer list and adapter are assigned inside the category response, so both are null until
     * categories arrive.
     */
    private AnimatedExpandableListView categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * Row views keyed by group_child_child; emptied only by clearCache.
     */
    private HashMap<String, View> childViewCache = new HashMap<>();
    /**
     * Supplied through setFilterLabel; drawer cells write the group and key into it, or empty text
     * when deselected.
     */
    private TextView filterLabel;
    /**
     * Every drawer cell keyed by its group_child_key tag, so clearSelectedStates can deselect
     * across rows and groups.
     */
    private HashMap<String, View> selectedViews = new HashMap<>();
    //endregion

    //region 搜索监听

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Returning false leaves the editor's own handling in place after the search click.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                searchButton.performClick();
            }

            return false;
        }
    };

    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The clear button shows only while the box has text, so clearing the box hides it
            // again.
            if (searchInput.getText() != null && !StringUtils.isEmpty(searchInput.getText().toString())) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }
    //endregion
}
