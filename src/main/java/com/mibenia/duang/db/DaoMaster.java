/*
 * Entry point of the greenDAO database layer for sixteen entity tables. The static helpers create
 * or drop every table. OpenHelper ties the SQLite file to SCHEMA_VERSION, and DevOpenHelper
 * rebuilds the schema on any version change. Constructing a DaoMaster registers each DAO class so
 * the library holds one DaoConfig per table. newSession then passes that config map to a
 * DaoSession, which clones the configs for its own use.
 */
package com.mibenia.duang.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    // 数据库当前版本
    public static final int SCHEMA_VERSION = 7;

    /** 创建所有表*/
    public static void createAllTables(Database db, boolean ifNotExists) {
        // With ifNotExists true, the statements skip tables that already exist; with false,
        // creating an existing table makes the call fail partway, leaving the earlier tables in
        // this list created.
        DecDayDao.createTable(db, ifNotExists);
        MCardDao.createTable(db, ifNotExists);
        MCardGroupDao.createTable(db, ifNotExists);
        MCardItemDao.createTable(db, ifNotExists);
        MCardTraningDao.createTable(db, ifNotExists);
        MCardTraningItemDao.createTable(db, ifNotExists);
        MemoDao.createTable(db, ifNotExists);
        MemoItemDao.createTable(db, ifNotExists);
        MemoTodoDao.createTable(db, ifNotExists);
        MemoTodoGroupDao.createTable(db, ifNotExists);
        MemoTodoRecordDao.createTable(db, ifNotExists);
        MemoWidgetDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        NoteGroupDao.createTable(db, ifNotExists);
        NoteItemDao.createTable(db, ifNotExists);
        ReminderDao.createTable(db, ifNotExists);
    }

    /** 删除所有表 */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Same sixteen tables as createAllTables; any table added there must also be added here,
        // or upgrades will leave it behind with its old schema.
        DecDayDao.dropTable(db, ifExists);
        MCardDao.dropTable(db, ifExists);
        MCardGroupDao.dropTable(db, ifExists);
        MCardItemDao.dropTable(db, ifExists);
        MCardTraningDao.dropTable(db, ifExists);
        MCardTraningItemDao.dropTable(db, ifExists);
        MemoDao.dropTable(db, ifExists);
        MemoItemDao.dropTable(db, ifExists);
        MemoTodoDao.dropTable(db, ifExists);
        MemoTodoGroupDao.dropTable(db, ifExists);
        MemoTodoRecordDao.dropTable(db, ifExists);
        MemoWidgetDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        NoteGroupDao.dropTable(db, ifExists);
        NoteItemDao.dropTable(db, ifExists);
        ReminderDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade!
     * 警告！更新的时候删除所有表！
     */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * The constructors only pass their arguments on; the schema version comes from OpenHelper.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Every stored row is lost here: all tables are dropped and then recreated empty,
            // whatever the old and new version numbers are.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            // Passing SCHEMA_VERSION lets the Android open helper compare it with the version
            // stored in the database file and call onCreate for a new file or onUpgrade when the
            // two differ.
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a database that has no tables
            // yet.
            createAllTables(db, false);
        }
    }

    /** 使用DevOpenHelper创建新会话 */
    public static DaoSession newDevSession(Context context, String name) {
        // Opens or creates the named database file in writable mode through DevOpenHelper. This
        // means a schema version change in this call wipes the data before the session is
        // returned.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface and delegates to the
        // other constructor.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration builds the DaoConfig (table and column metadata) that every later
        // session clones; a DAO missing here makes the DaoSession constructor fail when it looks
        // up that class.
        registerDaoClass(DecDayDao.class);
        registerDaoClass(MCardDao.class);
        registerDaoClass(MCardGroupDao.class);
        registerDaoClass(MCardItemDao.class);
        registerDaoClass(MCardTraningDao.class);
        registerDaoClass(MCardTraningItemDao.class);
        registerDaoClass(MemoDao.class);
        registerDaoClass(MemoItemDao.class);
        registerDaoClass(MemoTodoDao.class);
        registerDaoClass(MemoTodoGroupDao.class);
        registerDaoClass(MemoTodoRecordDao.class);
        registerDaoClass(MemoWidgetDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(NoteGroupDao.class);
        registerDaoClass(NoteItemDao.class);
        registerDaoClass(ReminderDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The default session uses IdentityScopeType.Session, so entities loaded by key are cached
        // and the same key yields the same object within this session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
