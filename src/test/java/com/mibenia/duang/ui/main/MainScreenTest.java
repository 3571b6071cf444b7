package com.mibenia.duang.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.mibenia.duang.BaseApplication;
import com.mibenia.duang.R;
import com.mibenia.duang.SplashActivity;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.guide.GuideActivity;
import com.mibenia.duang.ui.guide.GuidePageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void syncIo() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    /**
     * Counts the adapter's items, not its attached children, so rows outside the laid-out area are
     * counted too.
     */
    private static int count(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void firstRunSeedsSampleDataAndHomeListsShowIt() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent toGuide = shadowOf(splash).getNextStartedActivity();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, toGuide).setup().get();
        // The guide shows the privacy dialog as it starts, and its positive button accepts it.
        MaterialDialog privacy = (MaterialDialog) ShadowDialog.getLatestDialog();
        privacy.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the guide's five image pages each show their picture once Glide has loaded it
        List<ImageView> pages = new ArrayList<>();
        for (Fragment page : guide.getSupportFragmentManager().getFragments()) {
            if (page instanceof GuidePageFragment) pages.add(page.getView().findViewById(R.id.iv_guide));
        }
        assertEquals(5, pages.size());
        // Image loading finishes off the main thread, so the loop really sleeps 50 ms and idles
        // the looper between checks. It gives up after 200 rounds, about 10 seconds, and the
        // asserts below then fail.
        for (int i = 0; i < 200 && pages.stream().anyMatch(page -> page.getDrawable() == null); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        for (ImageView page : pages) assertNotNull(page.getDrawable());
        guide.findViewById(R.id.tv_open).performClick();
        Intent toMain = shadowOf(guide).getNextStartedActivity();
        // The guide's open button must lead to TabMainActivity. The main screen is built from this
        // intent below.
        assertEquals(TabMainActivity.class.getName(), toMain.getComponent().getClassName());

        DBManager db = DBManager.getInstance();
        assertTrue(db.getMemoSize() > 0);
        assertTrue(db.getMemoTodoGroups().size() >= 3);
        assertTrue(db.getNoteSize() > 0);
        assertTrue(!new PreferenceManager(guide).getFirstUse());

        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class, toMain).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(db.getMemoSize(), count(main, R.id.rv_memos));
        HomeFragmentPager.select(main, 1);
        assertTrue(count(main, R.id.rv_todo_record) >= db.getMemoTodoGroups().size());
        HomeFragmentPager.select(main, 2);
        assertTrue(count(main, R.id.rv_note) >= db.getNoteSize());
    }

    @Test
    public void typedVoiceTextBecomesMemo() {
        new PreferenceManager(RuntimeEnvironment.getApplication()).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
        // Audio recording permission is granted before the screen opens, so the long press can go
        // on to start the voice dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        long before = DBManager.getInstance().getMemoSize();

        main.findViewById(R.id.fab_add).performLongClick();
        ShadowLooper.idleMainLooper();
        // The voice dialog is started for a result, so its intent is taken from the for-result
        // record and used when the answer is delivered.
        Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BaiduASRDigitalDialog.class.getName(), voice.getComponent().getClassName());
        ArrayList<String> results = new ArrayList<>();
        results.add("明天交水费");
        // Delivers RESULT_OK with the recognized phrases under the extra "results", as the dialog
        // would on finishing.
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK, new Intent().putStringArrayListExtra("results", results));
        ShadowLooper.idleMainLooper();

        assertEquals(before + 1, DBManager.getInstance().getMemoSize());
        boolean found = false;
        for (Memo memo : DBManager.getInstance().getDaoSession().getMemoDao().loadAll()) {
            // Memo content is stored as HTML, so the tags are stripped before the substring check.
            // The |= keeps found true once any memo matches.
            found |= Html.fromHtml(memo.getMContent()).toString().contains("明天交水费");
        }
        assertTrue(found);
    }

    /** Switches HomeFragment's inner pager, as tapping its tabs does. */
    static class HomeFragmentPager {
        /**
         * Jumps without a smooth scroll, then idles so the page's fragment and list exist before
         * they are counted.
         */
        static void select(Activity main, int page) {
            androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.view_pager);
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper();
        }
    }
}
