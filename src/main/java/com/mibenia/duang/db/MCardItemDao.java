/*
 * Maps MCardItem objects to rows of MCARD_ITEM for greenDAO's AbstractDao and answers the lookup
 * MCard uses to load its items by card id. The column order in createTable fixes the 1-based bind
 * indexes, the 0-based cursor offsets and the Property ordinals, so they must change together.
 * Items get no session reference because MCardItem holds no relations of its own.
 */
package com.mibenia.duang.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * DAO for table "MCARD_ITEM".
 */
public class MCardItemDao extends AbstractDao<MCardItem, Long> {

    public static final String TABLENAME = "MCARD_ITEM";

    public MCardItemDao(DaoConfig config) {
        super(config);
    }

    public MCardItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // CARD_ID links an item to its card but carries no foreign-key constraint, so deleting a
        // card does not remove its items.
        db.execSQL("CREATE TABLE " + constraint + "\"MCARD_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"CARD_ID\" INTEGER NOT NULL ," + // 1: cardId
                "\"CONTENT\" TEXT," + // 2: content
                "\"TYPE\" INTEGER NOT NULL );"); // 3: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCARD_ITEM\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MCardItem entity) {
        // The statement is reused between rows, so clearing first keeps a previous item's content
        // from leaking in when this item's content is null.
        stmt.clearBindings();
        // The id is bound as given, so SQLite stores it rather than choosing a new key.
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCardId());

        // A null content is left unbound and stored as NULL; readEntity maps NULL back to null.
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getType());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, MCardItem entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getCardId());

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
        stmt.bindLong(4, entity.getType());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset rather than at 0 so rows
        // can start later in a wider cursor.
        return cursor.getLong(offset + 0);
    }

    @Override
    public MCardItem readEntity(Cursor cursor, int offset) {
        // Argument order matches the MCardItem constructor: id, cardId, content, type, read from
        // offsets 0 to 3.
        MCardItem entity = new MCardItem( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // cardId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.getInt(offset + 3) // type
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MCardItem entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setCardId(cursor.getLong(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setType(cursor.getInt(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(MCardItem entity, long rowId) {
        // Writes the row id reported after insert back onto the item; with the id bound on insert
        // it equals the id already set.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MCardItem entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(MCardItem entity) {
        // Throws rather than answer, since a primitive id has no unset state; any path that
        // reaches hasKey for an item fails.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "mCardItemList" to-many relationship of MCard. */
    public List<MCardItem> _queryMCard_MCardItemList(Long cardId) {
        // Locks only the one-time build of the shared query template, so two threads cannot both
        // build and store it.
        synchronized (this) {
            if (mCard_MCardItemListQuery == null) {
                QueryBuilder<MCardItem> queryBuilder = queryBuilder();
                // The eq(null) value is a placeholder that becomes parameter 0; each call fills it
                // with the real card id below.
                queryBuilder.where(Properties.CardId.eq(null));
                mCard_MCardItemListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy of the built query, so setting the
        // parameter here cannot change another thread's pending call.
        Query<MCardItem> query = mCard_MCardItemListQuery.forCurrentThread();
        query.setParameter(0, cardId);
        return query.list();
    }

    /**
     * Built lazily on the first relation lookup and reused afterwards.
     */
    private Query<MCardItem> mCard_MCardItemListQuery;

    /**
     * Properties of entity MCardItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        /**
         * Ordinal 1 matches cursor offset 1 and bind index 2; the relation query filters on this
         * property.
         */
        public final static Property CardId = new Property(1, long.class, "cardId", false, "CARD_ID");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Type = new Property(3, int.class, "type", false, "TYPE");
    }

}
