/*
 * Base for exporters that read an open SQLiteDatabase, build their output in export and return it
 * as text from getExportAsString; closeDb closes that database, so call it only after exporting.
 */
package com.mibenia.duang.util.localbackup;

import android.database.sqlite.SQLiteDatabase;

import com.mibenia.duang.util.backup.ExportConfig;

/**
 * 导出到内存字符串（Android Q起写入MediaStore时使用）
 */
public abstract class LocalDataExporter {
    protected final SQLiteDatabase db;

    public LocalDataExporter(SQLiteDatabase db) {
        this.db = db;
    }

    public abstract void export(ExportConfig config) throws Exception;

    public abstract String getExportAsString();

    public void closeDb() {
        db.close();
    }
}
