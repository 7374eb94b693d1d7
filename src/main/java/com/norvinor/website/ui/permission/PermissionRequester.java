/*
 * Connects a PermissionCallback to an activity. requestPermissions asks only for permissions not
 * yet granted, and calls success directly when none are missing. onPermissionsResult must be
 * called from the activity's result handler to deliver the outcome.
 */
package com.norvinor.website.ui.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

public class PermissionRequester {
    private Activity activity;
    private PermissionCallback callback;

    public PermissionRequester(Activity activity, PermissionCallback callback){
        this.activity=activity;
        this.callback=callback;
    }

    public void requestPermissions(int requestCode){
        // 缺少权限时, 申请缺少的权限
        String[] permissions= PermissionUtils.getUngrantedPermissions(activity,callback.getPermissions());
        // A null or empty list means everything is granted, or the platform is below M, so success
        // fires at once.
        if(permissions!=null && permissions.length>0) {
            PermissionUtils.requestPermissions(activity,permissions,callback.getPermissionsRequestCode());
        }
        else{
            callback.requestPermissionsSuccess(requestCode);
        }
    }

    /**
     * Returns true only for this callback's request code. Any denied entry makes the whole result
     * a failure.
     */
    public boolean onPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(requestCode== callback.getPermissionsRequestCode()){
            boolean success = true;
            for( int i : grantResults){
                if(i== PackageManager.PERMISSION_DENIED){
                    success=false;
                    break;
                }
            }
            if(success){
                callback.requestPermissionsSuccess(requestCode);
            }else {
                callback.requestPermissionsFail(requestCode);
            }
            return true;
        }
        return false;
    }
}
