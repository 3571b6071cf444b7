/*
 * Keeps the list of backed-up tables in two places. getImportConfig registers sixteen table names
 * on an ImportConfig built for the given database and file. clearData empties the same sixteen
 * tables with DELETE statements. The two lists match name for name and in the same order, so a
 * table added or renamed in one must be changed in the other too.
 */
package com.mibenia.duang.util.backup;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class OwnBackUpUtil {


    /**
     * Returns a new config holding the database, the file, a fixed name string and the table
     * names, added in the order listed below.
     */
    public static ImportConfig getImportConfig(SQLiteDatabase db, File file) {
        ImportConfig config = new ImportConfig(db, "EverMemo", file);
        config.addTable("Memo");
        config.addTable("memowidget");
        config.addTable("memotodogroup");
        config.addTable("memotodo");
        config.addTable("memotodorecord");
        config.addTable("NOTE_GROUP");
        config.addTable("NOTE");
        config.addTable("NOTE_ITEM");
        config.addTable("DEC_DAY");
        config.addTable("MEMO_ITEM");
        config.addTable("MCARD_GROUP");
        config.addTable("MCARD");
        config.addTable("MCARD_ITEM");
        config.addTable("MCARD_TRANING");
        config.addTable("MCARD_TRANING_ITEM");
        config.addTable("REMINDER");

        return config;
    }

    /**
     * Empties each backed-up table. It opens no transaction itself, so restores call it inside
     * the one that holds their import. Tables missing from the schema make execSQL throw.
     */
    public static void clearData(SQLiteDatabase db) {
        // DELETE without a WHERE clause removes every row but keeps each table and its schema in
        // place.
        db.execSQL("DELETE FROM Memo");
        db.execSQL("DELETE FROM memowidget");
        db.execSQL("DELETE FROM memotodogroup");
        db.execSQL("DELETE FROM memotodo");
        db.execSQL("DELETE FROM memotodorecord");
        db.execSQL("DELETE FROM NOTE_GROUP");
        db.execSQL("DELETE FROM NOTE");
        db.execSQL("DELETE FROM NOTE_ITEM");
        db.execSQL("DELETE FROM DEC_DAY");
        db.execSQL("DELETE FROM MEMO_ITEM");
        db.execSQL("DELETE FROM MCARD_GROUP");
        db.execSQL("DELETE FROM MCARD");
        db.execSQL("DELETE FROM MCARD_ITEM");
        db.execSQL("DELETE FROM MCARD_TRANING");
        db.execSQL("DELETE FROM MCARD_TRANING_ITEM");
        db.execSQL("DELETE FROM REMINDER");

    }

}
