/*
 * Covers settings and nearby flows: changing the theme, opening About, activating VIP with a code
 * against a local PayServer, and a push opening its page on a cold start. The static helpers
 * signUp and click are shared with the PIN lock tests, to log a user in and to tap a settings row
 * by preference key. setUp runs IO work inline and marks first use done; reset undoes the
 * scheduler change.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.push.MiPushMessageInfo;
import com.mibenia.duang.ui.login.OpenVipActivity;
import com.mibenia.duang.ui.main.TabMainActivity;
import com.mibenia.duang.util.VipUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import io.reactivex.plugins.RxJavaPlugins;
import ipay.PayServer;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void setUp() {
        // Runs io() work on the calling thread, so sign-up and settings work finishes inline.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new PreferenceManager(RuntimeEnvironment.getApplication()).setFirstUse(false);
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /** Signs up a user in the Bmob stand-in; only the test makes one VIP. */
    static void signUp(boolean vip) {
        // The SDK is set up before any sign-up, because signUp also runs outside this class's
        // setUp.
        BaseApplication.getmInstance().initSdk();
        MemoUserBean user = new MemoUserBean();
        user.setUsername("tester");
        user.setPassword("secret");
        if (vip) {
            // Only the VIP user gets a vip type; the shown tests expect 5 here and 4 after an
            // activation.
            user.setVipType(5);
        }
        user.signUp(new SaveListener<MemoUserBean>() {
            @Override
            public void done(MemoUserBean result, BmobException e) {
            }
        });
        // Lets the sign-up callback posted to the main looper run before the login check.
        ShadowLooper.idleMainLooper();
        assertTrue(BmobUser.isLogin());
    }

    /** Taps the settings row with this key. */
    static void click(Activity settings, String key) {
        // Idles first so the preference list is filled before the adapter is scanned.
        ShadowLooper.idleMainLooper();
        ListView list = settings.findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                // A freshly built row view is passed to the click, the same way a ListView
                // delivers item clicks.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no row carries the key, so a renamed preference fails loudly instead
        // of silently doing nothing.
        fail("no setting " + key);
    }

    /**
     * Depth-first search returning the first view of type under view, including view itself, or
     * null if there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void changeThemeReloadsOpenScreens() {
        signUp(true);
        Activity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, "change_theme");
        GridView colors = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class);
        // Picks the colour at position 2 of the theme grid.
        colors.performItemClick(colors.getChildAt(2), 2, 2);
        ShadowLooper.idleMainLooper();

        // The chosen position is saved as the theme, and both open screens finish so they can
        // reload with it.
        assertEquals(2, new PreferenceManager(settings).getTheme());
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
        Intent again = shadowOf(settings).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), again.getComponent().getClassName());
        SettingActivity reloaded = Robolectric.buildActivity(SettingActivity.class, again).setup().get();
        // The restarted settings screen takes blue as its primary colour, the colour at grid
        // position 2.
        assertEquals(ContextCompat.getColor(settings, R.color.blue), reloaded.getColorPrimary());
    }

    @Test
    public void aboutOpensFromSettings() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        click(settings, "about");
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
        // The About screen shows the package's versionName with a V prefix.
        assertEquals("V" + version, ((TextView) screen.findViewById(R.id.tv_version)).getText().toString());
    }

    /** The payment stand-in, with orders that only this test marks paid. */
    static class TestPayServer extends PayServer {
        /**
         * A concurrent set, because the server reads it from its own threads while the test adds
         * orders.
         */
        final Set<String> paid = new CopyOnWriteArraySet<>();

        /**
         * Declares IOException because the superclass constructor it implicitly calls may throw
         * it.
         */
        TestPayServer() throws IOException {
        }

        @Override
        protected boolean isPaid(String orderNo) {
            return paid.contains(orderNo);
        }
    }

    /** Taps that price item and enters the activation code through its dialogs, then waits for the answer. */
    private static String enterCode(RecyclerView list, int item, String code) throws InterruptedException {
        // Clears old toasts so the wait below sees only the answer to this code.
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(item).itemView.performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEUTRAL).performClick();
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        input.getInputEditText().setText(code);
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // Polls up to 300 × 50 ms, about 15 s, idling the main looper each round so results posted
        // from the network land. It returns null if no toast appears in time.
        for (int i = 0; i < 300 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void vipScreenListsGoodsAndRefusesUnpaidCode() throws Exception {
        TestPayServer server = new TestPayServer();
        // Points the app at the local server; this must be set before the VIP screen loads its
        // goods.
        System.setProperty("duang.base_url", server.baseUrl());
        try {
            signUp(false);
            OpenVipActivity vip = Robolectric.buildActivity(OpenVipActivity.class).setup().get();
            RecyclerView list = vip.findViewById(R.id.recyclerView);
            // Waits up to about 15 s for the goods list to arrive from the server.
            for (int i = 0; i < 300 && list.getAdapter().getItemCount() == 0; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            assertEquals(3, list.getAdapter().getItemCount());

            // An order the server does not report as paid is refused, and the user still needs
            // VIP.
            assertEquals("激活失败：订单未支付", enterCode(list, 0, "0123456789abcdef0123456789abcdef"));
            assertTrue(VipUtils.needShowOpenVip());

            // only a paid order opens VIP, for the item whose dialog took the code
            server.paid.add("fedcba9876543210fedcba9876543210");
            assertEquals("恭喜你，激活成功！", enterCode(list, 1, "fedcba9876543210fedcba9876543210"));
            assertFalse(VipUtils.needShowOpenVip());
            // After activation the logged-in user's vip type reads 4.
            assertEquals(4, (int) BmobUser.getCurrentUser(MemoUserBean.class).getVipType());
        } finally {
            // Stopping the server and clearing the property keep later tests from reaching this
            // server.
            server.stop();
            System.clearProperty("duang.base_url");
        }
    }

    /** A push opened while the app is not running goes through the splash screen to its page. */
    @Test
    public void coldStartPushOpensItsTarget() {
        Application app = RuntimeEnvironment.getApplication();
        BaseApplication.getmInstance().initSdk();
        MiPushMessageInfo info = new MiPushMessageInfo();
        info.pushType = 0;
        info.pushTitle = "新功能";
        info.pushUrl = "https://example.org/news";
        Intent intent = new Intent(app, SplashActivity.class)
                .putExtra("from_mipush", true)
                .putExtra("push_message_info", info);
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(TabMainActivity.class.getName(), main.getComponent().getClassName());
        // Building the main screen from the splash's intent carries the push extras along, which
        // should start the page.
        Robolectric.buildActivity(TabMainActivity.class, main).setup();
        Intent next;
        // Drains started screens until the web page appears; other starts are skipped.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (WebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
                assertEquals(info.pushUrl, next.getStringExtra("url"));
                assertEquals(info.pushTitle, next.getStringExtra("title"));
                return;
            }
        }
        fail("push did not open its page");
    }
}
