/*
 * Checks where the splash screen sends the user, based on stored preferences: the guide on first
 * use, the PIN screen when a PIN is set, otherwise the main tabs. Each test inspects the activity
 * that the splash started.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.guide.GuideActivity;
import com.mibenia.duang.ui.main.TabMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Builds and fully starts the splash screen. It must already be finishing after setup, and the
     * returned intent is the first activity it started.
     */
    private Intent route() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstUseOpensGuide() {
        assertEquals(GuideActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    public void pinOnOpensUnlock() {
        PreferenceManager pm = new PreferenceManager(RuntimeEnvironment.getApplication());
        pm.setFirstUse(false);
        pm.setPinOpen(true);
        Intent next = route();
        assertEquals(CustomPinActivity.class.getName(), next.getComponent().getClassName());
        // The PIN screen must receive the int extra "type" set to 4; -1 is only the fallback when
        // the extra is absent.
        assertEquals(4, next.getIntExtra("type", -1));
    }

    @Test
    public void otherwiseOpensMainScreen() {
        new PreferenceManager(RuntimeEnvironment.getApplication()).setFirstUse(false);
        assertEquals(TabMainActivity.class.getName(), route().getComponent().getClassName());
    }
}
