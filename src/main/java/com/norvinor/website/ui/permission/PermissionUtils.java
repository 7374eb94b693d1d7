/*
 * Static helpers for runtime permissions that do nothing below Android M. On those versions,
 * requesting is a no-op and the ungranted list comes back null.
 */
package com.norvinor.website.ui.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * 申请权限, 如果版本是M以下的话会忽略
     *
     * @param activity    对应activity
     * @param permissions 权限列表
     * @param code        请求码
     */
    public static void requestPermissions(Activity activity, String[] permissions, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, code);
        }
    }

    /**
     * 获取未允许的权限列表
     *
     * @param context     当前上下文
     * @param permissions 权限列表
     * @return 未授权的权限列表
     */
    public static String[] getUngrantedPermissions(Context context, String[] permissions) {
        // Below M, permissions are granted at install, so there is nothing to report.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List result = new ArrayList();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    result.add(permission);
                }
            }
            // Returns null instead of an empty array when everything is granted, so callers must
            // check for null.
            if (result.size() > 0) {
                return (String[]) result.toArray(new String[result.size()]);
            }
        }
        return null;
    }

}
