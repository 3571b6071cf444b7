/*
 * Bmob cloud record that links an activation code and its code type to the MemoUserBean that used
 * it and to the device info it was used on. Each field has a plain getter and setter.
 */
package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;

public class ActivationBean extends BmobObject {

    private String activationCode;//激活码

    private MemoUserBean memoUser;
    private String deviceInfo;
    /**
     * An int, so a record that never had a type set reads 0.
     */
    private int codeType;//激活码类型

    public MemoUserBean getMemoUser() {
        return memoUser;
    }

    public void setMemoUser(MemoUserBean memoUser) {
        this.memoUser = memoUser;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }


    public String getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public int getCodeType() {
        return codeType;
    }

    public void setCodeType(int codeType) {
        this.codeType = codeType;
    }
}
