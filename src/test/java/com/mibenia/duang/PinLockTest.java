/*
 * Tests the lollipin-based PIN lock. Turning it on from settings makes the splash screen ask for
 * the PIN; turning it off lets the splash go straight to the main tabs. Each test runs as the VIP
 * user SettingsTest.signUp creates. pinFromSettings opens CustomPinActivity from the settings row,
 * types on its keys and hands the result to the settings fragment. opened checks which screens
 * started. The passcode lives in lollipin's single app lock, so clearPasscode wipes it after each
 * test.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.orangegangsters.lollipin.lib.managers.LockManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.main.TabMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest {
    /**
     * Indexed by digit: KEYS[7] is the id of the 7 key.
     */
    private static final int[] KEYS = {
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_0, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_1,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_2, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_3,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_4, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_5,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_6, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_7,
            com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_8, com.github.orangegangsters.lollipin.lib.R.id.pin_code_button_9};

    private PreferenceManager pm;

    @Before
    public void vipUser() {
        pm = new PreferenceManager(RuntimeEnvironment.getApplication());
        pm.setFirstUse(false);
        SettingsTest.signUp(true);
    }

    @After
    public void clearPasscode() {
        // lollipin keeps one AppLock for the whole run
        LockManager.getInstance().getAppLock().setPasscode(null);
    }

    /** Taps each digit on lollipin's keyboard, then lets its ripple end. */
    static void type(Activity pin, String digits) {
        for (char c : digits.toCharArray()) {
            // c - '0' turns a digit character into its index, e.g. '3' gives 3; a non-digit falls
            // outside the array.
            View key = pin.findViewById(KEYS[c - '0']);
            long now = SystemClock.uptimeMillis();
            // Touches the centre of the key in the key's own coordinates.
            float x = key.getWidth() / 2f, y = key.getHeight() / 2f;
            key.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            key.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** Takes every started screen off the record; true if one of them was this screen. */
    private static boolean opened(Class<?> screen) {
        boolean found = false;
        Intent next;
        // Draining the whole queue also discards older starts, so the tests call this to clear the
        // record before the step they check.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            found |= screen.getName().equals(next.getComponent().getClassName());
        }
        return found;
    }

    /** Clicks pin_code in settings, types the PIN on the screen it opens and hands the result back. */
    private void pinFromSettings(int type, String... pins) {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingsTest.click(settings, "pin_code");
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        // The request type tells the PIN screen its mode: the tests expect 0 when enabling and 1
        // when disabling.
        assertEquals(type, request.intent.getIntExtra("type", -1));
        Activity pin = Robolectric.buildActivity(CustomPinActivity.class, request.intent).setup().get();
        // Enabling enters the PIN twice, the second time to confirm; disabling enters it once.
        for (String p : pins) {
            type(pin, p);
        }
        assertTrue(pin.isFinishing());
        // lollipin may start its unlock screen with an intent equal to the request, which confuses
        // Robolectric's receiveResult, so the result goes to the fragment directly
        settings.getFragmentManager().findFragmentById(R.id.container)
                .onActivityResult(request.requestCode, shadowOf(pin).getResultCode(), shadowOf(pin).getResultIntent());
    }

    @Test
    public void setPinThenStartAsksForIt() {
        pinFromSettings(0, "1357", "1357");
        // The app's own flag records that the PIN is on.
        assertTrue(pm.getPinOpen());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen's next started intent is the lock screen, built here with that intent.
        Activity lock = Robolectric.buildActivity(CustomPinActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        // Clears starts made so far, so the checks below see only what the typed PINs cause.
        opened(TabMainActivity.class);
        type(lock, "2468");
        assertFalse(lock.isFinishing());
        // A wrong PIN keeps the lock open and starts no main screen.
        assertFalse(opened(TabMainActivity.class));
        type(lock, "1357");
        assertTrue(lock.isFinishing());
        assertTrue(opened(TabMainActivity.class));
    }

    @Test
    public void disablePin() {
        // Preset as if a PIN were already on, both in lollipin and in the app's flag.
        LockManager.getInstance().getAppLock().setPasscode("1357");
        pm.setPinOpen(true);
        pinFromSettings(1, "1357");
        assertFalse(pm.getPinOpen());
        // Disabling also clears lollipin's passcode, not just the app's flag.
        assertFalse(LockManager.getInstance().getAppLock().isPasscodeSet());
        // Clears earlier starts so the check sees only what the splash starts.
        opened(TabMainActivity.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(opened(TabMainActivity.class));
    }
}
