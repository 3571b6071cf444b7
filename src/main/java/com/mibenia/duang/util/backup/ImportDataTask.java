/*
 * Restores each table named in an ImportConfig from JSON on a worker thread with one shared
 * DataJsonImporter, then reports true or false to the callback on the main thread.
 */
package com.mibenia.duang.util.backup;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 后台从json文件恢复配置里的表
 */
public class ImportDataTask extends AsyncTask<ImportConfig, Void, Boolean> {
    private final BackupRestoreCallback callback;

    public ImportDataTask(BackupRestoreCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(ImportConfig... configs) {
        // Only the first config is read; any others are ignored.
        ImportConfig config = configs[0];
        try {
            DataJsonImporter importer = new DataJsonImporter(config.db, config.getDatabaseName(), config.directory);
            for (String table : config.tables) {
                importer.restoreTable(config.db, table, null);
            }
            return true;
        } catch (Exception e) {
            // The first failure, in construction or in any table, ends the loop, so later tables
            // are not attempted.
            Log.e("DataImporter", e.getMessage(), e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.hasFinished(success);
    }
}
