/*
 * Handles sign-in in two ways: a typed username and password checked against Bmob user accounts,
 * or QQ authorization turned into a Bmob account keyed by the QQ openid; it also offers a password
 * reset by email. Both sign-in routes need the privacy checkbox ticked and end in loginSuccess,
 * which posts an EventLogin on EventBus and then runs nextAction. The QQ route chains asynchronous
 * callbacks: the authorization result goes to initOpenidAndToken, the profile fetch runs in
 * updateUserInfo, then loginLeanCloud signs in and registers the account when that sign-in fails.
 * Fields such as sEmail, sPassword, nickName and figureUrl carry values between these callbacks,
 * so invalidate must fill the credentials before doLogin or doRegister reads them.
 */
package com.mibenia.duang.ui.login;

import android.app.ProgressDialog;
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
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtils;
import com.mibenia.duang.util.ToastUtils;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录/注册
 */
public class LoginActivity extends BaseNoActionBarActivity {
    /**
     * Application id handed to Tencent.createInstance in initData when the shared Tencent instance
     * is first built.
     */
    private static final String APP_ID = "YOUR_QQ_APP_ID";
    /**
     * Intent extra key read in initData and written by start(Context, int); a value of 1 makes
     * nextAction open OpenVipActivity before closing.
     */
    public static final String FROM = "from";
    /**
     * Password for every QQ-derived account: loginLeanCloud and registerLeanCloud pair it with the
     * QQ openid as username, so a given openid always maps to the same credentials.
     */
    private static final String LEANCLOUD_PASSWORD = "YOUR_SHARED_PASSWORD";

    /**
     * Static, so one Tencent instance per process is reused by later LoginActivity instances;
     * initData builds it only while it is still null.
     */
    public static Tencent mTencent;
    public UserInfo mUserInfo;
    /**
     * Callback for the QQ authorization, built lazily in doQQLogin and kept here so
     * onActivityResult can hand the SDK the same listener.
     */
    private IUiListener listener;

    /**
     * Stays 0 when the launching intent has no FROM extra, as with start(Context).
     */
    private int from = 0;

    private Button btnLogin;
    private Button btnRegister;

    private CheckBox cbPrivacy;

    private TextView tvPrivacy;
    private TextView tvUserService;

    //手动注册输入的信息
    private EditText etEmail;
    private EditText etPassword;

    //第三方注册
    private View viewQQLogin;

    private ImageView ivClose;

    private TextView tvForgetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_beautiful);
        // Paired with unregister in onDestroy; registering works because onEvent carries
        // @Subscribe.
        EventBus.getDefault().register(this);
        initData();
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnRegister = (Button) findViewById(R.id.btn_registor);
        etEmail = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        viewQQLogin = findViewById(R.id.ll_qq_login);
        ivClose = (ImageView) findViewById(R.id.iv_close);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isAgree starts false and only the checkbox listener changes it, so an untouched
                // box blocks both login routes with a toast.
                if (isAgree) {
                    // invalidate also copies the trimmed inputs into sEmail and sPassword, which
                    // doLogin reads; skipping it would send stale or null credentials.
                    if (invalidate()) {
                        doLogin();
                    }
                } else {
                    ToastUtils.showToast(LoginActivity.this, "请先同意用户服务协议和隐私政策");
                }
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentUtil.startActivity(LoginActivity.this, RegistorActivity.class, null);
            }
        });

        tvForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterForgetEmailDialog();
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        viewQQLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isAgree) {
                    doQQLogin();
                } else {
                    ToastUtils.showToast(LoginActivity.this, "请先同意用户服务协议和隐私政策");
                }
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar height; the params object is changed in place
        // before the first layout pass.
        layoutParams.topMargin = BarUtils.getStatusBarHeight(this);

        cbPrivacy = (CheckBox) findViewById(R.id.cb_privacy);
        cbPrivacy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirrors the checkbox into the flag that both login click handlers test.
                isAgree = isChecked;
            }
        });
        tvPrivacy = (TextView) findViewById(R.id.tv_privacy);
        tvUserService = (TextView) findViewById(R.id.tv_user_service);
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(LoginActivity.this, "隐私政策", "file:///android_asset/miaoji_privacy.html");
            }
        });
        tvUserService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewActivity.start(LoginActivity.this, "用户服务协议", "file:///android_asset/miaoji_service.html");
            }
        });
    }

    /**
     * Set true in loginSuccess and false when the QQ profile request reports an error.
     */
    private boolean isLogin = false;

    private String nickName;
    private String figureUrl;

    private void initData() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, this);
        }
        from = getIntent().getIntExtra(FROM, 0);
    }

    private void doLogin() {
        showDialog("登录中...", false);
        // Asynchronous: the callback runs later with either a user or an exception.
        BmobUser.loginByAccount(sEmail, sPassword, new LogInListener<MemoUserBean>() {

            @Override
            public void done(MemoUserBean user, BmobException e) {
                dismissDialog();
                if (e == null) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // loginSuccess may finish the activity, but the rest of this callback still
                    // runs, so the credentials and the formatted current date still reach pm
                    // afterwards.
                    loginSuccess();
                    pm.setUserName(sEmail);
                    pm.setPassword(sPassword);
                    pm.setLoginDate(StringUtils.converToString(new Date()));
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private ProgressDialog progressDialog;
    private boolean isAgree = false;
    private String sEmail;
    private String sPassword;

    /**
     * Returns true only when both trimmed fields pass; the checks run in order and stop at the
     * first failure with a toast. Example: "  abc  " trims to "abc", length 3, and fails the 4–18
     * username rule; username "abcd" with password "12345" passes the username checks and fails
     * the 6–18 password rule.
     */
    private boolean invalidate() {
        sEmail = etEmail.getText().toString().trim();
        sPassword = etPassword.getText().toString().trim();
        if (TextUtils.isEmpty(sEmail)) {
            Toast.makeText(LoginActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sEmail.length() < 4 || sEmail.length() > 18) {
            Toast.makeText(LoginActivity.this, "用户民长度必须为4～18位。", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(sPassword)) {
            Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sPassword.length() < 6 || sPassword.length() > 18) {
            Toast.makeText(LoginActivity.this, "密码长度必须为6～18位。", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Starts the screen without a FROM extra, so nextAction only closes it.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    public static void start(Context context, int from) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(FROM, from);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true shows the menu even though nothing is inflated into it.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up button arrives as android.R.id.home and closes the screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    /**
     * getString throws on a missing key, and the catch then leaves everything unchanged; a
     * response without expires_in sets neither the token nor the openid. The token and openid go
     * to the Tencent instance only when all three values are non-empty, while the openid is passed
     * to pm whenever it is non-empty, because loginLeanCloud later reads it back as the account
     * name.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }

            if (!TextUtils.isEmpty(openId)) {
                pm.setQQOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doQQLogin() {
        // This dialog is separate from showDialog's; loginSuccess and loginFail dismiss it, and
        // the cancel and error callbacks dismiss it directly.
        progressDialog = ProgressDialog.show(this, null, "正在登录中...");
        if (listener == null) {
            listener = new IUiListener() {
                @Override
                public void onComplete(Object o) {
                    // A successful authorization continues with the profile request; the dialog
                    // stays up until the account step ends.
                    initOpenidAndToken((JSONObject) o);
                    updateUserInfo();
                }

                @Override
                public void onCancel() {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "取消登录", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(UiError uiError) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, "出错", Toast.LENGTH_SHORT).show();
                }
            };
        }
        // Without a valid session the QQ authorization screen opens; with one, the session is
        // logged out before updateUserInfo runs.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", listener);
        } else {
            mTencent.logout(this);
            updateUserInfo();
        }
    }

    /**
     * Requests the QQ profile with the current token and keeps the nickname and avatar URL when
     * present. Without a valid session it goes to loginFail, which only dismisses the progress
     * dialog.
     */
    private void updateUserInfo() {
        if (mTencent != null && mTencent.isSessionValid()) {
            IUiListener listener = new IUiListener() {

                @Override
                public void onError(UiError e) {
                    isLogin = false;
                }

                @Override
                public void onComplete(Object response) {
                    JSONObject json = (JSONObject) response;
                    try {
                        if (json.has("nickname")) {
                            nickName = json.getString("nickname");
                        }
                        if (json.has("figureurl")) {
                            figureUrl = json.getString("figureurl_qq_2");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Placed after the try, so the account step proceeds with whatever profile
                    // fields were captured, even if parsing threw.
                    loginLeanCloud();
                }

                @Override
                public void onCancel() {
                }
            };
            // The profile request is built from the token set in initOpenidAndToken.
            mUserInfo = new UserInfo(this, mTencent.getQQToken());
            mUserInfo.getUserInfo(listener);
        } else {
            loginFail();
        }
    }

    private void loginFail() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shared end of both login routes. EventBus delivers the post to onEvent on this same thread
     * before returning, so the activity is already finishing when the nextAction call below runs.
     */
    private void loginSuccess() {
        isLogin = true;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        EventBus.getDefault().post(new EventLogin());

        nextAction();
    }

    /**
     * Written with setBackUpTimes into each account created by doRegister or registerLeanCloud.
     */
    private static final int UPDATE_TIME_LIMIT = 2;

    private void nextAction() {
        // the login event posted by this activity reaches onEvent as well; act only once
        if (isFinishing()) {
            return;
        }
        // Example: start(context, 1) leads here to open OpenVipActivity before this screen closes;
        // any other value only closes it.
        if (from == 1) {
            OpenVipActivity.start(this);
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: request code of the QQ login
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Signs in with the stored QQ openid as username and the shared password. Any failure hands
     * off to registerLeanCloud, which creates the account and calls back here to retry; a failed
     * sign-up ends the chain in loginFail instead.
     */
    private void loginLeanCloud() {
        BmobUser.loginByAccount(pm.getQQOpenId(), LEANCLOUD_PASSWORD, new LogInListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean user, BmobException e) {
                dismissDialog();
                if (e == null) {
                    Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    loginSuccess();
                    pm.setUserName(pm.getQQOpenId());
                    pm.setPassword(LEANCLOUD_PASSWORD);
                    pm.setLoginDate(StringUtils.converToString(new Date()));
                } else {
                    registerLeanCloud();
                }
            }
        });
    }

    /**
     * Creates an account from sEmail and sPassword, so invalidate must have filled them first; on
     * success the tip dialog offers to add an email before signing in with the same credentials.
     */
    private void doRegister() {
        showDialog("注册中...", false);
        MemoUserBean user = new MemoUserBean();
        user.setUsername(sEmail);
        user.setPassword(sPassword);
        user.setBackUpTimes(UPDATE_TIME_LIMIT);
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean memoUserBean, BmobException e) {

                dismissDialog();
                if (e == null) {
                    Toast.makeText(LoginActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                    registerSuccessTipDialog();
                } else {
                    Toast.makeText(LoginActivity.this, "注册失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Nickname and avatar are set only when updateUserInfo captured non-empty values, so an
     * account is still created when the profile fetch yielded neither.
     */
    private void registerLeanCloud() {
        MemoUserBean user = new MemoUserBean();
        user.setUsername(pm.getQQOpenId());
        user.setPassword(LEANCLOUD_PASSWORD);
        user.setBackUpTimes(UPDATE_TIME_LIMIT);
        if (!TextUtils.isEmpty(nickName)) {
            user.setNickname(nickName);
        }
        if (!TextUtils.isEmpty(figureUrl)) {
            user.setAvatarUrl(figureUrl);
        }
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean memoUserBean, BmobException e) {
                if (e == null) {
                    loginLeanCloud();
                } else {
                    Toast.makeText(LoginActivity.this, "登录失败：" + e.getMessage(), Toast.LENGTH_SHORT).show();
                    loginFail();
                }
            }
        });
    }


    /**
     * inputRange limits the input to 4–30 characters and the callback also requires an '@'. A
     * valid address is saved on the current Bmob user, and only a successful update goes on to
     * doLogin with sEmail and sPassword.
     */
    private void enterEmailDialog() {
        new MaterialDialog.Builder(this)
                .title("邮箱号")
                .content("忘记密码时需通过邮箱找回密码")
                .inputRange(4, 30)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input("请输入邮箱号", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input) && input.toString().contains("@")) {
                            showDialog("邮箱设置中...", false);
                            MemoUserBean memoUser = BmobUser.getCurrentUser(MemoUserBean.class);
                            memoUser.setEmail(input.toString());
                            memoUser.update(new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        ToastUtils.showToast(LoginActivity.this, "邮箱设置成功");
                                        doLogin();
                                    } else {
                                        ToastUtils.showToast(LoginActivity.this, "出错：" + e.getMessage());
                                    }
                                    dismissDialog();
                                }
                            });
                        } else {
                            ToastUtils.showToast(LoginActivity.this, "请输入正确的邮箱号");
                        }
                    }

                }).negativeText("取消").show();
    }

    /**
     * Sends a password-reset request for the entered address; input is final because the success
     * callback builds the tip message from it.
     */
    private void enterForgetEmailDialog() {
        new MaterialDialog.Builder(this)
                .title("找回密码")
                .content("通过邮箱找回密码（注册时提交的邮箱号）")
                .inputRange(4, 30)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                .input("请输入邮箱号", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, final CharSequence input) {
                        if (!TextUtils.isEmpty(input) && input.toString().contains("@")) {
                            showDialog("请求中...", false);
                            BmobUser.resetPasswordByEmail(input.toString(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        resetPasswordTip("重置密码请求成功，请到" + input.toString() + "邮箱进行密码重置操作");
                                    } else {
                                        ToastUtils.showToast(LoginActivity.this, "出错：" + e.getMessage());
                                    }
                                    dismissDialog();
                                }
                            });
                        } else {
                            ToastUtils.showToast(LoginActivity.this, "请输入正确的邮箱号");
                        }
                    }

                }).negativeText("取消").show();
    }

    /**
     * Single-button acknowledgement; closing it leaves this screen open.
     */
    private void resetPasswordTip(String message) {
        new MaterialDialog.Builder(this)
                .title("密码找回")
                .content(message)
                .positiveText("知道了")
                .show();
    }

    /**
     * Shown after doRegister succeeds: the positive button goes to the email step, the negative
     * one signs in straight away.
     */
    private void registerSuccessTipDialog() {
        new MaterialDialog.Builder(this)
                .title("注册成功")
                .content("是否立即填写邮箱地址（忘记密码时需通过邮箱找回密码）")
                .positiveText("立即填写")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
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

    /**
     * Routes every EventLogin into nextAction, including the one loginSuccess posts from this
     * activity.
     */
    @Subscribe
    public void onEvent(EventLogin eventLogin) {
        nextAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Comes after super.onDestroy so events stop reaching this instance once it is torn down.
        EventBus.getDefault().unregister(this);
    }
}
