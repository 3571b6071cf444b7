/*
 * Maps NoteItem objects to the NOTE_ITEM table through greenDAO's AbstractDao, keyed by _id, with
 * noteId linking each item to a note row. Only the persisted fields are handled; the in-memory
 * fields of NoteItem are never bound or read. bindValues writes seven parameters, readEntity reads
 * seven columns from a cursor offset, and updateKeyAfterInsert stores the new row id. All of them
 * rely on one column order that createTable defines and Properties repeats.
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
 * DAO for table "NOTE_ITEM".
 */
public class NoteItemDao extends AbstractDao<NoteItem, Long> {

    public static final String TABLENAME = "NOTE_ITEM";

    public NoteItemDao(DaoConfig config) {
        super(config);
    }

    public NoteItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // NOTE_ID, TYPE, POSITION and SYNC are NOT NULL integers; CONTENT and STYLES are the only
        // nullable columns.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NOTE_ID\" INTEGER NOT NULL ," + // 1: noteId
                "\"CONTENT\" TEXT," + // 2: content
                "\"TYPE\" INTEGER NOT NULL ," + // 3: type
                "\"POSITION\" INTEGER NOT NULL ," + // 4: position
                "\"STYLES\" TEXT," + // 5: styles
                "\"SYNC\" INTEGER NOT NULL );"); // 6: sync
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteItem entity) {
        // Resets every parameter to NULL, so a skipped content or styles string is stored as NULL,
        // not as a value from an earlier bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getNoteId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        // type, position and sync are bound unconditionally, so 0 is stored as 0, not NULL.
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getPosition());

        String styles = entity.getStyles();
        if (styles != null) {
            stmt.bindString(6, styles);
        }
        stmt.bindLong(7, entity.getSync());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteItem entity) {
        // Android SQLiteStatement counterpart of the overload above; its seven indexes must match
        // it.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getNoteId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getType());
        stmt.bindLong(5, entity.getPosition());

        String styles = entity.getStyles();
        if (styles != null) {
            stmt.bindString(6, styles);
        }
        stmt.bindLong(7, entity.getSync());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public NoteItem readEntity(Cursor cursor, int offset) {
        // Column k of this entity's block is read at offset + k. A row whose STYLES is NULL gives
        // styles null, while noteStyle keeps the default set by its field initialiser.
        NoteItem entity = new NoteItem( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // noteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3), // type
            cursor.getInt(offset + 4), // position
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // styles
            cursor.getInt(offset + 6) // sync
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteItem entity, int offset) {
        // Updates an existing item in place. noteStyle and the focus fields are left as they were,
        // since they have no column.
        entity.setId(cursor.getLong(offset + 0));
        entity.setNoteId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
        entity.setPosition(cursor.getInt(offset + 4));
        entity.setStyles(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSync(cursor.getInt(offset + 6));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteItem entity, long rowId) {
        // The row id SQLite returns equals _id because that column is INTEGER PRIMARY KEY, so the
        // entity now holds its stored key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteItem entity) {
        // Null only for a null entity; a non-null item yields its id boxed, even 0.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteItem entity) {
        // Always throws; the long id has no null value to test.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity NoteItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 6 equal the readEntity offsets; the final argument is the SQL column name.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property NoteId = new Property(1, long.class, "noteId", false, "NOTE_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
        public final static Property Position = new Property(4, int.class, "position", false, "POSITION");
        public final static Property Styles = new Property(5, String.class, "styles", false, "STYLES");
        public final static Property Sync = new Property(6, int.class, "sync", false, "SYNC");
    }

}
