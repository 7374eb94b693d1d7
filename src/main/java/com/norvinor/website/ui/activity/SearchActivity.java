/*
 * Runs a search screen. Typed text queries a local app-name database for suggestions, and a
 * submitted keyword posts paged requests to a server whose results fill a RecyclerView with
 * load-more. Saved history tags and server-supplied hot keywords are shown as tappable tags, and
 * each tag writes its text into the input and calls doSearch. A self-reposting handler message
 * (what == 1) runs refreshStatus about once a second. That pass redraws the download buttons of
 * the visible result rows, stops or restarts downloads when the network type changes, and may ask
 * before continuing off the previous network type. The text watcher, doSearch and the result
 * callback share the visibility of the suggestion, recommend, history, hot and result panels, so
 * changing one path means checking the others.
 */
package com.norvinor.website.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.search.AppNameSearcher;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.AppListEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.ui.adapter.HomeListAdapter;
import com.norvinor.website.ui.adapter.TextItemAdapter;
import com.norvinor.website.ui.LabelItem;
import com.norvinor.website.ui.widget.CustomView.AutoNewLineLayout;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.ColorCustomerRelativeLayout;
import com.norvinor.website.ui.widget.CustomView.ProgressButtonColor;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Response;

/**
 * Search activity. The add-game flag read in onCreate is passed to the result adapter and keeps
 * the refresh loop from starting.
 */
public class SearchActivity extends BaseActivity {
    /**
     * Boolean intent extra. When true, onCreate never posts the first refresh message, so row
     * download states and the download badge are not refreshed in this mode.
     */
    public static final String EXTRA_ADD_GAME = "extra_add_game";
    private boolean addGameMode;

    private RelativeLayout recommendLayout;
    private EditText searchInput;
    private BorderTextView countBadge;
    private RecyclerView resultList;
    /**
     * Guards loadAppList so only one list request runs at a time. It is set before the request is
     * sent and cleared in onFinish whether the request succeeded or failed.
     */
    private boolean loading;
    /**
     * The last accepted result page. Its page index and has-all flag decide what the load-more
     * listener requests next.
     */
    private AppListEntity appList = new AppListEntity();
    private ListView suggestionList;
    private RelativeLayout suggestionLayout;
    private TextItemAdapter suggestionAdapter;
    private AutoNewLineLayout historyTags;
    private RelativeLayout historyLayout;
    private AutoNewLineLayout hotTags;
    private RelativeLayout hotLayout;
    /**
     * Resource strings read in initViews. Each hot or history tag gets one of them in order, and
     * the order wraps back to the first when the array runs out.
     */
    private String[] hotKeywords;
    /**
     * Counts refresh ticks while the page badge is visible. From 0 it goes to 1, then 2, and on
     * the third tick the badge is hidden, so it stays visible for about three seconds. It is
     * static, so every instance of this activity shares it.
     */
    private static int tickCount;
    /**
     * Keyword of the last accepted result page. Load-more pages use it rather than the current
     * input text, so editing the input does not change what later pages fetch.
     */
    private String lastKeyword = "";
    /**
     * Network type seen on the previous tick. Transitions are detected by comparing against it,
     * and it is seeded in onCreate before the first tick.
     */
    private int lastNetworkState = -1;
    /**
     * Raw hot-keyword message from the server. When it is non-empty, clearing the input shows the
     * hot panel again.
     */
    private String serverKeywords = "";
    private HomeListAdapter resultAdapter;
    /**
     * Rows behind the suggestion list. loadSuggestions appends into this same list, and the click
     * listener indexes it by position.
     */
    private List<LabelItem> suggestions = new ArrayList<>();
    /**
     * History keywords as last read from preferences.
     */
    private List<String> historyList = new ArrayList<>();

    /**
     * One refresh pass. It ages the page badge, finds network transitions, then sets each visible
     * result row's size text, info layout and download button from the download record for the
     * row's app. Finally it may show a dialog before storing the current network type for the next
     * pass.
     */
    private void refreshStatus() {
        // Only attached child views are walked, so rows scrolled off screen are refreshed when
        // they come back into view and the next tick runs.
        final int visibleCount = resultList.getChildCount();
        if (countBadge.getVisibility() == View.VISIBLE) {
            if (tickCount == 2) {
                countBadge.setVisibility(View.GONE);
            } else {
                ++tickCount;
            }
        } else {
            tickCount = 0;
        }
        // The network type is compared against lastNetworkState. Staying on the same type 0 or 1
        // sets no trigger, but type -1 sets trigger 1 on every tick it lasts.
        int currentNetwork = DeviceUtils3.getNetworkType(currentActivity);
        // 1: no network, 2: switched to type 0, 3: switched to type 1
        int triggerWifi = 0;
        if (currentNetwork == -1) {
            triggerWifi = 1;
        }
        if (currentNetwork == 0 && lastNetworkState != currentNetwork) {
            triggerWifi = 2;
        }
        if (currentNetwork == 1 && lastNetworkState != currentNetwork) {
            triggerWifi = 3;
        }
        // hasActiveDownloads looks at all downloads, not just the visible rows. It is computed
        // before the row loop changes any statuses, so it still reports downloads that this same
        // pass moves to status 1.
        List<DownloadEntity> downloadEntities = DownloadManager2.getDownloads();
        boolean hasActiveDownloads = false;
        for (DownloadEntity downloadEntity : downloadEntities) {
            if (downloadEntity.getStatus() == 0) {
                hasActiveDownloads = true;
                break;
            }
        }
        for (int i = 0; i < visibleCount; i++) {
            View v = resultList.getChildAt(i);
            ProgressButtonColor btnDownload = v.findViewById(R.id.btn_download);
            TextView tvSize = v.findViewById(R.id.tv_size);
            LinearLayout layoutCustomers = v.findViewById(R.id.linear_left);

            // Rows without a download button, such as the adapter's load-more footer, are skipped.
            if (btnDownload == null) {
                continue;
            }

            // The adapter is expected to tag each button with its AppEntity. The cast and the
            // getFileLink call assume every row with a button has one.
            AppEntity app = (AppEntity) btnDownload.getTag();

            // The link counts only if it is non-empty and contains neither "#" nor "http" (the
            // case-insensitive check). A value starting with "http" fails the test, so that row
            // takes the normal download path below.
            String fileLink = "";
            if (!StringUtils.isEmpty(app.getFileLink())
                    && !app.getFileLink().toLowerCase().contains("#")
                    && !app.getFileLink().toLowerCase().contains("http")) {
                fileLink = app.getFileLink();
            }

            // Rows with such a link get a fixed label and a grey button whose click only toasts
            // the link. The continue skips every download-state update for these rows.
            if (!StringUtils.isEmpty(fileLink)) {
                btnDownload.setCurrentText("下载");
                final String downloadLink = fileLink;
                btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UiHelper.showToast(currentActivity, downloadLink);
                    }
                });
                btnDownload.setmBackgroundColor(0xFF888888);
                continue;
            }

            // Records are looked up by app id plus version code, so a different version of the
            // same app has its own record. null means the app has no record and the button shows
            // its idle state.
            DownloadEntity downloadEntity = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());
            if (downloadEntity == null) {
                tvSize.setText("");
                tvSize.setVisibility(View.GONE);
                layoutCustomers.setVisibility(View.VISIBLE);

                btnDownload.setState(0);
                btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(SearchActivity.this, app));
            } else {
                // Status 2 shows button state 3 with the normal info layout instead of a progress
                // readout.
                if (downloadEntity.getStatus() == 2) {
                    tvSize.setText("");
                    tvSize.setVisibility(View.GONE);
                    layoutCustomers.setVisibility(View.VISIBLE);
                    btnDownload.setState(3);
                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                } else {
                    // On any network trigger, a status 0 download is set to 1, stopped and
                    // persisted. When the switch is to type 1, it is then set back to 0, started
                    // and persisted again in the same tick.
                    if (downloadEntity.getStatus() == 0 && triggerWifi != 0) {
                        downloadEntity.setStatus(1);
                        DownloadController.stopDownload(currentActivity, downloadEntity);
                        DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                        if (triggerWifi == 3) {
                            downloadEntity.setStatus(0);
                            DownloadController.enqueue(currentActivity, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                        }
                    }
                    // For status 0, 1 or any other value, the size readout replaces the info
                    // layout. The default branch below switches them back.
                    tvSize.setVisibility(View.VISIBLE);
                    layoutCustomers.setVisibility(View.GONE);

                    long size = downloadEntity.getDownloadSize();
                    long oldBeforeSize = downloadEntity.getDownloadBeforeSize();
                    // The current downloaded size is stored on the record as its previous size.
                    downloadEntity.setDownloadBeforeSize(size);
                    if (size == 0) {
                        tvSize.setText(R.string.pending_download);
                    } else {
                        // The readout is built from the bytes downloaded so far, the record's
                        // current speed and the app's listed size. A size of 0 shows the pending
                        // text instead.
                        String status = DensityUtils.formatSpeedWithEta(size, downloadEntity.getmCurrentSpeed(), app.getSize());
                        tvSize.setText(status);
                    }

                    // The switch reads the status after any network change above. A download
                    // stopped by trigger 1 or 2 shows as paused (state 2) in this same pass, and
                    // one restarted by trigger 3 shows progress.
                    switch (downloadEntity.getStatus()) {
                        case 0:
                            btnDownload.setState(1);
                            // The percent is integer division, for example 512 of 2048 gives 25.
                            // A total size of 0 shows 0.
                            btnDownload.setProgressText("", downloadEntity.getSize() > 0 ? size * 100 / downloadEntity.getSize() : 0);
                            break;
                        case 1:
                            btnDownload.setState(2);
                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                            break;

                        default:
                            btnDownload.setState(0);
                            tvSize.setVisibility(View.GONE);
                            layoutCustomers.setVisibility(View.VISIBLE);
                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                            break;
                    }
                }
            }
        }
        // The dialog shows only when the network went to none or to type 0 from type 1, some
        // download was in status 0, and the reminder preference is on. The cancel button has no
        // listener, so the downloads stopped above stay stopped.
        if ((triggerWifi == 1 || triggerWifi == 2) && lastNetworkState == 1 && hasActiveDownloads) {
            if (AppPreferences.isWifiRemind()) {
                UiHelper.showDialog(currentActivity, "网络提醒", "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialogInterface, int i) {
                        // On "Continue", the rows visible when the button is pressed are redrawn. The
                        // same layout rules as above apply, except every download not in status 2
                        // is set to 0, restarted and persisted.
                        for (int j = 0; j < resultList.getChildCount(); j++) {
                            View v = resultList.getChildAt(j);
                            ProgressButtonColor btnDownload = v.findViewById(R.id.btn_download);
                            TextView tvSize = v.findViewById(R.id.tv_size);
                            LinearLayout layoutCustomers = v.findViewById(R.id.linear_left);

                            if (btnDownload == null) {
                                continue;
                            }

                            AppEntity app = (AppEntity) btnDownload.getTag();
                            DownloadEntity download = DownloadManager2.getDownload(app.getAppId(), app.getVersionCode());

                            if (download == null) {
                                tvSize.setText("");
                                tvSize.setVisibility(View.GONE);
                                layoutCustomers.setVisibility(View.VISIBLE);

                                btnDownload.setState(0);
                                btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                            } else {
                                if (download.getStatus() == 2) {
                                    tvSize.setText("");
                                    tvSize.setVisibility(View.GONE);
                                    layoutCustomers.setVisibility(View.VISIBLE);
                                    btnDownload.setState(3);
                                    btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                } else {
                                    // The status is set to 0 before restart and the database
                                    // write, so the stored record already reads as running.
                                    download.setStatus(0);
                                    DownloadController.restart(currentActivity, download);
                                    DownloadDao.updateDownloadStatusAsync(currentActivity, download);

                                    tvSize.setVisibility(View.VISIBLE);
                                    layoutCustomers.setVisibility(View.GONE);

                                    long size = download.getDownloadSize();
                                    long oldBeforeSize = download.getDownloadBeforeSize();
                                    download.setDownloadBeforeSize(size);
                                    if (size == 0) {
                                        tvSize.setText(R.string.pending_download);
                                    } else {
                                        String status = DensityUtils.formatSpeedWithEta(size, download.getmCurrentSpeed(), app.getSize());
                                        tvSize.setText(status);
                                    }
                                    switch (download.getStatus()) {
                                        case 0:
                                            btnDownload.setState(1);
                                            btnDownload.setProgressText("", download.getSize() > 0 ? size * 100 / download.getSize() : 0);
                                            break;
                                        case 1:
                                            btnDownload.setState(2);
                                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                            break;

                                        default:
                                            btnDownload.setState(0);
                                            tvSize.setVisibility(View.GONE);
                                            layoutCustomers.setVisibility(View.VISIBLE);
                                            btnDownload.setCurrentText(AppDownloadHelper.getDownloadStatusText(currentActivity, app));
                                            break;
                                    }
                                }

                            }
                        }
                    }
                }, "取消", null);
            }
        }
        // Stored last so that the checks above compare against the previous tick. The dialog
        // condition relies on this to test that the old type was 1.
        lastNetworkState = currentNetwork;
    }

    /**
     * Message 1 is the refresh tick. If the download badge view is missing, the method returns
     * before reposting, and the loop ends.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                TextView downloadCountBadge = findViewById(R.id.tv_download_badge);
                if (downloadCountBadge == null) {
                    return;
                }
                int activeCount = DownloadManager2.countActive();
                // INVISIBLE rather than GONE keeps the badge's space in the layout when no
                // download is active.
                downloadCountBadge.setVisibility(activeCount > 0 ? View.VISIBLE : View.INVISIBLE);
                downloadCountBadge.setText(activeCount + "");
                refreshStatus();
                // Removing pending copies first leaves exactly one tick queued, even if message 1
                // was also sent from elsewhere.
                stateHolder.removeMessages(1);
                stateHolder.sendEmptyMessageDelayed(1, 1000);
                break;
        }
    }

    /**
     * Sets up the screen in a fixed order, and each step prepares state that the next one reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Read before initViews, which passes it to the result adapter.
        addGameMode = getIntent().getBooleanExtra(EXTRA_ADD_GAME, false);
        initSplash();
        // Seeding the network type before the first tick stops that tick from seeing a change from
        // -1 and stopping downloads on start-up.
        lastNetworkState = DeviceUtils3.getNetworkType(currentActivity);
        initViews();
        if (!addGameMode) {
            stateHolder.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the pending tick stops the refresh loop, which would otherwise keep reposting
        // after the activity is gone.
        stateHolder.removeMessages(1);
        // Closes the shared name searcher that loadSuggestions queries.
        AppNameSearcher.getInstance().close();
    }

    @Override
    protected void onPause() {
        super.onPause();
        UiHelper.hideSoftInput(currentActivity, searchInput);
    }

    /**
     * Fetches hot keywords. With code 0 and a non-empty message, it splits the message on '|' and
     * adds one tag per keyword to the hot panel. Tags are only added, never cleared, so each call
     * appends more.
     */
    private void loadHotKeywords() {
        Request request = RequestFactory.<BaseEntity>postRequest("https://service.example/v99/Method/Search.aspx", currentActivity);

        ((PostRequest) request).execute(new com.lzy.okgo.callback.AbsCallback<BaseEntity>() {
            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity entity = response.body();
                if (entity.getCode() == 0) {
                    String message = entity.getMessage();
                    if (!StringUtils.isEmpty(message)) {
                        // Relies on initViews assigning hotKeywords before it calls this method.
                        // For example, the message "a|b|c" with two resource strings uses indices
                        // 0, 1, 0.
                        int losKeywordLen = hotKeywords.length;
                        serverKeywords = message;
                        // split takes a regular expression, so the pipe is escaped to match it
                        // literally.
                        final String[] keywords = message.split("\\|");
                        hotLayout.setVisibility(View.VISIBLE);
                        int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.normal_margin);
                        int verticalPadding = getResources().getDimensionPixelSize(R.dimen.normal_margin_one);
                        int index = 0;
                        for (final String keyword : keywords) {
                            RelativeLayout keywordContainer = new ColorCustomerRelativeLayout(currentActivity, 15, hotKeywords[index]);
                            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            containerParams.rightMargin = horizontalPadding;
                            TextView keywordView = new TextView(currentActivity);
                            keywordView.setBackgroundResource(R.color.placeholder_background);
                            keywordView.setTextColor(getResources().getColor(R.color.whiteB));
                            keywordView.setTextSize(13f);
                            keywordView.setGravity(Gravity.CENTER);
                            keywordView.setText(keyword);
                            keywordView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                            keywordContainer.addView(keywordView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            keywordContainer.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // setText fires the text watcher, which shows suggestions, and
                                    // doSearch then hides them again.
                                    searchInput.setText(keyword);
                                    doSearch();
                                }
                            });
                            hotTags.addView(keywordContainer, containerParams);
                            // wrap the index around hotKeywords
                            index++;
                            if (index >= losKeywordLen) {
                                index = 0;
                            }
                        }
                    }
                }
            }
        });
    }


    // 显示历史记录
    private void showHistoryTags() {
        // Rebuilds the history tags from preferences each time. Old tags are removed first, and an
        // empty history hides the section.
        historyList = getSavedHistory();
        if (historyList != null && historyList.size() > 0) {
            historyTags.removeAllViews();
            historyLayout.setVisibility(View.VISIBLE);

            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.normal_margin);
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.normal_margin_one);
            int drawablePadding = getResources().getDimensionPixelSize(R.dimen.normal_margin_one);

            // The clock icon gets 12dp square bounds, because setCompoundDrawables uses the bounds
            // as set and does not size the drawable itself.
            int px = DensityUtils.dpToPx(currentActivity, 12f);

            int losKeywordLen = hotKeywords.length;
            // The index restarts at 0 on every rebuild, so a tag's resource string depends only on
            // its position in the history.
            int index = 0;
            Drawable icon = getResources().getDrawable(R.drawable.search_time);
            icon.setBounds(0, 0, px, px);
            for (final String keyword : historyList) {
                RelativeLayout keywordContainer = new ColorCustomerRelativeLayout(currentActivity, 15, hotKeywords[index]);
                LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                containerParams.rightMargin = horizontalPadding;
                TextView keywordView = new TextView(currentActivity);
                keywordView.setBackgroundResource(R.color.placeholder_background);
                keywordView.setTextColor(getResources().getColor(R.color.whiteB));
                keywordView.setTextSize(13f);
                keywordView.setGravity(Gravity.CENTER);
                keywordView.setText(keyword);
                keywordView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                keywordView.setCompoundDrawablePadding(drawablePadding);
                keywordView.setCompoundDrawables(icon, null, null, null);

                keywordContainer.addView(keywordView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                keywordContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        searchInput.setText(keyword);
                        doSearch();
                    }
                });
                historyTags.addView(keywordContainer, containerParams);
                // wrap the index around hotKeywords
                index++;
                if (index >= losKeywordLen) {
                    index = 0;
                }
            }
        } else {
            historyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * An empty text makes the watcher's afterTextChanged bring back the recommend, history and hot
     * panels.
     */
    private void clearInput() {
        searchInput.setText("");
    }

    /**
     * Uses the position as an index into suggestions, the same list the current adapter was built
     * over.
     */
    private final AdapterView.OnItemClickListener suggestionClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            searchInput.setText(suggestions.get(position).getLabel());
            doSearch();
        }
    };

    /**
     * Runs only for users with an identifier. It requests the daily task when no date is stored or
     * when the stored date falls on a different calendar day from now (year, month and day in the
     * device's default time zone). A stored value that cannot be parsed is logged and triggers no
     * request.
     */
    private void checkDailyTask() {
        if (StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
            return;
        }
        String date = AppPreferences.getDailySearchGame();
        if (StringUtils.isEmpty(date)) {
            requestDailyTask();
        } else {
            // This pattern parses only up to the minutes. The value saved by requestDailyTask also
            // has seconds, and parse(String) accepts the extra trailing text.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
            Date dt;
            try {
                dt = format.parse(date);
                Date now = new Date(System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                Calendar current = Calendar.getInstance();
                calendar.setTime(dt);
                current.setTime(now);
                int olYear = calendar.get(Calendar.YEAR);
                int olMonth = calendar.get(Calendar.MONTH);
                int olDay = calendar.get(Calendar.DATE);
                int currentYear = current.get(Calendar.YEAR);
                int currentMonth = current.get(Calendar.MONTH);
                int currentDay = current.get(Calendar.DATE);

                if (olYear != currentYear || olMonth != currentMonth || olDay != currentDay) {
                    requestDailyTask();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reports the daily search task with the user id and action name. Only a reply with code 0
     * stores the current time, so later searches on the same day skip the request.
     */
    private void requestDailyTask() {
        Request request = RequestFactory.<MissionEntity>postRequest("https://service.example/v99/User/MyTask.aspx", currentActivity);

        ((PostRequest<MissionEntity>) ((PostRequest) request
                .params("UserId", AppPreferences.getUserIdentifier())
                .params("Act", "DailySearchGame"))
        ).execute(new com.lzy.okgo.callback.AbsCallback<MissionEntity>() {
            @Override
            public MissionEntity convertResponse(Response response) throws Throwable {
                MissionEntity entity = new MissionEntity();
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> response) {
                MissionEntity entity = response.body();
                if (entity.getCode() == 0) {
                    Date now = new Date(System.currentTimeMillis());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    String date = format.format(now);
                    AppPreferences.setDailySearchGame(date);
                }
            }

        });
    }


    /**
     * Splits the comma-joined preference and never returns null. An empty preference gives an
     * empty list, and a keyword that contains a comma comes back as two entries.
     */
    private List<String> getSavedHistory() {
        String history = AppPreferences.getHistoryRecord();
        if (!StringUtils.isEmpty(history)) {
            String[] histories = history.split(",");
            List<String> saveHistory = new ArrayList<>();
            Collections.addAll(saveHistory, histories);
            return saveHistory;
        }
        return new ArrayList<>();
    }


    /**
     * Runs a search on the keyboard's search action. Returning false lets the default editor
     * action handling run as well.
     */
    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId,
                                      KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                doSearch();
            }

            return false;
        }
    };

    /**
     * Shared click handler for the header buttons wired in initViews, dispatched by view id.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.btn_search:
                    doSearch();
                    break;
                case R.id.btn_clear:
                    clearInput();
                    break;
                case R.id.btn_download:
                    intent = new Intent(currentActivity, DownloadActivity.class);
                    startActivity(intent);
                    break;
                case R.id.ibtn_history: //清除历史

                    // After the preference is emptied, getSavedHistory returns an empty list, so
                    // historyList is cleared along with the tags.
                    AppPreferences.setHistoryRecord("");
                    historyList = getSavedHistory();

                    historyTags.removeAllViews();

                    if (historyLayout.getVisibility() == View.VISIBLE) {
                        historyLayout.setVisibility(View.GONE);
                    }

                    // The suggestion list is also hidden here, even though it lives outside the
                    // history panel.
                    if (suggestionList.getVisibility() == View.VISIBLE) {
                        suggestionList.setVisibility(View.GONE);
                    }

                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Wires the listeners and views, then loads hot keywords and history. hotKeywords must be read
     * before those two calls, because both index it. A "searchKeyword" extra starts a search
     * immediately.
     */
    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_search).setOnClickListener(clickListener);
        findViewById(R.id.btn_download).setOnClickListener(clickListener);
        findViewById(R.id.ibtn_history).setOnClickListener(clickListener);

        findViewById(R.id.btn_clear).setOnClickListener(clickListener);

        searchInput = findViewById(R.id.et_search_keyword);
        searchInput.setOnEditorActionListener(editorActionListener);
        searchInput.addTextChangedListener(new SearchTextWatcher());

        // The keyboard is requested after a 500 ms delay, after the input has had time to attach.
        searchInput.postDelayed(() -> UiHelper.showSoftInput(currentActivity, searchInput), 500);

        hotKeywords = getResources().getStringArray(R.array.btn_keywords);

        countBadge = findViewById(R.id.sbtn_count);
        // Marks the page badge as selected and gives it two state colors, white and the skin color
        // from preferences.
        countBadge.setSelected(true);
        countBadge.setStateColors(Color.WHITE, AppPreferences.getSkinColorValue());

        RelativeLayout allLayout = findViewById(R.id.rl_all);
        historyLayout = findViewById(R.id.rl_history);
        suggestionList = findViewById(R.id.lv_search_tip);
        historyTags = findViewById(R.id.layout_history_tags);
        suggestionLayout = findViewById(R.id.rl_search);
        suggestionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });
        hotLayout = findViewById(R.id.rl_search_hot);
        hotTags = findViewById(R.id.layout_hot_tags);
        recommendLayout = findViewById(R.id.rl_recommend);

        resultList = findViewById(R.id.recyclerList);
        resultList.setLayoutManager(new LinearLayoutManager(currentActivity));
        // Starts with no data; page 1 of a search later replaces it with setNewData.
        resultAdapter = new HomeListAdapter(null, currentActivity, addGameMode);
        resultAdapter.bindToRecyclerView(resultList);
        resultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Opens the detail screen with the tapped app under "extra_app". A null entry is
                // ignored.
                AppEntity app = (AppEntity) adapter.getData().get(position);
                if (app == null) {
                    return;
                }

                Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                intent.putExtra("extra_app", app);
                currentActivity.startActivity(intent);
            }
        });
        resultAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Next page is the stored page index plus one, with the stored keyword. Once the
                // last page came back short, the listener ends load-more instead of requesting.
                if (!appList.isHasGetAll()) {
                    loadAppList(appList.getPageIndex() + 1, lastKeyword);
                } else {
                    resultAdapter.loadMoreEnd();
                }

            }

        }, resultList);

        loadHotKeywords();
        showHistoryTags();

        String searchKeyword = getIntent().getStringExtra("searchKeyword");
        if (!TextUtils.isEmpty(searchKeyword)){
            searchInput.setText(searchKeyword);
            doSearch();
        }
    }

    /**
     * Runs a search from the input text. The panel changes at the top happen even for empty input,
     * so an empty search leaves the hot panel hidden and only shows a warning toast.
     */
    private void doSearch() {
        if (suggestionLayout.getVisibility() != View.GONE) {
            suggestionLayout.setVisibility(View.GONE);
        }

        if (recommendLayout.getVisibility() != View.VISIBLE) {
            recommendLayout.setVisibility(View.VISIBLE);
        }

        hotLayout.setVisibility(View.GONE);

        String keyword = searchInput.getText().toString().trim();

        if (StringUtils.isEmpty(keyword)) {
            UiHelper.showToastRes(currentActivity, R.string.search_warning);
            return;
        }

        // Order matters here. loadAppList only sends the request, which answers later. The keyword
        // is saved even if loadAppList returns early because a request is already running.
        UiHelper.hideSoftInput(currentActivity, searchInput);

        loadAppList(1, keyword);

        saveKeyword(keyword);

        // The tags are rebuilt with the new keyword, and the next line hides the panel until the
        // input is cleared.
        showHistoryTags();

        historyLayout.setVisibility(View.GONE);
    }

    /**
     * Stores the keyword at the front of the comma-joined history unless it is already there. With
     * entries k0 to k15 and new keyword x, ",k15" is removed and the result is "x,k0,...,k14".
     * With no history yet, the keyword alone is stored.
     */
    private void saveKeyword(String keyword) {
        // drops the 16th entry and puts a new keyword in front
        String historyRecord = AppPreferences.getHistoryRecord();
        if (!StringUtils.isEmpty(historyRecord)) {
            String[] histories = historyRecord.split(",");
            if (histories != null && histories.length >= 16) {
                historyRecord = historyRecord.replace("," + histories[15], "");
            }
            // contains is a substring test on the whole record. With record "apple,pear", the
            // keyword "app" counts as present and the record is stored unchanged.
            if (!historyRecord.contains(keyword)) {
                keyword += "," + historyRecord;
            } else {
                keyword = historyRecord;
            }
        }

        AppPreferences.setHistoryRecord(keyword);
    }

    /**
     * Moves the screen between suggestion mode and the idle panels as the input changes.
     * onTextChanged runs before afterTextChanged for each edit.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Each edit clears the list and refills it from the local database for the full
            // current text, so results never build up across keystrokes.
            suggestions.clear();
            if (searchInput.getText() != null) {
                if (suggestionLayout.getVisibility() != View.VISIBLE) {
                    suggestionLayout.setVisibility(View.VISIBLE);
                }

                if (recommendLayout.getVisibility() != View.GONE) {
                    recommendLayout.setVisibility(View.GONE);
                }

                String keyword = searchInput.getText().toString();
                suggestions = loadSuggestions(keyword);
                // A new adapter is made and set on every edit, so the list always shows the
                // current suggestions.
                suggestionAdapter = new TextItemAdapter(SearchActivity.this, suggestions);

                suggestionList.setOnItemClickListener(suggestionClickListener);
                suggestionList.setAdapter(suggestionAdapter);

                if (suggestionList.getVisibility() != View.VISIBLE) {
                    suggestionList.setVisibility(View.VISIBLE);
                    // Results are hidden only when the suggestion list was hidden, so typing
                    // replaces the result list with suggestions.
                    resultList.setVisibility(View.GONE);
                }

                if (historyLayout.getVisibility() == View.VISIBLE) {
                    historyLayout.setVisibility(View.GONE);
                }

                if (hotLayout.getVisibility() == View.VISIBLE) {
                    hotLayout.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty input undoes onTextChanged. Suggestions are cleared and the recommend, history
            // and hot panels come back, so clearing the text restores the idle screen.
            if (searchInput.getText() == null || StringUtils.isEmpty(searchInput.getText().toString())) {
                suggestions.clear();

                suggestionAdapter = new TextItemAdapter(SearchActivity.this, suggestions);

                if (suggestionLayout.getVisibility() != View.GONE) {
                    suggestionLayout.setVisibility(View.GONE);
                }

                if (recommendLayout.getVisibility() != View.VISIBLE) {
                    recommendLayout.setVisibility(View.VISIBLE);
                }

                historyList = getSavedHistory();
                if (historyList != null && historyList.size() > 0) {
                    showHistoryTags();
                } else {
                    historyLayout.setVisibility(View.GONE);
                }

                // The hot panel comes back only if the server sent hot keywords.
                if (!StringUtils.isEmpty(serverKeywords)) {
                    hotLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Reports whether a file exists at the path. Any exception, such as a denied permission, is
     * treated as missing.
     */
    private boolean isDatabaseExists(String dbPath) {
        try {
            File file = new File(dbPath);

            if (!file.exists()) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Appends one row per matching name to the suggestions field and returns that same list. Each
     * row's value is its index as a string, so the third match gets "2". Without the database
     * file, a fresh empty list is returned and replaces the field.
     */
    private List<LabelItem> loadSuggestions(String keyword) {
        if (isDatabaseExists(AppNameSearcher.DB_PATH)) {
            ArrayList<String> results = AppNameSearcher.getInstance().searchAppNames(keyword);

            for (int i = 0; i < results.size(); i++) {
                LabelItem item = new LabelItem();
                item.setLabel(results.get(i));
                item.setValue("" + i);
                suggestions.add(item);
            }
        } else {
            return new ArrayList<>();
        }

        return suggestions;
    }

    /**
     * Requests one page of results for the keyword. The loading flag drops calls made while a
     * request is running, and only page 1 shows the loading view.
     */
    private void loadAppList(int page, final String keyword) {
        if (loading) {
            return;
        }
        loading = true;
        if (page <= 1) {
            showLoadingView();
        }

        Request request = RequestFactory.<AppListEntity>postRequest("https://service.example/v99/App/AppList.aspx", currentActivity);

        ((PostRequest) ((PostRequest) request
                .params("Page", page)
                .params("UserId", AppPreferences.getUserIdentifier()))
                .params("Key", keyword)
        ).execute(new ToastCallback<AppListEntity>(currentActivity) {
            @Override
            public void onError(com.lzy.okgo.model.Response<AppListEntity> response) {
                super.onError(response);
                // Marks load-more as failed so the adapter can offer a retry; the parent callback
                // handles the toast.
                resultAdapter.loadMoreFail();
            }

            @Override
            public AppListEntity convertResponse(Response response) throws Throwable {
                AppListEntity entity = new AppListEntity();
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onStart(Request<AppListEntity, ? extends Request> request) {
                loading = true;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<AppListEntity> response) {
                AppListEntity entity = response.body();
                // Code 0 triggers the daily-task check. A non-zero code shows the server message
                // and marks load-more failed.
                if (entity.getCode() == 0) {
                    checkDailyTask();
                    // An empty page 1 is rejected with a toast and the previous results stay. An
                    // empty later page is still accepted, and its short size marks the list as
                    // complete.
                    if (entity.getApps().size() > 0 || entity.getPageIndex() > 1) {
                        appList = entity;
                        // A page shorter than the page size is treated as the last one. For
                        // example, 12 apps with a page size of 20 ends load-more on the next
                        // request.
                        appList.setHasGetAll(entity.getApps().size() < entity.getPageSize());

                        // The page badge appears once page 3 or later arrives. Resetting tickCount
                        // keeps it visible for three ticks after each page.
                        if (countBadge.getVisibility() == View.GONE && entity.getPageIndex() > 2) {
                            countBadge.setVisibility(View.VISIBLE);
                        }
                        tickCount = 0;
                        countBadge.setText("" + entity.getPageIndex());

                        lastKeyword = keyword;

                        // Page 1 replaces the adapter data, and later pages are appended before
                        // load-more is marked complete.
                        if (entity.getPageIndex() <= 1) {
                            resultAdapter.setNewData(appList.getApps());
                        } else {
                            resultAdapter.addData(appList.getApps());
                            resultAdapter.loadMoreComplete();
                        }

                        if (resultList.getVisibility() != View.VISIBLE) {
                            resultList.setVisibility(View.VISIBLE);
                        }

                        if (suggestionList.getVisibility() != View.GONE) {
                            suggestionList.setVisibility(View.GONE);
                        }

                        if (historyLayout.getVisibility() != View.GONE) {
                            historyLayout.setVisibility(View.GONE);
                        }

                        if (hotLayout.getVisibility() != View.GONE) {
                            hotLayout.setVisibility(View.GONE);
                        }
                    } else {
                        UiHelper.showToastRes(currentActivity, R.string.no_more_keywords);
                    }
                }else {
                    UiHelper.showToast(currentActivity, entity.getMessage());
                    resultAdapter.loadMoreFail();
                }
            }

            @Override
            public void onFinish() {
                // Runs after success or error. It clears the guard and dismisses the loading view,
                // including for pages where the view was never shown.
                loading = false;
                dismissLoadingView();
            }
        });
    }
}
