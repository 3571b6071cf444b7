package com.mibenia.duang.db;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * 卡组
 */
public class MCardGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public String name; //卡组名
    public String createDate; //创建时间
    public String bgImage; //封面图
    public String templateJson; //卡片模板(CardTemplate的JSON)
    public int status; //0:正常
    public int totalCard; //卡片总数
    public int dayCardNum; //每日新卡片数
    public int smartRemove; //智能移除
    public int newCardFirst; //1:新卡片优先
    public int mTime; //每张卡片的记忆时间
    public int autoShow; //1:自动显示答案
    public int autoShowTime; //自动显示答案的时间
    public int dailyCardsNum; //今日新卡片数
    public int reviewCardsNum; //待复习卡片数
    public int diffNoneCardsNum; //新卡片数
    public int diffNormalCardsNum; //一般卡片数
    public int diffEasyCardsNum; //简单卡片数
    public int diffHardCardsNum; //困难卡片数
    public List<MCard> mCardList;
    public List<MCardTraning> mCardTraningList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MCardGroupDao myDao;

    public MCardGroup() {
    }

    public MCardGroup(long id, String name, String createDate, String bgImage, String templateJson, int status, int totalCard, int dayCardNum, int smartRemove, int newCardFirst, int mTime, int autoShow, int autoShowTime) {
        this.id = id;
        this.name = name;
        this.createDate = createDate;
        this.bgImage = bgImage;
        this.templateJson = templateJson;
        this.status = status;
        this.totalCard = totalCard;
        this.dayCardNum = dayCardNum;
        this.smartRemove = smartRemove;
        this.newCardFirst = newCardFirst;
        this.mTime = mTime;
        this.autoShow = autoShow;
        this.autoShowTime = autoShowTime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public String getTemplateJson() {
        return templateJson;
    }

    public void setTemplateJson(String templateJson) {
        this.templateJson = templateJson;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalCard() {
        return totalCard;
    }

    public void setTotalCard(int totalCard) {
        this.totalCard = totalCard;
    }

    public int getDayCardNum() {
        return dayCardNum;
    }

    public void setDayCardNum(int dayCardNum) {
        this.dayCardNum = dayCardNum;
    }

    public int getSmartRemove() {
        return smartRemove;
    }

    public void setSmartRemove(int smartRemove) {
        this.smartRemove = smartRemove;
    }

    public int getNewCardFirst() {
        return newCardFirst;
    }

    public void setNewCardFirst(int newCardFirst) {
        this.newCardFirst = newCardFirst;
    }

    public int getMTime() {
        return mTime;
    }

    public void setMTime(int mTime) {
        this.mTime = mTime;
    }

    public int getAutoShow() {
        return autoShow;
    }

    public void setAutoShow(int autoShow) {
        this.autoShow = autoShow;
    }

    public int getAutoShowTime() {
        return autoShowTime;
    }

    public void setAutoShowTime(int autoShowTime) {
        this.autoShowTime = autoShowTime;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MCard> getMCardList() {
        if (mCardList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MCardDao targetDao = daoSession.getMCardDao();
            List<MCard> mCardListNew = targetDao._queryMCardGroup_MCardList(id);
            synchronized (this) {
                if (mCardList == null) {
                    mCardList = mCardListNew;
                }
            }
        }
        return mCardList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMCardList() {
        mCardList = null;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<MCardTraning> getMCardTraningList() {
        if (mCardTraningList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MCardTraningDao targetDao = daoSession.getMCardTraningDao();
            List<MCardTraning> mCardTraningListNew = targetDao._queryMCardGroup_MCardTraningList(id);
            synchronized (this) {
                if (mCardTraningList == null) {
                    mCardTraningList = mCardTraningListNew;
                }
            }
        }
        return mCardTraningList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetMCardTraningList() {
        mCardTraningList = null;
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
        myDao = daoSession != null ? daoSession.getMCardGroupDao() : null;
    }

}
