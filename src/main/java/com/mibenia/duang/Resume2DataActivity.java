/*
 * Restores the app database from a zipped JSON backup, which is either picked by media-store id
 * through start() or handed in by another app as a VIEW intent. onCreate picks the source from the
 * "from" extra, asks for storage permission, and then shows a confirmation dialog; only confirming
 * runs restoreDbDataFromSdCard. That method opens the stream on an io thread, unzips the first
 * entry into memory and imports each configured table in one transaction, then posts change events
 * and finishes on the main thread. The fields from, fileId and fileUri are set in onCreate and
 * read later by the background job, so they must be filled before the dialog is confirmed.
 */
package com.mibenia.duang;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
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

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.greenrobot.eventbus.EventBus;

public class Resume2DataActivity extends BaseActivity {
    private final String TAG = getClass().getSimpleName();
    private ActionBar actionBar;
    public static String FILE_ID = "file_id";
    public static String FROM = "from";
    /**
     * Source of the backup: 1 when launched through start() with a media-store id, 0 (the
     * getIntExtra default) for any other launch, where the intent's data URI is used instead.
     */
    private int from = 0;//来源
    /**
     * Media-store row id of the backup; 0 means no id was given, because 0 is the default read in
     * onCreate.
     */
    private long fileId;
    /**
     * Data URI of an incoming VIEW intent; read only when from is not 1.
     */
    private Uri fileUri;
    /**
     * Shown while the restore runs and dismissed in onComplete or onError.
     */
    private ProgressDialog progressDialog;


    /**
     * Sets from to 1 so that onCreate reads fileId instead of the intent data; an id of 0 ends at
     * the wrong-path dialog.
     */
    public static void start(Context context, long fileId) {
        Intent starter = new Intent(context, Resume2DataActivity.class);
        starter.putExtra(FILE_ID, fileId);
        starter.putExtra(FROM, 1);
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

        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        from = intent.getIntExtra(FROM, 0);
        if (from == 1) {
            fileId = getIntent().getLongExtra(FILE_ID, 0);
            // A missing extra reads as 0, so an id of 0 counts as no file and goes straight to the
            // wrong-path dialog without asking for permission.
            if (fileId != 0) {
                // The restore goes on only once storage permission is granted; refusing finishes
                // the activity without touching any data.
                PermissionUtils.grandStoragePermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                    @Override
                    public void success() {
                        loadData();
                    }

                    @Override
                    public void fail() {
                        finish();
                    }
                });
            } else {
                showUnKownFileDialog();
            }
        } else {
            //其他软件调用本软件
            if (Intent.ACTION_VIEW.equals(action) && type != null) {
                // Reached only for a VIEW intent that carries a MIME type; any other action, or a
                // null type, shows the wrong-path dialog.
                fileUri = intent.getData();
                if (fileUri != null) {
                    PermissionUtils.grandStoragePermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                        @Override
                        public void success() {
                            loadData();
                        }

                        @Override
                        public void fail() {
                            finish();
                        }
                    });
                }
            } else {
                showUnKownFileDialog();
            }
        }
    }

    /**
     * Returns null instead of throwing when the provider cannot open the URI; the restore job
     * turns that null into a false result and the "出错" toast.
     */
    public InputStream getInputStreamFromUri(Uri uri) {
        ContentResolver contentResolver = mActivity.getContentResolver();
        try {
            InputStream inputStream = contentResolver.openInputStream(uri);
            return inputStream;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Both launch paths come here after permission is granted; nothing is read until the user
     * confirms the overwrite dialog.
     */
    private void loadData() {
        showRestoreDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Runs the restore on an io thread and reports one Boolean to the main thread, and true is
     * emitted only after the import transaction has committed. Failures inside the try, including
     * an unreadable or empty zip, become false; only an exception from getting the database or the
     * import config, both before the try, reaches onError.
     */
    private void restoreDbDataFromSdCard() {
        progressDialog = ProgressDialog.show(this,
                null,
                "数据恢复中...");
        Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
                        // No directory is passed here; the data comes from the unzipped stream
                        // that is handed to DataJsonImporter below.
                        ImportConfig importConfig = OwnBackUpUtil.getImportConfig(db, null);
                        InputStream inputStream = null;
                        try {
                            // Uses the source recorded in onCreate: the media-store id when from
                            // is 1, otherwise the VIEW intent's URI.
                            if (from == 1) {
                                inputStream = getFileInputStream(getContentResolver(), fileId);
                            } else {
                                inputStream = getInputStreamFromUri(fileUri);
                            }
                            if (inputStream != null) {
                                // Throws IOException for a zip with no entries, which the outer
                                // catch turns into a false result.
                                InputStream stringInputStream = unzipToStringInputStream(inputStream);
                                // Existing data is cleared only after the backup has been opened
                                // and unzipped, in one transaction with the import, so a backup
                                // that fails to import leaves the data as it was.
                                db.beginTransaction();
                                try {
                                    OwnBackUpUtil.clearData(db);
                                    DataJsonImporter dataJsonImporter = new DataJsonImporter(importConfig.db, importConfig.getDatabaseName(), stringInputStream);
                                    // Tables are restored in the order importConfig.tables lists
                                    // them, and all of them read from the same in-memory stream.
                                    for (String table : importConfig.tables) {
                                        dataJsonImporter.restoreTable(importConfig.db, table, null);
                                    }
                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }
                                // The streams are closed only after endTransaction; a failure to
                                // close is just logged and still counts as success, because the
                                // data is already committed.
                                try {
                                    inputStream.close();
                                    stringInputStream.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                emitter.onNext(true);
                            } else {
                                emitter.onNext(false);
                            }
                        } catch (Exception e) {
                            // Any exception from opening, unzipping or importing ends here; the
                            // source stream is closed quietly and false is emitted, so the
                            // observer still shows a toast and finishes.
                            Log.e("DataExporter", e.getMessage(), e);
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                            emitter.onNext(false);
                        }
                        // onComplete follows the single onNext, and that is where the progress
                        // dialog gets dismissed.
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
                        // Finishing happens here and not in onComplete, which only dismisses the
                        // progress dialog.
                        Resume2DataActivity.this.finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only when subscribe throws outside its own try; the dialog is
                        // dismissed here because onComplete does not follow an error.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        ToastUtils.showToast(mActivity, "出错");
                        Resume2DataActivity.this.finish();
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
     * Builds the content URI for the given row id in the external MediaStore Files collection and
     * opens it; throws FileNotFoundException when the provider cannot open it, and the caller's
     * catch turns that into false.
     */
    public InputStream getFileInputStream(ContentResolver contentResolver, long fileId) throws FileNotFoundException {
        Uri contentUri = MediaStore.Files.getContentUri("external");
        Uri fileUri = ContentUris.withAppendedId(contentUri, fileId);
        InputStream inputStream = contentResolver.openInputStream(fileUri);
        return inputStream;
    }

    /**
     * Reads only the first zip entry into a byte array, in 1024-byte chunks, and returns it as an
     * in-memory stream; any later entries are ignored. For a 2500-byte entry the loop reads 1024,
     * 1024 and 452 bytes, then stops when read returns -1.
     */
    public InputStream unzipToStringInputStream(InputStream zipInputStream) throws IOException {
        ZipInputStream zis = new ZipInputStream(zipInputStream);

        ZipEntry entry = zis.getNextEntry();
        // An input with no entries throws here, before the transaction starts or any data is
        // cleared.
        if (entry == null) {
            throw new IOException("No entries found in the zip file");
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = zis.read(buffer)) != -1) {
            baos.write(buffer, 0, bytesRead);
        }

        zis.closeEntry();

        byte[] fileData = baos.toByteArray();

        return new ByteArrayInputStream(fileData);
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
                        Resume2DataActivity.this.finish();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * The dialog is non-cancelable, so its only way out is the exit button, which finishes the
     * activity.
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
                        Resume2DataActivity.this.finish();
                    }
                }).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only the up arrow is handled here; it closes the activity without restoring, and any other
     * item returns false.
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
