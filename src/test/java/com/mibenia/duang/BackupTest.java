package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.service.UploadService;
import com.mibenia.duang.util.backup.OwnBackUpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.LocalStore;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /**
     * These names go straight into SQL, and their order here is the order of the dump.
     */
    private static final String[] TABLES = {"Memo", "memotodogroup", "memotodo", "NOTE"};
    private Application app;

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        new PreferenceManager(app).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
        // Granted up front so the backup screens never wait on a runtime permission answer.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DBManager db = DBManager.getInstance();
        Memo memo = new Memo();
        memo.setMContent("<p>buy milk</p>");
        db.insertMemo(memo);
        MemoTodoGroup group = new MemoTodoGroup();
        group.content = "购物清单";
        group.createDate = "2026-12-18 08:00:00";
        group.color = "#FF4081";
        db.insertTodoGroup(group);
        db.insertTodo(DBManager.getMemoTodo(group.id, "面包", 0, "2026-12-18 08:00:00"));
        Note note = new Note();
        note.content = "散步";
        note.createDate = "2026-12-18";
        db.insertNote(note);
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /** Every row of the memo, todo and note tables, one line each. */
    private static String rows() {
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
        StringBuilder sb = new StringBuilder();
        for (String table : TABLES) {
            // Ordering by rowid gives a stable row order, so two dumps of the same data compare
            // equal.
            try (Cursor c = db.rawQuery("SELECT * FROM " + table + " ORDER BY rowid", null)) {
                while (c.moveToNext()) {
                    sb.append(table);
                    // Every column is read as a string and each line starts with its table name,
                    // so a change in any column shows up in the comparison.
                    for (int i = 0; i < c.getColumnCount(); i++) sb.append('|').append(c.getString(i));
                    sb.append('\n');
                }
            }
        }
        db.close();
        return sb.toString();
    }

    private static void emptyDatabase() {
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
        OwnBackUpUtil.clearData(db);
        db.close();
        // An empty dump shows that clearData removed the rows of all four tables before the
        // restore runs.
        assertEquals("", rows());
    }

    /** Runs the started service of that type, as the system would. */
    private <T extends Service> void runService(Class<T> type) {
        Intent intent;
        // Each call pops one started service, so services of other types started earlier are
        // passed over and dropped.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        // Creates the service with the intent the app sent and runs its start command, then idles
        // so that work posted back to the main thread finishes.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
    }

    private BackUpActivity localBackup() {
        BackUpActivity backup = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        // The click only starts LocalBackupService, and the file is written when runService runs
        // it.
        backup.findViewById(R.id.tv_start_backup).performClick();
        runService(LocalBackupService.class);
        return backup;
    }

    /** The MediaStore uri of the one backup file in Documents/MiaoJiMemo/backup/. */
    private Uri backupFile() {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor c = app.getContentResolver().query(files, null, MediaStore.MediaColumns.RELATIVE_PATH + "=?",
                new String[]{Environment.DIRECTORY_DOCUMENTS + "/MiaoJiMemo/backup/"}, null)) {
            // Exactly one file must sit in the backup folder, so each test begins with none there.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String name = c.getString(c.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
            // Robolectric's fake MediaStore adds the extension of the mime type (.bin) after .mo
            assertTrue(name, name.matches("\\d{8}-\\d{6}\\.mo(\\.bin)?"));
            return ContentUris.withAppendedId(files, c.getLong(c.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
        }
    }

    /** Signs up and logs in a user with that many backups left. */
    private static void signUp(int backUpTimes) {
        MemoUserBean user = new MemoUserBean();
        user.setUsername("xiaoming");
        user.setPassword("secret1");
        user.setBackUpTimes(backUpTimes);
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean result, BmobException e) {
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private static void confirmRestore() {
        // Accepts the restore confirmation, and the success toast must appear before the caller
        // compares the dumps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("恢复成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void localBackupThenRestoreFromHistory() {
        String before = rows();
        BackUpActivity backup = localBackup();
        backupFile();
        // A non-empty local backup date shows the service recorded the backup.
        assertFalse(new PreferenceManager(app).getLocalBackUpDate().isEmpty());
        emptyDatabase();

        backup.findViewById(R.id.tv_show_history).performClick();
        Local2BackUpHistoryActivity history = Robolectric.buildActivity(Local2BackUpHistoryActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_backup);
        assertEquals(1, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_backup).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        Resume2DataActivity resume = Robolectric.buildActivity(Resume2DataActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        confirmRestore();

        assertTrue(resume.isFinishing());
        // The restored rows match the snapshot taken before the backup, column for column.
        assertEquals(before, rows());
    }

    @Test
    public void historyListsBackupWithShortName() {
        ContentValues values = new ContentValues();
        // A name without the timestamp pattern; the history must still list it under that name.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "a.mo");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/MiaoJiMemo/backup/");
        app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);

        BackUpActivity backup = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        backup.findViewById(R.id.tv_show_history).performClick();
        Local2BackUpHistoryActivity history = Robolectric.buildActivity(Local2BackUpHistoryActivity.class,
                shadowOf(backup).getNextStartedActivity()).setup().get();
        RecyclerView list = history.findViewById(R.id.rv_backup);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView name = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_date);
        // The check uses startsWith because the fake MediaStore may add .bin after the name.
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("a.mo"));
    }

    @Test
    public void openingBackupFileRestoresIt() {
        String before = rows();
        localBackup();
        // The uri is looked up while the file exists, before the database is emptied.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(backupFile(), "application/octet-stream");
        emptyDatabase();

        // The manifest must route an ACTION_VIEW of this mime type to Resume2DataActivity, as
        // happens when another app opens the file.
        assertEquals(Resume2DataActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(Resume2DataActivity.class, view).setup();
        confirmRestore();
        assertEquals(before, rows());
    }

    @Test
    public void restoringMissingBackupKeepsData() {
        String before = rows();
        // An id with no file behind it in the fake MediaStore.
        Uri missing = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), 4242);
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(missing, "application/octet-stream");
        Resume2DataActivity resume = Robolectric.buildActivity(Resume2DataActivity.class, view).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("出错", ShadowToast.getTextOfLatestToast());
        assertTrue(resume.isFinishing());
        assertEquals(before, rows());
    }

    @Test
    public void restoringCorruptBackupKeepsData() throws Exception {
        String before = rows();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "20261218-080000.mo");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "application/octet-stream");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOCUMENTS + "/MiaoJiMemo/backup/");
        Uri file = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        // a backup cut off in the middle of its data
        try (ZipOutputStream zip = new ZipOutputStream(app.getContentResolver().openOutputStream(file))) {
            zip.putNextEntry(new ZipEntry("EverMemo.json"));
            zip.write("{\"Memo\":[{\"mContent\":".getBytes(StandardCharsets.UTF_8));
        }
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(file, "application/octet-stream");
        Robolectric.buildActivity(Resume2DataActivity.class, view).setup();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("出错", ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows());
    }

    @Test
    public void corruptCloudBackupRestoredFromVipScreenKeepsData() throws Exception {
        // AsyncTask work runs inline, so the upload and the download finish within the idles that
        // follow.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        signUp(2);
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.tv_upload).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("云备份成功", ShadowToast.getTextOfLatestToast());
        // the stored backup is cut off in the middle of its data
        for (File f : new File(LocalStore.dir(), "files").listFiles()) {
            Files.write(f.toPath(), "{\"Memo\":[{\"mContent\":".getBytes(StandardCharsets.UTF_8));
        }
        // The snapshot is taken after the upload, so the comparison covers only the failed
        // restore.
        String before = rows();

        vip.findViewById(R.id.tv_download).performClick();
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("数据恢复失败", ShadowToast.getTextOfLatestToast());
        assertEquals(before, rows());
    }

    private void cloudBackup(BackUpActivity backup) {
        backup.findViewById(R.id.tv_upload).performClick();
        ShadowLooper.idleMainLooper();
        // The click starts UploadService, and the upload happens when runService runs it.
        runService(UploadService.class);
    }

    @Test
    public void cloudBackupsListedAndOlderOneRestoredFromItsRow() {
        // The snapshot is taken before the second memo is added, so it matches the first backup
        // only.
        String older = rows();
        signUp(3);

        BackUpActivity backup = Robolectric.buildActivity(BackUpActivity.class).setup().get();
        cloudBackup(backup);
        assertFalse(new PreferenceManager(app).getCloudBackUpDate().isEmpty());
        Memo memo = new Memo();
        memo.setMContent("<p>pay rent</p>");
        DBManager.getInstance().insertMemo(memo);
        // This second backup also holds the memo added just above.
        cloudBackup(backup);
        emptyDatabase();

        // newest first: the older backup is the second row
        RecyclerView list = backup.findViewById(R.id.rv_backup);
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out the list creates its view holders, so row 1 can be found and
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_backup).performClick();
        ShadowLooper.idleMainLooper();
        Intent toResume = shadowOf(backup).getNextStartedActivity();
        assertEquals(ResumeDataActivity.class.getName(), toResume.getComponent().getClassName());
        Robolectric.buildActivity(ResumeDataActivity.class, toResume).setup();
        confirmRestore();

        assertEquals(older, rows());
        // The account started with three backups, and after two uploads and one restore the count
        // must be 0.
        assertEquals(0, (int) BmobUser.getCurrentUser(MemoUserBean.class).getBackUpTimes());
    }
}
