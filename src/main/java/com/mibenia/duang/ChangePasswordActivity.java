/*
 * Screen for changing the logged-in user's password. A button click validates both fields and,
 * only if they pass, calls the Bmob password update. On success it logs the user out, clears the
 * stored password and last login date, posts a login-state event and opens the login screen. On
 * failure it shows the error in a tip line and a toast. Validation writes the trimmed inputs into
 * fields that the update then reads, so it must run first.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.ui.login.LoginActivity;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;

public class ChangePasswordActivity extends BaseNoActionBarActivity {

    private EditText etOldPassword;
    private EditText etPassword;
    private Button btnRegister;
    private ImageView ivClose;
    private TextView tvTip ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must be requested before super.onCreate, where the window content is set up.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // The base activity makes the status bar translucent, so the toolbar is pushed down by the
        // status bar height to avoid being drawn under it; the params object is edited in place.
        params.topMargin = BarUtils.getStatusBarHeight(this);

        // Views are looked up before listeners are attached, because initEvents dereferences these
        // fields.
        initViews();
        initEvents();
        initDatas();
    }

    protected void initDatas() {
    }

    protected void initViews() {
        btnRegister = (Button) findViewById(R.id.btn_registor);
        etOldPassword = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTip = (TextView) findViewById(R.id.tv_tip);

    }

    protected void initEvents() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 如果输入合法，开始向服务器发请求
                if (invalidate()) {
                    doChangePassword();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private String sOldPassword ;
    private String sPassword ;
    /**
     * Returns true when the input is valid. Both fields are trimmed and must be 6 to 18 characters
     * long; for example ' abc12 ' trims to 'abc12', length 5, and is rejected. The old password is
     * checked first, so each click shows at most one toast.
     */
    private boolean invalidate() {
        sOldPassword = etOldPassword.getText().toString().trim();
        sPassword = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(sOldPassword)) {
            Toast.makeText(this, "请输入旧密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sOldPassword.length() < 6 || sOldPassword.length() > 18) {
            Toast.makeText(this, "密码长度必须为6～18位。", Toast.LENGTH_SHORT).show();
            return false;
        } else if (TextUtils.isEmpty(sPassword)) {
            Toast.makeText(this, "请输入新密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sPassword.length() < 6 || sPassword.length() > 18) {
            Toast.makeText(this, "密码长度必须为6～18位。", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            return true;
        }
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items; returning true still lets the (empty) options menu be created.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }else{
            return false;
        }

    }

    private void doChangePassword(){
        // Cancelable false keeps the user from dismissing the progress dialog while the request is
        // pending, and done dismisses it on both the success and the failure path.
        showDialog("修改中...",false);
        BmobUser.updateCurrentUserPassword(sOldPassword, sPassword, new UpdateListener() {
            @Override
            public void done(BmobException e) {
                dismissDialog();
                if (e==null){
                    Toast.makeText(ChangePasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    // After a successful change the session is ended and the saved credentials are
                    // cleared, so the user must log in again with the new password.
                    BmobUser.logOut();
                    pm.setPassword("");
                    //上次登录时间
                    pm.setLoginDate("");
                    //通知登录状态改变
                    EventBus.getDefault().post(new EventLogin());
                    // 跳转到LoginActivity
                    LoginActivity.start(ChangePasswordActivity.this);
                    ChangePasswordActivity.this.finish();
                }else{
                    String err;
                    // Error code 210 gets a fixed wrong-old-password message; any other code is
                    // shown with its number followed by the server message.
                    if(e.getErrorCode()!=210){
                       err =  "修改失败："+e.getErrorCode()+e.getMessage();
                    }else{
                        err =  "修改失败："+"旧密码错误";
                    }

                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(err);
                    ToastUtils.showToast(ChangePasswordActivity.this,err);
                }
            }
        });
    }
}
