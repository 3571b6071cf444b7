/*
 * Loads the whole backup JSON into memory at construction and restores tables one at a time on
 * request. restoreTable inserts every row of the named array into that table inside a single
 * transaction and reports progress per row. The file constructor finds the backup as the database
 * name plus JsonConstants.FILE_NAME in the directory, the same naming the exporter uses.
 */
package com.mibenia.duang.util.backup;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * 读取DataJsonExporter写出的json，按表恢复数据
 */
public class DataJsonImporter {
    private final JSONObject root;

    public DataJsonImporter(SQLiteDatabase db, String databaseName, File directory) throws Exception {
        this(db, databaseName, new FileInputStream(new File(directory, databaseName + JsonConstants.FILE_NAME)));
    }

    public DataJsonImporter(SQLiteDatabase db, String databaseName, InputStream inputStream) throws Exception {
        root = new JSONObject(read(inputStream));
    }

    /**
     * Reads the stream to its end, decodes it as UTF-8 and closes it.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * 备份里没有这张表时跳过
     */
    public void restoreTable(SQLiteDatabase db, String table, ProgressCallback callback) throws Exception {
        JSONArray rows = root.optJSONArray(table);
        if (rows == null) {
            return;
        }
        if (callback != null) {
            callback.SetProgressMessage(table);
            callback.setMaxProgress(rows.length());
        }
        db.beginTransaction();
        try {
            // Rows are inserted into the existing table without clearing it first; any failed
            // insert throws, setTransactionSuccessful is then never reached, and endTransaction
            // rolls back every row of this table.
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                ContentValues values = new ContentValues();
                Iterator<String> keys = row.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = row.get(key);
                    if (value == JSONObject.NULL) {
                        values.putNull(key);
                    } else if (value instanceof Integer || value instanceof Long) {
                        values.put(key, ((Number) value).longValue());
                    } else if (value instanceof Number) {
                        values.put(key, ((Number) value).doubleValue());
                    } else {
                        values.put(key, value.toString());
                    }
                }
                db.insertOrThrow(table, null, values);
                if (callback != null) {
                    // Progress runs from 1 up to the row count set as the maximum above.
                    callback.setProgress(i + 1);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
