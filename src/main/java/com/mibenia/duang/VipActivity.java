/*
 * Lets the user manage their account and copy memo data to and from Bmob cloud storage. A backup
 * click passes through VipUtils.checkVipState and a confirm dialog. The app then exports JSON into
 * the cloudBackup cache dir, uploads it, and saves a MemoBackUpBean tied to the user. A restore
 * click finds the user's newest MemoBackUpBean and downloads its file to that same path. After a
 * confirm dialog, it wipes and reimports the memo tables inside one transaction. memoUserBean,
 * refreshed by initUserView on create, on EventLogin and on logout, decides the login row's target
 * and the menu.
 */
package com.mibenia.duang;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.bumptech.glide.Glide;
import com.mibenia.duang.bean.MemoBackUpBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.EventMemoChange;
import com.mibenia.duang.service.UploadService;
import com.mibenia.duang.ui.login.LoginActivity;
import com.mibenia.duang.ui.login.OpenVipActivity;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.util.backup.BackupRestoreCallback;
import com.mibenia.duang.util.backup.ExportConfig;
import com.mibenia.duang.util.backup.ExportDataTask;
import com.mibenia.duang.util.backup.ImportConfig;
import com.mibenia.duang.util.backup.ImportDataTask;
import com.mibenia.duang.view.CircleImageView;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class VipActivity extends BaseActivity {
    /**
     * The file name that backUpToCloud uploads and that the download in resumeFromCloud writes;
     * both join it to CLOUD_BACKUP_PATH, so a restore downloads into the directory the import
     * reads from.
     */
    private static final String DATA_JSON = "EverMemo.json";
    /**
     * Picks the directory for both export and import: true means CLOUD_BACKUP_PATH, false
     * DB_BACKUP_PATH. Nothing in this class reassigns it, so both flows here use the cloud
     * directory.
     */
    private boolean isCloud = true;

    /**
     * Launcher with no extras; the screen reads all its state from the current Bmob user.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, VipActivity.class);
        context.startActivity(starter);
    }

    private ActionBar actionBar;
    private String CLOUD_BACKUP_PATH;
    private String DB_BACKUP_PATH;
    private TextView tvBackUp;
    private TextView tvRestore;

    private CircleImageView ivHead;
    private TextView tvName;
    private TextView tvAvUserName;
    private View loginView;
    private ImageView ivHeadVip;

    private ProgressDialog progressDialog;
    /**
     * Current Bmob user, null when logged out; it picks the login row's target, filters the cloud
     * query, and is stored as the owner of each uploaded backup.
     */
    private MemoUserBean memoUserBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first so an EventLogin posted while this screen exists refreshes it;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Two cache subdirectories from StorageUtils; only their paths are kept, and both backup
        // flows build File objects from them later.
        DB_BACKUP_PATH = StorageUtils.getExternalDiskCacheDir(this, "backup").getPath();
        CLOUD_BACKUP_PATH = StorageUtils.getExternalDiskCacheDir(this, "cloudBackup").getPath();
        setContentView(R.layout.activity_vip);
        actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_vip);
        }

        loginView = findViewById(R.id.ll_login);
        tvName = findViewById(R.id.tv_name);
        ivHead = findViewById(R.id.iv_head);
        tvAvUserName = findViewById(R.id.tv_avuser_name);
        ivHeadVip = findViewById(R.id.iv_head_vip);

        // With nobody logged in the row opens the login screen; once logged in it opens the VIP
        // purchase screen instead.
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (memoUserBean == null) {
                    LoginActivity.start(VipActivity.this);
                } else {
                    OpenVipActivity.start(VipActivity.this);
                }
            }
        });

        tvBackUp = findViewById(R.id.tv_upload);
        tvRestore = findViewById(R.id.tv_download);
        tvBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when VipUtils invokes this callback; the export itself
                // starts from the dialog's confirm button.
                VipUtils.checkVipState(VipActivity.this, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isVip) {
                        showBackUpDialog();
                    }
                });
            }
        });
        tvRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gate for restore; resumeFromCloud only downloads, and nothing in the
                // database changes until the user confirms in showRestoreDialog.
                VipUtils.checkVipState(VipActivity.this, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isVip) {
                        resumeFromCloud();
                    }
                });
            }
        });
        // Fills the header and rebuilds the menu from the current Bmob session.
        initUserView();
    }

    private void initUserView() {
        // Re-read from the Bmob session on every call, so login and logout show up without any
        // other state.
        memoUserBean = BmobUser.getCurrentUser(MemoUserBean.class);
        if (memoUserBean != null) {
            // The nickname wins when non-empty; otherwise the account username is shown.
            if (!TextUtils.isEmpty(memoUserBean.getNickname())) {
                tvName.setText(memoUserBean.getNickname());
            } else {
                tvName.setText(memoUserBean.getUsername());
            }

            if (!TextUtils.isEmpty(memoUserBean.getAvatarUrl())) {
                Glide.with(this).load(memoUserBean.getAvatarUrl()).into(ivHead);
            } else {
                ivHead.setImageResource(R.drawable.ic_head_cute);
            }
            // The badge is hidden for a null vipType as well as for 0, so any other value, e.g. 1,
            // shows it.
            if (memoUserBean.getVipType() == null || memoUserBean.getVipType() == 0) {
                ivHeadVip.setVisibility(View.GONE);
            } else {
                ivHeadVip.setVisibility(View.VISIBLE);
            }
        } else {
            tvName.setText("未登录");
            ivHead.setImageResource(R.drawable.ic_head);
            ivHeadVip.setVisibility(View.GONE);
        }
        // Makes onCreateOptionsMenu run again, adding or removing the logout item to match the new
        // login state.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 数据导出
     */
    private void backupDbDataToSdCard() {
        // Its callback either reports failure and stops, or chains straight into backUpToCloud, so
        // an upload only starts after an export that reported success.
        ExportDataTask exportDataTask = new ExportDataTask(new BackupRestoreCallback() {

            @Override
            public Context getContext() {
                return VipActivity.this;
            }

            @Override
            public void hasFinished(boolean success) {
                if (!success) {
                    ToastUtils.showToast(VipActivity.this, "云备份失败");
                    return;
                }
                backUpToCloud();
            }
        });

        String ExportPath = DB_BACKUP_PATH;
        if (isCloud) {
            ExportPath = CLOUD_BACKUP_PATH;
        }
        final File targetDir = new File(ExportPath);
        // Exports the app database as JSON under the base name "EverMemo" into targetDir.
        ExportConfig exportConfig = new ExportConfig(DBManager.getInstance().getSQLiteDatabase(), "EverMemo", targetDir, ExportConfig.ExportType.JSON);
        exportDataTask.execute(exportConfig);

    }

    /**
     * 数据导入
     */
    private void restoreDbDataFromSdCard() {
        // The callback toasts the outcome and posts EventMemoChange whether or not it succeeded,
        // so subscribers reload whatever the database now holds.
        ImportDataTask importDataTask = new ImportDataTask(new BackupRestoreCallback() {

            @Override
            public Context getContext() {
                return VipActivity.this;
            }

            @Override
            public void hasFinished(boolean success) {
                if (success) {
                    Toast.makeText(VipActivity.this, "数据恢复成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(VipActivity.this, "数据恢复失败", Toast.LENGTH_SHORT).show();
                }
                EventBus.getDefault().post(new EventMemoChange());
            }
        });
        SQLiteDatabase db = DBManager.getInstance().getSQLiteDatabase();
        // The deletes and the import share one transaction on this thread, so a backup that fails
        // to import leaves the data as it was.
        db.beginTransaction();
        try {
            // These nine tables are emptied before the import so restored rows replace the current
            // ones instead of mixing with them; the same nine are registered for import below.
            db.execSQL("DELETE FROM Memo");
            db.execSQL("DELETE FROM memowidget");
            db.execSQL("DELETE FROM memotodogroup");
            db.execSQL("DELETE FROM memotodo");
            db.execSQL("DELETE FROM memotodorecord");
            db.execSQL("DELETE FROM NOTE_GROUP");
            db.execSQL("DELETE FROM NOTE");
            db.execSQL("DELETE FROM NOTE_ITEM");
            db.execSQL("DELETE FROM DEC_DAY");

            String importPath = DB_BACKUP_PATH;
            if (isCloud) {
                importPath = CLOUD_BACKUP_PATH;
            }
            File targetDir = new File(importPath);

            // Uses the same "EverMemo" name and directory that backupDbDataToSdCard exports to and
            // the download writes into.
            ImportConfig importConfig = new ImportConfig(db, "EverMemo", targetDir);
            importConfig.addTable("Memo");
            importConfig.addTable("memowidget");
            importConfig.addTable("memotodogroup");
            importConfig.addTable("memotodo");
            importConfig.addTable("memotodorecord");

            importConfig.addTable("NOTE_GROUP");
            importConfig.addTable("NOTE");
            importConfig.addTable("NOTE_ITEM");
            importConfig.addTable("DEC_DAY");
            // With this executor the task has run by the time get() returns its result; the toast
            // follows from the main looper after the transaction ends.
            if (importDataTask.executeOnExecutor(Runnable::run, importConfig).get()) {
                // Only a true result commits; a false result or a caught exception reaches
                // endTransaction in finally without this call.
                db.setTransactionSuccessful();
            }
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 备份到云端
     */
    private void backUpToCloud() {
        // Every branch of the callbacks below dismisses this dialog, whether it succeeds or fails.
        progressDialog = ProgressDialog.show(this, null, "备份数据到云端中...");

        String cloudFilePath = CLOUD_BACKUP_PATH + File.separator + DATA_JSON;
        // Wraps the file written by the export step; uploadblock's callback runs once the upload
        // ends.
        final BmobFile bmobFile = new BmobFile(new File(cloudFilePath));
        bmobFile.uploadblock(new UploadFileListener() {

            @Override
            public void done(BmobException e) {
                if (e == null) {
                    // Each backup saves a new record instead of updating an old one, and
                    // resumeFromCloud picks the newest by createdAt, so the latest backup is the
                    // one restored.
                    MemoBackUpBean memoBackUpBean = new MemoBackUpBean();
                    memoBackUpBean.setBackUpFile(bmobFile);
                    memoBackUpBean.setMemoUser(memoUserBean);
                    memoBackUpBean.save(new SaveListener<String>() {
                        @Override
                        public void done(String objectId, BmobException e) {
                            progressDialog.dismiss();
                            if (e == null) {
                                ToastUtils.showToast(VipActivity.this, "云备份成功");
                                // UploadService starts only after both the file and its record
                                // have been saved.
                                UploadService.start(VipActivity.this);
                            } else {
                                ToastUtils.showToast(VipActivity.this, "云备份失败");
                            }
                        }
                    });
                } else {
                    ToastUtils.showToast(VipActivity.this, "云备份失败:" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * 从云端恢复
     */
    private void resumeFromCloud() {
        // Three steps: find the newest backup record, download its file, then ask before
        // overwriting local data.
        progressDialog = ProgressDialog.show(this, null, "从云端载入数据中...");
        BmobQuery<MemoBackUpBean> bmobQuery = new BmobQuery<>();
        // Matching on the user pointer limits the results to this user's backups;
        // include("backUpFile") returns the file field filled so download can be called on it.
        bmobQuery.addWhereEqualTo("memoUser", memoUserBean);
        // The "-" prefix sorts createdAt descending, and with setLimit(1) only the most recent
        // backup comes back.
        bmobQuery.order("-createdAt");
        bmobQuery.include("backUpFile");
        bmobQuery.setLimit(1).findObjects(new FindListener<MemoBackUpBean>() {
            @Override
            public void done(List<MemoBackUpBean> list, BmobException e) {
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        MemoBackUpBean memoBackUpBean = list.get(0);
                        // Overwrites the local file at CLOUD_BACKUP_PATH/EverMemo.json, the same
                        // path backUpToCloud uploads from.
                        memoBackUpBean.getBackUpFile().download(new File(CLOUD_BACKUP_PATH + File.separator + DATA_JSON), new DownloadFileListener() {
                            @Override
                            public void done(String savePath, BmobException e) {
                                if (e == null) {
                                    progressDialog.dismiss();
                                    showRestoreDialog();
                                } else {
                                    progressDialog.dismiss();
                                    ToastUtils.showToast(VipActivity.this, "出错:" + e.getMessage());
                                }
                            }

                            @Override
                            public void onProgress(Integer value, long newworkSpeed) {

                            }
                        });
                    } else {
                        // A null or empty list means this user has no saved backup record.
                        ToastUtils.showToast(VipActivity.this, "你还没有备份过");
                        progressDialog.dismiss();
                    }
                } else {
                    ToastUtils.showToast(VipActivity.this, "出错:" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Confirmation for the destructive restore; cancelling leaves the downloaded file in place and
     * the database untouched.
     */
    private void showRestoreDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("数据恢复");
        builder.setMessage("数据恢复将覆盖当前的应用数据，是否继续？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                restoreDbDataFromSdCard();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }


    /**
     * Confirmation before exporting; the upload that follows becomes the newest backup, the one a
     * later restore picks.
     */
    private void showBackUpDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("备份数据");
        builder.setMessage("当前备份数据将覆盖之前的备份数据，是否继续？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                backupDbDataToSdCard();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Refreshes the header and menu whenever an EventLogin is posted while this screen is
     * registered.
     */
    @Subscribe
    public void onEvent(EventLogin event) {
        initUserView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The logout menu is inflated only for a logged-in user; returning true still shows the
        // menu, empty when logged out.
        if (BmobUser.isLogin()) {
            getMenuInflater().inflate(R.menu.vip_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                break;
            case R.id.action_logout:
                // initUserView then finds no user, resets the header to the logged-out state and
                // drops the logout item.
                BmobUser.logOut();
                initUserView();
                ToastUtils.showToast(this, "退出登录成功");
                break;
            default:
                // Returning false leaves ids not handled here to the framework.
                return false;
        }
        return true;
    }

}
