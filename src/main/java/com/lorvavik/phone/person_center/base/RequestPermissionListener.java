package com.lorvavik.phone.person_center.base;

/**
 * 请求权限
 */
public interface RequestPermissionListener {
    /**
     * 发起需要权限
     */
    void requestPermission();

    /**
     * 请求权限
     * @param isOk true:同意授权
     */
    void onRequestPermissionsResult(boolean isOk);
}
