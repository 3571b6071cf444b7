/*
 * Maps NoteGroup objects to the NOTE_GROUP table through greenDAO's AbstractDao, keyed by _id.
 * Apart from the key, every column is nullable TEXT, so bindValues binds strings only when they
 * are non-null and both readEntity forms map SQL NULL back to null. The table layout is shared by
 * createTable, the bind indexes, the cursor offsets and the Properties ordinals, which must change
 * together.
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
 * DAO for table "NOTE_GROUP".
 */
public class NoteGroupDao extends AbstractDao<NoteGroup, Long> {

    public static final String TABLENAME = "NOTE_GROUP";

    public NoteGroupDao(DaoConfig config) {
        super(config);
    }

    public NoteGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only _id is NOT NULL, so a group with every string null is still stored as a row.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"BG_COLOR\" TEXT," + // 2: bgColor
                "\"CREATE_DATE\" TEXT);"); // 3: createDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, NoteGroup entity) {
        // Needed because unbound strings below must end up NULL; without clearing, a reused
        // statement could keep the previous group's title.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(3, bgColor);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, NoteGroup entity) {
        stmt.clearBindings();
        // Same bindings for Android's SQLiteStatement: index 1 is always the key, followed by
        // title, bgColor and createDate.
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(3, bgColor);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public NoteGroup readEntity(Cursor cursor, int offset) {
        // Reads columns offset to offset+3. With offset 0, columns 1 to 3 are the three strings,
        // each checked for NULL.
        NoteGroup entity = new NoteGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // bgColor
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // createDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, NoteGroup entity, int offset) {
        // Overwrites an existing NoteGroup in place from the same four columns.
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBgColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(NoteGroup entity, long rowId) {
        // The row id returned from the insert becomes the entity's id. It matches _id because that
        // column is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(NoteGroup entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(NoteGroup entity) {
        // Always throws; the primitive id leaves no null key to detect.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity NoteGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 match the readEntity offsets, and the last argument is the column name
         * used in queries.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property BgColor = new Property(2, String.class, "bgColor", false, "BG_COLOR");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
    }

}
