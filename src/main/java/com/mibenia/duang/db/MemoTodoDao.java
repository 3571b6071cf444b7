/*
 * A greenDAO DAO mapping MemoTodo to the memotodo table. createTable and dropTable manage the
 * schema. The two bindValues methods write eleven fields to statement parameters 1 to 11, and the
 * two readEntity methods read them back from cursor columns offset to offset+10. The CREATE
 * statement, all four of these methods and Properties share one column order, so a change to one
 * must be repeated in every other. updateKeyAfterInsert copies the SQLite row id into the entity
 * after an insert.
 */
package com.mibenia.duang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "memotodo".
 */
public class MemoTodoDao extends AbstractDao<MemoTodo, Long> {

    public static final String TABLENAME = "memotodo";

    public MemoTodoDao(DaoConfig config) {
        super(config);
    }

    public MemoTodoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when memotodo already exists; with
        // false, it fails in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only content, repeatrule and the four date columns may hold NULL; the INTEGER columns
        // are NOT NULL and always get a value from primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"memotodo\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"groupid\" INTEGER NOT NULL ," + // 1: groupId
                "\"content\" TEXT," + // 2: content
                "\"status\" INTEGER NOT NULL ," + // 3: status
                "\"repeattype\" INTEGER NOT NULL ," + // 4: repeatType
                "\"repeatrule\" TEXT," + // 5: repeatRule
                "\"startdate\" TEXT," + // 6: startDate
                "\"excutedate\" TEXT," + // 7: excuteDate
                "\"createdate\" TEXT," + // 8: createDate
                "\"updatedate\" TEXT," + // 9: updateDate
                "\"ordernum\" INTEGER NOT NULL );"); // 10: orderNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Dropping removes every stored to-do; with ifExists false, it fails when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memotodo\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoTodo entity) {
        // Clearing first is needed because the six String fields are bound only when non-null; a
        // skipped parameter then stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Parameter numbers are the column index plus one; for example, excutedate is column 7 and
        // parameter 8.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getStatus());
        // repeatType is stored next to repeatRule, but nothing here checks that they agree:
        // repeatType 0 with a non-null rule is stored as given.
        stmt.bindLong(5, entity.getRepeatType());

        String repeatRule = entity.getRepeatRule();
        if (repeatRule != null) {
            stmt.bindString(6, repeatRule);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(7, startDate);
        }

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(8, excuteDate);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(9, createDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(10, updateDate);
        }
        stmt.bindLong(11, entity.getOrderNum());
    }

    /**
     * Android SQLiteStatement variant with identical parameter numbers; both must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoTodo entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getRepeatType());

        String repeatRule = entity.getRepeatRule();
        if (repeatRule != null) {
            stmt.bindString(6, repeatRule);
        }

        String startDate = entity.getStartDate();
        if (startDate != null) {
            stmt.bindString(7, startDate);
        }

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(8, excuteDate);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(9, createDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(10, updateDate);
        }
        stmt.bindLong(11, entity.getOrderNum());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns start within the cursor row.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoTodo readEntity(Cursor cursor, int offset) {
        // For example, with offset 0, status comes from column 3 and orderNum from column 10; a
        // NULL in a text column becomes null, not an empty string.
        MemoTodo entity = new MemoTodo( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // status
            cursor.getInt(offset + 4), // repeatType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // repeatRule
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // startDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // excuteDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // updateDate
            cursor.getInt(offset + 10) // orderNum
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoTodo entity, int offset) {
        // Overwrites every stored field of an existing instance in place; memoTodoGroup is not
        // touched, so an old list reference survives a refresh.
        entity.setId(cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setRepeatType(cursor.getInt(offset + 4));
        entity.setRepeatRule(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStartDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setExcuteDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdateDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrderNum(cursor.getInt(offset + 10));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoTodo entity, long rowId) {
        // The row id from SQLite (the bound id when one was given) becomes the entity's key for
        // later updates and deletes.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoTodo entity) {
        // Returns null only for a null entity; any other entity yields its primitive id boxed, 0
        // included.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoTodo entity) {
        // Always throws, because a primitive id cannot express an absent key.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks MemoTodo as mutable, so the base DAO may refill existing instances
        // through the in-place readEntity.
        return true;
    }

    /**
     * Properties of entity MemoTodo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset and the column's position in CREATE, and the last
         * argument is the column name used in generated SQL.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, long.class, "groupId", false, "groupid");
        public final static Property Content = new Property(2, String.class, "content", false, "content");
        public final static Property Status = new Property(3, int.class, "status", false, "status");
        public final static Property RepeatType = new Property(4, int.class, "repeatType", false, "repeattype");
        public final static Property RepeatRule = new Property(5, String.class, "repeatRule", false, "repeatrule");
        public final static Property StartDate = new Property(6, String.class, "startDate", false, "startdate");
        public final static Property ExcuteDate = new Property(7, String.class, "excuteDate", false, "excutedate");
        public final static Property CreateDate = new Property(8, String.class, "createDate", false, "createdate");
        public final static Property UpdateDate = new Property(9, String.class, "updateDate", false, "updatedate");
        public final static Property OrderNum = new Property(10, int.class, "orderNum", false, "ordernum");
    }

}
