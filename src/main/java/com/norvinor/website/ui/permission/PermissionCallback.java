/*
 * Supplies the permissions to request, their request code, and the success and failure handlers
 * that PermissionRequester calls.
 */
package com.norvinor.website.ui.permission;

public interface PermissionCallback {

    /**
     * 请求权限
     */
    String[] getPermissions();

    /**
     * 请求权限码
     */
    int getPermissionsRequestCode();

    /**
     * 授权成功
     */
    void requestPermissionsSuccess(int requestCode);

    /**
     * 授权失败
     */
    void requestPermissionsFail(int requestCode);
}
