/*
 * Shows the current Bmob user's name and email, with a row that opens the change-password screen
 * and a menu action that logs out after confirmation. onCreate closes the screen at once when no
 * user is logged in. showLogoutDialog, reached only from the options menu, ends the Bmob session,
 * blanks the saved credentials and posts EventLogin before closing.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import cn.bmob.v3.BmobUser;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 已登录用户的信息：用户名、邮箱，修改密码，退出登录
 */
public class UserInfoDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("个人信息");
        }
        // With no logged-in user there is nothing to show, so the activity finishes and returns
        // before any view lookups.
        MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
        if (user == null) {
            finish();
            return;
        }
        TextView tvUserName = findViewById(R.id.tv_username);
        TextView tvEmail = findViewById(R.id.et_email);
        tvUserName.setText(user.getUsername());
        tvEmail.setText(user.getEmail());
        findViewById(R.id.ll_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen closes after starting the change-password screen, so backing out of
                // that one does not return here.
                IntentUtil.startActivity(mActivity, ChangePasswordActivity.class, null);
                finish();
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
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Ends the Bmob session, then sets user name, password and login date to
                        // empty strings through pm before announcing the change.
                        BmobUser.logOut();
                        pm.setUserName("");
                        pm.setPassword("");
                        pm.setLoginDate("");
                        // Any EventLogin subscriber is notified so it can react to the logged-out
                        // state.
                        EventBus.getDefault().post(new EventLogin());
                        ToastUtils.showToast(UserInfoDetailActivity.this, "退出登录成功");
                        finish();
                    }
                })
                .negativeText("取消")
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds action_logout; returning true makes it show.
        getMenuInflater().inflate(R.menu.menu_userinfo_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_logout:
                showLogoutDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
