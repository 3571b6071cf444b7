/*
 * Holds the database, export file base name and target directory that an export reads; all three
 * are fixed at construction.
 */
package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 导出配置：数据库、导出文件名（不含后缀）、导出目录
 */
public class ExportConfig {

    /**
     * JSON is the only export format defined.
     */
    public enum ExportType {
        JSON
    }

    private final SQLiteDatabase db;
    private final String databaseName;
    private final File directory;

    public ExportConfig(SQLiteDatabase db, String databaseName, File directory, ExportType exportType) {
        this.db = db;
        this.databaseName = databaseName;
        this.directory = directory;
    }

    public SQLiteDatabase getDb() {
        return db;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public File getDirectory() {
        return directory;
    }
}
