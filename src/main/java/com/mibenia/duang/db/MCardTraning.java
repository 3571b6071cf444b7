package com.mibenia.duang.db;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 背诵记录
 */
public class MCardTraning implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id; //数据库主键，为null时自动分配
    public long groupId; //所属卡组
    public int traningCardNum; //背诵卡片数
    public long traningCostTime; //用时
    public String traningDate; //背诵时间
    public List<MCardTraningItem> mCardTraningItemList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MCardTraningDao myDao;

    public MCardTraning() {
    }

    public MCardTraning(Long id, long groupId, int traningCardNum, long traningCostTime, String traningDate) {
        this.id = id;
        this.groupId = groupId;
        this.traningCardNum = traningCardNum;
        this.traningCostTime = traningCostTime;
        this.traningDate = traningDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getTraningCardNum() {
        return traningCardNum;
    }

    public void setTraningCardNum(int traningCardNum) {
        this.traningCardNum = traningCardNum;
    }

    public long getTraningCostTime() {
        return traningCostTime;
    }

    public void setTraningCostTime(long traningCostTime) {
        this.traningCostTime = traningCostTime;
    }

    public String getTraningDate() {
        return traningDate;
    }

    public void setTraningDate(String traningDate) {
        this.traningDate = traningDate;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MCardTraningItem> getMCardTraningItemList() {
        if (mCardTraningItemList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MCardTraningItemDao targetDao = daoSession.getMCardTraningItemDao();
            List<MCardTraningItem> mCardTraningItemListNew = targetDao._queryMCardTraning_MCardTraningItemList(id);
            synchronized (this) {
                if (mCardTraningItemList == null) {
                    mCardTraningItemList = mCardTraningItemListNew;
                }
            }
        }
        return mCardTraningItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMCardTraningItemList() {
        mCardTraningItemList = null;
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMCardTraningDao() : null;
    }

}
