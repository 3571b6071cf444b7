/*
 * Requests a set of Android runtime permissions through RxPermissions, counts each result against
 * which permissions are treated as necessary, and reports the outcome through a
 * PermissionsResultCallBack. A Builder collects the permission names, tip texts, necessity lists
 * and flags, and buildAndRequest creates a manager and starts the request at once. Each result
 * updates counters, and a denied necessary permission adds the tip found at the same position.
 * Once as many results as were requested have arrived, one outcome branch fires. When a necessary
 * permission was refused without a rationale and the dialog flag is on, a dialog offers to open
 * the app's settings screen, and its buttons end the request instead. Helper methods join tip
 * strings with a full-width comma and a suffix resource.
 */
package com.mibenia.duang.permissions;

import android.Manifest;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.R;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * PermissionsManager
 * <br> 权限管理简单实现类
 */
public class PermissionsManager {

    private static String TAG = "PermissionsManager";

    /**
     * Only picks the negative button label of the settings dialog; it is passed straight through
     * to showPermissionsSettingDialog.
     */
    private boolean isExitApp = false;

    /**
     * Names handed to requestEach; its length is the number of results the subscriber waits for
     * before choosing an outcome.
     */
    private String[] permissions;
    /**
     * String tips take precedence over resource tips, and both are indexed by a permission's
     * position in permissions.
     */
    private String[] permissionTips;
    private int[] permissionResTips;
    /**
     * Tips of denied necessary permissions in the order they arrived, cleared at the start of a
     * request and joined by getContentTxt for the dialog.
     */
    private List<String> disallowedPermissionTipList;
    //必要权限列表
    private List<String> necessityPermissions;
    //非必要权限列表
    private List<String> notNecessityPermissions;

    /**
     * May be null; every call on it is guarded.
     */
    private PermissionsResultCallBack permissionsResultCallBack;
    /**
     * 是否提示用户开启无法求权限
     * <br> true 是
     * <br> false 否
     */
    private boolean isShowCustomRequestPermissionDialog;

    /**
     * Results received so far in this request, also used as a 1-based position when picking a tip.
     */
    private int permissionCount;
    /**
     * Necessary permissions denied with no rationale left to show, which the code treats as
     * permanently refused.
     */
    private int cancelPermission;
    private int grantedSucess;
    /**
     * Results for permissions judged not necessary, counted whether granted or not; it is
     * subtracted from the total when deciding success.
     */
    private int notNecessityCount;

    private FragmentActivity mActivity;
    /**
     * Created on each request and null until then, which makes isAllow return true.
     */
    RxPermissions rxPermission ;

    private PermissionsManager(Builder builder, FragmentActivity activity){
        this.mActivity = activity;
        this.permissions = builder.permissions;
        this.permissionTips = builder.permissionTips;
        this.permissionResTips = builder.permissionResTips;
        this.permissionsResultCallBack = builder.permissionsResultCallBack;
        this.isShowCustomRequestPermissionDialog = builder.isShowCustomRequestPermissionDialog;
        this.isExitApp = builder.isExitApp;
        this.necessityPermissions = builder.necessityPermissions;
        this.notNecessityPermissions = builder.notNecessityPermissions;
        disallowedPermissionTipList = new ArrayList<>();
    }

    /**
     * Set once any result arrives, and passed to oncompleted so the caller can tell whether
     * results were received.
     */
    boolean isFromAccept=false;
    private void requestPermissions(){
        // These counters must start at zero because the final check compares them with
        // permissions.length.
        permissionCount = 0;
        cancelPermission = 0;
        grantedSucess = 0;
        //每次请求清空错误提示
        disallowedPermissionTipList.clear();
        rxPermission = new RxPermissions(mActivity);
        // requestEach emits one Permission per requested name, and the subscriber below counts
        // them one at a time.
        rxPermission
                .requestEach(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        isFromAccept = true;
                        permissionCount ++ ;
                        // Necessary grants count toward success; other grants only raise
                        // notNecessityCount.
                        if (permission.granted) {
                            if(isNecessityPermission(permission.name)){
                                grantedSucess++;
                            }else {
                                notNecessityCount ++;
                            }
                        } else {
                            // Denied while a rationale may still be shown, so the user can be
                            // asked again; a necessary permission gets its tip but does not raise
                            // cancelPermission.
                            if (permission.shouldShowRequestPermissionRationale) {
                                if(isNecessityPermission(permission.name)){
                                    addDisallowedPermissionTip(permissionCount);
                                }else{
                                    notNecessityCount++;
                                }
                            } else {
                                // Denied with no rationale, the permanent refusal case; a
                                // necessary permission raises cancelPermission, which later
                                // decides whether the settings dialog path is taken.
                                if(isNecessityPermission(permission.name)){
                                    cancelPermission++;
                                    addDisallowedPermissionTip(permissionCount);
                                }else{
                                    notNecessityCount++;
                                }
                            }
                        }

                        // The outcome is decided only on the last result, when permissionCount
                        // reaches the number requested.
                        if (permissionCount == permissions.length) {
                            // Example: three permissions, one not necessary and two necessary
                            // granted gives 2 >= 3 - 1, so it succeeds; with only one granted it
                            // falls to the denial branches.
                            if (grantedSucess >= permissions.length - notNecessityCount) {
                                //同意授权权限
                                if(necessityPermissions != null && necessityPermissions.size() > 0){
                                    if (permissionsResultCallBack != null) {
                                        permissionsResultCallBack.onGrantedSuccess();
                                        permissionsResultCallBack.onRequestFinish();
                                    }
                                }else {
                                    // Reached with a null or empty necessity list; isAllow asks
                                    // RxPermissions whether each listed name is currently granted.
                                    if(necessityPermissions == null || isAllow(necessityPermissions)){
                                        if (permissionsResultCallBack != null) {
                                            permissionsResultCallBack.onGrantedSuccess();
                                            permissionsResultCallBack.onRequestFinish();
                                        }
                                    }else {
                                        if (permissionsResultCallBack != null) {
                                            permissionsResultCallBack.onForbidPermissionWithoutNoMoreTip();
                                            permissionsResultCallBack.onRequestFinish();
                                        }
                                    }
                                }
                            } else {
                                // cancelPermission above zero means at least one necessary
                                // permission was permanently refused.
                                if (cancelPermission > 0) {
                                    //永久拒绝权限
                                    if (permissionsResultCallBack != null) {
                                        permissionsResultCallBack.onForbidPermissionWithNoMoreTip();
                                    }
                                    // With the dialog off the request ends here; otherwise
                                    // onRequestFinish comes later from one of the dialog buttons.
                                    if (!isShowCustomRequestPermissionDialog) {
                                        if (permissionsResultCallBack != null) {
                                            permissionsResultCallBack.onRequestFinish();
                                        }
                                    } else {
                                        // The dialog text comes from the tips collected for denied
                                        // necessary permissions, and is empty if none matched a
                                        // tip.
                                        showPermissionsSettingDialog(mActivity, getContentTxt(), permissionsResultCallBack,isExitApp);
                                    }
                                } else {
                                    //仅仅是请求某一个权限拒绝了某个权限，不影响后续页面的执行
                                    if (permissionsResultCallBack != null) {
                                        permissionsResultCallBack.onForbidPermissionWithoutNoMoreTip();
                                        permissionsResultCallBack.onRequestFinish();
                                    }
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are only printed; no outcome callback is made, and RxJava does not
                    // run the completion action after an error.
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                }, new Action() {
                    // Runs after every result has been handled, so oncompleted follows the outcome
                    // callbacks but may come before a dialog button is pressed.
                    @Override
                    public void run() throws Exception {
                        if(permissionsResultCallBack != null)
                            permissionsResultCallBack.oncompleted(isFromAccept);
                    }
                });
    }


    /**
     * showPermissionsSettingDialog
     *
     * @param context
     * @param content
     * @param permissionsResultCallBack
     * @param isExitApp  是否为退出APP
     */
    public void showPermissionsSettingDialog(final Context context, String content, final PermissionsResultCallBack permissionsResultCallBack, final boolean isExitApp) {
        // isExitApp only changes the negative button label; neither button handler below reads it.
        int negativeString = 0;
        if (isExitApp) {
            negativeString = R.string.common_request_permission_exit_app;
        } else {
            negativeString = R.string.common_request_permission_cancle;
        }
        new MaterialDialog.Builder(context)
                .title(R.string.common_request_permission_title)
                .content(content)
                .positiveText(R.string.common_request_permission_to_setting)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Opens the app's settings screen, then reports onGoPermissionSetting and
                        // ends the request without waiting for the user to return.
                        dialog.dismiss();
                        //前往授权
                        PermissionsSettingUtil permissionsSettingUtil = new PermissionsSettingUtil(context);
                        permissionsSettingUtil.jumpPermissionSetting();
                        if (permissionsResultCallBack != null) {
                            permissionsResultCallBack.onGoPermissionSetting();
                            permissionsResultCallBack.onRequestFinish();
                        }
                    }
                })
                .negativeText(negativeString)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Reports the cancellation and ends the request.
                        dialog.dismiss();
                        //取消权限授权
                        if (permissionsResultCallBack != null) {
                            permissionsResultCallBack.onCanclePermissionSetting();
                            permissionsResultCallBack.onRequestFinish();
                        }
                    }
                }).show();
    }


    /**
     * 检查权限是否是必要的
     *
     * @param psermissionName
     * @return
     */
    private boolean isNecessityPermission(String psermissionName) {
        // When the necessity list is non-empty every name counts as necessary; otherwise a name is
        // necessary unless it is in notNecessityPermissions, which must then be set. Example: no
        // necessity list and notNecessityPermissions of CAMERA makes CAMERA optional and every
        // other name necessary.
        if ((necessityPermissions != null && necessityPermissions.size() > 0) || !notNecessityPermissions.contains(psermissionName)) {
            return true;
        }
        return false;
    }


    /**
     * isAllow
     * <br> 检查列表中的权限是否已全部授予
     *
     * @return true 继续操作 ; false 阻断 等待下一次去拿权限
     */
    private boolean isAllow(List<String> permissions) {

        // Before any request there is no RxPermissions to ask, so the check passes.
        if (rxPermission == null) {
            return true;
        }
        List<String> permissionsName = permissions;
        // Stops at the first name not granted; an empty list passes.
        for (String permissionString : permissionsName) {
            if (!rxPermission.isGranted(permissionString)) {
                return false;
            }
        }
        return true;
    }


    private void addDisallowedPermissionTip(int permissionCount) {
        // permissionCount is 1-based, so the first result maps to index 0. Example: with two tips,
        // a third denied permission gives index 2, past the end, so no tip is added.
        int permissionPossition = permissionCount - 1;
        try {
            if (permissionTips != null && permissionTips.length > 0) {
                if (permissionPossition <= permissionTips.length - 1) {
                    disallowedPermissionTipList.add(permissionTips[permissionPossition]);
                }
            } else if (permissionResTips != null && permissionResTips.length > 0) {
                if (permissionPossition <= permissionResTips.length - 1) {
                    disallowedPermissionTipList.add(getString(permissionResTips[permissionPossition]));
                }
            }
        } catch (Exception e) {
            // A failing resource lookup is only printed, so one bad tip id does not stop the
            // result handling.
            e.printStackTrace();
        }
    }


    /**
     * 获取提权错误提示
     *
     * @return
     */
    public String getContentTxt() {
        // Returns an empty string when no tip was collected.
        if (disallowedPermissionTipList != null && disallowedPermissionTipList.size() > 0) {
            return getContentTxt(disallowedPermissionTipList);
        }
        return "";
    }


    /**
     * 获取提权错误提示
     *
     * @return
     */
    public String getContentTxt(List<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return "";
        }
        StringBuilder contentBuilder = new StringBuilder();
        int permissionTipSize = permissions.size();
        for (int i = 0; i < permissionTipSize; i++) {
            String permissionTipStr = permissions.get(i);
            contentBuilder.append(permissionTipStr);
            // Items are joined by a full-width comma and the suffix string goes after the last
            // one. Example: tips A and B give A，B followed by the suffix.
            if (i == permissionTipSize - 1) {
                contentBuilder.append(getString(R.string.common_permission_suffix));
            } else {
                contentBuilder.append("，");
            }
        }
        return contentBuilder.toString();
    }


    /**
     * 获取String
     *
     * @param resId
     * @return
     */
    public String getString(int resId) {
        // Needs the activity given to buildAndRequest.
        return mActivity.getString(resId);
    }

    /**
     * 通过权限资源数组获取权限提示文案
     * @param resId
     * @return
     */
    public String getPermissionTip(int... resId) {
        // Each id is resolved to text and joined as in getContentTxt; a null or empty array gives
        // an empty string.
        if (resId != null && resId.length > 0) {
            List<String> permissionList = new ArrayList<>();
            for (int id : resId) {
                permissionList.add(getString(id));
            }
            return getContentTxt(permissionList);
        }
        return "";
    }


    /**
     * Collects the settings for one request; each setter returns the builder so calls chain, and a
     * later call replaces an earlier value.
     */
    public static class Builder {
        private String[] permissions;
        private String[] permissionTips;
        private int[] permissionResTips;
        //必要权限列表
        private List<String> necessityPermissions;
        //非必要权限列表
        private List<String> notNecessityPermissions;

        /**
         * The settings dialog is shown by default when a necessary permission is permanently
         * refused.
         */
        private boolean isShowCustomRequestPermissionDialog = true;
        private boolean isExitApp;
        private PermissionsResultCallBack permissionsResultCallBack;

        public Builder() {
        }

        /**
         * 设置请求的权限
         *
         * @param permissions
         * @return
         */
        public Builder requestPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /**
         * 设置权限错误提示
         *
         * @param permissionTips
         * @return
         */
        public Builder setPermissionsTip(String... permissionTips) {
            this.permissionTips = permissionTips;
            return this;
        }


        /**
         * 必要权限
         * @param necessityPermissions
         * @return
         */
        public Builder setNecessityPermissions(String... necessityPermissions) {
            // Arrays.asList gives a fixed-size list backed by the argument array; a non-empty list
            // makes every requested permission count as necessary.
            this.necessityPermissions = Arrays.asList(necessityPermissions);
            return this;
        }

        /**
         * 非必要权限
         * @param notNecessityPermissions
         * @return
         */
        public Builder setNotNecessityPermissions(String... notNecessityPermissions) {
            this.notNecessityPermissions = Arrays.asList(notNecessityPermissions);
            return this;
        }

        /**
         * setPermissionsTip
         * @param resId
         * @return
         */
        public Builder setPermissionsTip(int... resId) {
            // Used only when no string tips were set, since string tips are checked first.
            this.permissionResTips = resId;
            return this;
        }

        /**
         * 设置是否提示用户开启无法求权限
         * <br> true 是
         * <br> false 否
         *
         * @param isShowCustomRequestPermissionDialog
         * @return
         */
        public Builder setShowCustomRequestPermissionDialog(boolean isShowCustomRequestPermissionDialog) {
            this.isShowCustomRequestPermissionDialog = isShowCustomRequestPermissionDialog;
            return this;
        }

        /**
         * 是否为退出APP
         *
         * @param isExitApp
         * @return
         */
        public Builder setExitApp(boolean isExitApp) {
            this.isExitApp = isExitApp;
            return this;
        }

        public Builder setPermissionsResultCallBack(PermissionsResultCallBack permissionsResultCallBack) {
            this.permissionsResultCallBack = permissionsResultCallBack;
            return this;
        }

        public void buildAndRequest(FragmentActivity activity) {
            // Each call builds a fresh manager, so counters and tips never carry over between
            // requests.
            PermissionsManager permissionsManager = new PermissionsManager(this, activity);
            permissionsManager.requestPermissions();
        }

    }


    //快速处理: 拍摄/打电话等待
    //主要是要根据权限的组来 确定
    public static void processChoosePermissions(FragmentActivity context,List<PermissionInfo> permissionInfos,SimplePermissionsResultCallBack back){
        // The parallel lists keep each permission and its title resource at the same index, which
        // addDisallowedPermissionTip relies on.
        List<String> temPermission = new ArrayList<>();
        List<Integer> temTitleResId = new ArrayList<>();
        for( PermissionInfo info :permissionInfos){
            temPermission.add(info.getPermissionName());
            temTitleResId.add(info.getTitleResId());
        }

        String[] permissions = new String[temPermission.size()];
        temPermission.toArray(permissions);

        int permissionsTipTemp[] = new int[temTitleResId.size()];
        for(int i = 0; i < temTitleResId.size();i++){
            permissionsTipTemp[i]= temTitleResId.get(i);
        }

        // The necessity list is non-empty, so every permission in permissionInfos is treated as
        // necessary, not only the four named; the dialog stays on by default and isExitApp stays
        // false.
        new PermissionsManager.Builder()
                .requestPermissions(permissions)
                .setPermissionsTip(permissionsTipTemp)
                .setNecessityPermissions(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_CALENDAR)
                .setPermissionsResultCallBack(back)
                .buildAndRequest(context);

    }


}
