package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.DownloadFileListener;
import cn.bmob.v3.listener.FindListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoBackUpBean;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventBackupComplite;
import com.mibenia.duang.event.EventLocalBackupComplite;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.provider.BackUpProvider;
import com.mibenia.duang.service.LocalBackupService;
import com.mibenia.duang.service.UploadImageService;
import com.mibenia.duang.service.UploadService;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.VipUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 数据备份：云备份/恢复（UploadService、云备份列表，从云端恢复取最新一份MemoBackUpBean）与本地备份/恢复
 * （LocalBackupService、历史列表），并记录上次备份日期（备份提醒读取）
 */
public class BackUpActivity extends BaseActivity {
    private TextView tvTip;
    private Items items = new Items();
    private MultiTypeAdapter multiTypeAdapter = new MultiTypeAdapter(items);

    public static void start(Context context) {
        Intent starter = new Intent(context, BackUpActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup);
        EventBus.getDefault().register(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.title_backup);
        }
        tvTip = findViewById(R.id.tv_tip);
        findViewById(R.id.tv_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUtils.checkVipState(mActivity, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isVip) {
                        showDialog("备份数据到云端中...", false);
                        UploadImageService.start(mActivity);
                        UploadService.start(mActivity);
                    }
                });
            }
        });
        findViewById(R.id.tv_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipUtils.checkVipState(mActivity, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isVip) {
                        resumeFromCloud();
                    }
                });
            }
        });
        findViewById(R.id.tv_start_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionUtils.grandStoragePermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                    @Override
                    public void success() {
                        showDialog("备份数据中...", false);
                        LocalBackupService.start(mActivity);
                    }

                    @Override
                    public void fail() {
                    }
                });
            }
        });
        findViewById(R.id.tv_show_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    Local2BackUpHistoryActivity.start(mActivity);
                } else {
                    LocalBackUpHistoryActivity.start(mActivity);
                }
            }
        });
        BackUpProvider provider = new BackUpProvider(this);
        provider.setOperationCallback(new BackUpProvider.OperationCallback() {
            @Override
            public void onItemClicked(int pos, MemoBackUpBean bean) {
                VipUtils.checkVipState(mActivity, pm, new VipUtils.VipStateCallBack() {
                    @Override
                    public void excute(boolean isVip) {
                        showDialog("从云端载入数据中...", false);
                        download(bean);
                    }
                });
            }
        });
        multiTypeAdapter.register(MemoBackUpBean.class, provider);
        RecyclerView rvBackup = findViewById(R.id.rv_backup);
        rvBackup.setLayoutManager(new LinearLayoutManager(this));
        rvBackup.setAdapter(multiTypeAdapter);
        showBackUpDate();
        loadCloudBackUpDate();
    }

    private void showBackUpDate() {
        String cloud = pm.getCloudBackUpDate();
        String local = pm.getLocalBackUpDate();
        tvTip.setText("上次云备份：" + (TextUtils.isEmpty(cloud) ? "无" : cloud)
                + "\n上次本地备份：" + (TextUtils.isEmpty(local) ? "无" : local));
    }

    /**
     * 列出云端的备份（新的在前），以最新一份的日期作为上次云备份日期
     */
    private void loadCloudBackUpDate() {
        MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
        if (user == null) {
            return;
        }
        cloudBackUps(user, new FindListener<MemoBackUpBean>() {
            @Override
            public void done(List<MemoBackUpBean> list, BmobException e) {
                if (e == null && list != null) {
                    items.clear();
                    items.addAll(list);
                    multiTypeAdapter.notifyDataSetChanged();
                    if (list.size() > 0) {
                        pm.setCloudBackUpDate(list.get(0).getCreatedAt().substring(0, 10));
                        showBackUpDate();
                    }
                }
            }
        });
    }

    private void cloudBackUps(MemoUserBean user, FindListener<MemoBackUpBean> listener) {
        BmobQuery<MemoBackUpBean> query = new BmobQuery<>();
        query.addWhereEqualTo("memoUser", user);
        query.order("-createdAt");
        query.include("backUpFile");
        query.findObjects(listener);
    }

    /**
     * 下载最新的云备份，交给ResumeDataActivity解压并恢复
     */
    private void resumeFromCloud() {
        showDialog("从云端载入数据中...", false);
        cloudBackUps(BmobUser.getCurrentUser(MemoUserBean.class), new FindListener<MemoBackUpBean>() {
            @Override
            public void done(List<MemoBackUpBean> list, BmobException e) {
                if (e != null) {
                    dismissDialog();
                    ToastUtils.showToast(mActivity, "出错:" + e.getMessage());
                } else if (list == null || list.size() == 0) {
                    dismissDialog();
                    ToastUtils.showToast(mActivity, "你还没有备份过");
                } else {
                    download(list.get(0));
                }
            }
        });
    }

    /**
     * 下载这份云备份，交给ResumeDataActivity解压并恢复
     */
    private void download(MemoBackUpBean backUp) {
        File zipFile = new File(StorageUtils.getExternalDiskCacheDir(mActivity, "cloudBackup"), "EverMemo.json.zip");
        backUp.getBackUpFile().download(zipFile, new DownloadFileListener() {
            @Override
            public void done(String savePath, BmobException e) {
                dismissDialog();
                if (e == null) {
                    ResumeDataActivity.start(mActivity, 1, zipFile.getPath());
                } else {
                    ToastUtils.showToast(mActivity, "出错:" + e.getMessage());
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBackupComplite event) {
        dismissDialog();
        loadCloudBackUpDate();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventLocalBackupComplite event) {
        dismissDialog();
        if (event.fail) {
            ToastUtils.showToast(this, "备份失败");
            return;
        }
        ToastUtils.showToast(this, "备份成功");
        pm.setLocalBackUpDate(StringUtils.converToString(new Date()));
        showBackUpDate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
