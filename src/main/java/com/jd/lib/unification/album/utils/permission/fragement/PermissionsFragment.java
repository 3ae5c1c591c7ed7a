/*
 * Retained fragment that receives runtime permission results and hands them to an attached
 * PermissionHelper, which must be set through setPermissionHelper before the results arrive.
 */
package com.jd.lib.unification.album.utils.permission.fragement;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;

import com.jd.lib.unification.album.utils.permission.core.PermissionHelper;

/**
 * Permission权限管理的父Fragment
 */
public class PermissionsFragment extends Fragment {

    /**
     * Receiver of forwarded results; it stays null until setPermissionHelper is called.
     */
    private PermissionHelper permissionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so the helper reference set earlier is
        // not lost when the activity is recreated.
        setRetainInstance(true);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        notifyResult(requestCode, permissions, grantResults);
    }

    /**
     * 通知代理工具类处理权限结果
     *
     * @param requestCode  权限编号
     * @param permissions  权限集合
     * @param grantResults 执行结果集
     */
    private void notifyResult(int requestCode, String[] permissions, int[] grantResults) {
        // With no helper set, the result is discarded without notice.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 设置代理工具类
     *
     * @param permissionHelper 代理工具类
     */
    public void setPermissionHelper(PermissionHelper permissionHelper) {
        this.permissionHelper = permissionHelper;
    }

}
