/*
 * Collects NoteItem, DecDay and MemoItem records that DBManager reports as needing upload, uploads
 * the local image each one points to, and writes the resulting remote URL back into the record.
 * startUpload zips the three database queries into one list of UploadBean entries, each tagged
 * with a type code, and hands that list to uploadOneByOne. uploadOneByOne uploads the entries
 * strictly one at a time by calling itself again from each upload's completion callback.
 * uploadBeanList and currentUploadPosition together mark the entry in flight, and the notification
 * builder is shared between onStartCommand and the progress callback. The service stops itself
 * when the list is empty, when a query fails, or after the last entry is handled.
 */
package com.mibenia.duang.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import com.mibenia.duang.SplashActivity;
import com.mibenia.duang.bean.UploadBean;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.AppUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.notification.NotificationUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadImageService extends Service {
    public static final String NAME = "com.mibenia.duang.service.UploadImageService";

    /**
     * The same id is used for startForeground and for every progress update, so each notify
     * replaces the one foreground notification instead of adding another.
     */
    private final static int NOTIFY_ID = 20006;
    private final static int REQUEST_CODE = 2009;

    private NotificationUtils notificationUtils;
    private NotificationCompat.Builder builder;

    private CompositeDisposable compositeDisposable;

    /**
     * Assigned once from startUpload's result. currentUploadPosition indexes into it and only ever
     * increases.
     */
    private List<UploadBean> uploadBeanList;
    private int currentUploadPosition = 0;

    /**
     * Starting is skipped while a service with NAME is already running, so a second call does not
     * restart the upload queue.
     */
    public static void start(Context context) {
        if (!AppUtils.isServiceRunning(context, NAME)) {
            Intent intent = new Intent(context, UploadImageService.class);
            // From Android 8.0, startForegroundService obliges the service to call startForeground
            // soon after it starts, and onStartCommand does that before any upload work begins.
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

        notificationUtils = new NotificationUtils(UploadImageService.this);

        Intent intent1 = new Intent(this, SplashActivity.class);
        // FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require. Tapping
        // the notification opens SplashActivity.
        PendingIntent contentIntent = PendingIntent.getActivity(this, REQUEST_CODE, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder = notificationUtils.getNotificationProgress("秒记记事", "图片上传中...", 0, contentIntent);
        // Progress updates call notify many times, and only-alert-once stops them from sounding or
        // vibrating after the first post.
        builder.setOnlyAlertOnce(true);
        notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
        startForeground(NOTIFY_ID, builder.build());

        startUpload();

        return super.onStartCommand(intent, flags, startId);
    }


    public void startUpload() {

        Observable<List<NoteItem>> noteItemObservable = DBManager.getInstance().getNeedUploadNoteItems();
        Observable<List<DecDay>> decDayObservable = DBManager.getInstance().getNeedUploadDecDays();
        Observable<List<MemoItem>> memoObservable = DBManager.getInstance().getNeedUploadMemoItem();

        // zip waits for one list from each of the three queries before combining them. If any
        // query errors, onError stops the service and nothing is uploaded.
        Observable.zip(noteItemObservable, decDayObservable, memoObservable, new Function3<List<NoteItem>, List<DecDay>, List<MemoItem>, List<UploadBean>>() {

            @Override
            public List<UploadBean> apply(List<NoteItem> noteItems, List<DecDay> decDays, List<MemoItem> memoItems) throws Exception {
                List<UploadBean> list = new ArrayList<>();

                // Entries are appended notes first, then DecDays, then memos, which fixes the
                // upload order. Type 0 marks a NoteItem, 1 a DecDay and 2 a MemoItem, and
                // uploadOneByOne uses these codes to choose which record to update.
                if (noteItems != null && noteItems.size() > 0) {
                    for (int i = 0; i < noteItems.size(); i++) {
                        NoteItem noteItem = noteItems.get(i);
                        if (FileUtils.fileIsExists(noteItem.content)) {
                            UploadBean uploadBean = new UploadBean();
                            uploadBean.noteItem = noteItem;
                            uploadBean.imagePath = noteItem.content;
                            uploadBean.type = 0;
                            list.add(uploadBean);
                        } else {
                            // A record whose image file does not exist gets sync 1, the same value
                            // a successful upload sets, and it is left out of the upload list.
                            noteItem.sync = 1;
                            DBManager.getInstance().updateNoteItem(noteItem);
                        }
                    }
                }

                if (decDays != null && decDays.size() > 0) {
                    for (DecDay decDay : decDays) {
                        if (FileUtils.fileIsExists(decDay.bgContent)) {
                            UploadBean uploadBean = new UploadBean();
                            uploadBean.decDay = decDay;
                            uploadBean.imagePath = decDay.bgContent;
                            uploadBean.type = 1;
                            list.add(uploadBean);
                        } else {
                            decDay.sync = 1;
                            DBManager.getInstance().updateDecday(decDay);
                        }
                    }
                }
                if (memoItems != null && memoItems.size() > 0) {
                    for (MemoItem memoItem : memoItems) {
                        if (FileUtils.fileIsExists(memoItem.content)) {
                            UploadBean uploadBean = new UploadBean();
                            uploadBean.memoItem = memoItem;
                            uploadBean.imagePath = memoItem.content;
                            uploadBean.type = 2;
                            list.add(uploadBean);
                        } else {
                            memoItem.sync = 1;
                            DBManager.getInstance().updateMemoItem(memoItem);
                        }
                    }
                }
                return list;
            }

        }).subscribe(new Observer<List<UploadBean>>() {

            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<UploadBean> uploadBeans) {
                // An empty result means there is nothing to upload, so the service stops at once
                // and its foreground notification goes away.
                if (uploadBeans != null && uploadBeans.size() > 0) {
                    uploadBeanList = uploadBeans;
                    uploadOneByOne();
                } else {
                    UploadImageService.this.stopSelf();
                }

            }

            @Override
            public void onError(Throwable e) {
                UploadImageService.this.stopSelf();
            }

            @Override
            public void onComplete() {

            }
        });

    }

    public void uploadOneByOne() {
        // Precondition: the list is non-empty and the index is below its size. Both hold, because
        // this method runs only for a non-empty list and the completion callback stops before the
        // index reaches the size.
        String imagePath = uploadBeanList.get(currentUploadPosition).imagePath;

        BmobFile bmobFile = new BmobFile(new File(imagePath));
        bmobFile.uploadblock(new UploadFileListener() {
            @Override
            public void done(BmobException e) {
                // On failure the record is left unchanged, with its local path and old sync value,
                // and the loop still moves on to the next entry.
                if (e == null) {
                    UploadBean uploadBean = uploadBeanList.get(currentUploadPosition);
                    if (uploadBean.type == 0) {

                        NoteItem noteItem = uploadBean.noteItem;
                        // The local image path is replaced by the uploaded file's URL and sync is
                        // set to 1 before saving, so the record now points at the remote copy.
                        noteItem.content = bmobFile.getFileUrl();
                        noteItem.sync = 1;
                        DBManager.getInstance().updateNoteItem(noteItem);

                    } else if (uploadBean.type == 1) {

                        DecDay decDay = uploadBean.decDay;
                        decDay.bgContent = bmobFile.getFileUrl();
                        decDay.sync = 1;
                        DBManager.getInstance().updateDecday(decDay);

                    } else if (uploadBean.type == 2) {

                        MemoItem memoItem = uploadBean.memoItem;
                        memoItem.content = bmobFile.getFileUrl();
                        memoItem.sync = 1;
                        DBManager.getInstance().updateMemoItem(memoItem);
                    }

                }

                // Advancing and recursing inside the completion callback keeps the uploads
                // sequential. With three entries the index goes 0, 1, 2 and then 3, which equals
                // the size and stops the service.
                currentUploadPosition++;
                if (currentUploadPosition == uploadBeanList.size()) {
                    UploadImageService.this.stopSelf();
                } else {
                    uploadOneByOne();
                }
            }

            @Override
            public void onProgress(Integer value) {
                // Progress is out of 100. The title counts from one, so while index 1 of 3 uploads
                // it reads (2/3).
                builder.setProgress(100, value, false);
                builder.setContentTitle("秒记记事(" + (currentUploadPosition + 1) + "/" + uploadBeanList.size() + ")");
                notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
            }
        });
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
