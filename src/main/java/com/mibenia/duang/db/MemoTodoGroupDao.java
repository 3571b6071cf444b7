/*
 * A greenDAO DAO mapping MemoTodoGroup to the memotodogroup table. createTable and dropTable
 * manage the schema. The two bindValues methods write the six stored fields to parameters 1 to 6,
 * and the two readEntity methods read them back from cursor columns offset to offset+5. The CREATE
 * statement, the bindings, the readers and Properties share one column order that must change
 * together, and numbers is never part of it. updateKeyAfterInsert writes the row id back into the
 * entity.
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
 * DAO for table "memotodogroup".
 */
public class MemoTodoGroupDao extends AbstractDao<MemoTodoGroup, Long> {

    public static final String TABLENAME = "memotodogroup";

    public MemoTodoGroupDao(DaoConfig config) {
        super(config);
    }

    public MemoTodoGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left as it is; otherwise creating it a
        // second time fails.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // content, color and createdate may be NULL; status and ordernum are NOT NULL and always
        // filled from primitive fields.
        db.execSQL("CREATE TABLE " + constraint + "\"memotodogroup\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"content\" TEXT," + // 1: content
                "\"color\" TEXT," + // 2: color
                "\"status\" INTEGER NOT NULL ," + // 3: status
                "\"ordernum\" INTEGER NOT NULL ," + // 4: orderNum
                "\"createdate\" TEXT);"); // 5: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memotodogroup\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoTodoGroup entity) {
        // Needed because content, color and createDate are bound only when non-null; after
        // clearing, a skipped parameter is NULL rather than the previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
        // Parameter numbers are the column index plus one; for example, status is column 3 and
        // parameter 4.
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getOrderNum());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
    }

    /**
     * Android SQLiteStatement variant with the same parameter numbers; keep it identical to the
     * one above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoTodoGroup entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
        stmt.bindLong(4, entity.getStatus());
        stmt.bindLong(5, entity.getOrderNum());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoTodoGroup readEntity(Cursor cursor, int offset) {
        // With offset 2, id is read from column 2 and createDate from column 7; NULL text columns
        // become null Strings.
        MemoTodoGroup entity = new MemoTodoGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
            cursor.getInt(offset + 3), // status
            cursor.getInt(offset + 4), // orderNum
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // createDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoTodoGroup entity, int offset) {
        // Refreshes an existing instance in place; numbers is left unchanged, so a count set
        // earlier survives.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setOrderNum(cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoTodoGroup entity, long rowId) {
        // Copies SQLite's row id into the entity so that later updates and deletes find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoTodoGroup entity) {
        // Returns null only for a null entity; every other entity has a key, 0 included.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoTodoGroup entity) {
        // Always throws, because a primitive id has no absent state to test for.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MemoTodoGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal and cursor offset, and the last is the SQL column name
         * used by query builders.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "content");
        public final static Property Color = new Property(2, String.class, "color", false, "color");
        public final static Property Status = new Property(3, int.class, "status", false, "status");
        public final static Property OrderNum = new Property(4, int.class, "orderNum", false, "ordernum");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "createdate");
    }

}
