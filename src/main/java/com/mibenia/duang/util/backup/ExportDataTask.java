/*
 * Runs a JSON export off the main thread and reports the result through the callback on the main
 * thread.
 */
package com.mibenia.duang.util.backup;

import android.os.AsyncTask;
import android.util.Log;

/**
 * 后台把数据库导出为json文件
 */
public class ExportDataTask extends AsyncTask<ExportConfig, Void, Boolean> {
    private final BackupRestoreCallback callback;

    public ExportDataTask(BackupRestoreCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(ExportConfig... configs) {
        // Only the first config is used.
        ExportConfig config = configs[0];
        DataExporter exporter = new DataJsonExporter(config.getDb(), config.getDirectory());
        try {
            exporter.export(config);
            return true;
        } catch (Exception e) {
            Log.e("DataExporter", e.getMessage(), e);
            return false;
        } finally {
            // The database is closed whether or not the export succeeded, so it cannot be reused
            // afterwards; any exception is logged and turned into false.
            exporter.closeDb();
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.hasFinished(success);
    }
}
