/*
 * Provides two entry points that ask the user for a fixed permission set and report a single
 * success or fail to the caller. On API 23 and above, a PermissionsDialog first drops the
 * permissions that are already granted. When none remain it reports success at once; otherwise it
 * shows a dialog whose grant button passes the checked entries to
 * PermissionsManager.processChoosePermissions. Below API 23 the request is skipped and success is
 * reported. The two methods differ only in the permission list they pass.
 */
package com.mibenia.duang.permissions;

import android.os.Build;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

public class PermissionUtils {
    /**
     * Receives the outcome: success when the permissions are already held, granted, or not asked
     * for below API 23; fail on cancel or denial.
     */
    public interface OnPermissionGrandListener {
        void success();

        void fail();
    }

    /**
     * Asks for the calendar set, which is WRITE_CALENDAR and READ_CALENDAR.
     */
    public static void grandCalendarPermission(final FragmentActivity activity, final OnPermissionGrandListener onPermissionGrandListener) {
        // Runtime permission prompts exist only from API 23; on older platforms permissions are
        // granted at install, so success is reported straight away.
        if (Build.VERSION.SDK_INT >= 23) {
            // The dialog's constructor filters this list down to the permissions not yet granted.
            PermissionsDialog dialog = new PermissionsDialog(activity, PermissionsDialog.getCalendarRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {

                @Override
                public void onClickClose() {
                    // Also fired when the user taps a row, since PermissionsDialog reports row
                    // taps as a close.
                    onPermissionGrandListener.fail();
                }

                @Override
                public void onNoNeedShow() {
                    // Fired when every listed permission is already granted; in that case no
                    // dialog appears.
                    onPermissionGrandListener.success();
                }

                @Override
                public void onRequestPermission(List<PermissionInfo> requestPermissions) {
                    // A denial inside the system prompt calls fail() as tapping Cancel in the
                    // dialog does; after "don't ask again", cancelling the settings prompt does.
                    PermissionsManager.processChoosePermissions(activity, requestPermissions, new SimplePermissionsResultCallBack() {
                        @Override
                        public void onGrantedSuccess() {
                            onPermissionGrandListener.success();
                        }

                        @Override
                        public void onForbidPermissionWithoutNoMoreTip() {
                            onPermissionGrandListener.fail();
                        }

                        @Override
                        public void onCanclePermissionSetting() {
                            onPermissionGrandListener.fail();
                        }
                    });
                }
            });
            // show() either calls onNoNeedShow synchronously or displays the dialog, and its
            // returned dialog is not kept.
            dialog.show();
        } else {
            onPermissionGrandListener.success();
        }
    }

    /**
     * Same flow as grandCalendarPermission, but with the default list, which holds only
     * WRITE_EXTERNAL_STORAGE.
     */
    public static void grandStoragePermission(final FragmentActivity activity, final OnPermissionGrandListener onPermissionGrandListener) {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionsDialog dialog = new PermissionsDialog(activity, PermissionsDialog.getDefaultRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {

                @Override
                public void onClickClose() {
                    onPermissionGrandListener.fail();
                }

                @Override
                public void onNoNeedShow() {
                    onPermissionGrandListener.success();
                }

                @Override
                public void onRequestPermission(List<PermissionInfo> requestPermissions) {
                    // requestPermissions holds only the checked rows, which is every ungranted
                    // one, since isCheck starts as true.
                    PermissionsManager.processChoosePermissions(activity, requestPermissions, new SimplePermissionsResultCallBack() {
                        @Override
                        public void onGrantedSuccess() {
                            onPermissionGrandListener.success();
                        }

                        @Override
                        public void onForbidPermissionWithoutNoMoreTip() {
                            onPermissionGrandListener.fail();
                        }

                        @Override
                        public void onCanclePermissionSetting() {
                            onPermissionGrandListener.fail();
                        }
                    });
                }
            });
            dialog.show();
        } else {
            // Older platforms grant at install, so the caller proceeds without any dialog.
            onPermissionGrandListener.success();
        }
    }
}
