/*
 * Builds a cloud backup: it exports the SQLite database as JSON, zips it, uploads the zip, records
 * it as a MemoBackUpBean owned by the current user, and then prunes that user's older backups. The
 * work runs as a chain of asynchronous callbacks. backupDbDataToSdCard exports and zips on an IO
 * thread and delivers the zip path on the main thread. Its upload and save callbacks lead to
 * deleteHistoryBackUp, which hands the stored file URLs to deleteBackUpFile and then the records
 * to deleteBackUpData. startUpload must set the two directory fields before the export runs. Every
 * branch of the chain, success or failure, ends in stopSelf, and each failure before pruning also
 * shows a toast and posts EventBackupComplite.
 */
package com.mibenia.duang.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DeleteBatchListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.mibenia.duang.SplashActivity;
import com.mibenia.duang.bean.MemoBackUpBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventBackupComplite;
import com.mibenia.duang.util.AppUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.backup.DataExporter;
import com.mibenia.duang.util.backup.DataJsonExporter;
import com.mibenia.duang.util.backup.ExportConfig;
import com.mibenia.duang.util.notification.NotificationUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class UploadService extends Service {
    public static final String NAME = "com.mibenia.duang.service.UploadService";
    /**
     * This is the id for both startForeground and the progress updates. It differs from the image
     * upload service's id, so the two notifications do not replace each other.
     */
    private final static int NOTIFY_ID = 20001;

    private NotificationUtils notificationUtils;
    private NotificationCompat.Builder builder;


    private CompositeDisposable compositeDisposable;

    private final static int REQUEST_CODE = 2001;
    /**
     * Set by startUpload and read by the export task on an IO thread, so both must be assigned
     * before that task is subscribed.
     */
    private String DB_BACKUP_PATH;
    private String CLOUD_BACKUP_PATH;

    /**
     * Chooses the export directory: true exports into CLOUD_BACKUP_PATH and false into
     * DB_BACKUP_PATH.
     */
    private boolean isCloud = true;
    /**
     * Name of the exported JSON file that gets zipped. The archive takes the same name with .zip
     * appended.
     */
    private static final String DATA_JSON = "EverMemo.json";

    /**
     * The service is not started again while one named NAME is running. On Android 8.0 and later
     * it is started as a foreground service, which onStartCommand honours by calling
     * startForeground.
     */
    public static void start(Context context) {
        if (!AppUtils.isServiceRunning(context, NAME)) {
            Intent intent = new Intent(context, UploadService.class);
            if (Build.VERSION_CODES.O <= Build.VERSION.SDK_INT) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        compositeDisposable = new CompositeDisposable();

        notificationUtils = new NotificationUtils(UploadService.this);

        Intent intent1 = new Intent(this, SplashActivity.class);
        // This request code is distinct from the image upload service's, so the two PendingIntents
        // stay separate.
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder = notificationUtils.getNotificationProgress("秒记记事", "数据备份中...", 0, contentIntent);
        builder.setOnlyAlertOnce(true);

        notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
        startForeground(NOTIFY_ID, builder.build());

        startUpload();
        return super.onStartCommand(intent, flags, startId);
    }

    public void startUpload() {
        // Both directories come from the app's external disk cache under the given subfolder
        // names. They must be resolved here, before backupDbDataToSdCard, whose task reads them.
        DB_BACKUP_PATH = StorageUtils.getExternalDiskCacheDir(this, "backup").getPath();
        CLOUD_BACKUP_PATH = StorageUtils.getExternalDiskCacheDir(this, "cloudBackup").getPath();

        backupDbDataToSdCard();
    }

    private void backupDbDataToSdCard() {
        // Because of subscribeOn, the export and zipping run on an IO thread, off the main thread.
        // Because of observeOn, the zip path arrives on the main thread, where the upload and the
        // toasts are started.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String outputPath = DB_BACKUP_PATH;
                if (isCloud) {
                    outputPath = CLOUD_BACKUP_PATH;
                }
                File output = new File(outputPath);
                String dbPath = "EverMemo";
                ExportConfig config = new ExportConfig(DBManager.getInstance().getSQLiteDatabase(), dbPath, output,
                        ExportConfig.ExportType.JSON);
                // The exporter takes its database and output directory from config, and the same
                // config is then passed to export.
                DataExporter exporter = new DataJsonExporter(config.getDb(), config.getDirectory());
                // An export failure is logged and passed on to onError. The database is still
                // closed either way.
                try {
                    exporter.export(config);
                } catch (Exception e) {
                    Log.e("DataExporter", e.getMessage(), e);
                    throw e;
                } finally {
                    exporter.closeDb();
                }

                // Zip input always comes from CLOUD_BACKUP_PATH, so the export must have written
                // EverMemo.json there. For example, a directory /x/cloudBackup gives
                // /x/cloudBackup/EverMemo.json, zipped to /x/cloudBackup/EverMemo.json.zip.
                String dataJson = CLOUD_BACKUP_PATH + File.separator + DATA_JSON;
                String zipPath = dataJson + ".zip";
                FileUtils.zip(dataJson, zipPath);
                // Exactly one path is emitted, so onNext starts a single upload.
                emitter.onNext(zipPath);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String zipPath) {
                        // uploadblock reports progress through onProgress and the final result
                        // through done.
                        BmobFile bmobFile = new BmobFile(new File(zipPath));
                        bmobFile.uploadblock(new UploadFileListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e == null) {
                                    // The backup record holds the uploaded file and the signed-in
                                    // user. The same user object later serves as the filter when
                                    // old backups are pruned.
                                    MemoBackUpBean backUpBean = new MemoBackUpBean();
                                    backUpBean.setBackUpFile(bmobFile);
                                    MemoUserBean bean = BmobUser.getCurrentUser(MemoUserBean.class);
                                    backUpBean.setMemoUser(bean);
                                    backUpBean.save(new SaveListener<String>() {
                                        @Override
                                        public void done(String objectId, BmobException e) {
                                            if (e == null) {
                                                ToastUtils.showToast(UploadService.this, "云备份成功");
                                                EventBus.getDefault().post(new EventBackupComplite());
                                                // Older backups are pruned only after the save
                                                // succeeds, and the pruning chain calls stopSelf
                                                // when it ends.
                                                deleteHistoryBackUp(bean);
                                            } else {
                                                ToastUtils.showToast(UploadService.this, "云备份失败");
                                                EventBus.getDefault().post(new EventBackupComplite());

                                                UploadService.this.stopSelf();
                                            }
                                        }
                                    });
                                } else {
                                    ToastUtils.showToast(UploadService.this, "云备份失败:" + e.getMessage());
                                    EventBus.getDefault().post(new EventBackupComplite());

                                    UploadService.this.stopSelf();
                                }
                            }

                            @Override
                            public void onProgress(Integer value) {
                                // Progress is out of 100 and reuses NOTIFY_ID, so the bar in the
                                // foreground notification is updated in place.
                                builder.setProgress(100, value, false);
                                notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showToast(UploadService.this, "云备份失败");
                        EventBus.getDefault().post(new EventBackupComplite());

                        UploadService.this.stopSelf();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Keeps this user's ten newest backups and deletes up to ten after them. Results are sorted
     * newest first, with 10 skipped and 10 taken. With 15 backups, the 11th to 15th are removed.
     * With 25, only the 11th to 20th are removed in one run.
     */
    private void deleteHistoryBackUp(MemoUserBean bean) {
        BmobQuery<MemoBackUpBean> query = new BmobQuery<MemoBackUpBean>();
//        查询特定用户下的备份
        query.addWhereEqualTo("memoUser", bean);
        query.order("-createdAt");
        // The loop below reads each record's backUpFile URL, so that field is requested along with
        // the results.
        query.include("backUpFile");
        query.setLimit(10).setSkip(10).findObjects(new FindListener<MemoBackUpBean>() {
            @Override
            public void done(List<MemoBackUpBean> data, BmobException e) {
                if (e == null) {
                    ArrayList<String> fileList = new ArrayList<>();
                    ArrayList<BmobObject> list = new ArrayList<>();
                    // An empty page means the user has at most ten backups, so nothing is pruned
                    // and the service stops.
                    if (data != null && data.size() > 0) {
                        for (MemoBackUpBean bean1 : data) {
                            // fileList and list are filled in step, so index i in each describes
                            // the same backup.
                            fileList.add(bean1.getBackUpFile().getFileUrl());
                            list.add(bean1);
                        }
                        deleteBackUpFile(fileList, list);
                    } else {
                        UploadService.this.stopSelf();
                    }
                } else {
                    UploadService.this.stopSelf();

                }
            }
        });
    }

    /**
     * Stored files are deleted first, and the records are deleted only if that succeeds. If the
     * file deletion fails, the records stay and the service stops.
     */
    public void deleteBackUpFile(ArrayList<String> fileList, List<BmobObject> data) {
        if (fileList != null && fileList.size() > 0) {
            // deleteBatch takes an array, so the URLs are copied into one of matching length.
            String[] urls = new String[fileList.size()];
            for (int i = 0; i < fileList.size(); i++) {
                String fileUrl = fileList.get(i);
                urls[i] = fileUrl;
            }
            BmobFile.deleteBatch(urls, new DeleteBatchListener() {
                @Override
                public void done(String[] strings, BmobException ex) {
                    if (ex == null) {
                        deleteBackUpData(data);
                    } else {
                        UploadService.this.stopSelf();
                    }
                }
            });
        } else {
            UploadService.this.stopSelf();
        }
    }

    public void deleteBackUpData(List<BmobObject> data) {
        if (data != null && data.size() > 0) {
            // All the records are removed in one batch request. Either outcome ends the service,
            // and only success is logged.
            new cn.bmob.v3.BmobBatch().deleteBatch(data).doBatch(new QueryListListener<BatchResult>() {

                @Override
                public void done(List<BatchResult> results, BmobException ex) {
                    if (ex == null) {
                        Logger.e("deleteFile", "deleteBackUpData");
                        UploadService.this.stopSelf();
                    } else {
                        UploadService.this.stopSelf();
                    }
                }

            });
        } else {
            UploadService.this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }

        // stopForeground(true) removes the foreground notification, and cancelAll clears anything
        // else posted through the same manager.
        stopForeground(true);
        notificationUtils.getManager().cancelAll();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
