package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.Reminder;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.main.TabMainActivity;
import com.mibenia.duang.ui.main.TodoMainFragment;
import com.mibenia.duang.ui.todo.TodoDetailActivity;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class TodoTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Test data is inserted through this instance, and assertions read back through it whatever
     * the screens wrote.
     */
    private final DBManager db = DBManager.getInstance();

    @Before
    public void setUp() {
        // Trampoline runs each task on the calling thread, so asynchronous work started by a click
        // is done before the next assertion.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        // Ends first use, which is the state in which SplashActivityTest expects the main screen
        // rather than the guide.
        new PreferenceManager(app).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
        // Calendar access is granted up front so reminders can write events; the refusal test
        // denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
    }

    @After
    public void reset() {
        // Drops the scheduler handlers so that later tests get RxJava's default threads.
        RxJavaPlugins.reset();
    }

    /** Every two weeks on Monday and Wednesday from Wed 2024-01-03, three times in all. */
    private static String weeklyRule() {
        RepeatRule rule = new RepeatRule();
        rule.ruleType = 1;
        rule.type = 1;
        // As reminderWritesCalendarEvent asserts, num 1 becomes INTERVAL=2 and repeatTimes 2
        // becomes COUNT=3.
        rule.num = 1;
        // Indexes 0 and 2 come out as BYDAY=MO,WE in the expected rrule.
        rule.weekCheckList = Arrays.asList(0, 2);
        rule.startDate = "2024年01月03日";
        rule.endDateType = 2;
        rule.repeatTimes = 2;
        return JSON.toJSONString(rule);
    }

    private MemoTodoGroup group(String name) {
        MemoTodoGroup group = new MemoTodoGroup();
        group.content = name;
        group.color = "#2196F3";
        group.createDate = StringUtil.converToString(new Date());
        db.insertTodoGroup(group);
        return group;
    }

    private MemoTodo todo(MemoTodoGroup group, String content, Date start, String rule) {
        MemoTodo todo = new MemoTodo();
        todo.groupId = group.id;
        todo.content = content;
        todo.createDate = StringUtil.converToString(new Date());
        todo.startDate = StringUtil.converToString(start);
        todo.repeatType = rule == null ? 0 : 1;
        todo.repeatRule = rule;
        db.insertTodo(todo);
        return todo;
    }

    private TabMainActivity todoTab() {
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        return main;
    }

    private static View row(Activity activity, int list, int position) {
        // Idling first applies pending adapter updates before layout.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(list);
        // A RecyclerView only creates view holders during layout, so it is measured and laid out
        // at a fixed 1080×1920. A position outside that area has no holder, and the return line
        // then throws NullPointerException.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started intent, checks that it targets the expected class, then builds that
     * activity from the same intent so its extras reach it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private TodoListActivity openGroup(int position) {
        TabMainActivity main = todoTab();
        row(main, R.id.rv_todo_record, position).findViewById(R.id.ll_main_container).performClick();
        return next(main, TodoListActivity.class);
    }

    /**
     * Fails with ClassCastException if the latest dialog is not a MaterialDialog.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void addTodoToGroup() {
        MemoTodoGroup work = group("工作");
        TodoListActivity list = openGroup(2);
        list.findViewById(R.id.fab_add).performClick();
        ((EditText) list.findViewById(R.id.et_add_todo)).setText("写周报");
        list.findViewById(R.id.iv_add_todo).performClick();
        // a second quick add in the same open box is a todo of its own
        ((EditText) list.findViewById(R.id.et_add_todo)).setText("交报销单");
        list.findViewById(R.id.iv_add_todo).performClick();

        List<MemoTodo> todos = db.getMemoTodos(app, work.id, false);
        assertEquals(2, todos.size());
        assertEquals("写周报", text(row(list, R.id.rv_todo, 1), R.id.tv_todo_content));
        assertEquals("交报销单", text(row(list, R.id.rv_todo, 0), R.id.tv_todo_content));
    }

    @Test
    public void doneKeyWithBlankTextSavesNoTodo() {
        MemoTodoGroup work = group("工作");
        TodoListActivity list = openGroup(2);
        list.findViewById(R.id.fab_add).performClick();
        EditText input = list.findViewById(R.id.et_add_todo);
        // Spaces alone count as blank: nothing is saved and a toast asks for content.
        input.setText("   ");
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);

        assertEquals(0, db.getMemoTodos(app, work.id, false).size());
        assertEquals("请输入待办内容", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editTodoInDetail() {
        MemoTodo todo = todo(group("工作"), "写周报", new Date(), null);
        TodoListActivity list = openGroup(2);
        row(list, R.id.rv_todo, 0).findViewById(R.id.ll_content_view).performClick();
        TodoDetailActivity detail = next(list, TodoDetailActivity.class);
        ((EditText) detail.findViewById(R.id.et_todo_content)).setText("写月报");
        // Going back is what saves the edit; afterwards both the database row and the list row
        // show the new text.
        detail.onBackPressed();

        assertEquals("写月报", db.getMemoTodo(todo.id).content);
        assertEquals("写月报", text(row(list, R.id.rv_todo, 0), R.id.tv_todo_content));
    }

    @Test
    public void weeklyRuleGivesItsDates() {
        MemoTodoGroup group = group("健身");
        todo(group, "游泳", new Date(), weeklyRule());
        Calendar day = Calendar.getInstance();
        day.setTime(TodoUtils.getDate("2024年01月01日"));
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < 60; i++, day.add(Calendar.DATE, 1)) {
            if (!db.getMemoTodos(app, day, group.id, false).isEmpty()) {
                dates.add(TodoUtils.SDF.format(day.getTime()));
            }
        }
        // Jan 8 and Jan 10, in the skipped week, are absent, and no date follows the third even
        // though the scan runs to Feb 29.
        assertEquals(Arrays.asList("2024年01月03日", "2024年01月15日", "2024年01月17日"), dates);
    }

    @Test
    public void monthlyRuleOnStartDayGivesItsDates() {
        RepeatRule rule = new RepeatRule();
        rule.ruleType = 1;
        // Type 2 sets no num and no weekdays; the occurrences fall on the start date's day of each
        // month.
        rule.type = 2;
        rule.startDate = "2024年01月03日";
        rule.endDateType = 2;
        rule.repeatTimes = 2;
        MemoTodoGroup group = group("账单");
        todo(group, "交房租", new Date(), JSON.toJSONString(rule));
        Calendar day = Calendar.getInstance();
        day.setTime(TodoUtils.getDate("2024年01月01日"));
        List<String> dates = new ArrayList<>();
        // The 150 days run from Jan 1 through May 29, so a fourth occurrence on April 3 would be
        // caught.
        for (int i = 0; i < 150; i++, day.add(Calendar.DATE, 1)) {
            if (!db.getMemoTodos(app, day, group.id, false).isEmpty()) {
                dates.add(TodoUtils.SDF.format(day.getTime()));
            }
        }
        assertEquals(Arrays.asList("2024年01月03日", "2024年02月03日", "2024年03月03日"), dates);
    }

    @Test
    public void reminderWritesCalendarEvent() {
        // Registers FakeCalendarProvider under the calendar authority, so the app's
        // CalendarContract writes and this test's queries reach its in-memory tables.
        Robolectric.setupContentProvider(FakeCalendarProvider.class, CalendarContract.AUTHORITY);
        MemoTodo todo = todo(group("健身"), "游泳", new Date(), weeklyRule());
        Activity host = Robolectric.setupActivity(Activity.class);
        // Opens the detail screen for the 2024-01-03 occurrence from a plain host activity, so
        // next() can follow the started intent.
        TodoDetailActivity.start(host, todo, "2024年01月03日");
        TodoDetailActivity detail = next(host, TodoDetailActivity.class);
        detail.findViewById(R.id.ll_remind).performClick();
        // Accepting the reminder dialog as shown stores a reminder at hour 9 and writes a calendar
        // event.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();

        Reminder reminder = db.getReminder(todo.id, 0);
        assertEquals(9, reminder.hour);
        Calendar start = Calendar.getInstance();
        start.setTime(TodoUtils.getDate("2024年01月03日"));
        start.set(Calendar.HOUR_OF_DAY, 9);
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
                new String[]{"title", "dtstart", "rrule"}, null, null, null)) {
            assertTrue(events.moveToFirst());
            assertEquals("游泳", events.getString(0));
            assertEquals(start.getTimeInMillis(), events.getLong(1));
            // WKST=MO starts weeks on Monday, which fixes which weeks INTERVAL=2 counts.
            assertEquals("FREQ=WEEKLY;INTERVAL=2;WKST=MO;BYDAY=MO,WE;COUNT=3", events.getString(2));
        }

        detail.findViewById(R.id.ll_remind).performClick();
        // The neutral button on the reopened dialog clears the reminder; both the stored row and
        // the calendar event are gone.
        dialog().getActionButton(DialogAction.NEUTRAL).performClick();
        assertNull(db.getReminder(todo.id, 0));
        try (Cursor events = app.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, events.getCount());
        }
    }

    @Test
    public void reminderRefusedCalendarPermissionSaysSo() {
        // Overrides setUp's grant so the app has to ask.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MemoTodo todo = todo(group("健身"), "游泳", new Date(), null);
        Activity host = Robolectric.setupActivity(Activity.class);
        TodoDetailActivity.start(host, todo, "2024年01月03日");
        TodoDetailActivity detail = next(host, TodoDetailActivity.class);
        detail.findViewById(R.id.ll_remind).performClick();
        // The first positive click accepts the reminder; the app then shows a second dialog, whose
        // positive button leads to the system permission request read below.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // the user denies both in the system prompt, the first time it asks
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        for (String permission : request.requestedPermissions) {
            // Rationale true tells the app the user can still be asked again, so the refusal is
            // not a permanent one.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        // One result per requested permission, both denied; the array has to match
        // requestedPermissions in length.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();

        assertEquals("没有日历权限，无法设置提醒", ShadowToast.getTextOfLatestToast());
        assertNull(db.getReminder(todo.id, 0));
    }

    @Test
    public void completeWritesRecordAndUndoRemovesIt() {
        MemoTodo todo = todo(group("工作"), "写周报", new Date(), null);
        String today = TodoUtils.SDF.format(new Date());
        TodoListActivity list = openGroup(2);
        // Checking the box writes a record for today and sets status 1; unchecking removes that
        // record and sets status back to 0.
        row(list, R.id.rv_todo, 0).findViewById(R.id.cb_complite).performClick();
        assertEquals(1, db.getMemoTodoRecords(todo.id, today).size());
        assertEquals(1, db.getMemoTodo(todo.id).status);

        row(list, R.id.rv_todo, 0).findViewById(R.id.cb_complite).performClick();
        assertEquals(0, db.getMemoTodoRecords(todo.id, today).size());
        assertEquals(0, db.getMemoTodo(todo.id).status);
    }

    @Test
    public void dayViewListsTodaysTodos() {
        MemoTodoGroup work = group("工作");
        MemoTodoGroup home = group("家里");
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        todo(work, "写周报", new Date(), null);
        todo(work, "出差", tomorrow.getTime(), null);
        todo(home, "买菜", new Date(), null);
        TabMainActivity main = todoTab();
        row(main, R.id.rv_todo_record, 0).findViewById(R.id.ll_main_container).performClick();
        TodoDayListActivity day = next(main, TodoDayListActivity.class);
        assertEquals("写周报", text(row(day, R.id.rv_todo, 1), R.id.tv_todo_content));

        shadowOf(day).clickMenuItem(R.id.action_share);
        // Share starts a chooser; the actual send intent is nested inside it as EXTRA_INTENT.
        Intent send = shadowOf(day).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("-工作-\n✗写周报\n-家里-\n✗买菜\n", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(day.getString(R.string.action_share), send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void recordScreenListsRecordsByDate() {
        String[][] done = {{"跑步", "2024年01月02日"}, {"读书", "2024年01月02日"}, {"跑步", "2024年01月01日"}};
        for (int i = 0; i < done.length; i++) {
            MemoTodoRecord record = new MemoTodoRecord();
            record.id = i + 1;
            record.content = done[i][0];
            record.excuteDate = done[i][1];
            // For i = 0, 1 and 2 the create times are 2024-01-03 08:00, 2024-01-02 08:01 and
            // 2024-01-01 08:02.
            record.createDate = "2024-01-0" + (3 - i) + " 08:0" + i + ":00";
            db.getDaoSession().getMemoTodoRecordDao().insert(record);
        }
        TabMainActivity main = todoTab();
        shadowOf(main).clickMenuItem(R.id.action_history);
        TodoRecordActivity records = next(main, TodoRecordActivity.class);

        RecyclerView rv = records.findViewById(R.id.rv_todo_record);
        // Five items for three records on two dates: records sit at positions 1, 2 and 4, with the
        // Jan 2 records first, and the other items at 0 and 3.
        assertEquals(5, rv.getAdapter().getItemCount());
        assertEquals("跑步", text(row(records, R.id.rv_todo_record, 1), R.id.tv_todo_content));
        assertEquals("读书", text(row(records, R.id.rv_todo_record, 2), R.id.tv_todo_content));
        assertEquals("跑步", text(row(records, R.id.rv_todo_record, 4), R.id.tv_todo_content));
    }

    @Test
    public void groupsAddReorderDelete() {
        TabMainActivity main = todoTab();
        row(main, R.id.rv_todo_record, 0).findViewById(R.id.ll_main_container).performClick();
        // With no groups, position 0 starts nothing and only shows a toast asking the user to
        // create a list first.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("你还没有待办清单，请先创建一个清单。", ShadowToast.getTextOfLatestToast());

        for (String name : new String[]{"工作", "家里"}) {
            RecyclerView rv = main.findViewById(R.id.rv_todo_record);
            // The last row opens the add-group dialog. The count is read again on each pass
            // because every new group adds a row.
            row(main, R.id.rv_todo_record, rv.getAdapter().getItemCount() - 1).findViewById(R.id.ll_main_container).performClick();
            ((EditText) dialog().getCustomView().findViewById(R.id.et_add_group)).setText(name);
            dialog().getActionButton(DialogAction.POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("工作", db.getMemoTodoGroups().get(0).content);
        todo(db.getMemoTodoGroups().get(0), "写周报", new Date(), null);

        TodoMainFragment todos = null;
        for (Fragment home : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : home.getChildFragmentManager().getFragments()) {
                if (f instanceof TodoMainFragment) todos = (TodoMainFragment) f;
            }
        }
        // Moves the group row at position 2 to 3, and endMove stores the new order: 家里 becomes
        // first in the database and 工作 moves to row 3.
        todos.onMove(2, 3);
        todos.endMove();
        assertEquals("家里", db.getMemoTodoGroups().get(0).content);

        View work = row(main, R.id.rv_todo_record, 3);
        assertEquals("工作", text(work, R.id.title));
        work.findViewById(R.id.btn_delete).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, db.getMemoTodoGroups().size());
        assertEquals("家里", db.getMemoTodoGroups().get(0).content);
        assertEquals(0, db.getDaoSession().getMemoTodoDao().count());
    }

    /** Test-only calendar provider over an in-memory SQLite database. */
    public static class FakeCalendarProvider extends ContentProvider {
        private SQLiteDatabase sql;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, so every provider instance starts with
            // empty tables.
            sql = SQLiteDatabase.create(null);
            // Columns other than _id have no declared type, so SQLite keeps each value with the
            // type it was given.
            sql.execSQL("CREATE TABLE calendars(_id INTEGER PRIMARY KEY, name, account_name, account_type,"
                    + " calendar_displayName, visible, calendar_color, calendar_access_level, sync_events,"
                    + " calendar_timezone, ownerAccount)");
            sql.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY, calendar_id INTEGER, title, description, dtstart,"
                    + " dtend, eventTimezone, hasAlarm, rrule, duration)");
            sql.execSQL("CREATE TABLE reminders(_id INTEGER PRIMARY KEY, event_id INTEGER, minutes, method)");
            return true;
        }

        /**
         * The table is the URI's first path segment, so CalendarContract.Events.CONTENT_URI maps
         * to the events table.
         */
        private static String table(Uri uri) {
            return uri.getPathSegments().get(0);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return sql.query(table(uri), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Query parameters are stripped before the new row id is appended, so the returned URI
            // is the table path plus the id; a failed insert yields id -1.
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), sql.insert(table(uri), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Returns the number of rows deleted, which is 0 when nothing matches.
            return sql.delete(table(uri), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return sql.update(table(uri), values, selection, args);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
