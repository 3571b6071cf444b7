/*
 * Writes every table's rows to a UTF-8 JSON file named from the config's database name plus
 * JsonConstants.FILE_NAME. toJson takes the table list from OwnBackUpUtil.getImportConfig, reads
 * each table with a full query and maps each column by its SQLite storage type. The whole document
 * is built in memory and then written in one call.
 */
package com.mibenia.duang.util.backup;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * 把OwnBackUpUtil列出的每张表导出为一个行数组：{"表名":[{"列":值,...},...],...}，
 * 写入 目录/文件名.json
 */
public class DataJsonExporter extends DataExporter {
    private final File directory;

    public DataJsonExporter(SQLiteDatabase db, File directory) {
        super(db);
        this.directory = directory;
    }

    @Override
    public void export(ExportConfig config) throws Exception {
        // Creates the target directory if it is missing; an existing file with the same name is
        // overwritten.
        directory.mkdirs();
        File file = new File(directory, config.getDatabaseName() + JsonConstants.FILE_NAME);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            writer.write(toJson(db).toString());
        }
    }

    public static JSONObject toJson(SQLiteDatabase db) throws JSONException {
        JSONObject root = new JSONObject();
        for (String table : OwnBackUpUtil.getImportConfig(db, null).tables) {
            JSONArray rows = new JSONArray();
            try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    JSONObject row = new JSONObject();
                    for (int i = 0; i < cursor.getColumnCount(); i++) {
                        // INTEGER columns become longs and FLOAT columns doubles, so numbers keep
                        // their type on import; NULL becomes JSONObject.NULL so the key is still
                        // present; any other type is read as a string.
                        switch (cursor.getType(i)) {
                            case Cursor.FIELD_TYPE_NULL:
                                row.put(cursor.getColumnName(i), JSONObject.NULL);
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                row.put(cursor.getColumnName(i), cursor.getLong(i));
                                break;
                            case Cursor.FIELD_TYPE_FLOAT:
                                row.put(cursor.getColumnName(i), cursor.getDouble(i));
                                break;
                            default:
                                row.put(cursor.getColumnName(i), cursor.getString(i));
                                break;
                        }
                    }
                    rows.put(row);
                }
            }
            // A table with no rows still gets an empty array.
            root.put(table, rows);
        }
        return root;
    }
}
