/*
 * Shows the settings screen, with a SettingFragment in the container and a logout label that is
 * visible only while a Bmob user is logged in. Confirming logout clears the Bmob session and the
 * saved credentials, hides the label and posts EventLogin. The activity joins EventBus in onCreate
 * and leaves it in onDestroy, and in between it answers each EventThemeChange by calling
 * reload(false).
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.EventThemeChange;
import com.mibenia.duang.fragment.SettingFragment;
import com.mibenia.duang.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingActivity extends BaseActivity {


    private ActionBar actionBar;
    /**
     * Its visibility is set once from BmobUser.isLogin() at creation and hidden again after a
     * confirmed logout; nothing in this class makes it visible again while the activity lives.
     */
    private TextView tvLogout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        // EventBus needs at least one @Subscribe method on the registered object, which onEvent
        // supplies, or register throws; this call must stay paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("设置");
        }
        // Uses the framework fragment manager, not the support one, so SettingFragment has to be a
        // framework Fragment. It is added on first create only; on recreation it is restored.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new SettingFragment()).commit();
        }
        tvLogout = (TextView) findViewById(R.id.tv_logout);
        if (BmobUser.isLogin()) {
            tvLogout.setVisibility(View.VISIBLE);
        } else {
            tvLogout.setVisibility(View.GONE);
        }
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogoutDialog();
            }
        });
    }

    private void showLogoutDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要退出登录吗？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                        BmobUser.logOut();   //清除缓存用户对象
                        pm.setUserName("");
                        pm.setPassword("");
                        pm.setLoginDate("");
                        // Runs only after the session and the name, password and login date kept
                        // through pm have been reset, so subscribers to EventLogin see the
                        // logged-out state.
                        tvLogout.setVisibility(View.GONE);
                        EventBus.getDefault().post(new EventLogin());
                        ToastUtils.showToast(SettingActivity.this, "退出登录成功");
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With no threadMode given, EventBus delivers this on the thread that posted the event, and
     * the work is handed to the base activity's reload(false).
     */
    @Subscribe
    public void onEvent(EventThemeChange themeChange) {
        reload(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, EventBus would keep a reference to the destroyed activity and keep
        // delivering theme events to it.
        EventBus.getDefault().unregister(this);
    }
}
