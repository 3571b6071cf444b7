/*
 * Maps MCardTraning training records to rows of MCARD_TRANING for greenDAO's AbstractDao and
 * answers the lookup MCardGroup uses to load a group's training records by group id. Unlike the
 * group and item tables, the key here is a nullable Long: an entity with a null id gets its key
 * from SQLite on insert, and updateKeyAfterInsert writes it back. The session passed to the second
 * constructor is kept and handed to entities in attachEntity so each record can lazily load its
 * item list.
 */
package com.mibenia.duang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "MCARD_TRANING".
 */
public class MCardTraningDao extends AbstractDao<MCardTraning, Long> {

    public static final String TABLENAME = "MCARD_TRANING";

    public MCardTraningDao(DaoConfig config) {
        super(config);
    }

    public MCardTraningDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id has no NOT NULL here, so inserting a NULL key lets SQLite assign the next row id;
        // GROUP_ID points to a group row without a foreign-key constraint.
        db.execSQL("CREATE TABLE " + constraint + "\"MCARD_TRANING\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 1: groupId
                "\"TRANING_CARD_NUM\" INTEGER NOT NULL ," + // 2: traningCardNum
                "\"TRANING_COST_TIME\" INTEGER NOT NULL ," + // 3: traningCostTime
                "\"TRANING_DATE\" TEXT);"); // 4: traningDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCARD_TRANING\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MCardTraning entity) {
        stmt.clearBindings();

        // A null id stays unbound after clearBindings, so the insert stores NULL and SQLite
        // assigns the key; a non-null id is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupId());
        stmt.bindLong(3, entity.getTraningCardNum());
        stmt.bindLong(4, entity.getTraningCostTime());

        // A null date is left unbound and stored as NULL, which readEntity turns back into null.
        String traningDate = entity.getTraningDate();
        if (traningDate != null) {
            stmt.bindString(5, traningDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MCardTraning entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getGroupId());
        stmt.bindLong(3, entity.getTraningCardNum());
        stmt.bindLong(4, entity.getTraningCostTime());

        String traningDate = entity.getTraningDate();
        if (traningDate != null) {
            stmt.bindString(5, traningDate);
        }
    }

    @Override
    protected final void attachEntity(MCardTraning entity) {
        super.attachEntity(entity);
        // Gives the record the session, so getMCardTraningItemList, delete, refresh and update
        // work instead of throwing the detached DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL key column instead of 0, keeping an unset key distinct from a
        // real key of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public MCardTraning readEntity(Cursor cursor, int offset) {
        MCardTraning entity = new MCardTraning( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // groupId
            cursor.getInt(offset + 2), // traningCardNum
            cursor.getLong(offset + 3), // traningCostTime
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // traningDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MCardTraning entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getLong(offset + 1));
        entity.setTraningCardNum(cursor.getInt(offset + 2));
        entity.setTraningCostTime(cursor.getLong(offset + 3));
        entity.setTraningDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(MCardTraning entity, long rowId) {
        // This is how auto-assigned keys reach the object: a record inserted with id null, say as
        // the fifth row, gets the row id SQLite reports, here 5.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MCardTraning entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MCardTraning entity) {
        // Needed by AbstractDao to choose between keeping and assigning a key; a new record with
        // id null reports false.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "mCardTraningList" to-many relationship of MCardGroup. */
    public List<MCardTraning> _queryMCardGroup_MCardTraningList(Long groupId) {
        // Only the one-time build of the shared query template is locked, so concurrent first
        // calls build it once.
        synchronized (this) {
            if (mCardGroup_MCardTraningListQuery == null) {
                QueryBuilder<MCardTraning> queryBuilder = queryBuilder();
                // eq(null) is a placeholder that becomes parameter 0; the real group id is set on
                // each call below.
                queryBuilder.where(Properties.GroupId.eq(null));
                mCardGroup_MCardTraningListQuery = queryBuilder.build();
            }
        }
        Query<MCardTraning> query = mCardGroup_MCardTraningListQuery.forCurrentThread();
        // The group id comes from MCardGroup.getMCardTraningList and is passed as a Long, boxed
        // from the group's primitive id.
        query.setParameter(0, groupId);
        return query.list();
    }

    /**
     * Null when built by the one-argument constructor, in which case attached records cannot
     * resolve their relations.
     */
    private DaoSession daoSession;

    private Query<MCardTraning> mCardGroup_MCardTraningListQuery;

    /**
     * Properties of entity MCardTraning.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinal 1 matches cursor offset 1 and bind index 2; the relation query above filters on
         * it.
         */
        public final static Property GroupId = new Property(1, long.class, "groupId", false, "GROUP_ID");
        public final static Property TraningCardNum = new Property(2, int.class, "traningCardNum", false, "TRANING_CARD_NUM");
        public final static Property TraningCostTime = new Property(3, long.class, "traningCostTime", false, "TRANING_COST_TIME");
        public final static Property TraningDate = new Property(4, String.class, "traningDate", false, "TRANING_DATE");
    }

}
