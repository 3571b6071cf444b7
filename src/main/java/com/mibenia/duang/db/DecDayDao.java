/*
 * Maps DecDay objects to rows of the DEC_DAY table through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, and bindValues copies entity fields into statement parameters 1 to
 * 11. The two readEntity methods build a new entity or refill an existing one from a cursor,
 * starting at a given offset. The column order is shared by the CREATE TABLE text, the bind
 * positions, the cursor offsets and the Properties ordinals, so a change to one column must be
 * made in all four.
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
 * DAO for table "DEC_DAY".
 */
public class DecDayDao extends AbstractDao<DecDay, Long> {

    /**
     * Table name for greenDAO; it must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "DEC_DAY";

    public DecDayDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to AbstractDao only; this class keeps no reference of its own and does
     * not override attachEntity.
     */
    public DecDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS, so running it on an existing table
        // does nothing instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"DEC_DAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"TITLE\" TEXT," + // 1: title
                "\"CONTENT\" TEXT," + // 2: content
                "\"BG_COLOR\" TEXT," + // 3: bgColor
                "\"BG_CONTENT\" TEXT," + // 4: bgContent
                "\"BG_TYPE\" INTEGER NOT NULL ," + // 5: bgType
                "\"TARGET_DATE\" TEXT," + // 6: targetDate
                "\"REPEAT_TYPE\" INTEGER NOT NULL ," + // 7: repeatType
                "\"CARD_TYPE\" INTEGER NOT NULL ," + // 8: cardType
                "\"SYNC\" INTEGER NOT NULL ," + // 9: sync
                "\"ORDER_NUM\" INTEGER NOT NULL );"); // 10: orderNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DEC_DAY\"";
        db.execSQL(sql);
    }

    /**
     * Parameter n holds column n-1 of createTable; clearBindings first resets every slot to NULL,
     * so a null String field is skipped and stored as NULL rather than keeping a value from an
     * earlier binding.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, DecDay entity) {
        stmt.clearBindings();
        // id is a primitive long and is always bound, so an insert writes whatever id the entity
        // holds, 0 included.
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(4, bgColor);
        }

        String bgContent = entity.getBgContent();
        if (bgContent != null) {
            stmt.bindString(5, bgContent);
        }
        // The int fields map to NOT NULL INTEGER columns and are bound without a null check.
        stmt.bindLong(6, entity.getBgType());

        String targetDate = entity.getTargetDate();
        if (targetDate != null) {
            stmt.bindString(7, targetDate);
        }
        stmt.bindLong(8, entity.getRepeatType());
        stmt.bindLong(9, entity.getCardType());
        stmt.bindLong(10, entity.getSync());
        stmt.bindLong(11, entity.getOrderNum());
    }

    /**
     * Same binding as the DatabaseStatement overload, here for the raw Android statement; the two
     * must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, DecDay entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }

        String bgColor = entity.getBgColor();
        if (bgColor != null) {
            stmt.bindString(4, bgColor);
        }

        String bgContent = entity.getBgContent();
        if (bgContent != null) {
            stmt.bindString(5, bgContent);
        }
        stmt.bindLong(6, entity.getBgType());

        String targetDate = entity.getTargetDate();
        if (targetDate != null) {
            stmt.bindString(7, targetDate);
        }
        stmt.bindLong(8, entity.getRepeatType());
        stmt.bindLong(9, entity.getCardType());
        stmt.bindLong(10, entity.getSync());
        stmt.bindLong(11, entity.getOrderNum());
    }

    /**
     * The key is the first column of the row, read at offset itself.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /**
     * offset is where this entity's columns begin in the cursor; text columns go through isNull so
     * SQL NULL becomes a Java null, while the NOT NULL integers are read directly.
     */
    @Override
    public DecDay readEntity(Cursor cursor, int offset) {
        DecDay entity = new DecDay( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bgColor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bgContent
            cursor.getInt(offset + 5), // bgType
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // targetDate
            cursor.getInt(offset + 7), // repeatType
            cursor.getInt(offset + 8), // cardType
            cursor.getInt(offset + 9), // sync
            cursor.getInt(offset + 10) // orderNum
        );
        return entity;
    }

    /**
     * Refills an existing object from the same column layout instead of creating a new one.
     */
    @Override
    public void readEntity(Cursor cursor, DecDay entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBgContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBgType(cursor.getInt(offset + 5));
        entity.setTargetDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRepeatType(cursor.getInt(offset + 7));
        entity.setCardType(cursor.getInt(offset + 8));
        entity.setSync(cursor.getInt(offset + 9));
        entity.setOrderNum(cursor.getInt(offset + 10));
    }

    /**
     * Copies the row id SQLite assigned on insert into the entity's id and returns it as the key.
     */
    @Override
    protected final Long updateKeyAfterInsert(DecDay entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity gives a null key; otherwise the primitive id is boxed.
     */
    @Override
    public Long getKey(DecDay entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Every call throws UnsupportedOperationException, so no code may rely on hasKey for DecDay.
     */
    @Override
    public boolean hasKey(DecDay entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    /**
     * Returning true lets greenDAO run updates on DecDay entities.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity DecDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the column's position in createTable and its cursor offset in
         * readEntity; the last argument is the SQL column name that query builders use.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property BgColor = new Property(3, String.class, "bgColor", false, "BG_COLOR");
        public final static Property BgContent = new Property(4, String.class, "bgContent", false, "BG_CONTENT");
        public final static Property BgType = new Property(5, int.class, "bgType", false, "BG_TYPE");
        public final static Property TargetDate = new Property(6, String.class, "targetDate", false, "TARGET_DATE");
        public final static Property RepeatType = new Property(7, int.class, "repeatType", false, "REPEAT_TYPE");
        public final static Property CardType = new Property(8, int.class, "cardType", false, "CARD_TYPE");
        public final static Property Sync = new Property(9, int.class, "sync", false, "SYNC");
        public final static Property OrderNum = new Property(10, int.class, "orderNum", false, "ORDER_NUM");
    }

}
