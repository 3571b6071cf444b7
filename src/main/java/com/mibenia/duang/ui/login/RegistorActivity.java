/*
 * Runs account registration: the agreement checkbox and input checks gate a Bmob sign-up that
 * starts the new user with a fixed backup count. A successful sign-up opens a dialog that either
 * asks for an email address first or goes straight to logging in with the same credentials. The
 * email step updates the current Bmob user and then logs in. Login stores the credentials and date
 * in pm, posts EventLogin and closes the page. The fields sEmail and sPassword, filled by
 * invalidate, carry the input through every later step.
 */
package com.mibenia.duang.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.WebViewActivity;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.StringUtils;
import com.mibenia.duang.util.ToastUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class RegistorActivity extends BaseNoActionBarActivity {
    // 新注册用户的备份次数
    private static final int UPDATE_TIME_LIMIT = 2;
    // 控件
    private Button btnRegister;
    private EditText etEmail;
    private EditText etPassword;
    private ImageView ivClose;
    private TextView tvTip;
    private CheckBox cbPrivacy;
    private TextView tvPrivacy;
    private TextView tvUserService;

    /**
     * Mirrors the privacy checkbox through its listener; it starts false, so registering is
     * refused until the box is ticked.
     */
    private boolean isAgree = false;

    // 登录名、密码
    private String sEmail;
    private String sPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features cannot be requested after the
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar becomes the action bar, and its top margin is then set to the status bar
        // height so it sits below the status bar.
        setSupportActionBar(toolbar);
        (((ViewGroup.MarginLayoutParams) toolbar.getLayoutParams())).topMargin = BarUtils.getStatusBarHeight(this);

        initViews();
        initEvents();
    }

    protected void initViews() {
        btnRegister = (Button) findViewById(R.id.btn_registor);
        etEmail = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvTip = (TextView) findViewById(R.id.tv_tip);
        cbPrivacy = (CheckBox) findViewById(R.id.cb_privacy);
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Kept in step with the checkbox so the register click only has to read a field.
                isAgree = isChecked;
            }
        });
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvUserService = (TextView) findViewById(R.id.tv_user_service);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a page bundled in the app's assets inside WebViewActivity, with the given
                // title.
                WebViewActivity.start(RegistorActivity.this, "隐私政策","file:///android_asset/miaoji_privacy.html");
            }
        });
        tvUserService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(RegistorActivity.this, "用户服务协议","file:///android_asset/miaoji_service.html");
            }
        });
    }

    protected void initEvents() {
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement is checked before the input, and both must pass before any network
                // call; each failure only shows a message.
                if (isAgree){
                    if (invalidate()) {
                        doRegister();
                    }
                }else {
                    ToastUtils.showToast(RegistorActivity.this,"请先同意用户服务协议和隐私政策");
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

    private void doLogin() {
        showDialog("登录中...", false);
        // Uses the sEmail and sPassword that invalidate stored, so this only makes sense after a
        // successful registration.
        BmobUser.loginByAccount(sEmail, sPassword, new LogInListener<MemoUserBean>() {

            @Override
            public void done(MemoUserBean user, BmobException e) {
                dismissDialog();
                if (e == null) {
                    Toast.makeText(RegistorActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // finish() does not stop this callback, so the lines below still save the user
                    // name, password and current login date into pm.
                    loginSuccess();
                    pm.setUserName(sEmail);
                    pm.setPassword(sPassword);
                    pm.setLoginDate(StringUtils.converToString(new Date(System.currentTimeMillis())));
                } else {
                    Toast.makeText(RegistorActivity.this, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 判断用户输入信息是否合法（用户名长度为4~18位，密码长度为6~18位）
     */
    private boolean invalidate() {
        // Both values are trimmed and stored for doRegister and doLogin, and lengths are measured
        // after trimming: "  abcd " becomes "abcd", length 4, and passes, while "abc" fails.
        sEmail = etEmail.getText().toString().trim();
        sPassword = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(sEmail)) {
            Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sEmail.length() < 4 || sEmail.length() > 18) {
            Toast.makeText(this, "用户民长度必须为4～18位。", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(sPassword)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        } else if (sPassword.length() < 6 || sPassword.length() > 18) {
            Toast.makeText(this, "密码长度必须为6～18位。", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Opens this screen from any Context without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RegistorActivity.class);
        context.startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the menu is shown but empty.
        return true;
    }

    /**
     * 登录成功后的操作
     */
    private void loginSuccess() {
        // 告知其他页面已登录
        EventBus.getDefault().post(new EventLogin());
        // 关闭注册页
        finish();
    }

    private void doRegister() {
        // The progress dialog shown here is dismissed first in the sign-up callback, on both
        // success and failure.
        showDialog("注册中...", false);
        // 新建一个用户
        MemoUserBean user = new MemoUserBean();
        // 设置用户名
        user.setUsername(sEmail);
        // 设置密码
        user.setPassword(sPassword);
        // 设置备份次数
        user.setBackUpTimes(UPDATE_TIME_LIMIT);
        // 执行注册
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean s, BmobException e) {
                dismissDialog();
                // Success does not log in here; the tip dialog decides whether the email step runs
                // before doLogin.
                if (e == null) {
                    Toast.makeText(RegistorActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    // 注册成功
                   registerSuccessTipDialog();
                } else {
                    String sTip;
                    // Error code 202 gets the username-exists message; any other code is shown
                    // with its message straight after it, with no separator. The text goes to both
                    // tvTip and a toast.
                    if (e.getErrorCode() != 202) {
                        sTip = "注册失败：" + e.getErrorCode() + e.getMessage();
                    } else {
                        sTip = "注册失败：用户名已存在";
                    }
                    tvTip.setVisibility(View.VISIBLE);
                    tvTip.setText(sTip);
                    ToastUtils.showToast(RegistorActivity.this, sTip);
                }
            }
        });
    }

    /**
     * 输入邮箱地址弹框
     */
    private void enterEmailDialog(){
        // Input is limited to 4 to 30 characters, and it is accepted only when it contains "@";
        // otherwise just a toast is shown.
        new MaterialDialog.Builder(this)
                .title("邮箱号")
                .content("忘记密码时需通过邮箱找回密码")
                .inputRange(4, 30)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input("请输入邮箱号", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if(!TextUtils.isEmpty(input) && input.toString().contains("@")){
                            showDialog("邮箱设置中...", false);
                            //修改数据
                            MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
                            user.setEmail(input.toString());
                            user.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        ToastUtils.showToast(RegistorActivity.this, "邮箱设置成功");
                                        // On failure no login is attempted, so the user stays on
                                        // this screen.
                                        doLogin();
                                    } else {
                                        ToastUtils.showToast(RegistorActivity.this, "出错：" + e.getMessage());
                                    }
                                    dismissDialog();
                                }
                            });
                        }else{
                            ToastUtils.showToast(RegistorActivity.this, "请输入正确的邮箱号");
                        }
                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * 注册成功提示弹框，是否立即填写邮箱
     */
    private void registerSuccessTipDialog(){
        // "立即填写" leads to the email dialog and "取消" logs in at once; either way this dialog is
        // dismissed after its handler runs.
        new MaterialDialog.Builder(this)
                .title("注册成功")
                .content("是否立即填写邮箱地址（忘记密码时需通过邮箱找回密码）")
                .positiveText("立即填写")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The email dialog is opened before this one is dismissed.
                        enterEmailDialog();
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        doLogin();
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
