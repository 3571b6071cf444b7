/*
 * Runs account flows end to end under Robolectric against the Bmob SDK: registering, logging in,
 * refusing a wrong password or a taken name, changing the password, logging out, and the
 * user-centre tab showing who is logged in. The helpers fill a screen's name and password fields,
 * click its button, and then idle the main looper, so the SDK callbacks land before the
 * assertions. RxJava's io scheduler is replaced with trampoline, so background work runs on the
 * calling thread.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.login.LoginActivity;
import com.mibenia.duang.ui.login.RegistorActivity;
import com.mibenia.duang.ui.main.TabMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.bmob.v3.BmobUser;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        // With io work running inline, one idle of the main looper delivers every posted result;
        // the reset in @After keeps the swap from reaching other test classes.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new PreferenceManager(RuntimeEnvironment.getApplication()).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /**
     * Works on any screen that has et_name and et_password, ticking the privacy box only where the
     * layout has one. The change-password test passes the old and new passwords through these two
     * fields.
     */
    private static <T extends Activity> T submit(T screen, int button, String name, String password) {
        CheckBox privacy = screen.findViewById(R.id.cb_privacy);
        if (privacy != null) privacy.setChecked(true);
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        screen.findViewById(button).performClick();
        // Runs what the click posted to the main looper, such as the result callback of the SDK
        // call.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static RegistorActivity register(String name, String password) {
        return submit(Robolectric.buildActivity(RegistorActivity.class).setup().get(), R.id.btn_registor, name, password);
    }

    private static LoginActivity logIn(Intent intent, String name, String password) {
        return submit(Robolectric.buildActivity(LoginActivity.class, intent).setup().get(), R.id.btn_login, name, password);
    }

    /** Registers, then takes "取消" on the mail question, which logs the new user in. */
    private static RegistorActivity registered(String name, String password) {
        RegistorActivity screen = register(name, password);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    private static String currentName() {
        // getCurrentUser gives null when nobody is logged in, and currentName passes that null on.
        MemoUserBean user = BmobUser.getCurrentUser(MemoUserBean.class);
        return user == null ? null : user.getUsername();
    }

    private static TextView userCenterName(TabMainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_tab_usercenter);
        ShadowLooper.idleMainLooper();
        return main.findViewById(R.id.tv_name);
    }

    @Test
    public void registerThenLogIn() {
        assertTrue(registered("xiaoming", "secret1").isFinishing());
        assertEquals("xiaoming", currentName());
        // Registration gives a new account a backup count of 2.
        assertEquals(2, (int) BmobUser.getCurrentUser(MemoUserBean.class).getBackUpTimes());

        // Logging out first makes the checks that follow depend on the login screen, not on the
        // session left over from registering.
        BmobUser.logOut();
        LoginActivity login = logIn(null, "xiaoming", "secret1");
        assertTrue(login.isFinishing());
        assertEquals("xiaoming", currentName());
        assertEquals("xiaoming", new PreferenceManager(login).getUserName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        registered("xiaoming", "secret1");
        BmobUser.logOut();
        LoginActivity login = logIn(null, "xiaoming", "secret9");
        // A refused login leaves the login screen open and nobody logged in.
        assertFalse(login.isFinishing());
        assertFalse(BmobUser.isLogin());
    }

    @Test
    public void duplicateUserNameIsRefused() {
        registered("xiaoming", "secret1");
        BmobUser.logOut();
        TextView tip = register("xiaoming", "other12").findViewById(R.id.tv_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("注册失败：用户名已存在", tip.getText().toString());
        assertFalse(BmobUser.isLogin());
    }

    @Test
    public void changePasswordThenLogInWithTheNewOne() {
        registered("xiaoming", "secret1");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The old password goes into et_name and the new one into et_password; the change screen's
        // button shares the register layout's id.
        submit(change, R.id.btn_registor, "secret1", "secret2");
        assertTrue(change.isFinishing());
        // A password change ends the session and opens the login screen.
        assertFalse(BmobUser.isLogin());
        Intent toLogin = shadowOf(change).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        // Both logins are built from the same intent: the old password is refused, and the new one
        // closes the screen.
        assertFalse(logIn(toLogin, "xiaoming", "secret1").isFinishing());
        assertTrue(logIn(toLogin, "xiaoming", "secret2").isFinishing());
        assertEquals("xiaoming", currentName());
    }

    @Test
    public void logOutFromUserInfo() {
        registered("xiaoming", "secret1");
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        TextView name = userCenterName(main);
        assertEquals("xiaoming", name.getText().toString());

        // ll_login opens the detail screen when someone is logged in and the login screen when
        // nobody is, as the last test shows.
        main.findViewById(R.id.ll_login).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        UserInfoDetailActivity detail = Robolectric.buildActivity(UserInfoDetailActivity.class, toDetail).setup().get();
        assertEquals("xiaoming", ((TextView) detail.findViewById(R.id.tv_username)).getText().toString());
        shadowOf(detail).clickMenuItem(R.id.action_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(detail.isFinishing());
        assertFalse(BmobUser.isLogin());
        // This is the TextView read before logging out, so the tab refreshed itself without being
        // rebuilt.
        assertEquals("未登录", name.getText().toString());
    }

    @Test
    public void userCenterShowsUserAfterLogin() {
        registered("xiaoming", "secret1");
        BmobUser.logOut();
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        TextView name = userCenterName(main);
        assertEquals("未登录", name.getText().toString());

        main.findViewById(R.id.ll_login).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        logIn(toLogin, "xiaoming", "secret1");
        // The main screen's name changes after a login done on another screen.
        assertEquals("xiaoming", name.getText().toString());
    }
}
