package com.mibenia.duang.ui.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.mibenia.duang.R;
import com.mibenia.duang.TodoListActivity;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.MemoTodoRecordDao;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.time.EventTiming;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.service.TimingService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class TimingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final PreferenceManager pm = new PreferenceManager(app);
    /**
     * Every controller made by open, kept so tearDown can destroy it.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();
    /**
     * Each service built by runService; tearDown destroys these before the activities.
     */
    private final List<ServiceController<TimingService>> services = new ArrayList<>();
    /**
     * Registered on the default EventBus for the whole test; tickAt compares its count before and
     * after to know that a tick was delivered.
     */
    private final Ticks ticks = new Ticks();
    private MemoTodo todo;

    /** Counts the service's EventTiming ticks. */
    public static class Ticks {
        int count;

        @Subscribe
        public void onEvent(EventTiming event) {
            count++;
        }
    }

    @Before
    public void setUp() {
        pm.setFirstUse(false);
        // Robolectric's ShadowMediaPlayer rejects a data source that has no registered MediaInfo,
        // so an empty one is returned for any source the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        todo = DBManager.getMemoTodo(0, "背单词", 0, "2020-01-01 08:00:00");
        DBManager.getInstance().insertTodo(todo);
        EventBus.getDefault().register(ticks);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(ticks);
        for (ServiceController<TimingService> service : services) {
            service.destroy();
        }
        for (ActivityController<?> activity : activities) {
            activity.destroy();
        }
        // RxJavaPlugins is global static state, so the trampoline io scheduler set by the swipe
        // test would otherwise leak into later tests.
        RxJavaPlugins.reset();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails early with a class-name mismatch if the app started a different screen, instead of
        // building the wrong activity from the intent.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its views exist and its
        // listeners are attached before the test clicks anything.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        return controller.get();
    }

    private TimingActivity openTiming() {
        // The app builds and fires its own intent from the application context; the shadow then
        // hands that intent over, so the test opens exactly what the app asked for.
        TimingActivity.start(app, todo.id, false);
        return open(TimingActivity.class, shadowOf(app).getNextStartedActivity());
    }

    /** Creates the service the app asked to start, as the system does. */
    private TimingService runService(Intent intent) {
        ServiceController<TimingService> controller = Robolectric.buildService(TimingService.class, intent);
        services.add(controller);
        // startCommand is called with flags 0 and startId 1, as for a first plain start.
        return controller.create().startCommand(0, 1).get();
    }

    /**
     * Dates the running session's start back so that it has lasted the given seconds, then
     * delivers the service thread's next tick. The app reads the wall clock (System and Calendar),
     * which Robolectric's clock does not move, and both it and the service count from this start.
     */
    private void tickAt(long seconds) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Runs whatever is already queued, so that the loop below waits only for new work.
        looper.idle();
        // Polls for up to 1000 × 10 ms = 10 s until the service thread queues work on the main
        // looper, which makes isIdle false; if none arrives, the assertion below fails with "no
        // tick".
        for (int i = 0; i < 1000 && looper.isIdle(); i++) {
            Thread.sleep(10);
        }
        int before = ticks.count;
        // For example, tickAt(45) sets the start to 45 000 ms before now, so a 2-minute countdown
        // shows 120 − 45 = 75 s, that is 01:15.
        pm.setTimingTime(System.currentTimeMillis() - seconds * 1000);
        looper.idle();
        assertTrue("no tick", ticks.count > before);
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static MaterialDialog dialog() {
        // Looks up the most recently shown dialog on each call, so after a click opens a new
        // dialog the next call returns that one.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private List<MemoTodoRecord> records() {
        return DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().queryBuilder()
                .where(MemoTodoRecordDao.Properties.TodoId.eq(todo.id)).list();
    }

    @Test
    public void countdownTicksToItsEndAndRecordsItsMinutes() throws Exception {
        TimingActivity activity = openTiming();
        // Tapping the status opens a list dialog; item 1 is the countdown mode, and choosing it
        // brings up an input dialog for its length in minutes.
        activity.findViewById(R.id.tv_status).performClick();
        dialog().onItemSelected(dialog(), new TextView(activity), 1, "倒计时", false);
        dialog().getInputEditText().setText("2");
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // A 2-minute countdown shows 02:00 before it starts.
        assertEquals("02:00", text(activity, R.id.tv_timing));

        activity.findViewById(R.id.iv_start).performClick();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TimingService.class.getName(), start.getComponent().getClassName());
        // Starting the timer only asks for the service; the test must build it for ticks to flow.
        TimingService service = runService(start);
        tickAt(45);
        assertEquals("01:15", text(activity, R.id.tv_timing));
        // 121 s passes the 120 s length, so the end dialog appears.
        tickAt(121);
        assertEquals("时间到", dialog().getTitleView().getText().toString());
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals(1, records().size());
        assertEquals(2, records().get(0).minites);
        assertEquals(-1, pm.getTimingInvestId());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // a service started again with no timed todo (id -1) stops at once
        assertTrue(shadowOf(runService(new Intent(app, TimingService.class))).isStoppedBySelf());
    }

    @Test
    public void pomodoroSwitchesFromWorkToBreakBySettings() throws Exception {
        // Type 2 is the pomodoro mode: 1-minute work sessions, breaks of 2 and 3 minutes, and a
        // big break after every 2 work sessions.
        pm.setTimingType(2);
        pm.setTomatoWorkSessionDuration(1);
        pm.setTomatoSmallBreakDuration(2);
        pm.setTomatoBigBreakDuration(3);
        pm.setTomatoWorkSettionsUntilBigBreak(2);
        TimingActivity activity = openTiming();
        activity.findViewById(R.id.iv_start).performClick();
        // The first work session shows its 1 minute before any tick.
        assertEquals("01:00", text(activity, R.id.tv_timing));
        runService(shadowOf(app).getNextStartedService());

        // 61 s passes the 60 s work session; confirming moves to the 2-minute small break.
        tickAt(61);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("番茄钟 · 休息", text(activity, R.id.tv_status));
        assertEquals("02:00", text(activity, R.id.tv_timing));
        // 121 s passes the 120 s break, and the second work session starts at 01:00.
        tickAt(121);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("番茄钟 · 第2个番茄", text(activity, R.id.tv_status));
        assertEquals("01:00", text(activity, R.id.tv_timing));
        // Ending the second work session reaches the count of 2, so the 3-minute big break follows
        // instead of the small one.
        tickAt(61);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("03:00", text(activity, R.id.tv_timing));

        // Only the two work sessions are recorded, each for 1 minute; the break is not.
        assertEquals(2, records().size());
        assertEquals(1, records().get(0).minites);
    }

    @Test
    public void tomatoSettingChangesTheNextSessionLength() throws Exception {
        pm.setTimingType(2);
        TimingActivity activity = openTiming();
        // With no setting changed, a pomodoro work session shows 25:00.
        assertEquals("25:00", text(activity, R.id.tv_timing));
        activity.findViewById(R.id.iv_tomato).performClick();
        TomatoSettingActivity settings = open(TomatoSettingActivity.class, shadowOf(activity).getNextStartedActivity());
        // The settings screen hosts a TomatoSettingFragment in R.id.container; clicking its
        // work-duration preference opens an input dialog.
        TomatoSettingFragment fragment = (TomatoSettingFragment) settings.getFragmentManager().findFragmentById(R.id.container);
        Preference work = fragment.findPreference(app.getString(R.string.pf_tomato_work_session_duration));
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), work);
        MaterialDialog input = dialog();
        input.getInputEditText().setText("30");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        // The saved 30 minutes reaches the open timing screen at once, without restarting it.
        assertEquals("30:00", text(activity, R.id.tv_timing));

        activity.findViewById(R.id.iv_start).performClick();
        runService(shadowOf(app).getNextStartedService());
        // At 1501 s the old 25-minute length would have ended, yet the latest dialog is still the
        // settings input, so no end dialog was shown.
        tickAt(25 * 60 + 1);
        assertSame(input, dialog());
        // At 1801 s the 30-minute session ends and a new dialog appears.
        tickAt(30 * 60 + 1);
        assertNotSame(input, dialog());
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // The session is recorded with its 30 minutes even when the negative button closes the end
        // dialog.
        assertEquals(30, records().get(0).minites);
    }

    @Test
    public void swipingTodoRightOpensTiming() throws Exception {
        // Work the list schedules on the io scheduler runs at once on the calling thread, so the
        // list is filled by the time the looper idles.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        MemoTodoGroup group = new MemoTodoGroup();
        group.content = "学习";
        group.color = "#3F51B5";
        DBManager.getInstance().insertTodoGroup(group);
        todo.groupId = group.id;
        DBManager.getInstance().getDaoSession().getMemoTodoDao().update(todo);
        // A plain activity, built only to have a context from which to launch the list.
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        TodoListActivity.start(home, group);
        TodoListActivity list = open(TodoListActivity.class, shadowOf(home).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView rv = list.findViewById(R.id.rv_todo);
        // The swipe manager is a private field, so it is read through reflection to fake a right
        // swipe on the first row.
        Field field = TodoListActivity.class.getDeclaredField("mRecyclerViewSwipeManager");
        field.setAccessible(true);
        ((RecyclerViewSwipeManager) field.get(list)).performFakeSwipe(rv.findViewHolderForAdapterPosition(0), SwipeableItemConstants.RESULT_SWIPED_RIGHT);
        // Advances the main looper's clock by 2 s, so tasks posted with a delay of up to that long
        // also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Intent timing = shadowOf(list).getNextStartedActivity();
        assertEquals(TimingActivity.class.getName(), timing.getComponent().getClassName());
        assertEquals(todo.id, timing.getLongExtra("todoId", -1));
    }
}
