/*
 * Mutable settings for a restore: the database and directory are public fields, and tables is an
 * ordered list that addTable appends to, duplicates included.
 */
package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入配置：数据库、备份文件名（不含后缀）、备份目录和要恢复的表
 */
public class ImportConfig {
    public SQLiteDatabase db;
    public File directory;
    public List<String> tables = new ArrayList<>();
    /**
     * Base name of the backup file, fixed at construction.
     */
    private final String databaseName;

    public ImportConfig(SQLiteDatabase db, String databaseName, File directory) {
        this.db = db;
        this.databaseName = databaseName;
        this.directory = directory;
    }

    public void addTable(String table) {
        tables.add(table);
    }

    public String getDatabaseName() {
        return databaseName;
    }
}
