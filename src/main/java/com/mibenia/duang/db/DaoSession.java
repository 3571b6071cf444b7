/*
 * Per-session container that builds one DAO for each of the sixteen tables and exposes them
 * through getters. The constructor clones each DaoConfig from the master's map, so identity caches
 * belong to this session only, and sets the cache type on each clone. It then creates the DAOs on
 * those configs and registers each under its entity class for the session's generic entity
 * methods. clear() empties all sixteen caches at once.
 */
package com.mibenia.duang.db;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * 持有所有表的Dao。
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One DAO per table, created once in the constructor and shared by every caller of this
     * session.
     */
    private final DecDayDao decDayDao;
    private final MCardDao mCardDao;
    private final MCardGroupDao mCardGroupDao;
    private final MCardItemDao mCardItemDao;
    private final MCardTraningDao mCardTraningDao;
    private final MCardTraningItemDao mCardTraningItemDao;
    private final MemoDao memoDao;
    private final MemoItemDao memoItemDao;
    private final MemoTodoDao memoTodoDao;
    private final MemoTodoGroupDao memoTodoGroupDao;
    private final MemoTodoRecordDao memoTodoRecordDao;
    private final MemoWidgetDao memoWidgetDao;
    private final NoteDao noteDao;
    private final NoteGroupDao noteGroupDao;
    private final NoteItemDao noteItemDao;
    private final ReminderDao reminderDao;

    /**
     * This session's own copies of the per-table configs; each one carries the identity scope that
     * its DAO uses.
     */
    private final DaoConfig decDayDaoConfig;
    private final DaoConfig mCardDaoConfig;
    private final DaoConfig mCardGroupDaoConfig;
    private final DaoConfig mCardItemDaoConfig;
    private final DaoConfig mCardTraningDaoConfig;
    private final DaoConfig mCardTraningItemDaoConfig;
    private final DaoConfig memoDaoConfig;
    private final DaoConfig memoItemDaoConfig;
    private final DaoConfig memoTodoDaoConfig;
    private final DaoConfig memoTodoGroupDaoConfig;
    private final DaoConfig memoTodoRecordDaoConfig;
    private final DaoConfig memoWidgetDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig noteGroupDaoConfig;
    private final DaoConfig noteItemDaoConfig;
    private final DaoConfig reminderDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class keeps db so that DAOs and session-level operations run against the same
        // database.
        super(db);

        // Cloning keeps the master's shared config untouched, so two sessions never share an
        // identity cache; the get returns null, and the clone call throws, for a DAO class the
        // master did not register.
        decDayDaoConfig = daoConfigMap.get(DecDayDao.class).clone();
        // With IdentityScopeType.Session this sets up a cache keyed by primary key; with None no
        // cache is kept and entities are always rebuilt from the cursor.
        decDayDaoConfig.initIdentityScope(type);

        mCardDaoConfig = daoConfigMap.get(MCardDao.class).clone();
        mCardDaoConfig.initIdentityScope(type);

        mCardGroupDaoConfig = daoConfigMap.get(MCardGroupDao.class).clone();
        mCardGroupDaoConfig.initIdentityScope(type);

        mCardItemDaoConfig = daoConfigMap.get(MCardItemDao.class).clone();
        mCardItemDaoConfig.initIdentityScope(type);

        mCardTraningDaoConfig = daoConfigMap.get(MCardTraningDao.class).clone();
        mCardTraningDaoConfig.initIdentityScope(type);

        mCardTraningItemDaoConfig = daoConfigMap.get(MCardTraningItemDao.class).clone();
        mCardTraningItemDaoConfig.initIdentityScope(type);

        memoDaoConfig = daoConfigMap.get(MemoDao.class).clone();
        memoDaoConfig.initIdentityScope(type);

        memoItemDaoConfig = daoConfigMap.get(MemoItemDao.class).clone();
        memoItemDaoConfig.initIdentityScope(type);

        memoTodoDaoConfig = daoConfigMap.get(MemoTodoDao.class).clone();
        memoTodoDaoConfig.initIdentityScope(type);

        memoTodoGroupDaoConfig = daoConfigMap.get(MemoTodoGroupDao.class).clone();
        memoTodoGroupDaoConfig.initIdentityScope(type);

        memoTodoRecordDaoConfig = daoConfigMap.get(MemoTodoRecordDao.class).clone();
        memoTodoRecordDaoConfig.initIdentityScope(type);

        memoWidgetDaoConfig = daoConfigMap.get(MemoWidgetDao.class).clone();
        memoWidgetDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        noteGroupDaoConfig = daoConfigMap.get(NoteGroupDao.class).clone();
        noteGroupDaoConfig.initIdentityScope(type);

        noteItemDaoConfig = daoConfigMap.get(NoteItemDao.class).clone();
        noteItemDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        // The DAOs are built only after every config has its identity scope set, because each DAO
        // reads its cache from the config it is given.
        decDayDao = new DecDayDao(decDayDaoConfig, this);
        mCardDao = new MCardDao(mCardDaoConfig, this);
        mCardGroupDao = new MCardGroupDao(mCardGroupDaoConfig, this);
        mCardItemDao = new MCardItemDao(mCardItemDaoConfig, this);
        mCardTraningDao = new MCardTraningDao(mCardTraningDaoConfig, this);
        mCardTraningItemDao = new MCardTraningItemDao(mCardTraningItemDaoConfig, this);
        memoDao = new MemoDao(memoDaoConfig, this);
        memoItemDao = new MemoItemDao(memoItemDaoConfig, this);
        memoTodoDao = new MemoTodoDao(memoTodoDaoConfig, this);
        memoTodoGroupDao = new MemoTodoGroupDao(memoTodoGroupDaoConfig, this);
        memoTodoRecordDao = new MemoTodoRecordDao(memoTodoRecordDaoConfig, this);
        memoWidgetDao = new MemoWidgetDao(memoWidgetDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        noteGroupDao = new NoteGroupDao(noteGroupDaoConfig, this);
        noteItemDao = new NoteItemDao(noteItemDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);

        // Mapping entity class to DAO lets generic session calls such as insert or delete with an
        // entity object find the right DAO from the object's class.
        registerDao(DecDay.class, decDayDao);
        registerDao(MCard.class, mCardDao);
        registerDao(MCardGroup.class, mCardGroupDao);
        registerDao(MCardItem.class, mCardItemDao);
        registerDao(MCardTraning.class, mCardTraningDao);
        registerDao(MCardTraningItem.class, mCardTraningItemDao);
        registerDao(Memo.class, memoDao);
        registerDao(MemoItem.class, memoItemDao);
        registerDao(MemoTodo.class, memoTodoDao);
        registerDao(MemoTodoGroup.class, memoTodoGroupDao);
        registerDao(MemoTodoRecord.class, memoTodoRecordDao);
        registerDao(MemoWidget.class, memoWidgetDao);
        registerDao(Note.class, noteDao);
        registerDao(NoteGroup.class, noteGroupDao);
        registerDao(NoteItem.class, noteItemDao);
        registerDao(Reminder.class, reminderDao);
    }

    /**
     * Drops cached entities in every table's identity scope without touching the database, so the
     * next load by key rereads the row instead of returning a possibly stale object.
     */
    public void clear() {
        decDayDaoConfig.clearIdentityScope();
        mCardDaoConfig.clearIdentityScope();
        mCardGroupDaoConfig.clearIdentityScope();
        mCardItemDaoConfig.clearIdentityScope();
        mCardTraningDaoConfig.clearIdentityScope();
        mCardTraningItemDaoConfig.clearIdentityScope();
        memoDaoConfig.clearIdentityScope();
        memoItemDaoConfig.clearIdentityScope();
        memoTodoDaoConfig.clearIdentityScope();
        memoTodoGroupDaoConfig.clearIdentityScope();
        memoTodoRecordDaoConfig.clearIdentityScope();
        memoWidgetDaoConfig.clearIdentityScope();
        noteDaoConfig.clearIdentityScope();
        noteGroupDaoConfig.clearIdentityScope();
        noteItemDaoConfig.clearIdentityScope();
        reminderDaoConfig.clearIdentityScope();
    }

    /**
     * The getters return the instances made in the constructor, so repeated calls give the same
     * DAO object.
     */
    public DecDayDao getDecDayDao() {
        return decDayDao;
    }

    public MCardDao getMCardDao() {
        return mCardDao;
    }

    public MCardGroupDao getMCardGroupDao() {
        return mCardGroupDao;
    }

    public MCardItemDao getMCardItemDao() {
        return mCardItemDao;
    }

    public MCardTraningDao getMCardTraningDao() {
        return mCardTraningDao;
    }

    public MCardTraningItemDao getMCardTraningItemDao() {
        return mCardTraningItemDao;
    }

    public MemoDao getMemoDao() {
        return memoDao;
    }

    public MemoItemDao getMemoItemDao() {
        return memoItemDao;
    }

    public MemoTodoDao getMemoTodoDao() {
        return memoTodoDao;
    }

    public MemoTodoGroupDao getMemoTodoGroupDao() {
        return memoTodoGroupDao;
    }

    public MemoTodoRecordDao getMemoTodoRecordDao() {
        return memoTodoRecordDao;
    }

    public MemoWidgetDao getMemoWidgetDao() {
        return memoWidgetDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public NoteGroupDao getNoteGroupDao() {
        return noteGroupDao;
    }

    public NoteItemDao getNoteItemDao() {
        return noteItemDao;
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

}
