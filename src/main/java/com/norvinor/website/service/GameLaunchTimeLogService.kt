/*
 * Keeps a launch-time log per app package up to date while the service runs. Each start command
 * cancels any pending LaunchTimeTask and posts a fresh one to the service's handler. The task
 * first deletes rows for packages that are no longer installed. It then writes last-use times,
 * taken from UsageStatsManager on API 22 and above or from the running-task list on older systems.
 * On the older path the task schedules message 0 after 10 seconds, and ServiceHandler reposts the
 * current timeLogTask on it, forming a loop that ends through the cancelled flag or onDestroy.
 */
package com.norvinor.website.service

import android.app.ActivityManager
import android.app.Service
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Message
import com.norvinor.core.graphics2.LogUtil
import com.norvinor.core.manager.LocalTagStore
import com.norvinor.website.data.database.AppDataBase
import java.lang.ref.WeakReference

class GameLaunchTimeLogService : Service() {

    companion object

    /**
     * The one task this service drives; onStartCommand replaces it and ServiceHandler reposts
     * whatever it holds when the delayed message arrives.
     */
    private var timeLogTask: LaunchTimeTask? = null
    private lateinit var mActivityManager: ActivityManager
    private lateinit var mHandler: ServiceHandler

    override fun onCreate() {
        super.onCreate()
        mActivityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        mHandler = ServiceHandler(this)
        timeLogTask = LaunchTimeTask(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The old task is flagged and unposted before replacement, so repeated start commands
        // leave only one task chain running.
        timeLogTask?.let {
            it.cancel()
            mHandler.removeCallbacks(it)
            timeLogTask = null
        }
        timeLogTask = LaunchTimeTask(this)
        mHandler.post(timeLogTask!!)

        return super.onStartCommand(intent, flags, startId)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Cancelling first stops a task that is already running from scheduling again, and the null
     * token clears both posted runnables and pending message 0.
     */
    override fun onDestroy() {
        timeLogTask?.cancel()
        timeLogTask = null
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Holds the service weakly so queued callbacks do not keep a destroyed service alive; every
     * entry point returns early once the reference is cleared.
     */
    class LaunchTimeTask(service: GameLaunchTimeLogService) : Runnable {
        private val serviceRef = WeakReference(service)
        /**
         * Checked between database writes and before re-scheduling, so cancel() stops work at the
         * next item rather than at once.
         */
        private var cancelled = false

        private fun removeStaleRecords() {
            val service = serviceRef.get() ?: return
            val gameLaunchLogDao = AppDataBase.getDatabase(service).getLaunchLogDao()
            // A null result from the DAO means there is nothing to prune.
            val launchLogs = gameLaunchLogDao.getAllLogs() ?: return
            for (item in launchLogs) {
                if (cancelled) {
                    return
                }
                val packageName = item.gamePackageName
                // Rows with a null or empty package name are kept, since there is no package to
                // check.
                if (!packageName.isNullOrEmpty()) {
                    if (!gameLaunchLogDao.isPackageInstalled(service, packageName)) {
                        //未安装,删除信息
                        gameLaunchLogDao.deleteLogsByPackage(packageName)
                    }
                }
            }
        }

        override fun run() {
            val service = serviceRef.get() ?: return
            removeStaleRecords()
            // Only the pre-22 branch re-schedules itself; on API 22 and above the task runs once
            // per start command.
            if (Build.VERSION.SDK_INT >= 22) {
                recordUsageStats()
            } else {
                // Running tasks are stamped from now+20 downward by list index, so the first entry
                // stays newest. For example, three tasks get now+20, now+19 and now+18. With at
                // most 20 tasks, indexes 0 to 19 keep every stamp above the current time.
                val currentTimeMillis = System.currentTimeMillis() + 20
                val tasks = service.mActivityManager.getRunningTasks(20)
                // The index is incremented before the null checks, so a skipped task still uses up
                // its offset.
                var i = -1
                for (task in tasks.orEmpty()) {
                    i++
                    val componentName = task?.baseActivity ?: continue
                    val packageName = componentName.packageName ?: continue
                    LogUtil.log("service::packageName=${packageName}")
                    val gameLaunchLogDao = AppDataBase.getDatabase(service)
                        .getLaunchLogDao()
                    gameLaunchLogDao.updateLaunchTime(packageName, currentTimeMillis - i)
                }
                // Instead of posting itself, the task sends message 0 so that ServiceHandler
                // reposts whatever timeLogTask is current at that moment.
                service.mHandler.postDelayed({
                    if (cancelled) return@postDelayed
                    service.mHandler.sendEmptyMessage(0)
                }, 10000)
            }
        }

        private fun recordUsageStats() {
            val service = serviceRef.get() ?: return
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                LocalTagStore.setFlag(service, "is_request_usage_permission", true)
                return
            }
            val anObject =
                service.getSystemService("usagestats") as UsageStatsManager?
            if (anObject == null) {
                LocalTagStore.setFlag(service, "is_request_usage_permission", false)
                return
            }
            val currentTimeMillis = System.currentTimeMillis()
            // Interval type 0 is the daily bucket, queried over the last 60 seconds.
            val queryUsageStats =
                anObject.queryUsageStats(0, currentTimeMillis - 60000, currentTimeMillis)
            // A null or empty result is treated as having no usage access, and the flag is set to
            // false before returning.
            val isUnUsageStatsManager = queryUsageStats == null || queryUsageStats.isEmpty()
            if (isUnUsageStatsManager) {
                LocalTagStore.setFlag(service, "is_request_usage_permission", false)
                return
            }

            // Only a non-empty result sets the flag true, and only then are launch times written.
            LocalTagStore.setFlag(service, "is_request_usage_permission", true)
            for (info in queryUsageStats) {
                if (cancelled) {
                    return
                }
                // Entries whose lastTimeUsed is 0 or less are skipped, so they never overwrite a
                // stored time.
                if (info.lastTimeUsed > 0) {
                    val gameLaunchLogDao =
                        AppDataBase.getDatabase(service)
                            .getLaunchLogDao()
                    gameLaunchLogDao.updateLaunchTime(info.packageName, info.lastTimeUsed)
                    LogUtil.log("service::packageName=${info.packageName};lastTimeUsed=${info.lastTimeUsed}")
                }
            }
        }

        fun cancel() {
            cancelled = true
        }


    }

    /**
     * Reached only through message 0, which it turns into a repost of the service's current task;
     * it holds the service weakly for the same reason the task does.
     */
    class ServiceHandler(service: GameLaunchTimeLogService) : Handler() {
        private val serviceRef = WeakReference(service)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val service = serviceRef.get() ?: return
            if (msg.what == 0) {
                service.timeLogTask?.let { post(it) }
            }
        }

    }
}
