/*
 * A greenDAO entity recording how one card went in one training session: which session and card,
 * the time spent and the difficulty chosen. Its card is a lazy to-one relation: getMCard loads an
 * MCard by cardId through the DaoSession that __setDaoSession attaches, and keeps it until cardId
 * changes. delete, refresh and update forward to the entity's own DAO. They and any reload in
 * getMCard throw DaoException while no session is attached.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

import org.greenrobot.greendao.DaoException;

/**
 * 一次背诵中每张卡片的结果
 */
public class MCardTraningItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public Long id; //数据库主键，为null时自动分配
    public long traningId; //所属背诵记录
    public long cardId; //卡片
    public long traningCostTime; //用时
    public int difficulty; //1:困难 2:一般 3:简单
    public String traningDate; //背诵时间

    /**
     * Cached card for the cardId stored in mCard__resolvedKey; getMCard returns it as is only
     * while that key equals cardId.
     */
    private MCard mCard;
    /**
     * Being transient, this is null in a deserialized copy, as is daoSession, so getMCard there
     * tries to reload and needs a session attached again.
     */
    private transient Long mCard__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MCardTraningItemDao myDao;

    public MCardTraningItem() {
    }

    public MCardTraningItem(Long id, long traningId, long cardId, long traningCostTime, int difficulty, String traningDate) {
        this.id = id;
        this.traningId = traningId;
        this.cardId = cardId;
        this.traningCostTime = traningCostTime;
        this.difficulty = difficulty;
        this.traningDate = traningDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTraningId() {
        return traningId;
    }

    public void setTraningId(long traningId) {
        this.traningId = traningId;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    public long getTraningCostTime() {
        return traningCostTime;
    }

    public void setTraningCostTime(long traningCostTime) {
        this.traningCostTime = traningCostTime;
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

    /** To-one relationship, resolved on first access. */
    public MCard getMCard() {
        // Compares against the key last resolved. For example, if the card was resolved for 5 and
        // cardId was later set to 7, the card is loaded again. If the load finds no row, mCard
        // becomes null but key 7 is still recorded, so no reload follows until cardId changes.
        long __key = this.cardId;
        if (mCard__resolvedKey == null || !mCard__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MCardDao targetDao = daoSession.getMCardDao();
            MCard mCardNew = targetDao.load(__key);
            // The database load runs outside the lock; only the card and its key are stored
            // together under it.
            synchronized (this) {
                mCard = mCardNew;
                mCard__resolvedKey = __key;
            }
        }
        return mCard;
    }

    public void setMCard(MCard mCard) {
        // cardId is a primitive long and cannot express "no card", so null is rejected with
        // DaoException rather than clearing the relation.
        if (mCard == null) {
            throw new DaoException("To-one property 'cardId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.mCard = mCard;
            // Setting the key and the cache together means the next getMCard returns this card
            // without a database load.
            cardId = mCard.getId();
            mCard__resolvedKey = cardId;
        }
    }

    /**
     * Convenient call for {@link org.greenrobot.greendao.AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // delete, refresh and update all need myDao, which only __setDaoSession sets; an entity
        // built with new and never passed through a session has none.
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
        // Passing null detaches the entity: both daoSession and myDao become null, so the relation
        // and the active-entity calls throw again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMCardTraningItemDao() : null;
    }

}
