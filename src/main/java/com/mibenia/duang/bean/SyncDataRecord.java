/*
 * Bmob record of one user's sync state. It holds the current full backup file with its version,
 * the previous full version with the incremental file made against it, and the current incremental
 * file with its version. Every field is private and reached through a getter and setter pair.
 */
package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class SyncDataRecord extends BmobObject {

    /**
     * 用户信息
     */
    private MemoUserBean user;

    /**
     * 全量备份版本号
     */
    private int fullVersion;
    /**
     * 全量备份文件
     */
    private BmobFile fullFile;

    /**
     * 上次全量备份版本号
     */
    private int preFullVersion;
    /**
     * 上次全量备份的增量备份文件
     */
    private BmobFile preIncreFile;

    /**
     * 增量备份版本号
     */
    private int increVersion;
    /**
     * 增量备份文件
     */
    private BmobFile increFile;


    public MemoUserBean getUser() {
        return user;
    }

    public void setUser(MemoUserBean user) {
        this.user = user;
    }

    public int getFullVersion() {
        return fullVersion;
    }

    public void setFullVersion(int fullVersion) {
        this.fullVersion = fullVersion;
    }

    public BmobFile getFullFile() {
        return fullFile;
    }

    public void setFullFile(BmobFile fullFile) {
        this.fullFile = fullFile;
    }

    public int getIncreVersion() {
        return increVersion;
    }

    public void setIncreVersion(int increVersion) {
        this.increVersion = increVersion;
    }

    public BmobFile getIncreFile() {
        return increFile;
    }

    public void setIncreFile(BmobFile increFile) {
        this.increFile = increFile;
    }

    public int getPreFullVersion() {
        return preFullVersion;
    }

    public void setPreFullVersion(int preFullVersion) {
        this.preFullVersion = preFullVersion;
    }

    public BmobFile getPreIncreFile() {
        return preIncreFile;
    }

    public void setPreIncreFile(BmobFile preIncreFile) {
        this.preIncreFile = preIncreFile;
    }

}
