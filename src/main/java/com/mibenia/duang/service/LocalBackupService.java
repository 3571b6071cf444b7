/*
 * Runs a one-shot foreground service that exports the app database as JSON, stores it as a zip
 * archive in shared storage, and then stops itself. onStartCommand posts a progress notification,
 * promotes the service to the foreground and starts the export as an RxJava stream on the io
 * scheduler, with results delivered on the main thread. On API 29 and above the JSON string is
 * zipped in memory and written through MediaStore into Documents/MiaoJiMemo/backup. On older
 * releases the exporter writes a JSON file into a folder on external storage, which is zipped to a
 * .memo file and then deleted. Success and failure each post an EventLocalBackupComplite (with
 * fail set on error) before stopSelf, and onDestroy disposes the subscription.
 */
package com.mibenia.duang.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.mibenia.duang.SplashActivity;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.util.AppUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.backup.DataExporter;
import com.mibenia.duang.util.backup.DataJsonExporter;
import com.mibenia.duang.util.backup.ExportConfig;
import com.mibenia.duang.util.localbackup.LocalDataExporter;
import com.mibenia.duang.util.localbackup.LocalDataJsonExporter;
import com.mibenia.duang.util.notification.NotificationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.greenrobot.eventbus.EventBus;

/**
 * 本地备份服务
 */
public class LocalBackupService extends Service {

    /**
     * start() passes this string to AppUtils.isServiceRunning, so it has to stay equal to this
     * class's fully qualified name.
     */
    public static final String NAME = "com.mibenia.duang.service.LocalBackupService";
    private static final int REQUEST_CODE = 2004;
    private static final String DATA_JSON = "EverMemo.json";

    private CompositeDisposable compositeDisposable;
        private NotificationUtils notificationUtils;
        private static final int NOTIFY_ID = 20011;
        private NotificationCompat.Builder builder;

    public LocalBackupService() {
    }

    /**
     * Nothing is started when the service already counts as running. On API 26+
     * startForegroundService is used, which obliges onStartCommand to call startForeground soon
     * after; older releases use a plain startService.
     */
    public static void start(Context context) {
        if (!AppUtils.isServiceRunning(context, NAME)) {
            Intent intent = new Intent(context, LocalBackupService.class);
            if (26 <= Build.VERSION.SDK_INT) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A fresh container is made for each start command; it holds the backup subscription so
        // onDestroy can cut the work short.
        compositeDisposable = new CompositeDisposable();

        this.notificationUtils = new NotificationUtils(this);
        Intent intent0 = new Intent(this, SplashActivity.class);
        PendingIntent.getActivity(this, REQUEST_CODE, intent0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Once setOnlyAlertOnce is set, posting again under the same id updates the notification
        // without another sound or vibration.
        builder = notificationUtils.getNotification("秒记记事", "备份数据到本地中...");
        builder.setOnlyAlertOnce(true);
        notificationUtils.getManager().notify(NOTIFY_ID, builder.build());

        // Uses the same id and content as the notification just posted, so only one progress entry
        // is shown.
        startForeground(NOTIFY_ID, builder.build());
        // The export runs asynchronously, so onStartCommand returns while the backup is still in
        // progress.
        backupDbDataToSdCard();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 创建数据压缩文件file
     *
     */
    private void backupDbDataToSdCard() {
        // The stream emits exactly one item and then completes: an empty string on the MediaStore
        // path, or the zip path on older releases. Anything thrown inside subscribe reaches
        // onError instead.
        Observable.create(new ObservableOnSubscribe<String >() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // API 29 and above cannot write to the old external storage path directly, so this
                // branch saves the backup through MediaStore.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // No directory is given here; the exported JSON is read back as a string with
                    // getExportAsString instead of from a file.
                    ExportConfig ec = new ExportConfig(DBManager.getInstance().getSQLiteDatabase(), "EverMemo", null, ExportConfig.ExportType.JSON);
                    LocalDataExporter dataJsonExporter = new LocalDataJsonExporter(DBManager.getInstance().getSQLiteDatabase());
                    try {
                        dataJsonExporter.export(ec);

                        String data = dataJsonExporter.getExportAsString();
                        // 将未压缩的备份数据写到到MediaStore中
                        String fileNameInner = StringUtil.converToString(new Date(), "yyyyMMdd-HHmmss") + ".mo";
                        // The name pattern yields a 15-character stamp, eight date digits, a dash
                        // and six time digits, followed by ".mo".
                        writeToMediaStore(data, fileNameInner);

                    } catch (Exception e) {
                        // A failed export is logged and rethrown, so onError reports a failure
                        // instead of a completed backup.
                        Log.e("DataExporter", e.getMessage(), e);
                        throw e;
                    } finally {
                        // The database handle is closed in finally, which also covers a failed
                        // MediaStore write, since that write happens inside the try.
                        dataJsonExporter.closeDb();
                    }
                    // The payload is ignored by onNext, which only needs one emission to signal
                    // completion.
                    emitter.onNext("");
                    emitter.onComplete();
                } else {
                    // The folder path ends with a slash so DATA_JSON and the zip name can be
                    // appended directly.
                    String dataJSONFolder = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/MiaoJiMemo/backup/";
                    File folder = new File(dataJSONFolder);

                    ExportConfig ec = new ExportConfig(DBManager.getInstance().getSQLiteDatabase(), "EverMemo", folder, ExportConfig.ExportType.JSON);
                    DataExporter dataJsonExporter = new DataJsonExporter(ec.getDb(), ec.getDirectory());
                    try {
                        dataJsonExporter.export(ec);
                    } catch (Exception e) {
                        Log.e("DataExporter", e.getMessage(), e);
                        throw e;
                    } finally {
                        dataJsonExporter.closeDb();
                    }

                    // The zip step reads the export from folder plus DATA_JSON, so this name has
                    // to match the file the exporter writes there.
                    String dataPath = dataJSONFolder + DATA_JSON;

                    String zipFile = dataJSONFolder + StringUtil.converToString(new Date()) + ".memo";
                    // 压缩成memo压缩文件
                    FileUtils.zip(dataPath, zipFile);

                    // 删除备份源文件
                    FileUtils.delete(dataPath);

                    // Emitted only after the JSON has been zipped and the uncompressed source
                    // deleted.
                    emitter.onNext(zipFile);
                    emitter.onComplete();
                }

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Adding the subscription here lets onDestroy dispose it if the service is
                        // torn down mid-export.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(String path) {
                        // 发送本地备份完成通知
                        EventBus.getDefault().post(new EventLocalBackupComplite());
                        // The service stops after a successful emission. onError also stops it
                        // if the stream fails.
                        stopSelf();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("DataExporter", e.getMessage(), e);
                        // Closes the callers' progress dialogs without reporting a backup.
                        EventLocalBackupComplite event = new EventLocalBackupComplite();
                        // The fail flag lets subscribers tell an aborted backup from a finished
                        // one while still receiving the same event type.
                        event.fail = true;
                        EventBus.getDefault().post(event);
                        stopSelf();
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 将压缩的备份数据写到到MediaStore中
     * @param data 备份数据
     * @param fileName 文件名
     */
    private void writeToMediaStore( String data, String fileName) throws IOException {
        // Builds the whole archive in memory first. The text is printed through a PrintStream
        // using the platform default charset, then zipped as a single entry named data.text, and
        // only then is a MediaStore row created and filled. The full backup therefore exists in
        // memory as plain bytes and as zipped bytes at the same time.
        ByteArrayOutputStream bytesStream = new ByteArrayOutputStream();

        PrintStream printStream = new PrintStream(bytesStream);
        printStream.print(data);
        // Closing flushes the PrintStream into bytesStream; without it toByteArray could miss
        // buffered text.
        printStream.close();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        ZipOutputStream zip = new ZipOutputStream(outputStream);
        zip.putNextEntry(new ZipEntry("data.text"));

        zip.write(bytesStream.toByteArray());
        zip.closeEntry();

        // close writes the zip's central directory; reading outputStream before this would give an
        // unreadable archive.
        zip.close();

        ContentResolver mContentResolver = getContentResolver();
        ContentValues mContentValues = new ContentValues();

        // 文件名称（包含后缀)
        mContentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        // 文件类型
        mContentValues.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        // 文件保存路径
        mContentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS +"/MiaoJiMemo/backup/");

        // insert returns null if the row cannot be created; that is reported as a failure.
        Uri mUri = mContentResolver.insert(MediaStore.Files.getContentUri("external"), mContentValues);
        if (mUri != null) {
            OutputStream open = mContentResolver.openOutputStream(mUri);
            if (open != null) {
                open.write(outputStream.toByteArray());
                open.close();
            }
        } else {
            throw new IOException("MediaStore insert failed");
        }

    }

    @Override
    public void onDestroy() {
        // Disposing stops a running export from delivering onNext or onError to a service that is
        // already gone.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        stopForeground(true);
        // cancelAll removes every notification this app has posted, not only NOTIFY_ID.
        notificationUtils.getManager().cancelAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }
}
