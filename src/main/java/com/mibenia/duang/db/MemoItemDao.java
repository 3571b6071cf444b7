/*
 * A greenDAO DAO that maps MemoItem to the MEMO_ITEM table. createTable and dropTable manage the
 * schema. The two bindValues methods write an entity's six fields to statement parameters 1 to 6,
 * and the two readEntity methods read them back from cursor columns offset to offset+5. Both
 * directions rely on one shared column order, also recorded in Properties, so a column that is
 * added or moved must change all of them together. The key is the primitive id, which
 * updateKeyAfterInsert writes back after an insert.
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
 * DAO for table "MEMO_ITEM".
 */
public class MemoItemDao extends AbstractDao<MemoItem, Long> {

    public static final String TABLENAME = "MEMO_ITEM";

    public MemoItemDao(DaoConfig config) {
        super(config);
    }

    public MemoItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, calling this on a database that already has the table leaves it
        // as it is instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"MEMO_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"MEMO_ID\" INTEGER NOT NULL ," + // 1: memoId
                "\"CONTENT\" TEXT," + // 2: content
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"STYLES\" TEXT," + // 4: styles
                "\"SYNC\" INTEGER NOT NULL );"); // 5: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMO_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MemoItem entity) {
        // Statements are reused, so clearing first makes a skipped null CONTENT or STYLES
        // parameter bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
        // Parameter numbers are the column index plus one; for example, STYLES is column 4 and
        // parameter 5.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMemoId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getType());

        String styles = entity.getStyles();
        if (styles != null) {
            stmt.bindString(5, styles);
        }
        stmt.bindLong(6, entity.getSync());
    }

    /**
     * Same binding as above for the Android SQLiteStatement form; the two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MemoItem entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getMemoId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getType());

        String styles = entity.getStyles();
        if (styles != null) {
            stmt.bindString(5, styles);
        }
        stmt.bindLong(6, entity.getSync());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row: 0 for a plain query,
        // larger when other columns come first.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MemoItem readEntity(Cursor cursor, int offset) {
        // With offset 3, id comes from column 3 and sync from column 8; a NULL text column becomes
        // a null String.
        MemoItem entity = new MemoItem( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // memoId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // styles
            cursor.getInt(offset + 5) // sync
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MemoItem entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructor form
        // above.
        entity.setId(cursor.getLong(offset + 0));
        entity.setMemoId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setStyles(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSync(cursor.getInt(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(MemoItem entity, long rowId) {
        // Copies SQLite's row id into the entity so it can be updated or deleted by key after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MemoItem entity) {
        // A null entity yields null; otherwise the primitive id is boxed, so every non-null entity
        // has a key, possibly 0.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MemoItem entity) {
        // Every call throws, because a primitive id has no state that means "no key yet".
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity MemoItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used as the cursor offset, and the
         * last is the SQL column name.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property MemoId = new Property(1, long.class, "memoId", false, "MEMO_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Styles = new Property(4, String.class, "styles", false, "STYLES");
        public final static Property Sync = new Property(5, int.class, "sync", false, "SYNC");
    }

}
