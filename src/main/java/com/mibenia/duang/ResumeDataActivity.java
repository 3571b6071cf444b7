/*
 * Restores the app database from a zipped backup file on storage, chosen either by a path passed
 * through start() or by the data URI of an incoming intent. For the intent case, onCreate first
 * gets storage permission, then getIntentData resolves the URI to an existing file path, and only
 * a file whose name ends in "memo" reaches the confirmation dialog. Confirming runs
 * restoreDbDataFromSdCard, which unzips the backup into its own folder, then clears and re-imports
 * every configured table from that folder in one transaction. filePath and fileName are written
 * during onCreate and read by the background job, so they must be set before the dialog can be
 * confirmed.
 */
package com.mibenia.duang;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.backup.DataJsonImporter;
import com.mibenia.duang.util.backup.ImportConfig;
import com.mibenia.duang.util.backup.OwnBackUpUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ResumeDataActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private ActionBar actionBar;
    public static String FROM = "from";
    public static String PATH = "path";
    /**
     * 0 (the default) means the activity was opened with a data URI; any other value means start()
     * supplied a path in the PATH extra.
     */
    public int from = 0;
    /**
     * Set by getIntentData, or from the PATH extra; fileName is set only on the intent path, where
     * it is checked for the "memo" suffix.
     */
    private String fileName, filePath;
    private ProgressDialog progressDialog;

    /**
     * A non-zero from skips both the permission request and the "memo" name check, and the path is
     * used as given.
     */
    public static void start(Context context, int from, String path) {
        Intent starter = new Intent(context, ResumeDataActivity.class);
        starter.putExtra(FROM, from);
        starter.putExtra(PATH, path);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_resume_data);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("从本地恢复数据");
        }
        from = getIntent().getIntExtra(FROM, 0);
        // Storage permission is requested only for the intent path; after it is granted, loadData
        // resolves the URI.
        if (from == 0) {
            PermissionUtils.grandStoragePermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                @Override
                public void success() {
                    loadData();
                }

                @Override
                public void fail() {
                    ResumeDataActivity.this.finish();
                }
            });
        } else {
            // On the start() path, the confirmation dialog appears only for a non-empty path.
            filePath = getIntent().getStringExtra(PATH);
            if (!TextUtils.isEmpty(filePath)) {
                showRestoreDialog();
            }
        }
    }

    /**
     * getIntentData must run first: fileName is non-null only when it returns true, and the &&
     * skips the suffix check otherwise. For example "backup.memo" passes, while "backup.zip" or a
     * failed lookup shows the wrong-path dialog.
     */
    private void loadData() {
        boolean isTrue = getIntentData();
        if (isTrue && fileName.endsWith("memo")) {
            showRestoreDialog();
        } else {
            showUnKownFileDialog();
        }
    }

    /**
     * 获取启动参数
     */
    protected boolean getIntentData() {
        // Resolves the intent's data URI to a path and returns true only if a file exists there,
        // storing its path and name in the fields. A null URI, an empty path, a missing file or
        // any exception returns false, the last two with a toast.
        Uri uri = getIntent().getData();

        Log.e(TAG, "" + getIntent().toString());

        if (uri == null) {
            Log.e(TAG, "uri is null");
        } else {
            Log.e(TAG, "uri is not null");
        }

        if (uri != null) {
            try {
                String filePath = getRealPathFromUri(uri);
                if (!TextUtils.isEmpty(filePath)) {
                    // Anything before "/storage/" is dropped, so "/root/storage/emulated/0/a.memo"
                    // becomes "/storage/emulated/0/a.memo"; a path without it is kept as it is.
                    if (filePath.contains("/storage/")) {
                        filePath = filePath.substring(filePath.indexOf("/storage/"));
                    }
                    File resumeFile = new File(filePath);
                    if (resumeFile.exists()) {
                        // The local filePath shadows the field, so this.filePath is needed to
                        // store it.
                        this.filePath = filePath;
                        fileName = resumeFile.getName();
                        return true;
                    } else {
                        ToastUtils.showToast(mActivity, "文件不存在");
                        return false;
                    }
                } else {
                    return false;
                }

            } catch (Exception e) {
                ToastUtils.showToast(mActivity, "文件出错了");
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Prefers the URI's own path component; only when that is empty does it query the content
     * resolver for the DATA column of the first row. Any failure in the query, such as a missing
     * column, returns null, which getIntentData treats as no file.
     */
    private String getRealPathFromUri(Uri uri) {
        if (!TextUtils.isEmpty(uri.getPath())) {
            return uri.getPath();
        } else {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                cursor = this.getContentResolver().query(uri, proj, null, null, null);

                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                cursor.moveToFirst();

                return cursor.getString(column_index);
            } catch (Exception e) {
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs the restore on an io thread. Exceptions are not caught in subscribe here, so any
     * failure in unzipping or importing, or a path whose getParentFile is null, goes to onError
     * instead of emitting false.
     */
    private void restoreDbDataFromSdCard() {
        progressDialog = ProgressDialog.show(this,
                null,
                "数据恢复中...");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        File file = new File(filePath);
                        // The backup is extracted into the folder that holds it, and that same
                        // folder is then handed to getImportConfig as the import source.
                        String backupPath = file.getParentFile().getPath();
                        if (!TextUtils.isEmpty(backupPath)) {
                            FileUtils.unzip(filePath, backupPath);
                            SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
                            // Data is cleared only after the unzip has run, and only when the
                            // parent path is non-empty, in one transaction with the import, so a
                            // backup that fails to import leaves the data as it was.
                            db.beginTransaction();
                            try {
                                OwnBackUpUtil.clearData(db);
                                // The config is built after clearData, inside the transaction, and
                                // points at the extracted folder.
                                ImportConfig importConfig = OwnBackUpUtil.getImportConfig(db, new File(backupPath));
                                try {
                                    DataJsonImporter dataJsonImporter = new DataJsonImporter(importConfig.db, importConfig.getDatabaseName(), importConfig.directory);
                                    for (String table : importConfig.tables) {
                                        dataJsonImporter.restoreTable(importConfig.db, table, null);
                                    }
                                } catch (Exception e) {
                                    // Logs and rethrows, so setTransactionSuccessful is skipped
                                    // and the failure reaches onError.
                                    Log.e("DataExporter", e.getMessage(), e);
                                    throw e;
                                }
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                            }
                            // Emitted only after endTransaction has committed the import.
                            emitter.onNext(true);
                        } else {
                            emitter.onNext(false);
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean result) {
                        if (result) {
                            EventBus.getDefault().post(new EventMemoChange());
                            EventBus.getDefault().post(new EventNoteChange());
                            EventBus.getDefault().post(new EventMemoTodoChange());
                            EventBus.getDefault().post(new EventSizeChange(-1));
                            ToastUtils.showToast(mActivity, "恢复成功");
                        } else {
                            ToastUtils.showToast(mActivity, "出错");
                        }
                        ResumeDataActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The only place where a failed restore dismisses the dialog, because
                        // onComplete does not follow an error.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToast(mActivity, "出错");
                        ResumeDataActivity.this.finish();
                    }

                    @Override
                    public void onComplete() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Asks for confirmation because the restore clears the existing data; confirming starts the
     * restore, and cancelling finishes the activity with no changes.
     */
    private void showRestoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("数据恢复");
        builder.setMessage("数据恢复将覆盖当前的应用数据，是否继续？");

        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        restoreDbDataFromSdCard();
                    }
                });

        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                        ResumeDataActivity.this.finish();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The dialog is non-cancelable, so the exit button, which finishes the activity, is its only
     * way out.
     */
    private void showUnKownFileDialog() {
        new MaterialDialog.Builder(mActivity)
                .title("提示")
                .content("文件路径错误！")
                .cancelable(false)
                .positiveText("退出")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the up arrow is handled, by finishing the activity; any other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * Returns true without inflating anything, so the options menu has no items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
