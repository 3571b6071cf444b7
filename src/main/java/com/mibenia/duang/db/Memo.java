/*
 * Serializable holder for one memo row, which MemoDao builds through the fourteen-argument
 * constructor or fills through the setters and reads back through the getters.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 备忘录
 */
public class Memo implements Serializable {

    /**
     * Fixed version id for Java serialization; changing it makes Memo objects serialized under the
     * old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Parameter order follows MemoDao's column order 0 to 13, which readEntity relies on when it
     * calls this constructor.
     */
    public Memo(Long id, String mContent, String mCreatedTime, String mUpdatedTime, String mHash, int mOrder, String mLastSyncTime, String mStatus, String mGuid, String mEnid, String mWallId, String mAttributes, int mCursorPosition, int mSyncStatus) {
        this.id = id;
        this.mContent = mContent;
        this.mCreatedTime = mCreatedTime;
        this.mUpdatedTime = mUpdatedTime;
        this.mHash = mHash;
        this.mOrder = mOrder;
        this.mLastSyncTime = mLastSyncTime;
        this.mStatus = mStatus;
        this.mGuid = mGuid;
        this.mEnid = mEnid;
        this.mWallId = mWallId;
        this.mAttributes = mAttributes;
        this.mCursorPosition = mCursorPosition;
        this.mSyncStatus = mSyncStatus;
    }

    /**
     * Leaves id and every text field null and the three int fields 0.
     */
    public Memo() {
    }

    /**
     * Null until the row is inserted; MemoDao.updateKeyAfterInsert then sets it to the new row id.
     */
    public Long id;

    /**
     * Note 内容
     */
    public String mContent;

    /**
     * 创建时间
     */
    public String mCreatedTime;

    /**
     * 更新时间
     */
    public String mUpdatedTime;

    /**
     * hash
     */
    public String mHash;

    /**
     * memo顺序
     */
    public int mOrder;


    /**
     * 上次同步时间
     */
    public String mLastSyncTime;

    /**
     * 当前状态
     */
    public String mStatus;

    /**
     * GUID
     */
    public String mGuid;

    /**
     * ENID
     */
    public String mEnid;

    /**
     * WALL ID
     */
    public String mWallId;

    /**
     * 属性
     */
    public String mAttributes;


    /**
     * 光标位置记忆
     */
    public int mCursorPosition;

    /**
     * 同步状态
     */
    public int mSyncStatus;

    public Long getId() {
        return id;
    }

    /**
     * MemoDao calls this after an insert and when refilling a memo from a cursor.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getMContent() {
        return mContent;
    }

    public void setMContent(String mContent) {
        this.mContent = mContent;
    }

    public String getMCreatedTime() {
        return mCreatedTime;
    }

    public void setMCreatedTime(String mCreatedTime) {
        this.mCreatedTime = mCreatedTime;
    }

    public String getMUpdatedTime() {
        return mUpdatedTime;
    }

    public void setMUpdatedTime(String mUpdatedTime) {
        this.mUpdatedTime = mUpdatedTime;
    }

    public String getMHash() {
        return mHash;
    }

    public void setMHash(String mHash) {
        this.mHash = mHash;
    }

    /**
     * Being an int, the order is never null, and it is 0 when never set; MemoDao binds it without
     * a null check.
     */
    public int getMOrder() {
        return mOrder;
    }

    public void setMOrder(int mOrder) {
        this.mOrder = mOrder;
    }

    public String getMLastSyncTime() {
        return mLastSyncTime;
    }

    public void setMLastSyncTime(String mLastSyncTime) {
        this.mLastSyncTime = mLastSyncTime;
    }

    public String getMStatus() {
        return mStatus;
    }

    public void setMStatus(String mStatus) {
        this.mStatus = mStatus;
    }

    public String getMGuid() {
        return mGuid;
    }

    public void setMGuid(String mGuid) {
        this.mGuid = mGuid;
    }

    public String getMEnid() {
        return mEnid;
    }

    public void setMEnid(String mEnid) {
        this.mEnid = mEnid;
    }

    public String getMWallId() {
        return mWallId;
    }

    public void setMWallId(String mWallId) {
        this.mWallId = mWallId;
    }

    public String getMAttributes() {
        return mAttributes;
    }

    public void setMAttributes(String mAttributes) {
        this.mAttributes = mAttributes;
    }

    /**
     * Also a plain int, stored in a NOT NULL column, so an unset position is saved as 0.
     */
    public int getMCursorPosition() {
        return mCursorPosition;
    }

    public void setMCursorPosition(int mCursorPosition) {
        this.mCursorPosition = mCursorPosition;
    }

    public int getMSyncStatus() {
        return mSyncStatus;
    }

    public void setMSyncStatus(int mSyncStatus) {
        this.mSyncStatus = mSyncStatus;
    }
}
