/*
 * Shows a modal MaterialDialog listing the requested permissions that are not yet granted, and
 * reports the user's choice through OnPermissonListener. The constructor filters the request list
 * once with RxPermissions.isGranted. show() then either calls onNoNeedShow and returns null, or
 * builds the dialog on its first call and reshows the same one on later calls. The grant button
 * collects the entries still marked isCheck from the adapter's list and passes them to
 * onRequestPermission. Cancel and row taps both report onClickClose. Static factories build the
 * fixed permission sets that callers pass in.
 */
package com.mibenia.duang.permissions;

import android.Manifest;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class PermissionsDialog {
    private List<PermissionInfo> permissions;
    /**
     * May be null; every call through it is checked first.
     */
    private OnPermissonListener permissonListener;

    public interface OnPermissonListener {
        void onNoNeedShow();

        void onClickClose();

        void onRequestPermission(List<PermissionInfo> requestPermissions);
    }


    /**
     * Built on the first show() that has something to list, then reused, together with adapter, on
     * later calls.
     */
    private MaterialDialog groupsDialog;
    private PermissionAdapter adapter;
    private FragmentActivity activity;
    private RxPermissions rxPermissions;

    public PermissionsDialog(FragmentActivity activity, List<PermissionInfo> requestPermissions, OnPermissonListener permissonListener) {
        this.activity = activity;
        // Used only for the isGranted checks in init.
        rxPermissions = new RxPermissions(activity);
        // Starts empty, so a null or fully granted request leaves nothing to show.
        this.permissions = new ArrayList<>();
        this.permissonListener = permissonListener;
        init(requestPermissions);
    }

    // keeps only the permissions that are not granted yet
    private void init(List<PermissionInfo> requestPermissions) {
        if (requestPermissions == null || requestPermissions.size() == 0) return;
        for (PermissionInfo permissionInfo : requestPermissions) {
            // Entries with no name are dropped, and duplicate names are not merged. Example: with
            // WRITE_CALENDAR granted and READ_CALENDAR not, the calendar list leaves one row.
            if (!TextUtils.isEmpty(permissionInfo.permissionName) && !rxPermissions.isGranted(permissionInfo.permissionName)) {
                permissions.add(permissionInfo);
            }
        }

    }

    public MaterialDialog show() {
        if (permissions == null || permissions.size() == 0) {
            if (permissonListener != null) {
                permissonListener.onNoNeedShow();
            }
            // Callers get null whenever nothing was shown, so they must not assume a dialog is
            // returned.
            return null;
        }
        if (groupsDialog != null) {
            groupsDialog.show();
        } else {
            // The adapter displays this same permissions list, which is what
            // startRequestPermission later reads back through getItems.
            adapter = new PermissionAdapter(activity, permissions);
            adapter.setCallback(new PermissionAdapter.Callback() {
                @Override
                public void onItemClicked(int position) {
                    // Tapping a row closes the dialog and is reported to the caller as a close.
                    if (permissonListener != null) {
                        permissonListener.onClickClose();
                    }
                    // groupsDialog is assigned below, once the builder's show() returns, which
                    // happens before any row can be tapped.
                    groupsDialog.dismiss();
                }

            });
            // autoDismiss(false) stops the buttons from closing the dialog on their own, so each
            // handler calls dismiss. With cancelable and canceledOnTouchOutside off, the only ways
            // to close it are the two buttons or a row tap.
            groupsDialog = new MaterialDialog.Builder(activity)
                    .title("需要已下权限才能使用哦~")
                    .adapter(adapter, null)
                    .autoDismiss(false)
                    .positiveText("立即授权").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The listener runs synchronously here, so the permission request
                            // starts before the dialog is dismissed.
                            startRequestPermission();
                            dialog.dismiss();
                        }
                    })
                    .negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            if (permissonListener != null) {
                                permissonListener.onClickClose();
                            }
                            dialog.dismiss();
                        }
                    })

                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .show();
        }
        return groupsDialog;
    }

    /**
     * Keeps the adapter entries whose isCheck is true, in list order, and hands them to the
     * listener.
     */
    private void startRequestPermission() {
        //获取选择权限的列表
        List<PermissionInfo> choosePermissions = adapter.getItems();
        // If every entry is unchecked, this empty list is still passed to onRequestPermission.
        List<PermissionInfo> requestPermissions = new ArrayList<>();
        for (PermissionInfo permissionInfo : choosePermissions) {
            if (permissionInfo.isCheck()) {
                requestPermissions.add(permissionInfo);
            }
        }
        if (permissonListener != null) {
            permissonListener.onRequestPermission(requestPermissions);
        }
    }

    public void dismiss() {
        // Does nothing if show() never built the dialog.
        if (groupsDialog != null) {
            groupsDialog.dismiss();
        }
    }

    /**
     * 获取默认要申请的权限
     */
    public static List<PermissionInfo> getDefaultRequestPermissionList() {
        // Each factory builds a new list of new entries on every call, so isCheck changes made
        // through one dialog's entries never reach another dialog.
        List<PermissionInfo> requestPermissions = new ArrayList<>();
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permissions_save).setPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE).setTitleResId(R.string.permission_save_title).setPermissionTipRes(R.string.permission_save_tip));
        return requestPermissions;
    }


    /**
     * 获取保存图片要申请的权限
     */
    public static List<PermissionInfo> getStorageRequestPermissionList() {
        List<PermissionInfo> requestPermissions = new ArrayList<>();
        // Same entry as the default list, but its tip resource is the image-saving text.
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permissions_save).setPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE).setTitleResId(R.string.permission_save_title).setPermissionTipRes(R.string.permission_save_image_tip));
        return requestPermissions;
    }

    /**
     * 获取相册要申请的权限
     */
    public static List<PermissionInfo> getAlbumRequestPermissionList() {
        List<PermissionInfo> requestPermissions = new ArrayList<>();
        // The album set asks for storage and camera, in that order.
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permissions_save).setPermissionName(Manifest.permission.WRITE_EXTERNAL_STORAGE).setTitleResId(R.string.permission_save_title).setPermissionTipRes(R.string.permission_save_image_tip));
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permissions_camera).setPermissionName(Manifest.permission.CAMERA).setTitleResId(R.string.permission_camera_title).setPermissionTipRes(R.string.permission_camera_tip));
        return requestPermissions;
    }


    /**
     * 获取日程助手 相关权限
     */
    public static List<PermissionInfo> getCalendarRequestPermissionList() {
        List<PermissionInfo> requestPermissions = new ArrayList<>();
        // The two calendar entries share one icon and differ in permission name, title and tip.
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permission_daily).setPermissionName(Manifest.permission.WRITE_CALENDAR).setTitleResId(R.string.permission_calendar_write_title).setPermissionTipRes(R.string.permission_calendar_write_tip));
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permission_daily).setPermissionName(Manifest.permission.READ_CALENDAR).setTitleResId(R.string.permission_calendar_read_title).setPermissionTipRes(R.string.permission_calendar_read_tip));
        return requestPermissions;
    }


    /**
     * 获取语音识别 权限
     */
    public static List<PermissionInfo> getVoiceRequestPermissionList() {
        List<PermissionInfo> requestPermissions = new ArrayList<>();
        requestPermissions.add(new PermissionInfo().setIconResId(R.drawable.ic_permissions_voice).setPermissionName(Manifest.permission.RECORD_AUDIO).setTitleResId(R.string.permission_audio_title).setPermissionTipRes(R.string.permission_audio_tip));
        return requestPermissions;
    }


}
