/*
 * Maps Reminder objects to the REMINDER table through greenDAO, keyed by the long id. Columns 0 to
 * 8 share one order across the create statement, the bind indexes, the cursor offsets and the
 * Properties list, so changing one of the four means changing all of them. A null title or content
 * is left unbound on write and read back as null. After an insert, the row id is written into the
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
 * DAO for table "REMINDER".
 */
public class ReminderDao extends AbstractDao<Reminder, Long> {

    public static final String TABLENAME = "REMINDER";

    public ReminderDao(DaoConfig config) {
        super(config);
    }

    public ReminderDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "REMINDER", so
        // repeated calls don't fail; with false, a second call is an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only TITLE and CONTENT accept NULL; every integer column is NOT NULL, matching the
        // primitive fields in Reminder.
        db.execSQL("CREATE TABLE " + constraint + "\"REMINDER\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"OWNER_ID\" INTEGER NOT NULL ," + // 1: ownerId
                "\"TYPE\" INTEGER NOT NULL ," + // 2: type
                "\"TITLE\" TEXT," + // 3: title
                "\"CONTENT\" TEXT," + // 4: content
                "\"PRI_DAY\" INTEGER NOT NULL ," + // 5: priDay
                "\"HOUR\" INTEGER NOT NULL ," + // 6: hour
                "\"MINITE\" INTEGER NOT NULL ," + // 7: minite
                "\"STATUS\" INTEGER NOT NULL );"); // 8: status
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that doesn't exist is an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REMINDER\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Reminder entity) {
        // The statement is reused, and a null title or content is skipped below; clearing first
        // makes such a slot NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Bind indexes are 1-based, so column 0 (_id) binds at 1 and status (column 8) binds at 9.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getType());

        // A null string is not bound, so the cleared slot is stored as SQL NULL.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        // The int fields widen to long for binding.
        stmt.bindLong(6, entity.getPriDay());
        stmt.bindLong(7, entity.getHour());
        stmt.bindLong(8, entity.getMinite());
        stmt.bindLong(9, entity.getStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Reminder entity) {
        // Same bindings as the DatabaseStatement overload, for the raw Android SQLiteStatement
        // path; the two overloads have to stay in step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getOwnerId());
        stmt.bindLong(3, entity.getType());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
        stmt.bindLong(6, entity.getPriDay());
        stmt.bindLong(7, entity.getHour());
        stmt.bindLong(8, entity.getMinite());
        stmt.bindLong(9, entity.getStatus());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so the key is the first
        // of them.
        return cursor.getLong(offset + 0);
    }

    @Override
    public Reminder readEntity(Cursor cursor, int offset) {
        // Columns are read in table order and passed positionally to the nine-argument
        // constructor; the isNull checks turn a stored NULL into a null field.
        Reminder entity = new Reminder( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ownerId
            cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.getInt(offset + 5), // priDay
            cursor.getInt(offset + 6), // hour
            cursor.getInt(offset + 7), // minite
            cursor.getInt(offset + 8) // status
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Reminder entity, int offset) {
        // Refills an existing object in place, using the same column mapping as the constructing
        // overload.
        entity.setId(cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.getLong(offset + 1));
        entity.setType(cursor.getInt(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPriDay(cursor.getInt(offset + 5));
        entity.setHour(cursor.getInt(offset + 6));
        entity.setMinite(cursor.getInt(offset + 7));
        entity.setStatus(cursor.getInt(offset + 8));
    }

    @Override
    protected final Long updateKeyAfterInsert(Reminder entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Reminder entity) {
        // A null entity gives a null key instead of throwing; otherwise the primitive id is boxed.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Reminder entity) {
        // Every call throws, because the key is a primitive long that has no absent state.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on Reminder objects by their key.
        return true;
    }

    /**
     * Properties of entity Reminder.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal and the last is the SQL column name; only Id is
         * flagged true as the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property OwnerId = new Property(1, long.class, "ownerId", false, "OWNER_ID");
        public final static Property Type = new Property(2, int.class, "type", false, "TYPE");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property PriDay = new Property(5, int.class, "priDay", false, "PRI_DAY");
        public final static Property Hour = new Property(6, int.class, "hour", false, "HOUR");
        public final static Property Minite = new Property(7, int.class, "minite", false, "MINITE");
        public final static Property Status = new Property(8, int.class, "status", false, "STATUS");
    }

}
