/*
 * Maps MemoWidget objects to the memowidget table through greenDAO's AbstractDao, keyed by _id.
 * All four columns are NOT NULL integers, so bindValues binds every parameter and readEntity reads
 * every column without null checks. The column order in createTable, the 1-based bind indexes, the
 * 0-based cursor offsets and the Properties ordinals must stay aligned.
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
 * DAO for table "memowidget".
 */
public class MemoWidgetDao extends AbstractDao<MemoWidget, Long> {

    public static final String TABLENAME = "memowidget";

    public MemoWidgetDao(DaoConfig config) {
        super(config);
    }

    public MemoWidgetDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // widgetid and widgettype hold Java ints but are stored as SQLite INTEGER, the same column
        // type as the long columns.
        db.execSQL("CREATE TABLE " + constraint + "\"memowidget\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"memoid\" INTEGER NOT NULL ," + // 1: memoId
                "\"widgetid\" INTEGER NOT NULL ," + // 2: widgetId
                "\"widgettype\" INTEGER NOT NULL );"); // 3: widgetType
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"memowidget\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoWidget entity) {
        // Clearing first keeps a reused statement from carrying old values; all four slots are
        // then bound, so nothing stays NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMemoId());
        // bindLong widens the int fields, and readEntity narrows them back with getInt. The round
        // trip holds for any value that fit in an int.
        stmt.bindLong(3, entity.getWidgetId());
        stmt.bindLong(4, entity.getWidgetType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoWidget entity) {
        // Same bindings for Android's SQLiteStatement; keep both overloads in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMemoId());
        stmt.bindLong(3, entity.getWidgetId());
        stmt.bindLong(4, entity.getWidgetType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoWidget readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity from columns offset to offset+3. With offset 2, for example, _id
        // is read from column 2 and widgettype from column 5.
        MemoWidget entity = new MemoWidget( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // memoId
            cursor.getInt(offset + 2), // widgetId
            cursor.getInt(offset + 3) // widgetType
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoWidget entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setMemoId(cursor.getLong(offset + 1));
        entity.setWidgetId(cursor.getInt(offset + 2));
        entity.setWidgetType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoWidget entity, long rowId) {
        // Writes the SQLite row id back into the entity. _id as INTEGER PRIMARY KEY is the rowid,
        // so this is the stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoWidget entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoWidget entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MemoWidget.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property MemoId = new Property(1, long.class, "memoId", false, "memoid");
        public final static Property WidgetId = new Property(2, int.class, "widgetId", false, "widgetid");
        public final static Property WidgetType = new Property(3, int.class, "widgetType", false, "widgettype");
    }

}
