/*
 * Maps MCardTraningItem objects to the MCARD_TRANING_ITEM table through greenDAO's AbstractDao,
 * which calls bindValues to write rows and readKey and readEntity to turn cursor rows back into
 * objects. Column positions 0 to 5 are shared by createTable, the bind indexes (each one higher),
 * the cursor offsets and Properties, so all four must change together. The "deep" methods build
 * one select with a LEFT JOIN to MCARD, so each item comes back with its MCard set from the same
 * row. Two cached queries load the items for one card id or one training id.
 */
package com.mibenia.duang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.internal.SqlUtils;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

public class MCardTraningItemDao extends AbstractDao<MCardTraningItem, Long> {

    public static final String TABLENAME = "MCARD_TRANING_ITEM";

    public MCardTraningItemDao(DaoConfig config) {
        super(config);
    }

    public MCardTraningItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here because attachEntity, getSelectDeep and loadCurrentDeep reach the session
        // through it; the one-argument constructor leaves it null, so those methods need this
        // constructor.
        this.daoSession = daoSession;
    }

    /** Creates the card training item table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so running it on a
        // schema that already has the table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so inserting it as NULL
        // makes SQLite assign the next id.
        db.execSQL("CREATE TABLE " + constraint + "\"MCARD_TRANING_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TRANING_ID\" INTEGER NOT NULL ," + // 1: traningId
                "\"CARD_ID\" INTEGER NOT NULL ," + // 2: cardId
                "\"TRANING_COST_TIME\" INTEGER NOT NULL ," + // 3: traningCostTime
                "\"DIFFICULTY\" INTEGER NOT NULL ," + // 4: difficulty
                "\"TRANING_DATE\" TEXT NOT NULL );"); // 5: traningDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCARD_TRANING_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MCardTraningItem entity) {
        // The statement is reused across entities, so clearing first makes a null id reach SQLite
        // as NULL rather than as the id bound for the previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, one above the Property ordinals: id is ordinal 0 and
            // index 1, traningDate is ordinal 5 and index 6.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTraningId());
        stmt.bindLong(3, entity.getCardId());
        stmt.bindLong(4, entity.getTraningCostTime());
        stmt.bindLong(5, entity.getDifficulty());
        stmt.bindString(6, entity.getTraningDate());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MCardTraningItem entity) {
        // Same binding as the DatabaseStatement overload above; both must list the same columns at
        // the same indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTraningId());
        stmt.bindLong(3, entity.getCardId());
        stmt.bindLong(4, entity.getTraningCostTime());
        stmt.bindLong(5, entity.getDifficulty());
        stmt.bindString(6, entity.getTraningDate());
    }

    @Override
    protected final void attachEntity(MCardTraningItem entity) {
        super.attachEntity(entity);
        // After the base class has registered the entity, hands it the session this DAO holds.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Only the key column may be NULL, so it is the only read guarded by isNull; offset lets
        // this DAO read its columns from inside a wider joined row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MCardTraningItem readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; the columns after the id are NOT NULL, so they are read
        // without a null check.
        MCardTraningItem entity = new MCardTraningItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // traningId
            cursor.getLong(offset + 2), // cardId
            cursor.getLong(offset + 3), // traningCostTime
            cursor.getInt(offset + 4), // difficulty
            cursor.getString(offset + 5) // traningDate
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MCardTraningItem entity, int offset) {
        // Refills an existing object in place, using the same offsets as the readEntity overload
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTraningId(cursor.getLong(offset + 1));
        entity.setCardId(cursor.getLong(offset + 2));
        entity.setTraningCostTime(cursor.getLong(offset + 3));
        entity.setDifficulty(cursor.getInt(offset + 4));
        entity.setTraningDate(cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(MCardTraningItem entity, long rowId) {
        // The rowId returned by the insert is the new _id, since _id aliases the rowid; writing it
        // back lets a later update or delete of this object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MCardTraningItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(MCardTraningItem entity) {
        // A null id means the entity has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Built on first use and then reused by every deep query.
     */
    private String selectDeep;
    
    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Prefix T for this table's six columns and T0 for the MCard columns, so the two
            // column lists stay apart in the joined row.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getMCardDao().getAllColumns());
            builder.append(" FROM MCARD_TRANING_ITEM T");
            builder.append(" LEFT JOIN MCARD T0 ON T.\"CARD_ID\"=T0.\"_id\"");
            // The trailing space lets callers append a WHERE clause directly to the cached string.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected MCardTraningItem loadCurrentDeep(Cursor cursor, boolean lock) {
        MCardTraningItem entity = loadCurrent(cursor, 0, lock);
        // With six columns in this table the offset is 6, so the joined MCard columns start at
        // cursor index 6.
        int offset = getAllColumns().length;

        MCard mCard = loadCurrentOther(daoSession.getMCardDao(), cursor, offset);
        // If loadCurrentOther yields no MCard, the item's MCard is left as it was.
        if(mCard != null) {
            entity.setMCard(mCard);
        }

        return entity;    
    }

    public MCardTraningItem loadDeep(Long key) {
        // greenDAO throws here when the entity has more than one primary key column; this one has
        // only _id.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // Appends T."_id"=?, so the statement becomes the cached join plus WHERE T."_id"=?, bound
        // to key.toString(), for example "42".
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            // No row gives null; if the first row is not also the last, more than one row matched
            // and an IllegalStateException reports the count.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the early null return and the exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new MCardTraningItem objects. */
    public List<MCardTraningItem> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<MCardTraningItem> list = new ArrayList<MCardTraningItem>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop, with room reserved for count
            // entries, which is why loadCurrentDeep is called with lock false.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                // The unlock sits in finally so a failure while reading a row does not leave the
                // scope locked.
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        // An empty cursor gives an empty list; this method leaves the cursor open for the caller.
        return list;
    }
    
    protected List<MCardTraningItem> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<MCardTraningItem> queryDeep(String where, String... selectionArg) {
        // where is appended after the select's trailing space, so it must bring its own WHERE
        // keyword and qualify columns with T or T0, for example WHERE T.DIFFICULTY=? with one
        // selection argument.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
    /** Internal query to resolve the "mCardTraningItemList" to-many relationship of MCard. */
    public List<MCardTraningItem> _queryMCard_MCardTraningItemList(Long cardId) {
        // Building inside synchronized (this) means callers that arrive together build the query
        // only once.
        synchronized (this) {
            if (mCard_MCardTraningItemListQuery == null) {
                QueryBuilder<MCardTraningItem> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0; the real card id is set on each call
                // below.
                queryBuilder.where(Properties.CardId.eq(null));
                mCard_MCardTraningItemListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives an instance for the calling thread, so setting its parameter does
        // not change the query other threads use.
        Query<MCardTraningItem> query = mCard_MCardTraningItemListQuery.forCurrentThread();
        query.setParameter(0, cardId);
        return query.list();
    }

    /** Internal query to resolve the "mCardTraningItemList" to-many relationship of MCardTraning. */
    public List<MCardTraningItem> _queryMCardTraning_MCardTraningItemList(Long traningId) {
        synchronized (this) {
            if (mCardTraning_MCardTraningItemListQuery == null) {
                QueryBuilder<MCardTraningItem> queryBuilder = queryBuilder();
                // Same pattern as the card query, with slot 0 on TRANING_ID.
                queryBuilder.where(Properties.TraningId.eq(null));
                mCardTraning_MCardTraningItemListQuery = queryBuilder.build();
            }
        }
        Query<MCardTraningItem> query = mCardTraning_MCardTraningItemListQuery.forCurrentThread();
        query.setParameter(0, traningId);
        return query.list();
    }

    private DaoSession daoSession;

    /**
     * Each is built on first use by the matching method above and reused afterwards.
     */
    private Query<MCardTraningItem> mCard_MCardTraningItemListQuery;
    private Query<MCardTraningItem> mCardTraning_MCardTraningItemListQuery;

    /**
     * Properties of entity MCardTraningItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match createTable's column order and readEntity's cursor offsets; the
         * last argument is the SQL column name used when building queries.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TraningId = new Property(1, Long.class, "traningId", false, "TRANING_ID");
        public final static Property CardId = new Property(2, Long.class, "cardId", false, "CARD_ID");
        public final static Property TraningCostTime = new Property(3, Long.class, "traningCostTime", false, "TRANING_COST_TIME");
        public final static Property Difficulty = new Property(4, int.class, "difficulty", false, "DIFFICULTY");
        public final static Property TraningDate = new Property(5, String.class, "traningDate", false, "TRANING_DATE");
    }

}
