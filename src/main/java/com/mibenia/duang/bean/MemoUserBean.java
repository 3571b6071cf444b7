/*
 * Extends the Bmob user with profile fields (nickname, avatar URL, open id) and account fields
 * (VIP level, cloud backup count, VIP end date). Each field sits behind a getter and setter.
 */
package com.mibenia.duang.bean;

import cn.bmob.v3.BmobUser;

public class MemoUserBean extends BmobUser {
    private String nickname;

    /**
     * 头像url
     */
    private String avatarUrl;

    private String openId;

    /**
     * The VIP level and backup count are Integer rather than int, so they stay null until set.
     * Unboxing them into an int while null throws, and callers must check first.
     */
    private Integer vipType;//用户vip等级

    private Integer backUpTimes;//云备份次数

    /**
     * The end date is kept as text, and nothing here checks its format.
     */
    private String vipEndDate;//vip到期时间


    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Integer getVipType() {
        return vipType;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setVipType(Integer vipType) {
        this.vipType = vipType;
    }

    public Integer getBackUpTimes() {
        return backUpTimes;
    }

    public void setBackUpTimes(Integer backUpTimes) {
        this.backUpTimes = backUpTimes;
    }

    public String getVipEndDate() {
        return vipEndDate;
    }

    public void setVipEndDate(String vipEndDate) {
        this.vipEndDate = vipEndDate;
    }

}
