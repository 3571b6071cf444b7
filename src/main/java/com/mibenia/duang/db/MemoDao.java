/*
 * Maps Memo objects to the Memo table through greenDAO's AbstractDao, which calls bindValues to
 * write rows and readKey and readEntity to build objects from cursor rows. The SQL column names
 * are lowercase words such as content and orderid that differ from the field names, and Properties
 * records each pairing. Text columns are nullable and are bound or read only when not null, while
 * the three int columns are NOT NULL and always written. Column positions 0 to 13 are shared by
 * createTable, the bind indexes (each one higher), the cursor offsets and Properties.
 */
package com.mibenia.duang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class MemoDao extends AbstractDao<Memo, Long> {

    /**
     * The table name is mixed case; the SQL below quotes it as "Memo".
     */
    public static final String TABLENAME = "Memo";

    public MemoDao(DaoConfig config) {
        super(config);
    }

    public MemoDao(DaoConfig config, DaoSession daoSession) {
        // The session goes only to the base class; this DAO keeps no reference and does not
        // override attachEntity.
        super(config, daoSession);
    }

    /**
     * Creates the Memo table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With AUTOINCREMENT, SQLite hands out ids larger than any it used before in this table,
        // so ids of deleted memos are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"Memo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"content\" TEXT," + // 1: mContent
                "\"createdtime\" TEXT," + // 2: mCreatedTime
                "\"updatedtime\" TEXT," + // 3: mUpdatedTime
                "\"hash\" TEXT," + // 4: mHash
                "\"orderid\" INTEGER NOT NULL ," + // 5: mOrder
                "\"lastsynctime\" TEXT," + // 6: mLastSyncTime
                "\"status\" TEXT," + // 7: mStatus
                "\"guid\" TEXT," + // 8: mGuid
                "\"enid\" TEXT," + // 9: mEnid
                "\"wallid\" TEXT," + // 10: mWallId
                "\"attributes\" TEXT," + // 11: mAttributes
                "\"cursorposition\" INTEGER NOT NULL ," + // 12: mCursorPosition
                "\"syncstatus\" INTEGER NOT NULL );"); // 13: mSyncStatus
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"Memo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Memo entity) {
        // The statement is reused, and the null checks below skip binding; clearing first makes
        // each skipped slot NULL instead of the previous memo's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mContent = entity.getMContent();
        if (mContent != null) {
            // Index 2 is mContent's ordinal 1 plus one; every index below follows the same rule.
            stmt.bindString(2, mContent);
        }

        String mCreatedTime = entity.getMCreatedTime();
        if (mCreatedTime != null) {
            stmt.bindString(3, mCreatedTime);
        }

        String mUpdatedTime = entity.getMUpdatedTime();
        if (mUpdatedTime != null) {
            stmt.bindString(4, mUpdatedTime);
        }

        String mHash = entity.getMHash();
        if (mHash != null) {
            stmt.bindString(5, mHash);
        }
        // Int fields are bound unconditionally, since their columns are NOT NULL and a new Memo
        // holds 0.
        stmt.bindLong(6, entity.getMOrder());


        String mLastSyncTime = entity.getMLastSyncTime();
        if (mLastSyncTime != null) {
            stmt.bindString(7, mLastSyncTime);
        }

        String mStatus = entity.getMStatus();
        if (mStatus != null) {
            stmt.bindString(8, mStatus);
        }

        String mGuid = entity.getMGuid();
        if (mGuid != null) {
            stmt.bindString(9, mGuid);
        }

        String mEnid = entity.getMEnid();
        if (mEnid != null) {
            stmt.bindString(10, mEnid);
        }

        String mWallId = entity.getMWallId();
        if (mWallId != null) {
            stmt.bindString(11, mWallId);
        }

        String mAttributes = entity.getMAttributes();
        if (mAttributes != null) {
            stmt.bindString(12, mAttributes);
        }
        stmt.bindLong(13, entity.getMCursorPosition());
        stmt.bindLong(14, entity.getMSyncStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Memo entity) {
        // Same binding as the DatabaseStatement overload above; both must keep the same null
        // checks and indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String mContent = entity.getMContent();
        if (mContent != null) {
            stmt.bindString(2, mContent);
        }

        String mCreatedTime = entity.getMCreatedTime();
        if (mCreatedTime != null) {
            stmt.bindString(3, mCreatedTime);
        }

        String mUpdatedTime = entity.getMUpdatedTime();
        if (mUpdatedTime != null) {
            stmt.bindString(4, mUpdatedTime);
        }

        String mHash = entity.getMHash();
        if (mHash != null) {
            stmt.bindString(5, mHash);
        }
        stmt.bindLong(6, entity.getMOrder());


        String mLastSyncTime = entity.getMLastSyncTime();
        if (mLastSyncTime != null) {
            stmt.bindString(7, mLastSyncTime);
        }

        String mStatus = entity.getMStatus();
        if (mStatus != null) {
            stmt.bindString(8, mStatus);
        }

        String mGuid = entity.getMGuid();
        if (mGuid != null) {
            stmt.bindString(9, mGuid);
        }

        String mEnid = entity.getMEnid();
        if (mEnid != null) {
            stmt.bindString(10, mEnid);
        }

        String mWallId = entity.getMWallId();
        if (mWallId != null) {
            stmt.bindString(11, mWallId);
        }

        String mAttributes = entity.getMAttributes();
        if (mAttributes != null) {
            stmt.bindString(12, mAttributes);
        }
        stmt.bindLong(13, entity.getMCursorPosition());
        stmt.bindLong(14, entity.getMSyncStatus());
    }


    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, read at offset plus 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public Memo readEntity(Cursor cursor, int offset) {
        // Text columns are checked with isNull so a stored NULL comes back as null; the int
        // columns are NOT NULL and read directly, in constructor order.
        Memo entity = new Memo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // mContent
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // mCreatedTime
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // mUpdatedTime
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // mHash
                cursor.getInt(offset + 5), // mOrder
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // mLastSyncTime
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // mStatus
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // mGuid
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // mEnid
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mWallId
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mAttributes
                cursor.getInt(offset + 12), // mCursorPosition
                cursor.getInt(offset + 13) // mSyncStatus
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, Memo entity, int offset) {
        // Refills an existing memo in place, using the same offsets as the readEntity overload
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMCreatedTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMUpdatedTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setMHash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setMOrder(cursor.getInt(offset + 5));
        entity.setMLastSyncTime(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMStatus(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMGuid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setMEnid(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMWallId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setMAttributes(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setMCursorPosition(cursor.getInt(offset + 12));
        entity.setMSyncStatus(cursor.getInt(offset + 13));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final Long updateKeyAfterInsert(Memo entity, long rowId) {
        // The insert's rowId equals _id, because INTEGER PRIMARY KEY aliases the rowid; storing it
        // lets later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(Memo entity) {
        // A null entity gives a null key instead of an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public boolean hasKey(Memo entity) {
        // A null id means the memo has not been inserted yet.
        return entity.getId() != null;
    }

    /**
     * @inheritdoc
     */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true allows greenDAO to run updates on Memo rows.
        return true;
    }

    public static class Properties {
        /**
         * Each ordinal must equal the column's position in createTable and its cursor offset:
         * MOrder, ordinal 5, names the orderid column, is bound at index 6 and read at offset plus
         * 5.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MContent = new Property(1, String.class, "mContent", false, "content");
        public final static Property MCreatedTime = new Property(2, String.class, "mCreatedTime", false, "createdtime");
        public final static Property MUpdatedTime = new Property(3, String.class, "mUpdatedTime", false, "updatedtime");
        public final static Property MHash = new Property(4, String.class, "mHash", false, "hash");
        public final static Property MOrder = new Property(5, int.class, "mOrder", false, "orderid");
        public final static Property MLastSyncTime = new Property(6, String.class, "mLastSyncTime", false, "lastsynctime");
        public final static Property MStatus = new Property(7, String.class, "mStatus", false, "status");
        public final static Property MGuid = new Property(8, String.class, "mGuid", false, "guid");
        public final static Property MEnid = new Property(9, String.class, "mEnid", false, "enid");
        public final static Property MWallId = new Property(10, String.class, "mWallId", false, "wallid");
        public final static Property MAttributes = new Property(11, String.class, "mAttributes", false, "attributes");
        public final static Property MCursorPosition = new Property(12, int.class, "mCursorPosition", false, "cursorposition");
        public final static Property MSyncStatus = new Property(13, int.class, "mSyncStatus", false, "syncstatus");
    }

}
