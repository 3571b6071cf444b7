/*
 * Open helper that hands every schema version upgrade, with the old and new version numbers
 * unchanged, to the shared DBManager instance's upgradeDB.
 */
package com.mibenia.duang.db.dbhelper;

import android.content.Context;

import com.mibenia.duang.db.DaoMaster;

import org.greenrobot.greendao.database.Database;

/**
 * 数据库升级时保留数据，按版本逐步建表（见DBManager.upgradeDB）
 */
public class MCDevOpenHelper extends DaoMaster.OpenHelper {

    public MCDevOpenHelper(Context context, String name) {
        super(context, name);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DBManager.getInstance().upgradeDB(db, oldVersion, newVersion);
    }
}
