/*
 * Bmob record that pairs one uploaded backup file with the MemoUserBean who made it. Both are read
 * and written through plain getters and setters.
 */
package com.mibenia.duang.bean;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BmobFile;

public class MemoBackUpBean extends BmobObject {

    /**
     * 每次备份一份新文件，userid为备份时的userid;恢复时首先获取与当前用户id相同的备份文件，
     * 如果有，则直接从对应文件列表里进行恢复，若没有相同的用户id，从文件列表里按备份时间由近及远拉取
     */
    private BmobFile backUpFile;//备份文件

    /**
     * Stays null until setMemoUser is called, so a record can exist with no owner attached.
     */
    private MemoUserBean memoUser;

    public BmobFile getBackUpFile() {
        return backUpFile;
    }

    public void setBackUpFile(BmobFile backUpFile) {
        this.backUpFile = backUpFile;
    }

    public MemoUserBean getMemoUser() {
        return memoUser;
    }

    public void setMemoUser(MemoUserBean memoUser) {
        this.memoUser = memoUser;
    }

}
