/*
 * Runs a three-page app manager screen: installed apps, available updates with a separate ignored
 * list, and a package page of APK and archive files found on storage. Nothing is built until
 * storage permission is granted. requestPermissionsSuccess then builds the views, fills the
 * installed list, starts a background file scan and starts a status tick that repeats every 1500
 * ms. Background tasks report back in three ways: numbered messages to stateHolder that
 * handleMessage applies on the UI thread, runOnUiThread, or, for the installed list, a broadcast.
 * Update and ignored lists are always replaced with new list objects through changeAppUpdate, and
 * ignored choices are persisted in SuggestDao under type 3.
 */
package com.norvinor.website.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvinor.core.widget.EmptyView;
import com.norvinor.website.R;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.database.SuggestDao;
import com.norvinor.website.data.entity.AppEntity;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.ZipModel;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.http.ToastCallback;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.settings.DensityUtils;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.TaskExecutor;
import com.norvinor.website.ui.adapter.AmUpdateAdapter;
import com.norvinor.website.ui.adapter.ApkListAdapter;
import com.norvinor.website.ui.adapter.AppListAdapter2;
import com.norvinor.website.ui.adapter.DetailAdapter;
import com.norvinor.website.ui.permission.PermissionCallback;
import com.norvinor.website.ui.permission.PermissionRequester;
import com.norvinor.website.ui.widget.CustomTabLayout.TabLayout;
import com.norvinor.website.ui.widget.CustomView.BorderTextView;
import com.norvinor.website.ui.widget.CustomView.DownloadButton;
import com.norvinor.website.ui.widget.CustomView.ProgressButton;
import com.norvinor.website.ui.widget.MyViewPager;
import com.norvinor.website.util.AppDownloadHelper;
import com.norvinor.website.util.AppLauncher;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.dialog.ApkInstallUtils;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.dialog.UiHelper;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.handler.ZipExtractor;
import com.norvinor.website.util.network.downloads.DownloadController;
import com.norvinor.website.util.network.http.BaseEntity;
import com.norvinor.website.util.thread.UnzipButtonTask;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

import org.apache.commons.io.FileUtils;
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

/**
 * Implements PermissionCallback so that the PermissionRequester created in onCreate reports back
 * through requestPermissionsSuccess or requestPermissionsFail.
 */
public class AppManagerActivity extends BaseActivity implements PermissionCallback {

    /**
     * Intent extra read in onCreate into launchType. A value of 1 opens the update page and 2
     * opens the package page; any other value, or a missing extra (default 0), opens the installed
     * page.
     */
    public static final String EXTRA_TYPE = "extra_type";
    /**
     * Value of EXTRA_TYPE that initViews maps to page 1, the update list.
     */
    public static final int TYPE_UPDATE = 1;
    /**
     * Network type seen on the previous status tick. refreshStatus compares the current type with
     * it to detect a change, then overwrites it. onCreate seeds it.
     */
    private int lastNetworkType = -1;

    /**
     * Storage roots from DeviceUtils3.getStoragePaths. It stays null if that call throws, and then
     * scanStorageApks returns early.
     */
    private String[] storagePaths = null;

    /**
     * Rows shown on the package page, each a map keyed FileName, FileInfo, FileVersion, FilePath
     * and icon. loadApps replaces it with a new list on every scan. A list view position maps to
     * an index here after the header views are subtracted.
     */
    private List<Map<String, Object>> appList;
    /**
     * Archive rows held back from the page until loadZipInfoAsync finds a top-level APK inside
     * them. Rows that pass are inserted into appList by message 5.
     */
    private List<Map<String, Object>> zipList;
    /**
     * Scratch row, reassigned to a new map for every scanned file. Both scanners fill it in turn
     * on one background task.
     */
    private HashMap<String, Object> currentMap = new HashMap<>();
    /**
     * Free bytes, read once in initViews. An archive is extracted only if its unpacked size fits
     * in this value.
     */
    private long availableSpace = 0;

    private View headerView;
    private TextView loadingText;
    /**
     * True when no package scan is in progress. loadApps refuses to start while it is false, and
     * messages 0 and 6 set it back to true.
     */
    private boolean zipLoaded = true;
    /**
     * Set to 1 while the archive loading header is shown, and back to 0 when message 6 removes the
     * header.
     */
    private int headerOffset = 0;
    /**
     * True from loadApps until message 3 binds the first scan result. Selecting the package page
     * passes it on to HiddenSplash.
     */
    private boolean isScanning = false;

    private ProgressButton spaceProgress;
    private RelativeLayout pageFooter;
    private TextView usedSpaceText;
    private TextView remainingSpaceText;

    private View installedTabView;
    private TextView installedTab;
    private BorderTextView installedBadge;
    private View updatableTabView;
    private TextView updatableTab;
    private BorderTextView updatableBadge;
    private View packageTabView;
    private TextView packageTab;

    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private SwipeRefreshLayout installedRefresh;
    private AppListAdapter2 listAdapter;

    /**
     * Makes requestAppUpdate split the update list only once per activity. It stays false when the
     * result list was empty, so a later page change tries again.
     */
    private boolean updateChecked = false;
    private RecyclerView updateRecycler;
    private RecyclerView ignoreRecycler;
    private AmUpdateAdapter updateAdapter;
    private AmUpdateAdapter ignoreAdapter;
    private LinearLayout updateContainer;
    private LinearLayout ignoreContainer;
    private TextView updateCountText;
    private TextView ignoreCountText;
    private EmptyView updateEmpty;

    private ApkListAdapter zipAdapter;
    private ListView zipListView;
    private SwipeRefreshLayout zipRefresh;
    private DownloadButton downloadButton;
    private LinearLayout bottomLayout;

    private int launchType;
    private int themeColor;

    private View pageView;

    /**
     * Created in onCreate if absent. It also receives the permission results forwarded from
     * onRequestPermissionsResult.
     */
    private PermissionRequester permissionHelper;

    /**
     * Pull-to-refresh on the package page reruns the full scan. loadApps ignores it while a scan
     * is still running.
     */
    private final SwipeRefreshLayout.OnRefreshListener zipRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadApps(true);
                }
            };

    private final AdapterView.OnItemClickListener zipItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (appList == null || appList.size() <= 0) return;
                    // The list view counts its loading header as a row, so the header count is
                    // subtracted. A tap on the header gives a negative index and is ignored.
                    int index = position - zipListView.getHeaderViewsCount();
                    if (index < 0) return;
                    HashMap<String, Object> map = (HashMap<String, Object>) appList.get(index);
                    if (map != null && map.size() > 0) {
                        String path = (String) map.get("FilePath");
                        File file = new File(path);
                        // Directories do nothing. The loading view is shown before branching, and
                        // message 2 or 10 dismisses it later.
                        if (!file.isDirectory()) {
                            showLoadingView();
                            // The match is done on the lower-cased path, so .apk and .APK both go
                            // to the installer. Every other extension is treated as an archive.
                            if (path.toLowerCase().endsWith(".apk")) {
                                ApkInstallUtils.install(currentActivity, path);
                                stateHolder.sendEmptyMessage(2);
                            } else {
                                ZipModel zipModel = ZipExtractor.getZipInfo(path);
                                if (zipModel != null) {
                                    // Example: an archive that unpacks to 3 GB with 2 GB free
                                    // sends message 4, the no-space toast, and no extraction task
                                    // starts.
                                    if (availableSpace < zipModel.getUnSize()) {
                                        stateHolder.sendEmptyMessage(4);
                                    } else {
                                        // Extracts into the export path that ZipExtractor read
                                        // from the archive, and hands the tapped row view to the
                                        // task.
                                        new UnzipButtonTask(currentActivity, view, path, zipModel.getExportPath(),
                                                zipModel.getUnSize(), false, null).execute(new Integer[0]);
                                    }
                                } else {
                                    // getZipInfo returned null, so message 10 dismisses the
                                    // loading view and shows the extraction failure toast.
                                    stateHolder.sendEmptyMessage(10);
                                }
                            }
                        }
                    }
                }
            };

    private final AppListAdapter2.AppListListener adapterListener = new AppListAdapter2.AppListListener() {
        @Override
        public void onSelectionChanged() {
            List<AppEntity> apps = DownloadManager2.getApps();
            AppManagerActivity.this.updateBottomBar(apps);
        }

        @Override
        public void onItemAction(AppEntity entity) {
            // The row action asks the server for the app id by package name. Entries with an empty
            // package name are skipped.
            if (entity != null && !TextUtils.isEmpty(entity.getPackageName())) {
                fetchAppDetail(entity.getPackageName());
            }
        }
    };

    private final ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Pages 0 and 1 run the same steps: split the update list once, hide the
                    // delete bar and hide the storage footer. Only page 2 shows the footer.
                    switch (position) {
                        case 0:
                            requestAppUpdate();
                            viewPager.setCurrentItem(0);
                            bottomLayout.setVisibility(View.GONE);
                            onTabChanged();
                            HiddenSplash(false);
                            pageFooter.setVisibility(View.GONE);
                            break;
                        case 1:
                            requestAppUpdate();
                            viewPager.setCurrentItem(1);
                            bottomLayout.setVisibility(View.GONE);
                            onTabChanged();
                            HiddenSplash(false);
                            pageFooter.setVisibility(View.GONE);
                            break;
                        case 2:
                            bottomLayout.setVisibility(View.GONE);
                            viewPager.setCurrentItem(2);
                            // While a scan is running, the package page passes true to
                            // HiddenSplash; message 3 passes false when the first result arrives.
                            if (isScanning) {
                                HiddenSplash(true);
                            }
                            pageFooter.setVisibility(View.VISIBLE);
                            break;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            };

    private final SwipeRefreshLayout.OnRefreshListener installedRefreshListener =
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Reloads on the background executor. The installed list refills when the
                    // result broadcast is handled.
                    refreshInstalledApps();
                }
            };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.btn_back) {
                AppManagerActivity.this.finish();
            } else if (id == R.id.btn_download) {
                Intent intent = new Intent(currentActivity, DownloadActivity.class);
                startActivity(intent);
            } else if (id == R.id.btn_delete) {
                final List<AppEntity> apps = DownloadManager2.getApps();
                // When isJingmoInstalled is true, this screen shows no prompt of its own, though
                // deleteApps may still ask. The adapter refresh and the bar update run as soon as
                // deleteApps returns.
                if (AppPreferences.isJingmoInstalled()) {
                    deleteApps(apps);
                    if (viewPager.getCurrentItem() == 0) {
                        listAdapter.notifyDataSetChanged();
                    } else {
                        updateAdapter.notifyDataSetChanged();
                    }
                    updateBottomBar(apps);
                } else {
                    // The dialog text offers to open settings, saying that silent install (root
                    // needed) deletes games faster. Choosing later sets isNeverOpenJingMo, so
                    // later taps get the plain confirm dialog below, and deletes right away.
                    if (!AppPreferences.isJingmoInstalled() && !AppPreferences.isNeverOpenJingMo()) {
                        UiHelper.showDialog(AppManagerActivity.this.currentActivity,
                                "温馨提示",
                                "开启静默安装可以快速删除游戏(需要root)",
                                "马上开启",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        Intent intent = new Intent(currentActivity, SettingActivity.class);
                                        AppManagerActivity.this.startActivity(intent);
                                    }
                                },
                                "以后提醒",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        AppPreferences.setNeverOpenJingMo(true);
                                        deleteApps(apps);
                                        // Refreshes the adapter behind the current page: the
                                        // installed list on page 0, the update list otherwise.
                                        if (viewPager.getCurrentItem() == 0) {
                                            listAdapter.notifyDataSetChanged();
                                        } else {
                                            updateAdapter.notifyDataSetChanged();
                                        }
                                        updateBottomBar(apps);
                                    }
                                });
                    } else {
                        // Plain confirmation ("are you sure you want to delete"). Cancel does
                        // nothing.
                        UiHelper.showDialog(AppManagerActivity.this.currentActivity,
                                "温馨提示",
                                "确定要删除吗",
                                "确定",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                        deleteApps(apps);
                                        if (viewPager.getCurrentItem() == 0) {
                                            listAdapter.notifyDataSetChanged();
                                        } else {
                                            updateAdapter.notifyDataSetChanged();
                                        }
                                        updateBottomBar(apps);
                                    }
                                },
                                "取消",
                                new android.content.DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(android.content.DialogInterface dialog, int which) {
                                    }
                                });
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_manager);
        registerBroadcastReceiver();
        initSplash();
        // Seeds lastNetworkType, so the first status tick sees a change only if the network
        // switched after creation.
        lastNetworkType = DeviceUtils3.getNetworkType(currentActivity);
        launchType = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (permissionHelper == null) {
            permissionHelper = new PermissionRequester(this, this);
        }
        // Views are built only in requestPermissionsSuccess, so every view field stays null until
        // the storage permission result arrives.
        permissionHelper.requestPermissions(this.getPermissionsRequestCode());
    }

    /**
     * Called every 1500 ms by message 1. It works only on the update rows currently attached to
     * updateRecycler, and reads each row's AppEntity from the tag on ll_action.
     */
    private void refreshStatus() {
        final int count = updateRecycler.getChildCount();
        int type = DeviceUtils3.getNetworkType(currentActivity);
        // diff encodes what happened since the last tick. It is 1 whenever the type is -1, 2 when
        // the type changed to 0, 3 when the type changed to 1, and 0 otherwise. Example: last 1
        // and now 0 gives 2.
        int diff = 0;
        if (type == -1) {
            diff = 1;
        }
        boolean statusChanged = false;
        if (type == 0 && lastNetworkType != type) {
            diff = 2;
        }
        if (type == 1 && lastNetworkType != type) {
            diff = 3;
        }

        for (int i = 0; i < count; i++) {
            View itemView = updateRecycler.getChildAt(i);
            LinearLayout actionLayout = itemView.findViewById(R.id.ll_action);
            if (actionLayout != null) {
                ProgressButton action = itemView.findViewById(R.id.btn_update);
                TextView sizeText = itemView.findViewById(R.id.tv_progress);
                AppEntity appEntity = (AppEntity) actionLayout.getTag();
                DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                // A missing record, or status -1, shows the download label. Status 0 is an active
                // download and status 1 a paused one. Any other status shows installing while an
                // unpack is pending, and the install label otherwise.
                if (downloadEntity != null && downloadEntity.getStatus() != -1) {
                    if (downloadEntity.getStatus() == 0) {
                        // On a network change, every active download is set to status 1, stopped
                        // and saved. For diff 3 it is set back to 0 and enqueued at once, so it
                        // restarts on the new network. Example: last 0 and now 1 makes each active
                        // row stop and then re-enqueue.
                        if (diff != 0) {
                            downloadEntity.setStatus(1);
                            DownloadController.stopDownload(currentActivity, downloadEntity);
                            DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                            if (diff == 3) {
                                downloadEntity.setStatus(0);
                                DownloadController.enqueue(currentActivity, downloadEntity);
                                DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                            }
                            statusChanged = true;
                        }
                        AnimationUtils.loadAnimation(currentActivity, R.anim.anim_rotate);
                        action.setCurrentText(getString(R.string.downloading));
                        // The before-size is moved up to the current downloaded size on every
                        // tick.
                        long downloadedSize = downloadEntity.getDownloadSize();
                        downloadEntity.getDownloadBeforeSize();
                        downloadEntity.setDownloadBeforeSize(downloadedSize);
                        // Zero bytes downloaded shows the preparing text. Otherwise the text is
                        // the speed with time left, then the downloaded and total sizes joined by
                        // a slash.
                        if (downloadedSize == 0L) {
                            sizeText.setText(R.string.preparing);
                        } else {
                            String speedText = DensityUtils.formatSpeedWithEta(downloadedSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize());
                            String downloadedText = DensityUtils.formatFileSize(downloadedSize);
                            String totalText = DensityUtils.formatFileSize(appEntity.getSize());
                            sizeText.setText(speedText + "     " + downloadedText + "/" + totalText);
                        }
                    } else if (downloadEntity.getStatus() == 1) {
                        sizeText.setText(DensityUtils.formatFileSize(appEntity.getSize()));
                        action.setCurrentText("继续");
                    } else if (downloadEntity.getmUnzipSize() > 0L && downloadEntity.getZipStatus() != 1 && !downloadEntity.isCancelZip()) {
                        action.setCurrentText(getString(R.string.action_installing));
                    } else {
                        action.setText(R.string.action_install);
                        sizeText.setText(DensityUtils.formatFileSize(appEntity.getSize()));
                    }
                } else {
                    action.setCurrentText(getString(R.string.download));
                }
            }
        }

        // Worked case: last type 1 and new type 0 gives diff 2. The loop above paused the active
        // downloads, so statusChanged is true, and if isWifiRemind is on the dialog asks whether
        // to go on over non-wifi data. On the next tick lastNetworkType is already 0, so the
        // dialog is not shown again.
        if (diff == 1 || diff == 2) {
            if (lastNetworkType == 1 && statusChanged && AppPreferences.isWifiRemind()) {
                UiHelper.showDialog(currentActivity, "网络提醒",
                        "当前使用非wifi流量下载，请确认是否继续(如不需提醒，请至 设置 处勾选配置)", "继续",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // Uses the child count taken when the dialog was built. On
                                // continue, paused rows go back to status 0 and are stopped, then
                                // enqueued, and rows whose record has status -1 are enqueued as
                                // well.
                                for (int j = 0; j < count; j++) {
                                    View itemView = updateRecycler.getChildAt(j);
                                    LinearLayout actionLayout = itemView.findViewById(R.id.ll_action);
                                    if (actionLayout != null) {
                                        ProgressButton action = itemView.findViewById(R.id.btn_update);
                                        TextView sizeText = itemView.findViewById(R.id.tv_progress);
                                        AppEntity appEntity = (AppEntity) actionLayout.getTag();
                                        DownloadEntity downloadEntity = DownloadManager2.getDownload(appEntity.getAppId(), appEntity.getVersionCode());
                                        if (downloadEntity != null && downloadEntity.getStatus() != -1) {
                                            if (downloadEntity.getStatus() == 0) {
                                                AnimationUtils.loadAnimation(currentActivity, R.anim.anim_rotate);
                                                action.setCurrentText(getString(R.string.downloading));
                                                long downloadedSize = downloadEntity.getDownloadSize();
                                                downloadEntity.getDownloadBeforeSize();
                                                downloadEntity.setDownloadBeforeSize(downloadedSize);
                                                if (downloadedSize == 0L) {
                                                    sizeText.setText(R.string.preparing);
                                                } else {
                                                    String speedText = DensityUtils.formatSpeedWithEta(downloadedSize, downloadEntity.getmCurrentSpeed(), appEntity.getSize());
                                                    String downloadedText = DensityUtils.formatFileSize(downloadedSize);
                                                    String totalText = DensityUtils.formatFileSize(appEntity.getSize());
                                                    sizeText.setText(speedText + "     " + downloadedText + "/" + totalText);
                                                }
                                            } else if (downloadEntity.getStatus() == 1) {
                                                sizeText.setText(DensityUtils.formatFileSize(appEntity.getSize()));
                                                action.setCurrentText("继续");
                                                downloadEntity.setStatus(0);
                                                DownloadController.stopDownload(currentActivity, downloadEntity);
                                                DownloadController.enqueue(currentActivity, downloadEntity);
                                                DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                            } else if (downloadEntity.getmUnzipSize() > 0L && downloadEntity.getZipStatus() != 1 && !downloadEntity.isCancelZip()) {
                                                action.setCurrentText(getString(R.string.action_installing));
                                            } else {
                                                action.setText(R.string.action_install);
                                                sizeText.setText(DensityUtils.formatFileSize(appEntity.getSize()));
                                            }
                                        } else {
                                            action.setCurrentText(getString(R.string.download));
                                            // A row with no download record has nothing to resume.
                                            if (downloadEntity == null) continue;
                                            downloadEntity.setStatus(0);
                                            DownloadController.enqueue(currentActivity, downloadEntity);
                                            DownloadDao.updateDownloadStatusAsync(currentActivity, downloadEntity);
                                        }
                                    }
                                }
                            }
                        }, "取消", null);
            }
        }

        // Stored last, so the next tick compares against this tick's type.
        lastNetworkType = type;
    }

    /**
     * Replaces both update lists and their header texts. Every caller in this class builds new
     * lists before calling, so the adapters' current data is never edited in place.
     */
    public void changeAppUpdate(@NonNull List<AppEntity> newEntities, @NonNull List<AppEntity> oldEntities) {
        this.updateAdapter.setNewData(newEntities);
        updateUpdateBadge(newEntities.size());
        // The header texts read "%d app updates in total" and "%d updates ignored in total".
        updateCountText.setText(String.format("共%d个应用更新", newEntities.size()));
        ignoreCountText.setText(String.format("共%d个已经忽略的更新", oldEntities.size()));
        // An empty update list hides only its recycler, so the container and its zero count stay
        // visible. An empty ignored list hides its whole container.
        if (newEntities.size() > 0) {
            updateRecycler.setVisibility(View.VISIBLE);
            updateContainer.setVisibility(View.VISIBLE);
        } else {
            updateRecycler.setVisibility(View.GONE);
        }

        ignoreAdapter.setNewData(oldEntities);
        if (oldEntities.size() > 0) {
            ignoreRecycler.setVisibility(View.VISIBLE);
            ignoreContainer.setVisibility(View.VISIBLE);
        } else {
            ignoreRecycler.setVisibility(View.GONE);
            ignoreContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Message codes used by this screen: 0 binds the zip list and marks loading done; 1 is the
     * periodic download status refresh; 2 hides the loading view; 3 binds the first scan result
     * and ends scanning; 4 is the no-space toast; 5 adds a zip entry and rebinds; 6 ends zip
     * info loading and removes the header; 9 starts zip info loading or jumps straight to 6; 10 is
     * the extraction failure toast. Any other code goes to the base class.
     */
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            case 0:
                dismissLoadingView();
                zipAdapter.setItems(appList);
                zipRefresh.setRefreshing(false);
                zipLoaded = true;
                break;
            case 1:
                refreshStatus();
                // tv_notify shows the number of active downloads and is hidden at zero.
                TextView notifyText = findViewById(R.id.tv_notify);
                int activeCount = DownloadManager2.countActive();
                notifyText.setVisibility(activeCount > 0 ? View.VISIBLE : View.INVISIBLE);
                notifyText.setText(activeCount + "");
                // Clearing pending ticks before posting keeps a single tick queued. onDestroy
                // removes it to end the loop.
                stateHolder.removeMessages(1);
                stateHolder.sendEmptyMessageDelayed(1, 1500L);
                break;
            case 2:
                dismissLoadingView();
                break;
            case 3:
                zipAdapter.setItems(appList);
                zipRefresh.setRefreshing(false);
                HiddenSplash(false);
                // The first scan pass has been shown, so the package page no longer asks
                // HiddenSplash to show.
                isScanning = false;
                break;
            case 4:
                UiHelper.showToast(currentActivity, "您没有可用的解压空间，请清理空间后重试");
                break;
            case 5:
                // Inserted at the front, so archives that hold an APK appear above the scanned
                // files. The adapter is rebound for each one.
                appList.add(0, (Map<String, Object>) msg.obj);
                zipAdapter.setItems(appList);
                break;
            case 6:
                // Ends the load: loadApps may run again, and the loading header leaves the list.
                zipLoaded = true;
                zipListView.removeHeaderView(headerView);
                headerOffset = 0;
                break;
            // Message 9 arrives after both scans. Zip info loading runs only when archives were
            // found. Otherwise message 6 removes the loading header at once.
            case 9:
                zipAdapter.setItems(appList);
                if (zipList != null && zipList.size() > 0) {
                    loadZipInfoAsync();
                } else {
                    stateHolder.sendEmptyMessage(6);
                }
                break;
            case 10:
                dismissLoadingView();
                UiHelper.showToast(currentActivity, "该压缩包解压失败，请查看文件是否完整");
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Moves the update at position into the ignored list, working on copies of both adapter lists
     * that are then passed to changeAppUpdate. This method itself writes nothing to SuggestDao.
     * Unless isDeviceIdentifierInvalid is true, the page index, which initViews shows as the
     * update badge, becomes the new update count. Example: 4 updates with position 2 ignored
     * leaves 3 updates and an index of 3.
     */
    public void ignoreItem(int position) {
        AppEntity entity = this.updateAdapter.getData().get(position);
        List<AppEntity> updateList = new ArrayList<>(this.updateAdapter.getData());
        updateList.remove(entity);
        List<AppEntity> ignoreList = new ArrayList<>(this.ignoreAdapter.getData());
        ignoreList.add(entity);
        if (!AppPreferences.isDeviceIdentifierInvalid()) {
            DownloadManager2.setPageIndex(updateList.size());
        }
        changeAppUpdate(updateList, ignoreList);
    }

    @Override
    public void onBackPressed() {
        // With the delete bar open, back clears the selection on the installed page. On any other
        // page, back does nothing while the bar is showing.
        if (this.bottomLayout.getVisibility() == View.VISIBLE) {
            if (viewPager.getCurrentItem() == 0) {
                List<AppEntity> apps = DownloadManager2.getApps();
                setAllChecked(false, apps);
                listAdapter.notifyDataSetChanged();
                updateBottomBar(apps);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the repeating message 1 status tick.
        stateHolder.removeMessages(1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The requester returns true for results it handles. Any other result goes to the base
        // class.
        if (permissionHelper.onPermissionsResult(requestCode, permissions, grantResults)) {
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void requestAppUpdate() {
        if (this.updateChecked) return;
        List<AppEntity> updates = DownloadManager2.getAppResults();
        // An empty result shows the empty view and leaves updateChecked false, so the split is
        // tried again on the next page selection.
        if (updates == null || updates.isEmpty()) {
            updateEmpty.setVisibility(View.VISIBLE);
            return;
        }
        updateEmpty.setVisibility(View.GONE);
        DownloadManager2.fillOldVersions(updates);
        // Works on a copy, so entries can be removed without changing the list DownloadManager2
        // returned.
        List<AppEntity> remaining = new ArrayList<>(updates);
        List<AppEntity> ignored = new ArrayList<>();
        for (AppEntity entity : updates) {
            // Apps with a type 3 suggestion record go to the ignored list. Example: results A, B
            // and C with a record for B give updates A and C, and ignored B.
            if (SuggestDao.hasSuggestion(currentActivity, entity.getAppId(), 3)) {
                remaining.remove(entity);
                ignored.add(entity);
            }
        }
        changeAppUpdate(remaining, ignored);
        this.updateChecked = true;
    }

    @Override
    public void requestPermissionsFail(int requestCode) {
        // Allow asks again with the same request code. Exit finishes the activity, because the
        // views are built only after the permission is granted.
        UiHelper.showDialogWithFlags(this, "权限提醒", "星玩游戏盒子需要读写文件权限，请点击允许好让助手继续为您服务", "允许", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                if (permissionHelper != null) {
                    permissionHelper.requestPermissions(requestCode);
                }
            }
        }, "退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                finish();
            }
        }, true, true);
    }

    @Override
    public void requestPermissionsSuccess(int requestCode) {
        // initViews must run first, because every later step here uses the views it creates.
        initViews();
        List<AppEntity> apps = DownloadManager2.getApps();
        // A cached list is shown at once through onEvent8. Otherwise the installed page shows its
        // spinner while refreshInstalledApps reloads the list on a background thread.
        if (apps != null && apps.size() > 0) {
            onEvent8();
        } else {
            if (viewPager.getCurrentItem() == 0) {
                installedRefresh.setRefreshing(true);
            }
            refreshInstalledApps();
        }
        // Starts the package scan, then the 1500 ms status tick.
        loadApps(false);
        stateHolder.sendEmptyMessage(1);
    }

    /**
     * Second scan pass, run on the background thread after the media store query. It walks
     * Android/data under each storage root recursively for the same extensions and builds rows the
     * same way scanDownloadFiles does.
     */
    private void scanStorageApks() {
        try {
            storagePaths = DeviceUtils3.getStoragePaths(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (storagePaths == null || storagePaths.length <= 0 || currentActivity == null) {
            return;
        }
        PackageManager pm = currentActivity.getPackageManager();
        List<Map<String, Object>> entries = new ArrayList<>();
        for (String storagePath : storagePaths) {
            String dataPath = storagePath + "/Android/data";
            File dataDir = new File(dataPath);
            // A root without an Android/data directory ends the method at once, so rows gathered
            // from earlier roots are not posted.
            if (dataDir.exists() && dataDir.isDirectory()) {
                Collection<File> installedFiles = FileUtils.listFiles(new File(dataPath),
                        new String[]{"apk", "zip", "dpk", "gazip", "xapk", "gpk", "npk", "xpk"}, true);
                if (installedFiles != null && installedFiles.size() > 0) {
                    for (File file : installedFiles) {
                        String filePath = file.getPath();
                        currentMap = new HashMap();
                        if (filePath.toLowerCase().endsWith(".apk")) {
                            // Reads the package straight from the file. Setting sourceDir and
                            // publicSourceDir to the file path lets PackageManager load the label
                            // and icon from the uninstalled archive.
                            PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 1);
                            if (packageInfo != null) {
                                ApplicationInfo appInfo = packageInfo.applicationInfo;
                                appInfo.sourceDir = filePath;
                                appInfo.publicSourceDir = filePath;
                                String appName = pm.getApplicationLabel(appInfo).toString();
                                String packageName = appInfo.packageName;
                                String versionName = packageInfo.versionName;
                                Drawable icon = pm.getApplicationIcon(appInfo);
                                // FileInfo reads installed (已安装) or not installed (未安装), depending
                                // on whether the package name is present on the device.
                                boolean isInstalled = isPackageInstalled(packageName);
                                currentMap.put("icon", icon);
                                currentMap.put("FileName", appName);
                                currentMap.put("FileInfo", isInstalled ? "已安装" : "未安装");
                                // The version name and the formatted file size, separated by three
                                // spaces.
                                String version = versionName + "   " + FileUtils2.formatSize(FileUtils2.getFileLength(file));
                                currentMap.put("FileVersion", version);
                                currentMap.put("FilePath", file.getPath());
                                entries.add(currentMap);
                            }
                        } else if (FileUtils2.getFileLength(file) > 0L) {
                            // Empty files are skipped. So are .npk files below 10240 KB: a 6 MB
                            // .npk is 6144 KB and is dropped, while a 12 MB one passes.
                            if (!filePath.endsWith(".npk") || Long.valueOf(FileUtils2.getFileLength(file) / 1024L) >= 10240L) {
                                boolean isZip;
                                if (!filePath.endsWith(".apk")) {
                                    // zip archives under 10 MB are skipped
                                    if (filePath.toLowerCase().endsWith(".zip") && Long.valueOf(FileUtils2.getFileLength(file) / 1024L) < 10240L) {
                                        continue;
                                    }
                                    isZip = true;
                                } else {
                                    isZip = false;
                                }
                                // Archives get the package icon tinted with the theme color, since
                                // they have no app icon of their own.
                                Drawable icon = getResources().getDrawable(R.drawable.ic_zip_mine);
                                icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                                currentMap.put("icon", icon);
                                currentMap.put("FileName", file.getName());
                                currentMap.put("FileInfo", "含数据包游戏");
                                String packageName = FileUtils2.formatSize(FileUtils2.getFileLength(file));
                                currentMap.put("FileVersion", packageName);
                                currentMap.put("FilePath", file.getPath());
                                // Archives wait in zipList with IsZip set, and reach appList only
                                // through loadZipInfoAsync.
                                if (isZip) {
                                    currentMap.put("IsZip", isZip);
                                    zipList.add(currentMap);
                                } else {
                                    entries.add(currentMap);
                                }
                            }
                        }
                    }
                }
            } else {
                return;
            }
        }
        // APK entries from this pass are appended after the media store results, on the UI thread,
        // as the list is already bound. Archives were put in zipList instead.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                appList.addAll(entries);
                zipAdapter.notifyDataSetChanged();
            }
        });
    }

    private void refreshInstalledApps() {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<AppEntity> installedApps = DeviceUtils3.getInstalledUserApps(AppManagerActivity.this.currentActivity);
                DownloadManager2.setApps(installedApps);
                // Sends broadcast action 8 after the shared installed list has been replaced.
                Intent intent = new Intent(BroadcastActions.getAction(AppManagerActivity.this.currentActivity, 8));
                if (AppManagerActivity.this.currentActivity != null) {
                    AppManagerActivity.this.currentActivity.sendBroadcast(intent);
                }
            }
        });
    }

    private void initViews() {
        themeColor = AppPreferences.getSkinColorValue();
        // Read once here. Later taps on archives compare unpack sizes against this value.
        availableSpace = DeviceUtils3.getCacheAvailableSize(currentActivity);
        // The package page is inflated first because its footer, space bar and empty view are set
        // up here, but it is added as the third page.
        pageView = layoutInflater.inflate(R.layout.fragment_local_apk, null);
        EmptyView emptyView = pageView.findViewById(R.id.emptyView);
        pageFooter = pageView.findViewById(R.id.rl_left_space);
        spaceProgress = pageView.findViewById(R.id.cpb_space);
        spaceProgress.setShowBorder(false);
        spaceProgress.setState(1);
        usedSpaceText = pageView.findViewById(R.id.tv_used_space);
        remainingSpaceText = pageView.findViewById(R.id.tv_remaining_space);
        HiddenSplash(false);
        // Loading header for the package list. scanDownloadFiles attaches it, and message 6
        // removes it.
        headerView = layoutInflater.inflate(R.layout.layout_loading, null);
        loadingText = headerView.findViewById(R.id.tv_loading);
        loadingText.setText("压缩包信息读取中");
        loadingText.setVisibility(View.VISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.btn_download).setOnClickListener(clickListener);
        View explorerButton = findViewById(R.id.btn_explorer);
        bottomLayout = findViewById(R.id.ll_bottom);
        bottomLayout.setVisibility(View.GONE);
        downloadButton = findViewById(R.id.btn_delete);
        downloadButton.setOnClickListener(clickListener);
        explorerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileExplorerActivity.startActivity(AppManagerActivity.this.currentActivity);
            }
        });
        viewPager = findViewById(R.id.vp_resource);
        viewPager.addOnPageChangeListener(pageChangeListener);

        List<View> pages = new ArrayList<>();
        View installedPage = layoutInflater.inflate(R.layout.fragment_installed_app, null);
        installedRefresh = installedPage.findViewById(R.id.srl_refresh);
        installedRefresh.setColorSchemeColors(getResources().getColor(R.color.orange_light));
        installedRefresh.setProgressBackgroundColorSchemeColor(themeColor);
        installedRefresh.setOnRefreshListener(installedRefreshListener);
        ListView installedListView = installedPage.findViewById(R.id.lv_content);
        listAdapter = new AppListAdapter2(currentActivity);
        listAdapter.setListener(adapterListener);
        installedListView.setAdapter(listAdapter);
        pages.add(installedPage);
        // Inserts the update page at index 1. With only the installed page in the list so far,
        // this appends it.
        setupUpdatePage(pages);

        zipRefresh = pageView.findViewById(R.id.lv_content);
        zipRefresh.setOnRefreshListener(zipRefreshListener);
        zipRefresh.setColorSchemeColors(getResources().getColor(R.color.orange_light));
        zipRefresh.setProgressBackgroundColorSchemeColor(themeColor);
        zipListView = pageView.findViewById(R.id.lv_zip);
        zipListView.setVerticalScrollBarEnabled(false);
        zipListView.setScrollbarFadingEnabled(false);
        zipListView.setFastScrollEnabled(false);
        zipListView.setVerticalScrollBarEnabled(false);
        zipRefresh.setOnRefreshListener(zipRefreshListener);
        zipAdapter = new ApkListAdapter(this);
        zipListView.setOnItemClickListener(zipItemClickListener);
        emptyView.setText("暂无安装包");
        // With no rows, the list shows "no installation packages" (暂无安装包).
        zipListView.setEmptyView(emptyView);
        zipListView.setAdapter(zipAdapter);
        pages.add(pageView);

        StorageManager sm = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
        try {
            storagePaths = DeviceUtils3.getStoragePaths(this);
        } catch (Exception ignored) {
        }

        // The titles must follow page order: installed, updatable, package.
        List<String> titles = new ArrayList<>();
        titles.add("已安装");
        titles.add("可更新");
        titles.add("安装包");
        DetailAdapter adapter = new DetailAdapter(pages);
        adapter.setTitles(titles);
        viewPager.setAdapter(adapter);

        installedTabView = layoutInflater.inflate(R.layout.item_tab_home, null);
        installedTab = installedTabView.findViewById(R.id.tv_title);
        installedBadge = installedTabView.findViewById(R.id.tv_subject);
        installedTab.setBackgroundColor(getResources().getColor(R.color.orange_dark));
        // -1 is opaque white as an ARGB int.
        installedTab.setTextColor(-1);
        installedTab.setText("已安装");
        installedTab.getPaint().setFakeBoldText(true);
        installedBadge.setStateColors(-1, -1);

        updatableTabView = layoutInflater.inflate(R.layout.item_tab_home, null);
        updatableTab = updatableTabView.findViewById(R.id.tv_title);
        updatableBadge = updatableTabView.findViewById(R.id.tv_subject);
        updatableTab.setBackgroundColor(getResources().getColor(R.color.orange_dark));
        updatableTab.setTextColor(-1);
        updatableBadge.setStateColors(-1, -1);
        updatableTab.setText("可更新");
        // The badge starts from the page index kept by DownloadManager2, which the update handlers
        // set to the update count.
        updateUpdateBadge(DownloadManager2.getPageIndex());

        packageTabView = layoutInflater.inflate(R.layout.item_tab_home, null);
        packageTab = packageTabView.findViewById(R.id.tv_title);
        packageTab.setBackgroundColor(getResources().getColor(R.color.orange_dark));
        packageTab.setTextColor(-1);
        packageTab.setText("安装包");
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setBackgroundColor(themeColor);
        tabLayout.setupWithViewPager(viewPager);
        // Only the first two tabs get the custom title views with badges.
        tabLayout.getTabAt(0).setCustomView(installedTabView);
        tabLayout.getTabAt(1).setCustomView(updatableTabView);
        tabLayout.setSelectedTabIndicatorColor(-1);
        tabLayout.setSelectedTabIndicatorHeight(DensityUtils.dpToPx(currentActivity, 2.5f));
        // Unselected tabs use white at partial alpha, and the selected tab uses opaque white.
        final int dimColor = Color.parseColor("#bbFFFFFF");
        tabLayout.setTabTextColors(dimColor, -1);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    AppManagerActivity.this.installedTab.setTextColor(-1);
                    AppManagerActivity.this.installedTab.getPaint().setFakeBoldText(true);
                    AppManagerActivity.this.installedBadge.setStateColors(-1, -1);
                }

                if (position == 1) {
                    AppManagerActivity.this.updatableTab.setTextColor(-1);
                    AppManagerActivity.this.updatableTab.getPaint().setFakeBoldText(true);
                    AppManagerActivity.this.updatableBadge.setStateColors(-1, -1);
                }

                if (position == 2) {
                    AppManagerActivity.this.packageTab.setTextColor(-1);
                    AppManagerActivity.this.packageTab.getPaint().setFakeBoldText(true);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position == 0) {
                    AppManagerActivity.this.installedTab.setTextColor(dimColor);
                    AppManagerActivity.this.installedTab.getPaint().setFakeBoldText(false);
                    BorderTextView badge = AppManagerActivity.this.installedBadge;
                    int dim = dimColor;
                    badge.setBorderStateColors(dim, dim, dim);
                }

                if (position == 1) {
                    AppManagerActivity.this.updatableTab.setTextColor(dimColor);
                    AppManagerActivity.this.updatableTab.getPaint().setFakeBoldText(false);
                    BorderTextView badge = AppManagerActivity.this.updatableBadge;
                    int dim = dimColor;
                    badge.setBorderStateColors(dim, dim, dim);
                }

                if (position == 2) {
                    AppManagerActivity.this.packageTab.setTextColor(dimColor);
                    AppManagerActivity.this.packageTab.getPaint().setFakeBoldText(false);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Picks the start page from the launch extra. Moving to the update page fires the page
        // listener, which splits the update list.
        switch (launchType) {
            case 1:
                viewPager.setCurrentItem(1);
                break;
            case 2:
                viewPager.setCurrentItem(2);
                break;
            default:
                viewPager.setCurrentItem(0);
                break;
        }

        // Example: 64 GB total with 16 GB free gives 48 GB used and progress 100 * 48 / 64 = 75.
        // The zero check avoids dividing by zero.
        long totalSize = DeviceUtils3.getExternalStorageTotalSize();
        long availableSize = DeviceUtils3.getCacheAvailableSize(currentActivity);
        long usedSize = totalSize - availableSize;
        if (totalSize != 0L) {
            long progress = (100L * usedSize) / totalSize;
            String used = FileUtils2.formatSize(usedSize);
            usedSpaceText.setText("已用空间:" + used);
            String remaining = FileUtils2.formatSize(totalSize - usedSize);
            remainingSpaceText.setText("剩余空间:" + remaining);
            spaceProgress.setProgress((float) progress);
        }
    }

    /**
     * The loading header stays on the list while archives are read; message 6 takes it off.
     */
    private void loadZipInfoAsync() {
        this.loadingText.setText("星玩君正在为您更新压缩包信息");
        // Marks the loading header as present. Message 6 resets this to 0.
        this.headerOffset = 1;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (zipList != null && zipList.size() > 0) {
                    for (Map<String, Object> item : zipList) {
                        // Only rows marked IsZip are opened.
                        if (item.get("IsZip") != null) {
                            File file = new File((String) item.get("FilePath"));
                            HashMap<String, Object> info = null;
                            try {
                                // readZipInfo throws on archives it cannot read. The error is
                                // printed, info stays null and the row is skipped. An archive
                                // without a top-level APK is skipped too.
                                info = readZipInfo(file);
                                if (!info.containsKey("IsApk")) {
                                    continue;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (info != null && info.size() > 0 && info.get("IsApk") != null) {
                                Drawable icon = null;
                                Object picObj = info.get("FilePic");
                                if (picObj != null) {
                                    icon = (Drawable) picObj;
                                }
                                // An archive with no top-level PNG gets the tinted default icon.
                                if (icon == null) {
                                    icon = getResources().getDrawable(R.drawable.ic_zip_mine);
                                    icon.setColorFilter(AppManagerActivity.this.themeColor, PorterDuff.Mode.SRC_IN);
                                }
                                item.put("icon", icon);
                                // Each archive holding an APK is inserted at the front of appList
                                // by message 5, which rebinds the adapter for each one.
                                AppManagerActivity.this.stateHolder.obtainMessage(5, item).sendToTarget();
                            }
                        }
                    }
                }
                // Always sent at the end, even with no matches. It removes the header.
                AppManagerActivity.this.stateHolder.sendEmptyMessage(6);
            }
        });
    }

    private void setupUpdatePage(List<View> pages) {
        View updatePage = this.layoutInflater.inflate(R.layout.manager_update_layout, null);
        updateEmpty = updatePage.findViewById(R.id.emptyView);
        updateRecycler = updatePage.findViewById(R.id.update_recycler_view);
        updateRecycler.setLayoutManager(new LinearLayoutManager(this.currentActivity));
        updateAdapter = new AmUpdateAdapter(null, this.currentActivity, false);
        updateAdapter.bindToRecyclerView(updateRecycler);
        updateAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_update) {
                    AppEntity apps = (AppEntity) adapter.getData().get(position);
                    if (apps == null) return;
                    // The update button on an update row starts the download of that entity.
                    AppDownloadHelper.startDownload(currentActivity, apps);
                }
            }
        });
        updateContainer = updatePage.findViewById(R.id.ll_update_container);
        updateCountText = updatePage.findViewById(R.id.tv_update_count);
        TextView ignoreAll = updatePage.findViewById(R.id.tv_ignore_all);
        ignoreAll.setTextColor(this.themeColor);
        ignoreAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring needs a valid device identifier. Without one, the login screen opens
                // and the lists stay as they are.
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    startActivity(new Intent(currentActivity, LoginActivity.class));
                } else {
                    // Every current update gets a persisted type 3 record and moves to the ignored
                    // list. The page index becomes 0 because no updates remain.
                    List<AppEntity> oldEntities = updateAdapter.getData();
                    if (oldEntities.size() < 1) {
                        return;
                    }
                    for (AppEntity entity : oldEntities) {
                        SuggestDao.insertSuggestionAsync(currentActivity, entity.getAppId(), 3);
                    }
                    List<AppEntity> ignoredEntities = new ArrayList<>(ignoreAdapter.getData());
                    ignoredEntities.addAll(oldEntities);
                    DownloadManager2.setPageIndex(0);
                    AppManagerActivity.this.changeAppUpdate(new ArrayList<AppEntity>(), ignoredEntities);
                }
            }
        });
        ignoreRecycler = updatePage.findViewById(R.id.ignore_recycler_view);
        ignoreRecycler.setLayoutManager(new LinearLayoutManager(currentActivity));
        ignoreAdapter = new AmUpdateAdapter(null, currentActivity, true);
        ignoreAdapter.bindToRecyclerView(ignoreRecycler);
        ignoreAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.btn_update) {
                    AppEntity apps = (AppEntity) adapter.getData().get(position);
                    if (apps == null) {
                        return;
                    }
                    // The same button on an ignored row restores it: its type 3 record is deleted
                    // and the entity moves back to the update list. The page index is lowered by
                    // one with a floor of 0, so 3 gives 2 and 0 stays 0.
                    SuggestDao.deleteSuggestionAsync(currentActivity, apps.getAppId(), 3);
                    List<AppEntity> apps2 = new ArrayList<>(updateAdapter.getData());
                    apps2.add(apps);
                    List<AppEntity> apps3 = new ArrayList<>(ignoreAdapter.getData());
                    apps3.remove(apps);
                    int index = DownloadManager2.getPageIndex();
                    int index2 = index - 1;
                    if (index2 == -1) {
                        index2 = 0;
                    }
                    DownloadManager2.setPageIndex(index2);
                    AppManagerActivity.this.changeAppUpdate(apps2, apps3);
                }
            }
        });
        ignoreContainer = updatePage.findViewById(R.id.ll_ignore_container);
        ignoreCountText = updatePage.findViewById(R.id.tv_ignore_header);
        TextView clearAll = updatePage.findViewById(R.id.tv_ignore_clear);
        clearAll.setTextColor(this.themeColor);
        clearAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppPreferences.isDeviceIdentifierInvalid()) {
                    startActivity(new Intent(currentActivity, LoginActivity.class));
                } else {
                    // Deletes every type 3 record and appends all ignored apps after the current
                    // updates. The page index is left unchanged.
                    SuggestDao.deleteSuggestionsByTypeAsync(currentActivity, 3);
                    List<AppEntity> combined = new ArrayList<>(updateAdapter.getData());
                    combined.addAll(ignoreAdapter.getData());
                    AppManagerActivity.this.changeAppUpdate(combined, new ArrayList<AppEntity>());
                }
            }
        });
        pages.add(1, updatePage);
    }

    /**
     * Example: 3 checked apps set the button to delete_title formatted with "3" and show the bar.
     * None checked resets the label and hides the bar.
     */
    private void updateBottomBar(List<AppEntity> entities) {
        int checked = countChecked(entities);
        if (checked <= 0) {
            downloadButton.setCurrentText(getString(R.string.delete));
            bottomLayout.setVisibility(View.GONE);
        } else {
            downloadButton.setCurrentText(getString(R.string.delete_title, "" + checked));
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }

    private void fetchAppDetail(String packageName) {
        // Sends a POST with Act=getAppId and the package name. The loading view is shown from
        // onStart until onFinish.
        Request request = RequestFactory.postRequest("https://api.example/v99/Method/Get.aspx", currentActivity);
        ((PostRequest) request.params("Act", "getAppId", new boolean[0])).params("PackageName", packageName, new boolean[0]).execute(new ToastCallback<BaseEntity>(currentActivity) {
            // success callback of the request
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<BaseEntity> response) {
                BaseEntity body = (BaseEntity) response.body();
                // Code 0 means the message holds the numeric app id. It is parsed as a long and
                // passed in an AppEntity that carries only that id. Any other code shows the
                // message as a toast.
                if (body.getCode() == 0) {
                    AppEntity entity = new AppEntity();
                    entity.setAppId(Long.parseLong(body.getMessage()));
                    Intent intent = new Intent(currentActivity, AppDetailXuanTingActivity.class);
                    intent.putExtra("extra_app", entity);
                    startActivity(intent);
                } else {
                    UiHelper.showToast(currentActivity, body.getMessage());
                }
            }

            @Override
            public BaseEntity convertResponse(Response response) throws Throwable {
                BaseEntity entity = new BaseEntity();
                // Replaces the default converter: the raw body string goes through
                // BaseEntity.parseResult.
                entity.parseResult(response.body().string());
                return entity;
            }

            @Override
            public void onStart(Request<BaseEntity, ? extends Request> request) {
                showLoadingView();
            }

            @Override
            public void onFinish() {
                dismissLoadingView();
            }
        });
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * leaves the flag false. Any other exception also counts as not installed. Lookups run under
     * the class lock.
     */
    private boolean isPackageInstalled(String packageName) {
        boolean flag = false;
        PackageManager manager = getPackageManager();
        try {
            synchronized (AppManagerActivity.class) {
                manager.getPackageInfo(packageName, 1);
            }
            flag = true;
        } catch (Exception ignored) {
        }
        return flag;
    }

    @Override
    protected void configureSwipeBack() {
        // Reloads the installed list from DownloadManager2 and sets the installed badge to its
        // size, hiding the badge at zero.
        List<AppEntity> list = DownloadManager2.getApps();
        listAdapter.setApps(list);
        onTabChanged();
        if (list.size() <= 0) {
            installedTab.setText(R.string.installed);
            installedBadge.setVisibility(View.GONE);
        } else {
            installedTab.setText(R.string.installed);
            installedBadge.setVisibility(View.VISIBLE);
            installedBadge.setText("" + list.size());
        }
    }

    @Override
    protected void onEvent8() {
        // Same refresh as configureSwipeBack. It also stops the installed page spinner started by
        // requestPermissionsSuccess or by pull-to-refresh.
        List<AppEntity> list = DownloadManager2.getApps();
        listAdapter.setApps(list);
        onTabChanged();
        if (this.installedRefresh.isRefreshing()) {
            installedRefresh.setRefreshing(false);
        }

        if (list.size() <= 0) {
            installedTab.setText(R.string.installed);
            installedBadge.setVisibility(View.GONE);
        } else {
            installedTab.setText(R.string.installed);
            installedBadge.setVisibility(View.VISIBLE);
            installedBadge.setText("" + list.size());
        }
    }

    private void loadApps(boolean isRefresh) {
        // While a scan is still running, this call only clears the spinner. zipLoaded becomes true
        // again through message 6 or message 0.
        if (!zipLoaded) {
            zipRefresh.setRefreshing(false);
            return;
        }
        this.zipLoaded = false;
        zipRefresh.setRefreshing(isRefresh);
        // Each scan gets new lists. The adapter keeps showing the old list until message 3 binds
        // the new one.
        appList = new ArrayList<>();
        zipList = new ArrayList<>();
        isScanning = true;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Order matters: the media store query fills appList first and message 3 shows it.
                // The storage walk then appends more rows, and message 9 starts archive
                // inspection.
                scanDownloadFiles(currentActivity, new String[]{".apk", ".zip", ".dpk", ".gazip", ".xapk", ".gpk", ".npk", ".xpk"});
                stateHolder.sendEmptyMessage(3);
                scanStorageApks();
                stateHolder.sendEmptyMessage(9);
            }
        });
    }

    private int countChecked(List<AppEntity> entities) {
        int count = 0;
        for (AppEntity entity : entities) {
            if (entity.isChecked()) {
                count++;
            }
        }
        return count;
    }

    private void updateUpdateBadge(int count) {
        if (count <= 0) {
            updatableTab.setText(R.string.updatable);
            updatableBadge.setVisibility(View.GONE);
        } else {
            updatableTab.setText(R.string.updatable);
            updatableBadge.setVisibility(View.VISIBLE);
            updatableBadge.setText("" + count);
        }
    }

    /**
     * First scan pass. It queries the media store for files whose path ends in one of the
     * extensions, puts APK rows at the front of appList newest first, and puts archives in
     * zipList.
     */
    private void scanDownloadFiles(Context context, String[] extensions) {
        // Header changes must run on the UI thread because this method runs on a background one.
        // Removing before adding keeps a single copy across repeated scans.
        if (Build.VERSION.SDK_INT >= 18) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    zipListView.removeHeaderView(headerView);
                    zipListView.addHeaderView(headerView);
                    loadingText.setText("星玩君正在努力搜索亲的应用");
                }
            });
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] columns = new String[]{"_data", "title"};
        // Builds an OR of suffix tests, for example _data LIKE '%.apk' OR _data LIKE '%.zip' for
        // the first two extensions. SQLite LIKE ignores ASCII case, so .APK files match as well.
        StringBuilder selection = new StringBuilder();
        for (int i = 0; i < extensions.length; i++) {
            if (i != 0) {
                selection.append(" OR ");
            }
            selection.append("_data");
            selection.append(" LIKE '%");
            selection.append(extensions[i]);
            selection.append("'");
        }

        // Sorted by date_modified ascending, so walking back from the last row lists the newest
        // file first.
        Cursor cursor = context.getContentResolver().query(uri, columns, selection.toString(), null, "date_modified");
        // A null cursor leaves appList unchanged.
        if (cursor == null) {
            return;
        }
        List<Map<String, Object>> entries = new ArrayList<>();
        if (cursor.moveToLast()) {
            PackageManager pm = context.getPackageManager();
            do {
                String filePath = cursor.getString(0);
                File file = new File(filePath);
                currentMap = new HashMap();
                if (filePath.toLowerCase().endsWith(".apk")) {
                    PackageInfo packageInfo = pm.getPackageArchiveInfo(filePath, 1);
                    if (packageInfo != null) {
                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        appInfo.sourceDir = filePath;
                        appInfo.publicSourceDir = filePath;
                        String appName = pm.getApplicationLabel(appInfo).toString();
                        String packageName = appInfo.packageName;
                        String versionName = packageInfo.versionName;
                        Drawable icon = pm.getApplicationIcon(appInfo);
                        boolean isInstalled = isPackageInstalled(packageName);
                        currentMap.put("icon", icon);
                        currentMap.put("FileName", appName);
                        currentMap.put("FileInfo", isInstalled ? "已安装" : "未安装");
                        String version = versionName + "   " + FileUtils2.formatSize(FileUtils2.getFileLength(file));
                        currentMap.put("FileVersion", version);
                        currentMap.put("FilePath", file.getPath());
                        entries.add(currentMap);
                    }
                } else if (FileUtils2.getFileLength(file) > 0L) {
                    // Empty files and .npk files under 10240 KB are skipped, the same as in the
                    // storage walk.
                    if (!filePath.endsWith(".npk") || Long.valueOf(FileUtils2.getFileLength(file) / 1024L) >= 10240L) {
                        boolean isZip;
                        if (!filePath.endsWith(".apk")) {
                            // zip archives under 10 MB are skipped
                            if (filePath.toLowerCase().endsWith(".zip") && Long.valueOf(FileUtils2.getFileLength(file) / 1024L) < 10240L) {
                                // In a do-while loop, continue jumps to moveToPrevious, so a
                                // skipped file still advances the cursor.
                                continue;
                            }
                            isZip = true;
                        } else {
                            isZip = false;
                        }
                        Drawable icon = getResources().getDrawable(R.drawable.ic_zip_mine);
                        icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                        currentMap.put("icon", icon);
                        currentMap.put("FileName", file.getName());
                        currentMap.put("FileInfo", "含数据包游戏");
                        String packageName = FileUtils2.formatSize(FileUtils2.getFileLength(file));
                        currentMap.put("FileVersion", packageName);
                        currentMap.put("FilePath", file.getPath());
                        if (isZip) {
                            currentMap.put("IsZip", isZip);
                            zipList.add(currentMap);
                        } else {
                            entries.add(currentMap);
                        }
                    }
                }
            } while (cursor.moveToPrevious());
            // Inserted at index 0 as one block, which keeps the newest-first order ahead of
            // anything already in appList.
            appList.addAll(0, entries);
        }
        cursor.close();
    }

    @Override
    protected void onStringEvent(String packageName) {
        List<DownloadEntity> downloads = DownloadManager2.getDownloads();
        if (downloads != null && downloads.size() > 0) {
            for (DownloadEntity download : downloads) {
                // Matching uses contains, so the argument only has to include the download's
                // package name: com.game.demo also matches com.game. Each match is set to status 2
                // and saved.
                if (packageName.contains(download.getPackageName())) {
                    download.setStatus(2);
                    DownloadDao.updateDownloadStatusAsync(currentActivity, download);
                }
            }
        }

        List<AppEntity> oldEntities = this.updateAdapter.getData();
        if (oldEntities.size() > 0) {
            List<AppEntity> updates = DownloadManager2.getAppResults();

            // If several results match, the last one in the list wins. With no match, matched
            // stays null and remove changes nothing.
            AppEntity matched = null;
            for (int i = 0; i < updates.size(); i++) {
                AppEntity entity = updates.get(i);
                String entityPackageName = entity.getPackageName();
                if (packageName.contains(entityPackageName)) {
                    matched = entity;
                }
            }
            updates.remove(matched);
            // The page index is set to the result count after removal, even when nothing matched.
            if (!AppPreferences.isDeviceIdentifierInvalid()) {
                DownloadManager2.setPageIndex(updates.size());
            }

            List<AppEntity> remaining = new ArrayList<>(oldEntities);
            if (matched != null) {
                for (AppEntity entity : oldEntities) {
                    // Displayed rows are matched by app id, not by object, so every row with that
                    // id is removed.
                    if (entity.getAppId() == matched.getAppId()) {
                        remaining.remove(entity);
                    }
                }
            }
            changeAppUpdate(remaining, new ArrayList<>(ignoreAdapter.getData()));
        }
    }

    /**
     * For each checked app, the installed page starts the uninstall of its package, and any other
     * page hands it to DownloadManager2.addAppDownload. Every item, checked or not, is unchecked
     * afterwards.
     */
    private void removeCheckedApps(List<AppEntity> list) {
        for (int i = 0; i < list.size(); i++) {
            AppEntity item = list.get(i);
            if (item.isChecked()) {
                if (viewPager.getCurrentItem() == 0) {
                    AppLauncher.uninstallApp(currentActivity, item.getPackageName());
                } else {
                    DownloadManager2.addAppDownload(currentActivity, item);
                }
            }
            item.setChecked(false);
        }
    }

    @Override
    protected void cancelDownloadsForPackage(String packageName) {
        List<AppEntity> list = DownloadManager2.getApps();
        this.listAdapter.setApps(list);
        if (list.size() <= 0) {
            installedTab.setText(R.string.installed);
            installedBadge.setVisibility(View.GONE);
        } else {
            installedTab.setText(R.string.installed);
            installedBadge.setVisibility(View.VISIBLE);
            installedBadge.setText("" + list.size());
        }
    }

    private HashMap<String, Object> readZipInfo(File file) throws Exception {
        HashMap<String, Object> info = new HashMap();
        // Entry names are decoded as GBK.
        ZipFile zipFile = new ZipFile(file, "GBK");
        Enumeration entries = zipFile.getEntries();
        boolean foundIcon = false;
        boolean foundApk = false;
        // Stops as soon as both an APK and a PNG have been found, so the rest of a large archive
        // is not read.
        while (entries.hasMoreElements() && (!foundIcon || !foundApk)) {
            ZipEntry zipEntry = (ZipEntry) entries.nextElement();
            String entryName = zipEntry.getName();
            // Only top-level files count: after double slashes collapse, the name must contain no
            // slash. For example, game.apk counts and obb/game.apk does not.
            if (hasAtMostChar(entryName.replace("//", "/"), '/', 0) && !zipEntry.isDirectory()) {
                if (entryName.endsWith(".apk")) {
                    info.put("IsApk", true);
                    foundApk = true;
                } else if (entryName.endsWith(".png")) {
                    // Each top-level PNG read before both kinds are found replaces FilePic, so the
                    // last one read is kept.
                    Bitmap bitmap = BitmapFactory.decodeStream(zipFile.getInputStream(zipEntry));
                    info.put("FilePic", new BitmapDrawable(bitmap));
                    foundIcon = true;
                }
            }
        }
        zipFile.close();

        return info;
    }

    /**
     * Returns true only when ch occurs at most max times, and returns false early once the count
     * is already past max. With max 0, "a.apk" gives true and "dir/a.apk" gives false.
     */
    private boolean hasAtMostChar(String value, char ch, int max) {
        boolean flag = false;
        int count = 0;
        for (int i = 0; i < value.length(); i++) {
            if (value.charAt(i) == ch) {
                if (count <= max) {
                    count++;
                } else {
                    return false;
                }
            }
        }
        if (count <= max) {
            flag = true;
        }
        return flag;
    }

    private void setAllChecked(boolean checked, List<AppEntity> apps) {
        for (AppEntity app : apps) {
            app.setChecked(checked);
        }
    }

    /**
     * Asks for confirmation only when both isSupported and isJingmoInstalled are true. In every
     * other case the checked apps are removed at once.
     */
    private void deleteApps(List<AppEntity> list) {
        if (AppPreferences.isSupported()) {
            if (AppPreferences.isJingmoInstalled()) {
                UiHelper.showDialog(this,
                        "温馨提示",
                        "确定要删除吗",
                        "确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                removeCheckedApps(list);
                            }
                        },
                        "取消",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                            }
                        });
            } else {
                removeCheckedApps(list);
            }
        } else {
            removeCheckedApps(list);
        }
    }

    private void onTabChanged() {
    }

    @Override
    public String[] getPermissions() {
        // Storage read and write permissions, requested in onCreate. The file scans and archive
        // reads depend on them.
        return new String[]{
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_EXTERNAL_STORAGE"
        };
    }

    @Override
    public int getPermissionsRequestCode() {
        // Request code passed in onCreate. requestPermissionsFail asks again with the same code.
        return 0;
    }

}
