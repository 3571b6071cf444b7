package com.mibenia.duang.db;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 卡片
 */
public class MCard implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public long groupId; //所属卡组
    public String name; //名称(第一项内容)
    public String date; //创建时间
    public int difficulty; //-1:新卡片 1:困难 2:一般 3:简单
    public String traningDate; //最近一次背诵时间
    public List<MCardItem> mCardItemList;
    public List<MCardTraningItem> mCardTraningItemList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MCardDao myDao;

    public MCard() {
    }

    public MCard(long id, long groupId, String name, String date, int difficulty, String traningDate) {
        this.id = id;
        this.groupId = groupId;
        this.name = name;
        this.date = date;
        this.difficulty = difficulty;
        this.traningDate = traningDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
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
    public List<MCardItem> getMCardItemList() {
        if (mCardItemList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MCardItemDao targetDao = daoSession.getMCardItemDao();
            List<MCardItem> mCardItemListNew = targetDao._queryMCard_MCardItemList(id);
            synchronized (this) {
                if (mCardItemList == null) {
                    mCardItemList = mCardItemListNew;
                }
            }
        }
        return mCardItemList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMCardItemList() {
        mCardItemList = null;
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
            List<MCardTraningItem> mCardTraningItemListNew = targetDao._queryMCard_MCardTraningItemList(id);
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
        myDao = daoSession != null ? daoSession.getMCardDao() : null;
    }

}
