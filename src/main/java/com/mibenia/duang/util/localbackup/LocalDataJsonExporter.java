/*
 * Serializes the database through DataJsonExporter.toJson and keeps the resulting JSON text in
 * memory for getExportAsString.
 */
package com.mibenia.duang.util.localbackup;

import android.database.sqlite.SQLiteDatabase;

import com.mibenia.duang.util.backup.DataJsonExporter;
import com.mibenia.duang.util.backup.ExportConfig;

/**
 * 与DataJsonExporter相同的json格式，结果保存在内存中
 */
public class LocalDataJsonExporter extends LocalDataExporter {
    /**
     * Null until export succeeds; each export replaces the previous text.
     */
    private String exportString;

    public LocalDataJsonExporter(SQLiteDatabase db) {
        super(db);
    }

    @Override
    public void export(ExportConfig config) throws Exception {
        exportString = DataJsonExporter.toJson(db).toString();
    }

    @Override
    public String getExportAsString() {
        return exportString;
    }
}
