/*
 * Lists backup files by scanning the backup folder under the external storage root directly with
 * java.io.File, and offers restore from one of them or deletion of the whole folder. onCreate
 * requests storage permission and loads the list only once permission is granted; refusal closes
 * the screen. The clicked file's absolute path is held in filePath so that a restore can follow a
 * backup. LocalBackupService runs the backup and its EventBus completion event reaches
 * onBackupSuccess, which reloads the list and opens ResumeDataActivity with that path. loadData
 * sets savePath, and the delete actions reuse it.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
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
import com.mibenia.duang.bean.LocalFileBackUp;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.provider.LocalBackUpProvider;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.ToastUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LocalBackUpHistoryActivity extends BaseActivity {

    private ActionBar actionBar;
    private RecyclerView rvBackup;
    private TextView tvEmpty;
    private SmartRefreshLayout refreshLayout;

    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Absolute path of the backup chosen for restore. It stays empty until an item is clicked, and
     * onBackupSuccess restores only when it is non-empty.
     */
    private String filePath = "";
    /**
     * loadData assigns this folder path, so the delete actions rely on loadData having run, which
     * happens only after permission is granted.
     */
    private String savePath = "";

    public static void start(Context context) {
        Intent starter = new Intent(context, LocalBackUpHistoryActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before the permission request so that a completion event from a backup
        // started here is always received. onDestroy unregisters it.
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
        LocalBackUpProvider localBackUpProvider = new LocalBackUpProvider();
        localBackUpProvider.setOperationCallback(new LocalBackUpProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, LocalFileBackUp item) {
                // Saved for onBackupSuccess, which starts the restore after the user chooses to
                // back up first.
                filePath = item.filePath;
                new MaterialDialog.Builder(mActivity)
                        .title("从本地分恢复数据")
                        .content("本地数据恢复将会先清除所有数据，然后恢复到之前的备份数据，所以在恢复之前最好先进行一次本地数据备份")
                        .positiveText("先备份再恢复")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Does not restore here. The restore waits for the backup
                                // completion event, so the restore clears data only after a fresh
                                // backup exists.
                                startBackUp();
                                dialog.dismiss();
                            }
                        }).negativeText("直接恢复").onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Passes the clicked item's path straight to ResumeDataActivity with no
                        // backup first. This dialog offers only these two actions.
                        ResumeDataActivity.start(mActivity, 1, item.filePath);
                        dialog.dismiss();
                    }
                }).show();
            }
        });
        multiTypeAdapter.register(LocalFileBackUp.class, localBackUpProvider);
        multiTypeAdapter.setItems(items);
        rvBackup.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        tvEmpty = (TextView) findViewById(R.id.tv_empty_tip);
        // Loading waits for storage permission because the scan reads external storage directly.
        // If permission is refused, the activity finishes without showing the list.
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

    public void startBackUp() {
        showDialog("数据备份中...", false);
        LocalBackupService.start(mActivity);
    }

    /**
     * Returns null when the folder is missing or cannot be listed. Otherwise it returns a list,
     * possibly empty, of the regular files directly inside whose names end with suffix. Subfolders
     * are not searched.
     */
    public List<LocalFileBackUp> getAllFiles(String folderPath, String suffix) {
        File folder = new File(folderPath);
        if (!folder.exists()) {
            return null;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return null;
        }
        List<LocalFileBackUp> fileList = new ArrayList<>();
        for (File file : files) {
            if (file.isFile() && file.getName().endsWith(suffix)) { // Filter files by suffix
                String fileName = file.getName();
                String filePath = file.getAbsolutePath();
                // Cuts off the suffix and one more character, taken to be the dot. For example,
                // "backup.memo" has length 11 and suffix "memo" has length 4, so end is 11 - 4 - 1
                // = 6, which yields "backup".
                int end = Math.max(0, fileName.length() - suffix.length() - 1);
                String fileN = file.getName().substring(0, end);
                try {
                    LocalFileBackUp localFileBackUp = new LocalFileBackUp();
                    localFileBackUp.fileName = fileN;
                    localFileBackUp.filePath = filePath;
                    fileList.add(localFileBackUp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // 按文件名降序排序
        Collections.sort(fileList, new Comparator<LocalFileBackUp>() {
            @Override
            public int compare(LocalFileBackUp o1, LocalFileBackUp o2) {
                return o2.fileName.compareTo(o1.fileName);
            }
        });
        return fileList;
    }

    private void loadData() {
        // Built again on every load from the external storage root.
        savePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/MiaoJiMemo/backup/";
        List<LocalFileBackUp> files = getAllFiles(savePath, "memo");
        if (files != null && files.size() > 0) {
            items.clear();
            items.addAll(files);
            multiTypeAdapter.notifyDataSetChanged();
            tvEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            ToastUtils.showToast(LocalBackUpHistoryActivity.this, "你还没有备份过");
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
                            // Removes the whole backup folder through FileUtils, then starts a
                            // backup whose completion event reloads the list.
                            FileUtils.deleteDirectory(savePath);
                            ToastUtils.showToast(mActivity, "删除成功");
                            filePath = "";
                            startBackUp();
                            dialog.dismiss();
                        }
                    }).negativeText("直接删除").onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    FileUtils.deleteDirectory(savePath);
                    // With the folder gone, getAllFiles returns null, so this reload shows the
                    // empty tip.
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
     * Runs when the backup service posts its completion event. It closes the progress dialog and
     * reloads the list to show the new backup. If an item was clicked earlier, it restores that
     * file's path.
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
        if (!TextUtils.isEmpty(filePath)) {
            ResumeDataActivity.start(mActivity, 1, filePath);
            filePath = "";
        }
    }

}
