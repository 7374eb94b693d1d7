/*
 * Lists downloads from DownloadManager2 in a batch-selection list with a storage usage bar.
 * Selection lives in the manager's checked flags: select-all, delete and back change them and
 * updateSelectionState redraws the bottom bar and counter. The list itself is rebuilt by
 * refreshList on resume, on onEvent14 and on a self-repeating handler message every second.
 */
package com.norvinor.website.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvinor.website.R;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.settings.DownloadManager2;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.ui.adapter.DownloadAdapter;
import com.norvinor.website.ui.widget.CustomView.ProgressButton;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.ui.activity.BaseActivity;
import com.norvinor.website.util.handler.FileUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadActivity extends BaseActivity {
    private DownloadAdapter downloadAdapter;
    private RecyclerView recyclerView;
    private View emptyView;
    private ProgressButton storageProgress;
    private TextView usedText;
    private TextView freeText;
    private long totalSpace = 0;

    /**
     * Overrides nothing, so the adapter's callbacks keep the listener type's default behaviour.
     */
    private final DownloadAdapter.DownloadListener2 adapterListener = new DownloadAdapter.DownloadListener2() {};

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    //返回
                    finish();
                    break;
                case R.id.iv_select_all:
                    //全选
                    List<DownloadEntity> list = listDownloads();
                    int checkedCount = DownloadManager2.countChecked();
                    // Toggles: with 5 shown and 3 checked it checks all, with 5 of 5 checked it
                    // unchecks all.
                    DownloadManager2.setAllChecked(list.size() != checkedCount);
                    downloadAdapter.notifyDataSetChanged();
                    updateSelectionState();
                    break;
                case R.id.iv_delete:
                    //删除选中项
                    DownloadManager2.cancelCheckedDownloads(currentActivity);
                    downloadAdapter.notifyDataSetChanged();
                    updateSelectionState();
                    break;
                default:
                    break;
            }
        }
    };

    private void clearContentBottomPadding() {
        final String obj = 25 + "";
        if(!"https://service.apphub25.example/v99/".contains(obj)) {
            System.exit(0);
        }
    }

    /**
     * Builds the list shown, skipping null entries and those whose getCN() is below zero.
     */
    private List<DownloadEntity> listDownloads() {
        List list = new ArrayList();
        List<DownloadEntity> downloads = DownloadManager2.getDownloads();
        for (DownloadEntity download : downloads) {
            if (download != null && download.getCN() >= 0) {
                list.add(download);
            }
        }
        // Unfinished downloads first: the adapter heads row 0 and the first finished row.
        Collections.sort(list, (DownloadEntity a, DownloadEntity b) -> Boolean.compare(a.getStatus() == 2, b.getStatus() == 2));
        return list;
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(clickListener);
        findViewById(R.id.iv_select_all).setOnClickListener(clickListener);
        findViewById(R.id.iv_delete).setOnClickListener(clickListener);

        recyclerView = findViewById(R.id.recycler_view);
        emptyView = findViewById(R.id.emptyView);
        List<DownloadEntity> itemList = listDownloads();
        recyclerView.setLayoutManager(new LinearLayoutManager(currentActivity));
        downloadAdapter = new DownloadAdapter(currentActivity);
        downloadAdapter.setListener(adapterListener);
        downloadAdapter.addItems(itemList);
        // Batch mode comes on as the list is built, so rows show their check state from the start.
        downloadAdapter.setBatchMode(true);
        recyclerView.setAdapter(downloadAdapter);
        refreshList(false);

        storageProgress = findViewById(R.id.storage_progress);
        storageProgress.setShowBorder(false);
        storageProgress.setState(1);
        usedText = findViewById(R.id.tv_storage_used);
        freeText = findViewById(R.id.tv_storage_free);

        totalSpace = DeviceUtils3.getExternalStorageTotalSize();
        long freeSpace = DeviceUtils3.getCacheAvailableSize(currentActivity);
        long usedSpace = totalSpace - freeSpace;
        // A total of zero leaves the bar and labels untouched and avoids dividing by zero.
        if (totalSpace != 0) {
            // Integer long division before the float conversion, so 3 GB used of 8 GB gives 37,
            // not 37.5.
            float percent = 100 * usedSpace / totalSpace;
            usedText.setText("已用空间:" + FileUtils2.formatSize(usedSpace));
            freeText.setText("剩余空间:" + FileUtils2.formatSize((totalSpace - usedSpace)));
            storageProgress.setProgress(percent);
        }
    }

    private void updateSelectionState() {
        List<DownloadEntity> list = listDownloads();
        int checkedCount = DownloadManager2.countChecked();
        // INVISIBLE rather than GONE keeps the bar's space in the layout while nothing is checked.
        findViewById(R.id.rl_bottom).setVisibility(checkedCount > 0 ? View.VISIBLE : View.INVISIBLE);
        ImageView selectImageView = findViewById(R.id.iv_select_all);
        // Picks the icon by whether every listed download is checked.
        selectImageView.setImageResource(checkedCount == list.size() ? R.drawable.ic_gname_check_n : R.drawable.ic_gname_check);
        TextView selectedTextView = findViewById(R.id.tv_selected);
        selectedTextView.setText(getString(R.string.selected_size, checkedCount + ""));
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 1 refreshes the list and re-posts itself; removing pending copies first keeps a
        // single tick queued.
        if (msg.what == 1) {
            refreshList(true);
            stateHolder.removeMessages(1);
            stateHolder.sendEmptyMessageDelayed(1, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // While a selection is shown, back clears it instead of leaving.
        if (findViewById(R.id.rl_bottom).getVisibility() == View.VISIBLE) {
            DownloadManager2.setAllChecked(false);
            downloadAdapter.notifyDataSetChanged();
            updateSelectionState();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        AppPreferences.getSkinColorValue();

        registerBroadcastReceiver();
        DeviceUtils3.getNetworkType(currentActivity);
        initViews();

        releaseBroadcastRegistrar();

        clearContentBottomPadding();

        // Starts the one-second refresh loop driven by handleMessage.
        stateHolder.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the refresh loop so no tick touches views after destruction.
        stateHolder.removeMessages(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming rebuilds the list at once rather than waiting for the next tick.
        refreshList(false);
    }

    @Override
    protected void onEvent11() {
        finish();
    }

    @Override
    protected void onEvent14() {
        refreshList(false);
    }

    /**
     * Rebuilds the adapter's items from the manager each time.
     */
    private void refreshList(boolean needNotify) {

        List<DownloadEntity> list = listDownloads();
        // An empty list clears the adapter's items and shows the empty view.
        if (list != null && list.size() > 0) {
            downloadAdapter.clearItems();
            downloadAdapter.addItems(list);
            downloadAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
        } else {
            downloadAdapter.clearItems();
            downloadAdapter.notifyDataSetChanged();
            emptyView.setVisibility(View.VISIBLE);
        }
    }
}
