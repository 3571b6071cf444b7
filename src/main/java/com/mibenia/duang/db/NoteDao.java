/*
 * Maps Note objects to the NOTE table through greenDAO's AbstractDao, keyed by _id. createTable
 * and dropTable manage the schema. AbstractDao calls bindValues when writing, readKey and
 * readEntity when reading cursors, and updateKeyAfterInsert after an insert. Four TEXT columns are
 * nullable and status is a NOT NULL integer, so nullable strings are bound only when present and
 * read back through isNull checks. The column order, bind indexes, cursor offsets and Properties
 * ordinals form one layout that every method depends on.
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
 * DAO for table "NOTE".
 */
public class NoteDao extends AbstractDao<Note, Long> {

    public static final String TABLENAME = "NOTE";

    public NoteDao(DaoConfig config) {
        super(config);
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column names here are upper case with underscores, matching the names in Properties. The
        // order fixes every index below.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CONTENT\" TEXT," + // 1: content
                "\"IMG_URL\" TEXT," + // 2: imgUrl
                "\"STATUS\" INTEGER NOT NULL ," + // 3: status
                "\"CREATE_DATE\" TEXT," + // 4: createDate
                "\"UPDATE_DATE\" TEXT);"); // 5: updateDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Note entity) {
        // clearBindings resets every slot to NULL, so a string skipped below is stored as NULL
        // rather than as a value left from an earlier entity.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
        stmt.bindLong(4, entity.getStatus());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(6, updateDate);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Note entity) {
        // Mirror of the DatabaseStatement overload for Android's SQLiteStatement; both must bind
        // the same indexes.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
        stmt.bindLong(4, entity.getStatus());

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }

        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(6, updateDate);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // The isNull checks turn SQL NULL into Java null explicitly. status is read with getInt
        // because its column cannot be NULL.
        Note entity = new Note( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgUrl
            cursor.getInt(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // updateDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        // Refreshes an existing Note in place from the same layout, overwriting all six fields,
        // nulls included.
        entity.setId(cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImgUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.getInt(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUpdateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    @Override
    protected final Long updateKeyAfterInsert(Note entity, long rowId) {
        // Stores the returned row id in the entity so later updates and deletes address the same
        // row. The rowid equals _id because _id is INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Note entity) {
        // Boxes the primitive id; null comes back only when the entity itself is null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Note entity) {
        // Always throws UnsupportedOperationException. The long id cannot be null, so there is no
        // absent-key case to report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal, type, field name, primary-key flag and column name for each field; the ordinals
         * equal the offsets readEntity adds.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        public final static Property ImgUrl = new Property(2, String.class, "imgUrl", false, "IMG_URL");
        public final static Property Status = new Property(3, int.class, "status", false, "STATUS");
        public final static Property CreateDate = new Property(4, String.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(5, String.class, "updateDate", false, "UPDATE_DATE");
    }

}
