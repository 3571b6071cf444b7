/*
 * Robolectric UI tests for the countdown-day list, the detail pager and the add/edit form, driven
 * by clicks, menu items, dialog buttons and synthetic touch events. setUp runs RxJava io work
 * inline on the calling thread, marks first use as done and empties the DecDay table, and reset
 * removes the scheduler hook. Rows are seeded straight into the database with seed, or added
 * through the form with addThroughScreen. Robolectric only records a started activity, so each
 * next screen is built from the intent the previous one launched. The row, titles and text helpers
 * read what the RecyclerView rows and pager pages display, so assertions check the screen and the
 * database together.
 */
package com.mibenia.duang.ui.decday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.haibin.calendarview.CalendarView;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.view.MyItemTouchHelperCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class DecDayTest {

    @Before
    public void setUp() {
        // The trampoline scheduler runs io work on the calling thread, so database results are
        // ready once the main looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new PreferenceManager(RuntimeEnvironment.getApplication()).setFirstUse(false);
        // Only DecDay rows are cleared, so counts and list positions in these tests start from
        // zero.
        DBManager.getInstance().getDaoSession().getDecDayDao().deleteAll();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    @Test
    public void futureAndPastDaysShowTheirDayCounts() {
        DecDayListActivity list = Robolectric.buildActivity(DecDayListActivity.class).setup().get();
        LocalDate today = LocalDate.now();
        // Day 15 exists in every month, so the date is valid whatever today is, and tapDay's grid
        // position is well defined.
        LocalDate future = today.plusMonths(5).withDayOfMonth(15);
        LocalDate past = today.minusMonths(14).withDayOfMonth(15);

        // The months argument is the number of month swipes in the calendar dialog: 5 forward for
        // the future date and 14 back for the past one.
        addThroughScreen(list, "出发", 5, future);
        addThroughScreen(list, "入学", -14, past);

        assertEquals(2, DBManager.getInstance().getAllDecDays().size());
        // The expected count is signed: positive for the future day and negative for the past one.
        // assertRow shows the absolute value and the plus mark.
        assertRow(list, "出发", ChronoUnit.DAYS.between(today, future));
        assertRow(list, "入学", ChronoUnit.DAYS.between(today, past));
    }

    @Test
    public void editFromDetailPageChangesTitleRepeatAndColour() {
        LocalDate today = LocalDate.now();
        // The stored date lies about three years back. The 10 expected later comes from the repeat
        // option chosen in the form, not from that stored date.
        LocalDate birthday = today.minusYears(3).plusDays(10);
        DecDay day = seed("生日", birthday, 0);
        DecDayListActivity list = Robolectric.buildActivity(DecDayListActivity.class).setup().get();
        DecDayDetailActivity detail = openDetail(list, "生日");
        AddDecDayActivity edit = openEdit(detail);
        assertEquals("生日", ((TextView) edit.findViewById(R.id.et_title)).getText().toString());

        ((TextView) edit.findViewById(R.id.et_title)).setText("妈妈生日");
        View repeat = edit.findViewById(R.id.smb_repeat_type);
        // Taps five sixths of the way across at half height, the centre of the control's rightmost
        // third. Saving must then store repeatType 2.
        tap(repeat, repeat.getWidth() * 5 / 6f, repeat.getHeight() / 2f);
        RecyclerView colors = edit.findViewById(R.id.rv_colors);
        // Clicking the swatch at adapter position 1 is what makes the saved colour #FF9800.
        colors.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(edit).clickMenuItem(R.id.action_save);
        // Idling lets the save's posted work and the finish run before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(edit.isFinishing());
        // Clears the cache so findDecDayById reads the saved row, not the object the form edited.
        DBManager.getInstance().getDaoSession().clear();
        DecDay saved = DBManager.getInstance().findDecDayById(day.id);
        assertEquals("妈妈生日", saved.title);
        assertEquals(2, saved.repeatType);
        assertEquals("#FF9800", saved.bgColor);
        assertEquals(1, DBManager.getInstance().getAllDecDays().size());
        // The list and detail activities were not rebuilt, so these checks show that both refresh
        // after the edit.
        assertRow(list, "妈妈生日", 10);
        assertEquals("妈妈生日", text(currentPage(detail), R.id.tv_title));
        assertEquals("10", text(currentPage(detail), R.id.tv_day));
    }

    @Test
    public void deleteFromEditClosesDetailAndLeavesTheOther() {
        LocalDate today = LocalDate.now();
        DecDay keep = seed("考试", today.plusDays(3), 0);
        // orderNum 1 puts this day second. The test deletes it and expects only the first day to
        // remain.
        seed("旅行", today.plusDays(40), 1);
        DecDayListActivity list = Robolectric.buildActivity(DecDayListActivity.class).setup().get();
        DecDayDetailActivity detail = openDetail(list, "旅行");
        AddDecDayActivity edit = openEdit(detail);

        shadowOf(edit).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(edit.isFinishing());
        // Deleting from the form finishes the detail screen as well, since the day it showed is
        // gone.
        assertTrue(detail.isFinishing());
        List<DecDay> left = DBManager.getInstance().getAllDecDays();
        assertEquals(1, left.size());
        assertEquals(keep.id, left.get(0).id);
        assertEquals(List.of("考试"), titles(list));
    }

    @Test
    public void draggedOrderIsSavedWhenLeavingByToolbarUp() {
        LocalDate today = LocalDate.now();
        seed("甲", today.plusDays(1), 0);
        seed("乙", today.plusDays(2), 1);
        seed("丙", today.plusDays(3), 2);
        DecDayListActivity list = Robolectric.buildActivity(DecDayListActivity.class).setup().get();
        RecyclerView rv = list.findViewById(R.id.rv_note);
        // Drags row 0 down to position 2, which turns 甲, 乙, 丙 into 乙, 丙, 甲.
        dragDown(list, rv, 0, 2);
        assertEquals(List.of("乙", "丙", "甲"), titles(list));
        // The new order must be written when leaving through the toolbar's up button. The cleared
        // session and the fresh list below check the stored order, not the adapter's.
        upButton(list).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(list.isFinishing());
        DBManager.getInstance().getDaoSession().clear();
        List<String> stored = new ArrayList<>();
        for (DecDay d : DBManager.getInstance().getAllDecDays()) {
            stored.add(d.title);
        }
        assertEquals(List.of("乙", "丙", "甲"), stored);
        DecDayListActivity again = Robolectric.buildActivity(DecDayListActivity.class).setup().get();
        assertEquals(List.of("乙", "丙", "甲"), titles(again));
    }

    @Test
    public void detailOpensOnTheTappedDay() {
        LocalDate today = LocalDate.now();
        seed("一", today.plusDays(5), 0);
        seed("二", today.minusDays(7), 1);
        // The orderNum values 0, 1 and 2 fix the list order, so the day tapped second must open
        // the pager at item 1.
        seed("三", today.plusDays(250), 2);
        DecDayListActivity list = Robolectric.buildActivity(DecDayListActivity.class).setup().get();

        DecDayDetailActivity detail = openDetail(list, "二");

        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getCurrentItem());
        View page = currentPage(detail);
        assertEquals("二", text(page, R.id.tv_title));
        // In the detail page a passed day shows its count with a trailing plus, so 7 days back
        // reads "7+". The list shows the plus in a separate view.
        assertEquals("7+", text(page, R.id.tv_day));
    }

    private static DecDay seed(String title, LocalDate date, int orderNum) {
        DecDay d = new DecDay();
        d.title = title;
        // Stores local midnight of the date in StringUtil's default format, the same format the
        // data layer parses.
        d.targetDate = StringUtil.converToString(Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant()));
        d.bgColor = "#4CAF50";
        d.orderNum = orderNum;
        SystemClock.sleep(2);
        DBManager.getInstance().insertDecDay(d);
        return d;
    }

    /** FAB, title, date picked in the calendar dialog (swipe months, tap the day), save. */
    private static void addThroughScreen(DecDayListActivity list, String title, int months, LocalDate date) {
        // The FAB starts AddDecDayActivity, and the form is built from that recorded intent.
        list.findViewById(R.id.fab_add).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        AddDecDayActivity add = Robolectric.buildActivity(AddDecDayActivity.class, intent).setup().get();
        ((TextView) add.findViewById(R.id.et_title)).setText(title);
        add.findViewById(R.id.tv_choose_date).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        CalendarView calendar = (CalendarView) dialog.findViewById(R.id.calendarView);
        // Each swipe moves the calendar one month. A leftward drag of -300 goes forward and +300
        // goes back, so 14 months back takes fourteen rightward swipes.
        for (int i = 0; i < Math.abs(months); i++) {
            swipe(calendar, months > 0 ? -300 : 300);
        }
        // The tap comes after the swipes, so it lands on the month that holds the date.
        tapDay(calendar, date);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(add).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
    }

    private static DecDayDetailActivity openDetail(DecDayListActivity list, String title) {
        row(list, title).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Idling after setup lets the pager attach its page fragments before they are read.
        DecDayDetailActivity detail = Robolectric.buildActivity(DecDayDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    private static AddDecDayActivity openEdit(DecDayDetailActivity detail) {
        detail.findViewById(R.id.iv_edit).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        return Robolectric.buildActivity(AddDecDayActivity.class, intent).setup().get();
    }

    private static View currentPage(DecDayDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.view_pager);
        // Looks the page fragment up by the tag FragmentPagerAdapter gives it, "android:switcher:"
        // followed by the pager id and the position.
        Fragment f = detail.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
        return f.getView();
    }

    private static View row(Activity list, String title) {
        RecyclerView rv = list.findViewById(R.id.rv_note);
        // Only attached children are scanned, so a row outside the laid-out area is not found and
        // ends in the error below, which lists every title.
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (title.equals(title(rv.getChildAt(i)))) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    private static List<String> titles(Activity list) {
        RecyclerView rv = list.findViewById(R.id.rv_note);
        ShadowLooper.idleMainLooper();
        List<String> result = new ArrayList<>();
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so this
        // needs every adapter item to be on screen.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            result.add(title(rv.findViewHolderForAdapterPosition(i).itemView));
        }
        return result;
    }

    /** The list shows the distance in days; a passed day has the "+" mark. */
    private static void assertRow(Activity list, String title, long days) {
        View row = row(list, title);
        // For days = -7 the row must show "7" with the plus visible. For 10 it shows "10" with the
        // plus gone.
        assertEquals(String.valueOf(Math.abs(days)), text(row, R.id.tv_day));
        assertEquals(days < 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tv_plus).getVisibility());
    }

    /** Rows of 100 to 300 days may show the title in title2 instead. */
    private static String title(View row) {
        View title2 = row.findViewById(R.id.title2);
        // Reads title2 only when it exists and is visible, and otherwise reads title.
        return text(row, title2 != null && title2.getVisibility() == View.VISIBLE ? R.id.title2 : R.id.title);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View upButton(Activity activity) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The first ImageButton among the toolbar's children is taken as the navigation up button.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("toolbar has no up button");
    }

    private static void tapDay(CalendarView calendar, LocalDate date) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(date.getYear(), date.getMonthValue() - 1, 1);
        // Calendar's DAY_OF_WEEK is 1 for Sunday, so the value minus 1 is the number of blank
        // cells before day 1 in a grid that starts on Sunday. For a month starting on Wednesday
        // (4), day 15 lands in cell 3 + 14 = 17, which is column 3 of row 2.
        int cell = c.get(Calendar.DAY_OF_WEEK) - 1 + date.getDayOfMonth() - 1;
        // The week header is taken as 0.6 of a seventh of the height, and the rest is split into
        // six rows. At height 700 that gives a header of 60 and rows of about 106.7, so cell 17 is
        // tapped at y ≈ 60 + 106.7 × 2.5 ≈ 327.
        float weekH = calendar.getHeight() / 7f * 0.6f;
        float rowH = (calendar.getHeight() - weekH) / 6f;
        tap(calendar, calendar.getWidth() / 7f * (cell % 7 + 0.5f), weekH + rowH * (cell / 7 + 0.5f));
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, count as a tap. Idling then runs the
        // click work it posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void swipe(View view, float dx) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four move events, each a quarter of dx further and 10 ms apart, make a drag that the
        // calendar can take as a swipe. The up event at the full offset comes at 40 ms.
        for (int i = 1; i <= 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 4, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Drags a row step by step as ItemTouchHelper drives the list's MyItemTouchHelperCallback. */
    private static void dragDown(DecDayListActivity list, RecyclerView rv, int from, int to) {
        // A separate callback on the list activity, whose methods are called directly instead of
        // through real touches.
        MyItemTouchHelperCallback callback = new MyItemTouchHelperCallback(list);
        RecyclerView.ViewHolder dragged = rv.findViewHolderForAdapterPosition(from);
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        for (int i = from; i < to; i++) {
            // Each onMove swaps the dragged row with the row below it. The dragged holder moves
            // along with it, so from 0 to 2 this runs for targets 1 and then 2.
            callback.onMove(rv, dragged, rv.findViewHolderForAdapterPosition(i + 1));
            ShadowLooper.idleMainLooper();
        }
        // clearView ends the drag, as releasing the row would.
        callback.clearView(rv, dragged);
    }
}
