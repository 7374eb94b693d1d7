/*
 * Two static helpers used around rewarded ads and game launch. closeRewardActivity walks the
 * process's internal activity records by reflection and finishes the first activity whose local
 * class name equals a fixed reward-video class name. launchGame opens an H5 game directly or, when
 * a permission condition holds, only after a permission screen reports the grant.
 */
package com.cmcm.cmgame.ad.express;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import com.cmcm.cmgame.activity.H5GameActivity;
import com.cmcm.cmgame.activity.PermissionRequestActivity;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.log.Logger;
import com.cmcm.cmgame.report.model.ReportSource;
import com.cmcm.cmgame.utils.AdEventTracker;
import com.cmcm.cmgame.utils.PermissionChecker;
import com.cmcm.cmgame.utils.PermissionUtils;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

public class RewardAdHelper {

    /**
     * 反射找到 TTRewardVideoActivity ，并关闭
     *
     * @return true 成功找到并关闭，false 没有找到
     */
    public static boolean closeRewardActivity(Application application) {
        try {
            // mLoadedApk
            Field mLoadedApk = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApk.setAccessible(true);
            Object loadedApk = mLoadedApk.get(application);

            // mActivityThread
            Field mActivityThread = loadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThread.setAccessible(true);
            Object activityThread = mActivityThread.get(loadedApk);
            // mActivities
            Field mActivitiesField = activityThread.getClass().getDeclaredField("mActivities");
            mActivitiesField.setAccessible(true);
            Object mActivities = mActivitiesField.get(activityThread);
            // If the field holds something other than a Map, nothing is searched.
            if (!(mActivities instanceof Map)) {
                return false;
            }
            Map<Object, Object> mActivitiesMap = (Map<Object, Object>) mActivities;
            Iterator<Map.Entry<Object, Object>> it = mActivitiesMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Object, Object> entry = it.next();
                Object value = entry.getValue();
                Class activityClientRecordClass = value.getClass();
                // Each map value is an activity record whose activity field holds the Activity
                // instance.
                Field activityField = activityClientRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(value);
                Logger.log("gamesdk_TTReward", "activity name = " + activity.getPackageName() + "," + activity.getLocalClassName());
                // getLocalClassName returns the full name for classes outside the app's package,
                // which is why the full name is compared; the first match is finished and the
                // search stops.
                if (TextUtils.equals("com.bytedance.sdk.openadsdk.activity.TTRewardVideoActivity", activity.getLocalClassName())) {
                    activity.finish();
                    return true;
                }
            }
        } catch (Exception e) {
            // Any reflection, null or cast failure is caught here, so the method returns false
            // instead of throwing.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开游戏；需要时先请求权限，授权后再打开
     */
    public static void launchGame(final Context context, final GameInfo gameInfo, final ReportSource source) {
        // The permission screen opens when the config switch request_permission_switch (default
        // false) or PermissionUtils.hasPermissions() is true and PermissionChecker.isEnabled() is
        // false; otherwise the game opens at once.
        if ((AdEventTracker.getConfig("", "request_permission_switch", false, boolean.class)
                || PermissionUtils.hasPermissions())
                && !PermissionChecker.isEnabled()) {
            PermissionRequestActivity.start(context, new PermissionRequestActivity.PermissionCallback() {
                @Override
                public void onGranted() {
                    // In this branch the game is opened only from onGranted.
                    H5GameActivity.showGameWithGameInfo(context, gameInfo, source);
                }
            }, 1);
        } else {
            H5GameActivity.showGameWithGameInfo(context, gameInfo, source);
        }
    }

}
