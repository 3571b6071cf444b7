/*
 * Maps MCardGroup objects to rows of the MCARD_GROUP table for greenDAO's AbstractDao, which calls
 * the hooks here to write an entity into a prepared statement, read one back from a cursor, and
 * get or set its key. One column order is shared by the CREATE TABLE text, the 1-based bind
 * indexes, the 0-based cursor offsets and the Property ordinals, so adding or moving a column
 * means changing all four together. The session given to the second constructor is kept and passed
 * to entities as AbstractDao attaches them, which lets MCardGroup load its card and training lists
 * lazily and call delete, refresh and update on itself.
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
 * DAO for table "MCARD_GROUP".
 */
public class MCardGroupDao extends AbstractDao<MCardGroup, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable, which spell it out rather
     * than use this constant.
     */
    public static final String TABLENAME = "MCARD_GROUP";

    public MCardGroupDao(DaoConfig config) {
        super(config);
    }

    public MCardGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept in the field below so that attachEntity can hand the session to each entity; the
        // one-argument constructor leaves it null, and entities attached through that DAO cannot
        // resolve their relations.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only the thirteen fields taken by the entity's long constructor become columns; the two
        // lists and the per-day counters such as dailyCardsNum and reviewCardsNum live only in
        // memory and come back as null or 0 when a row is read into a new entity.
        db.execSQL("CREATE TABLE " + constraint + "\"MCARD_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"CREATE_DATE\" TEXT," + // 2: createDate
                "\"BG_IMAGE\" TEXT," + // 3: bgImage
                "\"TEMPLATE_JSON\" TEXT," + // 4: templateJson
                "\"STATUS\" INTEGER NOT NULL ," + // 5: status
                "\"TOTAL_CARD\" INTEGER NOT NULL ," + // 6: totalCard
                "\"DAY_CARD_NUM\" INTEGER NOT NULL ," + // 7: dayCardNum
                "\"SMART_REMOVE\" INTEGER NOT NULL ," + // 8: smartRemove
                "\"NEW_CARD_FIRST\" INTEGER NOT NULL ," + // 9: newCardFirst
                "\"M_TIME\" INTEGER NOT NULL ," + // 10: mTime
                "\"AUTO_SHOW\" INTEGER NOT NULL ," + // 11: autoShow
                "\"AUTO_SHOW_TIME\" INTEGER NOT NULL );"); // 12: autoShowTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw, while true
        // makes the call a no-op in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCARD_GROUP\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MCardGroup entity) {
        // Clearing first matters because the statement is reused: a string left unbound below
        // stays NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // The primitive id is always bound, so SQLite stores exactly this value rather than
        // choosing one; two groups inserted with the default 0 collide on the primary key.
        stmt.bindLong(1, entity.getId());

        // A null string is skipped, leaving parameter 2 unbound so the column is stored as NULL;
        // readEntity turns that NULL back into null.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(3, createDate);
        }

        String bgImage = entity.getBgImage();
        if (bgImage != null) {
            stmt.bindString(4, bgImage);
        }

        String templateJson = entity.getTemplateJson();
        if (templateJson != null) {
            stmt.bindString(5, templateJson);
        }
        // Bind index is the column ordinal plus one: status is ordinal 5 in Properties, so it is
        // parameter 6.
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getTotalCard());
        stmt.bindLong(8, entity.getDayCardNum());
        stmt.bindLong(9, entity.getSmartRemove());
        stmt.bindLong(10, entity.getNewCardFirst());
        stmt.bindLong(11, entity.getMTime());
        stmt.bindLong(12, entity.getAutoShow());
        stmt.bindLong(13, entity.getAutoShowTime());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MCardGroup entity) {
        // Same bindings as the DatabaseStatement overload above; the two must stay identical or
        // rows written by the two paths would differ.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(3, createDate);
        }

        String bgImage = entity.getBgImage();
        if (bgImage != null) {
            stmt.bindString(4, bgImage);
        }

        String templateJson = entity.getTemplateJson();
        if (templateJson != null) {
            stmt.bindString(5, templateJson);
        }
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getTotalCard());
        stmt.bindLong(8, entity.getDayCardNum());
        stmt.bindLong(9, entity.getSmartRemove());
        stmt.bindLong(10, entity.getNewCardFirst());
        stmt.bindLong(11, entity.getMTime());
        stmt.bindLong(12, entity.getAutoShow());
        stmt.bindLong(13, entity.getAutoShowTime());
    }

    @Override
    protected final void attachEntity(MCardGroup entity) {
        super.attachEntity(entity);
        // Runs after AbstractDao registers the entity, giving it the session so its relation
        // getters and delete, refresh and update stop throwing the detached DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, 0 for a plain select; the key
        // is the first of them.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MCardGroup readEntity(Cursor cursor, int offset) {
        // Fields outside the thirteen columns keep their defaults, so mCardList and
        // mCardTraningList start null and load on first getter call.
        MCardGroup entity = new MCardGroup( //
            cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // createDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // bgImage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // templateJson
            cursor.getInt(offset + 5), // status
            cursor.getInt(offset + 6), // totalCard
            cursor.getInt(offset + 7), // dayCardNum
            cursor.getInt(offset + 8), // smartRemove
            cursor.getInt(offset + 9), // newCardFirst
            cursor.getInt(offset + 10), // mTime
            cursor.getInt(offset + 11), // autoShow
            cursor.getInt(offset + 12) // autoShowTime
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MCardGroup entity, int offset) {
        // Overwrites only the stored columns of an existing object; the lists and in-memory
        // counters keep their current values.
        entity.setId(cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreateDate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setBgImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTemplateJson(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setTotalCard(cursor.getInt(offset + 6));
        entity.setDayCardNum(cursor.getInt(offset + 7));
        entity.setSmartRemove(cursor.getInt(offset + 8));
        entity.setNewCardFirst(cursor.getInt(offset + 9));
        entity.setMTime(cursor.getInt(offset + 10));
        entity.setAutoShow(cursor.getInt(offset + 11));
        entity.setAutoShowTime(cursor.getInt(offset + 12));
    }

    @Override
    protected final Long updateKeyAfterInsert(MCardGroup entity, long rowId) {
        // Copies the row id SQLite reports back onto the entity; because id is bound on insert,
        // this is the same id the entity already had.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MCardGroup entity) {
        // Returns null only for a null entity; a group that was never given an id reports key 0.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MCardGroup entity) {
        // Throws rather than report whether a key is set, since the primitive id has no unset
        // state; any caller path that reaches hasKey for this entity fails.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao it may refill existing MCardGroup objects through the three-argument
        // readEntity, as refresh does.
        return true;
    }

    /**
     * Null when built by the one-argument constructor.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity MCardGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the "_id" column name tie this property to the primary key; ordinals here
         * must equal the cursor offsets used in readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property CreateDate = new Property(2, String.class, "createDate", false, "CREATE_DATE");
        public final static Property BgImage = new Property(3, String.class, "bgImage", false, "BG_IMAGE");
        public final static Property TemplateJson = new Property(4, String.class, "templateJson", false, "TEMPLATE_JSON");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property TotalCard = new Property(6, int.class, "totalCard", false, "TOTAL_CARD");
        public final static Property DayCardNum = new Property(7, int.class, "dayCardNum", false, "DAY_CARD_NUM");
        public final static Property SmartRemove = new Property(8, int.class, "smartRemove", false, "SMART_REMOVE");
        public final static Property NewCardFirst = new Property(9, int.class, "newCardFirst", false, "NEW_CARD_FIRST");
        /**
         * The field is mTime, yet the column name is M_TIME, matching the entity's getMTime and
         * setMTime.
         */
        public final static Property MTime = new Property(10, int.class, "mTime", false, "M_TIME");
        public final static Property AutoShow = new Property(11, int.class, "autoShow", false, "AUTO_SHOW");
        public final static Property AutoShowTime = new Property(12, int.class, "autoShowTime", false, "AUTO_SHOW_TIME");
    }

}
