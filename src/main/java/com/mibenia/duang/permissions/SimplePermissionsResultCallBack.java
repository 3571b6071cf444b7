/*
 * Implements every PermissionsResultCallBack method with an empty body, so a caller can subclass
 * it and override only the events it needs.
 */
package com.mibenia.duang.permissions;

/**
 * SimplePermissionsResultCallBack
 * <br> 因为平常需要的回调都是必须的, 当然也有其他情况,所以提供 Simple,但是需要别的请提供
 * 的时候移除继承 ,直接实现
 */
public class SimplePermissionsResultCallBack implements PermissionsResultCallBack {
    /**
     * isAccept is true when at least one permission result arrived before completion.
     */
    @Override
    public void oncompleted(boolean isAccept) {

    }

    @Override
    public void onGrantedSuccess() {

    }

    @Override
    public void onForbidPermissionWithNoMoreTip() {

    }

    @Override
    public void onForbidPermissionWithoutNoMoreTip() {

    }

    @Override
    public void onGoPermissionSetting() {

    }

    @Override
    public void onCanclePermissionSetting() {

    }

    @Override
    public void onRequestFinish() {

    }
}
