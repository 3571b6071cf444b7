/*
 * Lists the backup files kept in the backup folder under shared Documents, found through
 * MediaStore, and lets the user restore from one of them or delete them all. onCreate builds a
 * list whose item clicks open a restore dialog. The clicked file's MediaStore id is kept in fileId
 * so that it still exists after a backup runs first. LocalBackupService performs backups and
 * reports completion through EventBus to onBackupSuccess, which reloads the list and, if fileId is
 * set, opens Resume2DataActivity. The activity stays registered with EventBus from onCreate until
 * onDestroy.
 */
package com.mibenia.duang;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.FileItem;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.provider.Local2BackUpProvider;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Local2BackUpHistoryActivity extends BaseActivity {

    private ActionBar actionBar;
    private RecyclerView rvBackup;
    private TextView tvEmpty;
    private SmartRefreshLayout refreshLayout;

    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * MediaStore row id of the backup chosen for restore, where -1 means no restore should follow
     * a finished backup. An item click sets it, and the delete-then-backup action resets it.
     */
    private long fileId = -1;

    /**
     * Needs no extras, because onCreate reads the list itself from MediaStore.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, Local2BackUpHistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so that the EventLocalBackupComplite event posted when a backup
        // finishes reaches onBackupSuccess. onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_local_backup_history);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("备份记录");
        }
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rvBackup = (RecyclerView) findViewById(R.id.rv_backup);
        linearLayoutManager = new LinearLayoutManager(this);
        rvBackup.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                0, DensityUtils.dp2px(this, 0.5f),
                ContextCompat.getColor(this, R.color.light_divider_color));
        rvBackup.addItemDecoration(dividerItemDecoration);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        Local2BackUpProvider provider = new Local2BackUpProvider();
        provider.setOperationCallback(new Local2BackUpProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, FileItem item) {
                // Kept in a field rather than used only here, because the back-up-first path
                // starts the restore later from onBackupSuccess, after this dialog is gone.
                fileId = item.id;
                new MaterialDialog.Builder(mActivity)
                        .title("从本地分恢复数据")
                        .content("本地数据恢复将会先清除所有数据，然后恢复到之前的备份数据，所以在恢复之前最好先进行一次本地数据备份")
                        .positiveText("先备份再恢复")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Does not restore here. onBackupSuccess starts the restore with
                                // fileId once the backup service reports completion.
                                startBackUp();
                                dialog.dismiss();
                            }
                        }).negativeText("直接恢复").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Skips the backup and passes the MediaStore id straight to the restore
                        // screen.
                        Resume2DataActivity.start(mActivity, fileId);
                        dialog.dismiss();
                    }
                }).onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).neutralText("取消")
                        .show();
            }
        });
        // The adapter holds the same items list that loadData changes in place, so a refresh needs
        // only notifyDataSetChanged.
        multiTypeAdapter.register(FileItem.class, provider);
        multiTypeAdapter.setItems(items);
        rvBackup.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        tvEmpty = (TextView) findViewById(R.id.tv_empty_tip);
        // tvEmpty must be looked up before this call because loadData toggles its visibility.
        loadData();
    }

    /**
     * onBackupSuccess closes the progress dialog opened here. The service does the backup work
     * itself.
     */
    public void startBackUp() {
        showDialog("数据备份中...", false);
        LocalBackupService.start(mActivity);
    }

    /**
     * Queries the external MediaStore files collection for rows whose RELATIVE_PATH exactly equals
     * the backup folder path, so files in its subfolders do not match. Rows come newest first by
     * DATE_ADDED. A null cursor gives an empty list, so the result is never null.
     */
    public List<FileItem> getAllFiles() {
        ContentResolver contentResolver = getContentResolver();
        Uri collection;
        collection = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/MiaoJiMemo/backup/"};
        String sortOrder = MediaStore.MediaColumns.DATE_ADDED + " DESC";
        String[] projection = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_ADDED};

        Cursor cursor = contentResolver.query(collection, projection, selection, selectionArgs, sortOrder);


        List<FileItem> fileItems = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException for an absent column. All
                // four columns read here are in the projection.
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));
                long size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE));
                long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_ADDED));
                FileItem fileItem = new FileItem(id, displayName, size, dateAdded);
                fileItems.add(fileItem);
            }
            cursor.close();
            return fileItems;
        }
        return fileItems;
    }

    /**
     * Replaces the list contents only when at least one file exists. Otherwise it hides the
     * refresh layout, which holds the list, shows the empty tip and leaves the old items in the
     * adapter. For example, after all backups are deleted the else branch runs and the list
     * disappears from view.
     */
    private void loadData() {
        List<FileItem> files = getAllFiles();
        if (files != null && files.size() > 0) {
            items.clear();
            items.addAll(files);
            multiTypeAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            ToastUtils.showToast(mActivity, "你还没有备份过");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_local_backup, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow in the action bar closes the screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_clear_backup) {
            new MaterialDialog.Builder(mActivity)
                    .title("删除所有备份记录")
                    .content("备份数据记录会占用一些手机存储空间，可以定期进行删除；删除后，建议立即进行一次数据备份。")
                    .positiveText("删除后立即备份")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            deleteFilesInFolder(mActivity);
                            ToastUtils.showToast(mActivity, "删除成功");
                            // Reset so that onBackupSuccess only refreshes the list and does not
                            // start a restore of an id that was just deleted.
                            fileId = -1;
                            startBackUp();
                            dialog.dismiss();
                        }
                    }).negativeText("直接删除").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    deleteFilesInFolder(mActivity);
                    // A direct delete posts no backup event that would trigger a reload, so the
                    // list is refreshed here.
                    loadData();
                    ToastUtils.showToast(mActivity, "删除成功");
                    dialog.dismiss();
                }
            })
                    .show();
        }
        return false;
    }

    /**
     * Uses the same folder selection as getAllFiles. For each matching row it builds a content URI
     * by appending the row id to the files collection, then deletes that row through the
     * ContentResolver. A null projection returns all columns, but only _ID is read.
     */
    public void deleteFilesInFolder(Context context) {
        // 获取ContentResolver对象
        ContentResolver contentResolver = context.getContentResolver();

        // 构造文件夹路径
        Uri collection;
        collection = MediaStore.Files.getContentUri("external");
        String selection = MediaStore.MediaColumns.RELATIVE_PATH + "=?";
        String[] selectionArgs = {Environment.DIRECTORY_DOCUMENTS + "/MiaoJiMemo/backup/"};

        // 查询指定文件夹下的所有文件
        Cursor cursor = contentResolver.query(collection, null, selection, selectionArgs, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                // 获取文件的ID并删除文件
                long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                Uri uri = ContentUris.withAppendedId(collection, id);
                contentResolver.delete(uri, null, null);
            }
            cursor.close();
        }
    }

    /**
     * Runs when the backup service posts its completion event. It closes the progress dialog and
     * reloads so the new backup appears. If an item click set fileId, it then restores that
     * earlier chosen file, not the backup just made.
     */
    @Subscribe
    public void onBackupSuccess(EventLocalBackupComplite event) {
        dismissDialog();
        if (event.fail) {
            ToastUtils.showToast(mActivity, "备份失败");
            return;
        }
        ToastUtils.showToast(mActivity, "备份成功");
        loadData();
        if (fileId != -1) {
            Resume2DataActivity.start(mActivity, fileId);
        }
    }

}
