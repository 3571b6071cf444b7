/*
 * Maps MCard objects to the MCARD table through greenDAO's AbstractDao, binding six columns in
 * createTable order and reading them back by cursor offset. It keeps the DaoSession and gives it
 * to each entity in attachEntity, which MCard needs before its lazy list getters or its delete,
 * refresh and update calls work. _queryMCardGroup_MCardList builds one parameterised query on
 * first use and reuses it to list the cards of a group.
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
 * DAO for table "MCARD".
 */
public class MCardDao extends AbstractDao<MCard, Long> {

    public static final String TABLENAME = "MCARD";

    public MCardDao(DaoConfig config) {
        super(config);
    }

    /**
     * The stored session is what attachEntity later hands to each MCard; the one-argument
     * constructor leaves it null, so entities attached through such a DAO stay detached.
     */
    public MCardDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IF NOT EXISTS is added only when ifNotExists is true; GROUP_ID is NOT NULL but carries
        // no REFERENCES clause, so the group link rests only on the value written.
        db.execSQL("CREATE TABLE " + constraint + "\"MCARD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," + // 0: id
                "\"GROUP_ID\" INTEGER NOT NULL ," + // 1: groupId
                "\"NAME\" TEXT," + // 2: name
                "\"DATE\" TEXT," + // 3: date
                "\"DIFFICULTY\" INTEGER NOT NULL ," + // 4: difficulty
                "\"TRANING_DATE\" TEXT);"); // 5: traningDate
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MCARD\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, MCard entity) {
        // clearBindings leaves name, date and traningDate as NULL when their fields are null; id,
        // groupId and difficulty are primitives and are always bound.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
        stmt.bindLong(5, entity.getDifficulty());

        String traningDate = entity.getTraningDate();
        if (traningDate != null) {
            stmt.bindString(6, traningDate);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for the raw SQLiteStatement; keep both in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, MCard entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        stmt.bindLong(2, entity.getGroupId());

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String date = entity.getDate();
        if (date != null) {
            stmt.bindString(4, date);
        }
        stmt.bindLong(5, entity.getDifficulty());

        String traningDate = entity.getTraningDate();
        if (traningDate != null) {
            stmt.bindString(6, traningDate);
        }
    }

    /**
     * Runs for entities greenDAO attaches through this DAO; without the session MCard's list
     * getters, delete, refresh and update throw DaoException.
     */
    @Override
    protected final void attachEntity(MCard entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    /**
     * Reads from offset onward in createTable order; NULL text columns become null fields.
     */
    @Override
    public MCard readEntity(Cursor cursor, int offset) {
        MCard entity = new MCard( //
            cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // groupId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // date
            cursor.getInt(offset + 4), // difficulty
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // traningDate
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, MCard entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setGroupId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDifficulty(cursor.getInt(offset + 4));
        entity.setTraningDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
    }

    /**
     * Writes the row id SQLite assigned back into the entity's id.
     */
    @Override
    protected final Long updateKeyAfterInsert(MCard entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(MCard entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Always throws UnsupportedOperationException for MCard.
     */
    @Override
    public boolean hasKey(MCard entity) {
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "mCardList" to-many relationship of MCardGroup. */
    public List<MCard> _queryMCardGroup_MCardList(Long groupId) {
        // The query is built once under the DAO's lock and cached; eq(null) only reserves
        // parameter slot 0, which setParameter fills with the group id on each call.
        synchronized (this) {
            if (mCardGroup_MCardListQuery == null) {
                QueryBuilder<MCard> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GroupId.eq(null));
                mCardGroup_MCardListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting the
        // parameter here does not disturb another thread using it at the same time.
        Query<MCard> query = mCardGroup_MCardListQuery.forCurrentThread();
        query.setParameter(0, groupId);
        // Returns every card whose GROUP_ID equals groupId; the builder sets no orderBy.
        return query.list();
    }

    /**
     * Set only by the two-argument constructor and null otherwise.
     */
    private DaoSession daoSession;

    /**
     * Built lazily on the first call, then shared by all later calls.
     */
    private Query<MCard> mCardGroup_MCardListQuery;

    /**
     * Properties of entity MCard.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 5 match the column order used in createTable, bindValues and readEntity.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property GroupId = new Property(1, long.class, "groupId", false, "GROUP_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Difficulty = new Property(4, int.class, "difficulty", false, "DIFFICULTY");
        public final static Property TraningDate = new Property(5, String.class, "traningDate", false, "TRANING_DATE");
    }

}
