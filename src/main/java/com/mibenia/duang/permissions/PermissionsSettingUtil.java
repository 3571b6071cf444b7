/*
 * Opens this app's details screen in the system settings, and if starting that activity throws,
 * falls back to the general settings screen; a failure there is only printed.
 */
package com.mibenia.duang.permissions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * 跳转到应用权限设置界面
 * <p/>
 */

public class PermissionsSettingUtil {

    private String TAG = "PermissionsSettingUtil";

    private Context mContext;

    public PermissionsSettingUtil(Context context) {
        mContext = context;
    }

    public void jumpPermissionSetting() {
        goApplicationSetting();
    }

    /**
     * 前往 应用详情设置界面
     * <br> 打开失败时退回系统设置界面
     */
    private void goApplicationSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI tells the details screen which app to show.
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        try {
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            goSystemSetting();
        }
    }

    /**
     * 前往系统设置页面
     */
    private void goSystemSetting() {
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
