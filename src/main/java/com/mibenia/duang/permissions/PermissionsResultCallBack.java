package com.mibenia.duang.permissions;

/**
 * PermissionsResultCallBack
 *
 */

public interface PermissionsResultCallBack {

    /**
     * 完成,需要根据是否还有权限继续下一步
     * @param isAccept
     */
    public void oncompleted(boolean isAccept);

    /**
     * 授权成功
     *
     */
    public void onGrantedSuccess();

    /**
     * 将权限永久拒绝,且不再提示
     *
     */
    void onForbidPermissionWithNoMoreTip();

    /**
     * 拒绝权限，但是没有永久拒绝
     *
     */
    void onForbidPermissionWithoutNoMoreTip();

    /**
     * 去系统设置权限界面
     *
     */
    public void onGoPermissionSetting();

    /**
     * 取消权限修改
     *
     */
    public void onCanclePermissionSetting();

    /**
     * 请求结束/权限请求完成
     *
     */
    public void onRequestFinish();
}
