/*
 * Starts, cancels and finishes file downloads described by BRTask entities. startDownload
 * registers the task in a static map keyed by id, checks free space against the bytes still
 * missing, and calls downloadFile. downloadFile probes the size with a GET whose DownloadCallback
 * starts the multi-part transfer, and ProgressCallback later calls onDownloadFinished; failures go
 * through markTaskFailed. Both end points save the entity's status through DownloadDao, drop the
 * task from the map and notify listeners by broadcast. After completion it also posts a usage
 * report and may request the daily mission once per calendar day.
 */
package com.norvinor.website.util.thread;

import android.content.Context;
import android.content.Intent;

import com.norvinor.website.AppApplication;
import com.norvinor.website.R;
import com.norvinor.website.cache.DownloadManager2;
import com.norvinor.website.data.database.DownloadDao;
import com.norvinor.website.data.entity.DownloadEntity;
import com.norvinor.website.data.entity.MissionEntity;
import com.norvinor.website.http.DefaultCallback;
import com.norvinor.website.http.RequestFactory;
import com.norvinor.website.settings.AppPreferences;
import com.norvinor.website.util.EmulatorUtil;
import com.norvinor.website.util.StringUtils;
import com.norvinor.website.util.broadcast.BroadcastActions;
import com.norvinor.website.util.broadcast.DownloadFileHelper;
import com.norvinor.website.util.dialog.DeviceUtils3;
import com.norvinor.website.util.handler.FileUtils2;
import com.norvinor.website.util.network.downloads.BRTask;
import com.norvinor.website.util.queue.TaskQueue;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;

public class DownloadDispatcher {

    /**
     * Application context, so the dispatcher does not hold on to an Activity.
     */
    private final Context appContext;

    /**
     * Static, so every dispatcher instance shares one set of tasks in flight; an id already
     * present here makes startDownload return at once.
     */
    private static final Map<String, BRTask> runningTasks = new HashMap<>();

    public DownloadDispatcher(Context appContext) {
        new TaskQueue<>();
        new ArrayList<>();
        this.appContext = appContext.getApplicationContext();

    }

    /**
     * Status -1 marks failure. The entity is saved, its tag is removed from the running map, and
     * broadcast action 15 carries the entity to listeners.
     */
    static void markTaskFailed(Context context, BRTask task) {
        task.getDownloadEntity().setDownloading(false);
        task.getDownloadEntity().setStatus(-1);
        task.getDownloadEntity().setmCurrentSpeed(0);
        DownloadDao.updateDownloadStatusAsync(context, task.getDownloadEntity());
        removeRunningTask(task.getTag());
        Intent intent = new Intent(BroadcastActions.getAction(context, 15));
        intent.putExtra("extra_object", task.getDownloadEntity());
        context.sendBroadcast(intent);
    }

    /**
     * The first task registered for an id wins; empty ids, null tasks and repeats are ignored.
     */
    private synchronized void addRunningTask(String id, BRTask task) {
        if (StringUtils.isEmpty(id) || task == null) {
            return;
        }
        if (runningTasks.containsKey(id)) {
            return;
        }
        runningTasks.put(id, task);
    }

    /**
     * Fire-and-forget report of a finished download; any exception while building or sending it is
     * swallowed, so completion handling goes on.
     */
    private void reportDownloadEnd(long gameId, long downId) {
        try {
            Request request = RequestFactory.postRequest("https://service.portal.example/v99/Method/Count.aspx", appContext);
            request.params("Act", "DownEnd");
            request.params("AppId", gameId);
            request.params("UserId", AppPreferences.getUserIdentifier());
            request.params("ClassId", downId);
            ((PostRequest) request).execute(new DefaultCallback());
        } catch (Exception ignored) {

        }
    }

    /**
     * Asks the service for the daily download mission. A reply with code 0 stores the current
     * time, with seconds, as the last daily download, and onDownloadFinished compares that stamp
     * by day.
     */
    private void requestDailyMission() {

        PostRequest<MissionEntity> postRequest = com.lzy.okgo.OkGo.post("https://service.portal.example/v99/User/MyTask.aspx");
        postRequest.tag((Object) "dailyDown");
        postRequest.params("UserId", AppPreferences.getUserIdentifier());
        postRequest.params("Act", "DailyDown");
        postRequest.execute(new com.lzy.okgo.callback.AbsCallback<MissionEntity>() {
            @Override
            public MissionEntity convertResponse(Response response) throws Throwable {
                MissionEntity missionEntity = new MissionEntity();
                missionEntity.parseResult(response.body().string());
                return missionEntity;
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<MissionEntity> statusCode) {
                if (statusCode.body().getCode() == 0) {
                    Date date = new Date(System.currentTimeMillis());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
                    AppPreferences.setDailyDownload(simpleDateFormat.format(date));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                com.lzy.okgo.OkGo.getInstance().cancelTag((Object) "dailyDown");
            }
        });
    }

    public static synchronized void removeRunningTask(String id) {
        if (StringUtils.isEmpty(id)) {
            return;
        }
        runningTasks.remove(id);
    }

    public void startDownload(String id, BRTask task) {
        if (task == null || StringUtils.isEmpty(id)) {
            return;
        }

        if (runningTasks.containsKey(id)) {
            return;
        }

        addRunningTask(id, task);

        // Space needed is the entity size minus what is already on disk at the target path: the
        // save path for archives with an unzip size, the file path otherwise. For example, size
        // 100 MB with 40 MB on disk needs 60 MB.
        long downloadSize = task.getDownloadEntity().getSize();
        if (task.getDownloadEntity().getmUnzipSize() > 0) {
            downloadSize -= FileUtils2.getFileLength(task.getSavePath(appContext));
        } else {
            downloadSize -= FileUtils2.getFileLength(task.getFilePath(appContext));
        }

        long computeFreeSpace;
        // Archives must fit in the cache area, while plain files may fall back to root storage.
        // Either failure broadcasts action 6 with a message chosen by the SD card preference, and
        // frees the running slot so a later call can retry.
        if (task.getDownloadEntity().getmUnzipSize() > 0) {
            computeFreeSpace = DeviceUtils3.getCacheAvailableSize(appContext);
            if (computeFreeSpace < downloadSize) {
                int curSDCard = AppPreferences.getSdsPath();
                Intent intent = new Intent(BroadcastActions.getAction(appContext, 6));
                if (curSDCard > 0) {
                    intent.putExtra("extra_object", appContext.getString(R.string.text_cache_space));
                } else {
                    intent.putExtra("extra_object", appContext.getString(R.string.text_cache_space_2));
                }
                appContext.sendBroadcast(intent);
                removeRunningTask(id);
                return;
            }
        } else {
            computeFreeSpace = DeviceUtils3.getCacheAvailableSize(appContext);
            if (computeFreeSpace < downloadSize) {
                // Example: needing 60 MB with 50 MB free in the cache but 70 MB on root storage
                // lets the download go on.
                computeFreeSpace = DeviceUtils3.getRootStorageAvailableSize();
                if (computeFreeSpace < downloadSize) {
                    Intent intent = new Intent(BroadcastActions.getAction(appContext, 6));
                    int curSDCard = AppPreferences.getSdsPath();
                    if (curSDCard > 0) {
                        intent.putExtra("extra_object", appContext.getString(R.string.text_cache_space));
                    } else {
                        intent.putExtra("extra_object", appContext.getString(R.string.text_cache_space_2));
                    }
                    appContext.sendBroadcast(intent);
                    removeRunningTask(id);
                    return;
                }
            }
        }

        // Archives are fetched from the data URL and other files from the tag URL; cancelDownload
        // cancels by both of these strings.
        if (task.getDownloadEntity().getmUnzipSize() > 0) {
            String url = task.getDataUrl();
            downloadFile(url, appContext, task.getSavePath(appContext), true, task);
        } else {
            String url = task.getTag();
            downloadFile(url, appContext, task.getFilePath(appContext), false, task);
        }
    }

    /**
     * Works from a fresh BRTask built from the entity, so it needs no running entry. It cancels
     * the task and the group for both the data URL and the tag, and removes both keys from the
     * running map. The result is always true.
     */
    public boolean cancelDownload(Context context, DownloadEntity item) {
        boolean needUpdate = true;

        BRTask task = new BRTask(item);
        if (!StringUtils.isEmpty(task.getDataUrl())) {
            DownloadManager2.getInstance(context).cancelTask(task.getDataUrl());
            DownloadManager2.getInstance(context).cancelGroup(task.getDataUrl());
            removeRunningTask(task.getDataUrl());
        }

        if (!StringUtils.isEmpty(task.getTag())) {
            DownloadManager2.getInstance(context).cancelTask(task.getTag());
            DownloadManager2.getInstance(context).cancelGroup(task.getTag());
            removeRunningTask(task.getTag());
        }
        return needUpdate;
    }

    private void downloadFile(final String url,
                              Context context,
                              final String path,
                              final boolean unzip,
                              final BRTask task) {
        // A status other than 0 stops the start and frees the running entry keyed by this URL.
        if (task.getDownloadEntity().getStatus() != 0) {
            removeRunningTask(url);
            return;
        }
        // Bytes already on disk are measured before the request, so DownloadCallback can compare
        // them with the reported size and resume.
        final long existingLength = FileUtils2.getFileLength(path);
        Request request = com.lzy.okgo.OkGo.get(url);
        request.headers("Referer", "http://www.portal.example/");
        ((GetRequest) request).execute(new DownloadCallback(this, AppApplication.getmApplicationContext(), url, task, context, existingLength, path, unzip));
    }

    /**
     * Status 2 marks completion. The entity is saved and the tag removed from the running map
     * before any reporting or verification, so a failed MD5 check below still leaves status 2.
     */
    void onDownloadFinished(Context context, BRTask task, boolean checkMd5) {
        task.getDownloadEntity().setDownloading(false);
        task.getDownloadEntity().setStatus(2);
        task.getDownloadEntity().setmCurrentSpeed(0);
        DownloadDao.updateDownloadStatusAsync(context, task.getDownloadEntity());
        removeRunningTask(task.getTag());

        if (!StringUtils.isEmpty(AppPreferences.getUserIdentifier())) {
            String dailyStr = AppPreferences.getDailyDownload();
            // Entities with a negative CN are reported with class id 666 instead of their own.
            long subGameId = task.getDownloadEntity().getCN() < 0 ? 666 : task.getDownloadEntity().getClassId();
            reportDownloadEnd(task.getDownloadEntity().getAppId(), subGameId);
            if (StringUtils.isEmpty(dailyStr)) {
                requestDailyMission();
            } else {
                // The stored stamp has seconds but this pattern stops at minutes;
                // DateFormat.parse(String) ignores trailing text, so it still parses. Only the
                // calendar day matters: a stamp from any earlier day, even one minute before
                // midnight, triggers a new request, while one from earlier today does not.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
                try {
                    Date lastDate = simpleDateFormat.parse(dailyStr);
                    Date currentDate = new Date(System.currentTimeMillis());
                    Calendar lastCalendar = Calendar.getInstance();
                    Calendar nowCalendar = Calendar.getInstance();
                    lastCalendar.setTime(lastDate);
                    nowCalendar.setTime(currentDate);
                    int year1 = lastCalendar.get(Calendar.YEAR);
                    int month1 = lastCalendar.get(Calendar.MONTH);
                    int day1 = lastCalendar.get(Calendar.DAY_OF_MONTH);
                    int year2 = nowCalendar.get(Calendar.YEAR);
                    int month2 = nowCalendar.get(Calendar.MONTH);
                    int day2 = nowCalendar.get(Calendar.DAY_OF_MONTH);
                    if (year1 != year2 || month1 != month2 || day1 != day2) {
                        requestDailyMission();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

        boolean succeed = true;
        // The hash is upper-cased before comparing, so the stored MD5 must be upper case to match.
        // A missing hash on either side, a missing file, or an exception leaves the download
        // counted as a success.
        if (checkMd5) {
            try {
                File file = null;
                if (task.getDownloadEntity().getmUnzipSize() > 0) {
                    file = new File(task.getSavePath(context));
                } else {
                    file = new File(task.getFilePath(context));
                }
                if (file.exists()) {
                    String fileHash = FileUtils2.getFileMd5(file);
                    if (!StringUtils.isEmpty(fileHash) && !StringUtils.isEmpty(task.getDownloadEntity().getMD5())) {
                        // A mismatch broadcasts action 16 with the entity and suppresses the
                        // completion message and auto-install.
                        if (!fileHash.toUpperCase().equals(task.getDownloadEntity().getMD5())) {
                            succeed = false;
                            Intent intent = new Intent(BroadcastActions.getAction(context, 16));
                            intent.putExtra("extra_object", task.getDownloadEntity());
                            context.sendBroadcast(intent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (succeed) {
            Intent intent = new Intent(BroadcastActions.getAction(context, 6));
            intent.putExtra("extra_object", context.getString(R.string.text_msg_down_complete, task.getDownloadEntity().getTitle()));
            context.sendBroadcast(intent);

            // With auto-install on, archives with a negative CN go to the emulator helper. Other
            // archives are processed and announced with action 4, and plain files are sent out
            // with action 5.
            if (AppPreferences.isAutoInstallRemind()) {
                if (task.getDownloadEntity().getmUnzipSize() > 0) {
                    if (task.getDownloadEntity().getCN() < 0) {
                        EmulatorUtil.Companion.getInstance().prepareGame(task.getDownloadEntity());
                    } else {
                        DownloadFileHelper.processDataFile(context, task.getDownloadEntity());
                        Intent intent1 = new Intent(BroadcastActions.getAction(context, 4));
                        context.sendBroadcast(intent1);
                    }
                } else {
                    Intent intent1 = new Intent(BroadcastActions.getAction(context, 5));
                    intent1.putExtra("extra_object", task.getDownloadEntity());
                    context.sendBroadcast(intent1);
                }
            }
        }
    }
}
