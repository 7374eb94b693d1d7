/*
 * Drives the search results page as a vertical list of sections. Each section is a titled block
 * holding its own nested RecyclerView of apps, emulator games, users, topics or articles, chosen
 * by the item's view type. The app and emulator-game nested lists are recorded in `recyclerViews`.
 * A `WeakHandler` started in the constructor calls `refreshDownloadButtons` once a second. That
 * method walks the visible rows of those lists, reads the entity stored in each download button's
 * tag and redraws the button from the download manager's state. It also compares the current
 * network type with the one seen on the previous tick. It pauses or restarts running downloads on
 * a change and can ask the user before continuing over a non-wifi connection.
 */
package com.norvinor.website.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.ArticleEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.EmuGameEntity;
import com.norvinor.website.data.entity.MyViewEntity;
import com.norvinor.website.data.entity.TopicListEntity;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.ui.activity.ArticleDetailActivity;
import com.norvinor.website.ui.activity.EmuGameDetailActivity;
import com.norvinor.website.ui.activity.NewSearchActivity;
import com.norvinor.website.ui.activity.TopicDetailActivity;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.MessageCallback;
import com.norvinor.website.util.handler.WeakHandler;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.leto.game.fcm.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能作用：搜索结果页的分组列表适配器
 */
public class SearchResultUiParentAdapter extends BaseMultiItemQuickAdapter<MyViewEntity, BaseViewHolder> implements MessageCallback {
    /**
     * Screen width in pixels, read once when the adapter is built.
     */
    private int screenWidth;
    private NewSearchActivity activity;
    /**
     * Nested lists whose visible rows the one-second refresh scans for download buttons. Sections
     * are appended as they are bound, and the list is cleared whenever new data replaces the
     * sections.
     */
    private List<RecyclerView> recyclerViews = new ArrayList<>();
    private WeakHandler<MessageCallback> refreshHandler;

    /**
     * Network type seen on the previous refresh tick, starting from the value at construction. The
     * refresh code treats -1 as no network, 0 as mobile and 1 as wifi.
     */
    private int networkType;

    public SearchResultUiParentAdapter(@NonNull NewSearchActivity activity, @Nullable List<MyViewEntity> data) {
        super(data);
        this.activity = activity;
        screenWidth = DensityUtils.getActivityScreenWidth(activity);
        int feedItemGap = screenWidth / 5;
        // The handler calls back into `handleMessage` on this adapter, which makes the adapter the
        // owner of the refresh loop.
        refreshHandler = new WeakHandler<>(this);

        this.networkType = DeviceUtils3.getNetworkType(this.activity);

        // View type 21 is inflated from the user-subtitle layout, but `convert` binds it as a
        // topic list. Type 22 uses the common layout and is bound as a user list.
        this.addItemType(4, R.layout.list_item_subtitle_recommend);
        this.addItemType(23, R.layout.list_item_subtitle_recommend);
        this.addItemType(21, R.layout.list_item_subtitle_recommend_user);
        this.addItemType(22, R.layout.list_item_subtitle_recommend);
        this.addItemType(16, R.layout.list_item_subtitle_recommend);
        // Starts the refresh loop immediately. `handleMessage` then reschedules itself every
        // second.
        refreshHandler.sendEmptyMessage(1);

    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // View types 4 to 23 are inflated by the base class from the layouts registered above. Any
        // other type gets the error layout.
        if (viewType >= 4 && viewType <= 23) {
            return super.onCreateDefViewHolder(parent, viewType);
        }
        return createBaseViewHolder(parent, R.layout.view_hold_errorlayout);
    }

    @Override
    public void setNewData(@Nullable List<MyViewEntity> data) {
        // Clearing first drops the nested lists of the old sections, so the refresh loop does not
        // walk views that belonged to replaced data. Rebinding after `setNewData` adds the new
        // ones.
        recyclerViews.clear();
        super.setNewData(data);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MyViewEntity entity) {
        // Dispatches by view type. 4 is apps, 16 is emulator games, 22 is users, 21 is topics and
        // 23 is articles. Other types bind nothing.
        switch (holder.getItemViewType()) {
            case 4:
                bindAppList(holder, entity);
                break;
            case 16:
                bindEmuGameList(holder, entity);
                break;
            case 22:
                bindUserList(holder, entity);
                break;
            case 21:
                bindTopicList(holder, entity);
                break;
            case 23:
                bindArticleList(holder, entity);
                break;
            default:
                break;

        }
    }

    /**
     * An empty or null app list hides the nested RecyclerView but still binds the header, so a
     * section can show only its title and button. A new child adapter is created on every bind.
     */
    private void bindAppList(BaseViewHolder holder, MyViewEntity entity) {
        adjustLastItemMargin(holder);
        RecyclerView rv = holder.getView(R.id.recyclerView);
        if (entity.getData() == null || entity.getData().size() <= 0) {
            rv.setVisibility(View.GONE);
            bindTitleSection(holder, entity, null);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        SearchResultUiAppListAdapter adapter = new SearchResultUiAppListAdapter(activity, entity.getData());
        adapter.bindToRecyclerView(rv);
        bindTitleSection(holder, entity, adapter);
        // Registers the list after its adapter is attached, so the next refresh tick can reach the
        // app rows' `btn_download` views.
        recyclerViews.add(rv);
    }

    private void bindEmuGameList(BaseViewHolder holder, MyViewEntity entity) {
        adjustLastItemMargin(holder);
        RecyclerView rv = holder.getView(R.id.recyclerView);
        // An empty emulator section hides its list and returns before the title row is bound.
        if (entity.getEmuGameData() == null || entity.getEmuGameData().size() <= 0) {
            rv.setVisibility(View.GONE);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        SearchResultUiEmuGameListAdapter adapter = new SearchResultUiEmuGameListAdapter(entity.getEmuGameData());
        adapter.bindToRecyclerView(rv);
        // The click handler reads the item by position from this child adapter. A null item, for
        // example from an out-of-range position, opens nothing.
        adapter.setOnItemClickListener((a, v, pos) -> {
            EmuGameEntity emuGameEntity = adapter.getItem(pos);
            if (emuGameEntity != null) {
                EmuGameDetailActivity.Companion.start(activity, emuGameEntity.getId());
            }
        });
        recyclerViews.add(rv);

        bindTitleSection(holder, entity, adapter);
    }

    private void bindUserList(BaseViewHolder holder, MyViewEntity entity) {
        adjustLastItemMargin(holder);
        RecyclerView rv = holder.getView(R.id.recyclerView);
        if (entity.getDataUser() == null || entity.getDataUser().size() <= 0) {
            rv.setVisibility(View.GONE);
            bindTitleSection(holder, entity, null);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        // Users scroll horizontally, while the other sections are vertical lists.
        rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        SearchResultUiUserListAdapter adapter = new SearchResultUiUserListAdapter(activity, entity.getDataUser());
        adapter.bindToRecyclerView(rv);

        bindTitleSection(holder, entity, adapter);
    }

    private void bindTopicList(BaseViewHolder holder, MyViewEntity entity) {
        adjustLastItemMargin(holder);
        RecyclerView rv = holder.getView(R.id.recyclerView);
        if (entity.getDataTopic() == null || entity.getDataTopic().size() <= 0) {
            rv.setVisibility(View.GONE);
            bindTitleSection(holder, entity, null);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        // Unlike the other sections, the data is set after construction and the click listener is
        // set before the adapter is bound to the view.
        SearchResultUiTopicListAdapter adapter = new SearchResultUiTopicListAdapter();
        adapter.setNewData(entity.getDataTopic());
        adapter.setOnItemClickListener((a, v, pos) -> {
            TopicListEntity.TopicEntity topicEntity = adapter.getItem(pos);
            if (topicEntity == null) {
                return;
            }
            TopicDetailActivity.Companion.start(activity, topicEntity.getTopicId());
        });
        adapter.bindToRecyclerView(rv);

        bindTitleSection(holder, entity, adapter);
    }

    private void bindArticleList(BaseViewHolder holder, MyViewEntity entity) {
        adjustLastItemMargin(holder);
        RecyclerView rv = holder.getView(R.id.recyclerView);
        if (entity.getDataArticle() == null || entity.getDataArticle().size() <= 0) {
            rv.setVisibility(View.GONE);
            bindTitleSection(holder, entity, null);
            return;
        }
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        SearchResultUiArticleListAdapter adapter = new SearchResultUiArticleListAdapter(entity.getDataArticle());
        adapter.bindToRecyclerView(rv);
        adapter.setOnItemClickListener((a, v, pos) -> {
            ArticleEntity articleEntity = adapter.getItem(pos);
            if (articleEntity == null) {
                return;
            }
            Intent intent = new Intent(activity, ArticleDetailActivity.class);
            intent.putExtra("id", articleEntity.getArticleId());
            activity.startActivity(intent);
        });
        bindTitleSection(holder, entity, adapter);
    }

    /**
     * Colours the "more" text and arrow with the current skin colour on every bind. The header row
     * is hidden only when both titles are empty and there is no button. Otherwise an empty title
     * is made INVISIBLE rather than GONE, so it keeps its space and the other title stays in
     * place. The `adapter` argument is not read here.
     */
    private void bindTitleSection(BaseViewHolder holder, MyViewEntity entity, Object adapter) {
        int skinColor = AppPreferences.getSkinColorValue();
        TextView tv_title = holder.getView(R.id.my_category_tip_text);
        TextView tv_title2 = holder.getView(R.id.tv_title2);
        TextView tv_button = holder.getView(R.id.tv_button);
        tv_button.setTextColor(skinColor);
        ImageView iv_button = holder.getView(R.id.iv_button);
        iv_button.setColorFilter(skinColor);
        View ll_button = holder.getView(R.id.ll_button);
        RelativeLayout rl_title = holder.getView(com.vallavan.lib.minigame.R.id.rl_title);

        // Example: title "Games", empty title2 and a non-null button give a visible header, a
        // visible first title, an invisible second title and a visible button.
        if (TextUtils.isEmpty(entity.getTitle()) && TextUtils.isEmpty(entity.getTitle2()) && entity.getButton() == null) {
            rl_title.setVisibility(View.GONE);
        } else {
            rl_title.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(entity.getTitle())) {
                tv_title.setVisibility(View.INVISIBLE);
            } else {
                tv_title.setVisibility(View.VISIBLE);
                tv_title.setText(entity.getTitle());
            }
            if (TextUtils.isEmpty(entity.getTitle2())) {
                tv_title2.setVisibility(View.INVISIBLE);
            } else {
                tv_title2.setVisibility(View.VISIBLE);
                tv_title2.setText(entity.getTitle2());
            }
        }
        if (entity.getButton() == null) {
            ll_button.setVisibility(View.GONE);
        } else {
            ll_button.setVisibility(View.VISIBLE);
            tv_button.setText(entity.getButton().getText());
            tv_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the section's view type to the detail tab number passed to the
                    // activity: 4 gives 1, 16 gives 2, 21 gives 3, 22 gives 4 and 23 gives 5. The
                    // view type is read at click time from the holder.
                    switch (holder.getItemViewType()) {
                        case 4:
                            activity.jumpToDetailFragment(1);
                            break;
                        case 16:
                            activity.jumpToDetailFragment(2);
                            break;
                        case 22:
                            activity.jumpToDetailFragment(4);
                            break;
                        case 21:
                            activity.jumpToDetailFragment(3);
                            break;
                        case 23:
                            activity.jumpToDetailFragment(5);
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Only the row at the last adapter position gets its `ll_hide` container rebuilt with 10dp
     * margins on all four sides. For a list of five sections, only position 4 is changed.
     */
    private void adjustLastItemMargin(BaseViewHolder holder) {
        if (holder.getLayoutPosition() == getData().size() - 1) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.getView(R.id.ll_hide).getLayoutParams());
            int dp10 = DensityUtils.dpToPx(activity, 10);
            params.setMargins(dp10, dp10, dp10, dp10);
            holder.getView(R.id.ll_hide).setLayoutParams(params);
        }
    }

    /**
     * Runs once a second. It returns early, leaving `networkType` unchanged, while the activity is
     * not on top, so a network change made meanwhile is still detected after returning.
     */
    private void refreshDownloadButtons() {
        if (recyclerViews == null || !UiHelper.isActivityOnTop(activity))
            return;
        boolean isShowDialog = false;

        int curNetType = DeviceUtils3.getNetworkType(activity);
        // Mode 0 means no change, 1 means no network, 2 means just switched to mobile and 3 means
        // just switched to wifi. Example: previous type 1 (wifi) and current 0 give mode 2.
        // Previous type 0 and current 0 give mode 0.
        int currentMode;
        if (curNetType == -1) {//无网络
            currentMode = 1;
        } else {
            currentMode = 0;
        }
        if (curNetType == 0 && networkType != curNetType) {//网络切换到移动网络
            currentMode = 2;
        }
        if (curNetType == 1 && networkType != curNetType) {//网络切换到wifi
            currentMode = 3;
        }
        // Any download with status 0 counts as in progress. That makes the non-wifi prompt below
        // possible on this tick.
        List<DownloadEntity> downloadEntityList = DownloadManager2.getDownloads();
        for (DownloadEntity entity : downloadEntityList
        ) {
            if (entity.getStatus() == 0) {//有正在下载的任务
                isShowDialog = true;
                break;
            }
        }

        // Only rows currently laid out as children are scanned, so off-screen items are not
        // refreshed until they scroll into view. Each row's button is looked up as `button`, then
        // `btn_download`, then `tv_download`. Its tag holds the `AppEntity` or `EmuGameEntity` set
        // when the row was bound.
        for (RecyclerView rv : recyclerViews) {
            int childCount = rv.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View itemView = rv.getChildAt(i);//itemView
                AppCompatTextView aCTV = itemView.findViewById(R.id.button);
                if (aCTV == null) {
                    aCTV = itemView.findViewById(R.id.btn_download);
                }
                if (aCTV != null) {
                    Object tag = aCTV.getTag();
                    updateDownloadState(tag, aCTV, currentMode);
                } else {
                    BorderTextView button = itemView.findViewById(R.id.tv_download);
                    if (button != null) {
                        Object tag = button.getTag();

                        updateDownloadState(tag, button, currentMode);
                    }
                }
            }
        }

        // The prompt appears only when the connection went from wifi to none or to mobile, a
        // download was in progress and the wifi reminder preference is on. Because `networkType`
        // is updated at the end of this method, one change gives at most one prompt.
        if ((currentMode == 1 || currentMode == 2) && networkType == 1 && isShowDialog) {
            //如果网络由WIFI切换到非WIFI，并且有正在进行的下载，弹出提示框
            if (AppPreferences.isWifiRemind()) {
                // Choosing "继续" rescans the visible rows at that moment. Each tagged entity's
                // download that is not in status 2 is set back to status 0, stopped, re-enqueued
                // and saved. "取消" has no listener.
                UiHelper.showDialog(activity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", (dialog, which) -> {
                    for (RecyclerView rv : recyclerViews) {
                        int childCount = rv.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            View itemView = rv.getChildAt(i);
                            AppCompatTextView aCTV = itemView.findViewById(R.id.button);
                            if (aCTV == null) {
                                aCTV = itemView.findViewById(R.id.btn_download);
                            }
                            Object tag = null;
                            if (aCTV != null) {
                                tag = aCTV.getTag();
                            } else {
                                BorderTextView button = itemView.findViewById(R.id.tv_download);
                                if (button != null) {
                                    tag = button.getTag();
                                }

                            }
                            if (tag != null) {
                                long aett;
                                int value;
                                if (tag instanceof AppEntity) {
                                    AppEntity app = (AppEntity) tag;
                                    aett = app.getAppId();
                                    value = app.getVersionCode();
                                } else if (tag instanceof EmuGameEntity) {
                                    EmuGameEntity emu = (EmuGameEntity) tag;
                                    aett = emu.getId();
                                    // Emulator downloads are stored under version code -666, the
                                    // same key `updateDownloadState` uses. A tag of any other type
                                    // looks up id 0 with version 0.
                                    value = -666;
                                } else {
                                    aett = 0;
                                    value = 0;
                                }
                                DownloadEntity entity = DownloadManager2.getDownload(aett, value);
                                if (entity != null) {
                                    if (entity.getStatus() != 2) {
                                        entity.setStatus(0);
                                        DownloadController.stopDownload(activity, entity);
                                        DownloadController.enqueue(activity, entity);
                                        DownloadDao.updateDownloadStatusAsync(activity, entity);
                                    }
                                }

                            }

                        }
                    }

                }, "取消", null);
            }
        }
        // Saving the current type makes the next tick compare against it. The switch modes 2 and 3
        // therefore fire only on the tick where the change is first seen.
        networkType = curNetType;
    }

    /**
     * Redraws one download button from the entity in its tag and the download manager's record.
     * While a download is running it also pauses it or restarts it according to `currentMode`. A
     * null tag resets the button to the plain "下载" label, greyed out on a `ProgressButtonColor`.
     */
    private void updateDownloadState(Object obj, AppCompatTextView button, int currentMode) {
        if (obj == null) {
            if (button instanceof ProgressButtonColor) {
                ProgressButtonColor progressButtonColor = (ProgressButtonColor) button;
                progressButtonColor.setCurrentText("下载");
                progressButtonColor.setmBackgroundColor(Color.GRAY);
            } else if (button instanceof BorderTextView) {
                button.setText("下载");
            }
            return;
        }
        String downloadUrl = "";
        long aett = 0;
        int versionCode = 0;
        boolean isApp = obj instanceof AppEntity;
        if (isApp) {
            AppEntity app = (AppEntity) obj;
            downloadUrl = app.getFileLink();
            aett = app.getAppId();
            versionCode = app.getVersionCode();

        } else if (obj instanceof EmuGameEntity) {
            EmuGameEntity emu = (EmuGameEntity) obj;
            downloadUrl = emu.getFileLink();
            aett = emu.getId();
            // Emulator games have no version code and use the fixed key -666 for their download
            // record.
            versionCode = -666;

        }
        // The link becomes "" when it is empty or contains "#" or "http", ignoring case. Any other
        // link is kept. Example: a link containing "http" becomes "" and the row is processed. A
        // link with neither marker stays non-empty and the method returns without touching the
        // button.
        downloadUrl = StringUtils.isEmpty(downloadUrl) ? "" : (downloadUrl.toLowerCase().contains("#") || downloadUrl.toLowerCase().contains("http")) ? "" : downloadUrl;
        //只处理下载地址为空或为网络地址的条目
        if (!StringUtils.isEmpty(downloadUrl)) {
            return;
        }
        // A null result means no download record exists. The button is then drawn in its idle
        // state.
        final DownloadEntity entity = DownloadManager2.getDownload(aett, versionCode);
        String text;
        if (isApp) {
            text = AppDownloadHelper.getDownloadStatusText(activity, (AppEntity) obj);
        } else if (obj instanceof EmuGameEntity) {
            text = AppDownloadHelper.getEmuStatusText(activity, (EmuGameEntity) obj);
        } else {
            text = "";
        }
        if (entity != null) {
            switch (entity.getStatus()) {
                case 0:
                    // On any network change or loss (mode not 0), a running download is marked
                    // status 1, stopped and saved. In mode 3 it is then put back to status 0,
                    // re-enqueued and saved again, so switching to wifi restarts it.
                    if (currentMode != 0) {
                        entity.setStatus(1);
                        DownloadController.stopDownload(activity, entity);
                        DownloadDao.updateDownloadStatusAsync(activity, entity);
                        if (currentMode == 3) {
                            entity.setStatus(0);
                            DownloadController.enqueue(activity, entity);
                            DownloadDao.updateDownloadStatusAsync(activity, entity);
                        }

                    }
                    if (button instanceof ProgressButtonColor) {
                        ProgressButtonColor progressButtonColor = (ProgressButtonColor) button;
                        progressButtonColor.setState(1);
                        float progress = 0;
                        // The status text is expected to end in a single unit character. For
                        // example, "45%" gives 45.0. Text that does not parse, including an empty
                        // string, logs the exception and leaves the progress at 0.
                        try {
                            progress = Float.parseFloat(text.substring(0, text.length() - 1));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        progressButtonColor.setProgressText("", progress);
                    } else {
                        button.setText(text);
                    }
                    break;
                // Status 1 maps to button state 2, status 2 maps to state 3, and any other status
                // maps to state 0. The status text is shown on each.
                case 1:
                    if (button instanceof ProgressButtonColor) {
                        ProgressButtonColor progressButtonColor = (ProgressButtonColor) button;
                        progressButtonColor.setState(2);
                        progressButtonColor.setCurrentText(text);
                    } else {
                        button.setText(text);
                    }
                    break;
                case 2:
                    if (button instanceof ProgressButtonColor) {
                        ProgressButtonColor progressButtonColor = (ProgressButtonColor) button;
                        progressButtonColor.setState(3);
                        progressButtonColor.setCurrentText(text);
                    } else if (button instanceof BorderTextView) {
                        button.setText(text);
                    }
                    break;
                default:
                    if (button instanceof ProgressButtonColor) {
                        ProgressButtonColor progressButtonColor = (ProgressButtonColor) button;
                        progressButtonColor.setState(0);
                        progressButtonColor.setCurrentText(text);
                    } else {
                        button.setText(text);
                    }
                    break;
            }
        } else {
            if (button instanceof ProgressButtonColor) {
                ProgressButtonColor progressButtonColor = (ProgressButtonColor) button;
                progressButtonColor.setState(0);
                progressButtonColor.setCurrentText(text);

            } else if (button instanceof BorderTextView) {
                button.setText(text);
            }

        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Removing pending messages before posting keeps a single queued refresh, so the loop
        // stays at one tick per second even if message 1 is sent from elsewhere.
        if (msg.what == 1) {//每秒刷新一次下载按钮状态
            refreshDownloadButtons();
            refreshHandler.removeMessages(1);
            refreshHandler.sendEmptyMessageDelayed(1, 1000);
        }
    }
}
