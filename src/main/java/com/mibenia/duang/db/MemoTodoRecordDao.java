/*
 * Maps MemoTodoRecord objects to rows of the memotodorecord table through greenDAO's AbstractDao,
 * keyed by the long _id column. createTable and dropTable manage the schema. AbstractDao calls
 * bindValues to fill insert and update statements, readKey and readEntity to turn cursor rows back
 * into objects, and updateKeyAfterInsert to store the row id it gets back. Column positions are
 * shared state: the CREATE TABLE order, the bind indexes (column index plus one), the cursor
 * offsets and the Properties ordinals must all stay in one order, or values land in the wrong
 * fields.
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
 * DAO for table "memotodorecord".
 */
public class MemoTodoRecordDao extends AbstractDao<MemoTodoRecord, Long> {

    public static final String TABLENAME = "memotodorecord";

    public MemoTodoRecordDao(DaoConfig config) {
        super(config);
    }

    public MemoTodoRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"memotodorecord\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"todoid\" INTEGER NOT NULL ," + // 1: todoId
                "\"content\" TEXT," + // 2: content
                "\"minites\" INTEGER NOT NULL ," + // 3: minites
                "\"excutedate\" TEXT," + // 4: excuteDate
                "\"createdate\" TEXT);"); // 5: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memotodorecord\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoTodoRecord entity) {
        // Clearing first matters because the statement may be reused: a null string below is
        // simply not bound, and clearBindings leaves that slot NULL instead of holding the
        // previous entity's value.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTodoId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getMinites());

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(5, excuteDate);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoTodoRecord entity) {
        // Same bindings as the DatabaseStatement overload, for Android's own SQLiteStatement; the
        // two must be changed together.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getTodoId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getMinites());

        String excuteDate = entity.getExcuteDate();
        if (excuteDate != null) {
            stmt.bindString(5, excuteDate);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoTodoRecord readEntity(Cursor cursor, int offset) {
        // Builds a new entity from six consecutive columns starting at offset. The isNull checks
        // guard only the TEXT columns, since the NOT NULL integer columns cannot hold NULL.
        MemoTodoRecord entity = new MemoTodoRecord( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // todoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // minites
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // excuteDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // createDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoTodoRecord entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setTodoId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMinites(cursor.getInt(offset + 3));
        entity.setExcuteDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoTodoRecord entity, long rowId) {
        // Copies the row id SQLite returned into the entity. Because _id is declared INTEGER
        // PRIMARY KEY it is the rowid itself, so the two agree.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoTodoRecord entity) {
        // Returns null only for a null entity. Otherwise the primitive id is boxed, so a non-null
        // entity always has a non-null key, 0 included.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoTodoRecord entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MemoTodoRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property holds the cursor ordinal, Java type, field name, primary-key flag and
         * column name. The ordinals match the offsets added in readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property TodoId = new Property(1, long.class, "todoId", false, "todoid");
        public final static Property Content = new Property(2, String.class, "content", false, "content");
        public final static Property Minites = new Property(3, int.class, "minites", false, "minites");
        public final static Property ExcuteDate = new Property(4, String.class, "excuteDate", false, "excutedate");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "createdate");
    }

}
