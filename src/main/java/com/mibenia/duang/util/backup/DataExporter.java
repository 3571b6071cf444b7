/*
 * Base for exporters that write out an open SQLite database according to an ExportConfig; closeDb
 * closes the database passed to the constructor.
 */
package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

public abstract class DataExporter {
    protected final SQLiteDatabase db;

    public DataExporter(SQLiteDatabase db) {
        this.db = db;
    }

    public abstract void export(ExportConfig config) throws Exception;

    public void closeDb() {
        db.close();
    }
}
