/*
 * Drives the diary screens end to end under Robolectric: writing a note with bold, centred text, a
 * cropped image and a chosen date; keeping today when the date dialog is cancelled; and editing,
 * deleting, listing and sharing a note. Each test starts from diaryTab and moves between screens
 * with follow, which builds whichever activity the last captured intent names. Assertions then
 * check both the rows DBManager stores and the note list the user sees. saveNote seeds a note
 * straight into the database when a test only needs one to exist.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.haibin.calendarview.CalendarView;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.main.TabMainActivity;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class NoteTest {

    private Application app;

    @Before
    public void setUp() {
        // Runs every io() task inline on the calling thread, so a save or load has finished before
        // the next statement reads the database or the list.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        new PreferenceManager(app).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
    }

    @After
    public void reset() {
        // Removes the trampoline handler so it does not carry over to later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    /** Legacy graphics: native BitmapFactory.decodeFile needs --add-opens java.base/java.io on JDK 17. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void writeStyledNoteWithImageAtChosenDateShowsInDiaryList() throws Exception {
        // Granted up front so the image and camera actions can go ahead without a permission
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        TabMainActivity main = diaryTab();
        main.findViewById(R.id.fab_add).performClick();
        ShadowLooper.idleMainLooper();
        AddNoteActivity add = follow(main, AddNoteActivity.class);

        type(add, "今天去爬山");
        add.findViewById(R.id.iv_action_bold).performClick();
        add.findViewById(R.id.iv_action_justify_center).performClick();

        // gallery pick, then UCrop writes its output and returns it
        // the picker ignores a tap within 600 ms of its last one, a time kept across tests
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Puts the last tap 1000 ms in the past, outside the 600 ms window, so the insert-image
        // tap below is not ignored.
        lastClick.setLong(null, SystemClock.elapsedRealtime() - 1000);
        add.findViewById(R.id.iv_action_insert_image).performClick();
        LocalMedia picked = new LocalMedia();
        picked.setPath(png(new File(app.getCacheDir(), "picked.png")).getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(picked);
        // Invokes the picker's result callback directly, as it would run after picked.png is
        // chosen; the app answers by starting UCrop for a result.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
        ShadowActivity.IntentForResult crop = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        Uri cropped = crop.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // A real 40 by 30 PNG must exist at the crop output path, because the note stores that
        // file's path and its 40-pixel width is checked below.
        png(new File(cropped.getPath()));
        shadowOf(add).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));

        // date: page the calendar to March 2023 (the 1st is a Wednesday) and tap the 15th, row 3 column 4
        shadowOf(add).clickMenuItem(R.id.action_date);
        MaterialDialog dateDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        CalendarView calendar = dateDialog.getCustomView().findViewById(R.id.calendarView);
        calendar.scrollToCalendar(2023, 3, 1, true);
        ShadowLooper.idleMainLooper();
        // Takes the week-name bar as 0.6 of one seventh of the height and splits the rest into six
        // rows. For example, with a 700 by 700 view: week is 60, row is 640 / 6 ≈ 106.7, and the
        // tap lands at x 350, y ≈ 326.7, the centre of column 4, row 3.
        float week = calendar.getHeight() / 7f * 0.6f, row = (calendar.getHeight() - week) / 6f;
        tap(calendar, calendar.getWidth() / 7f * 3.5f, week + row * 2.5f);
        dateDialog.getActionButton(DialogAction.POSITIVE).performClick();

        shadowOf(add).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());

        // The one note saved in this test is expected at index 0.
        Note note = DBManager.getInstance().getNotes().get(0);
        assertEquals("今天去爬山", note.content);
        // The date is checked only by prefix, so whatever time part createDate carries does not
        // matter.
        assertTrue(note.createDate, note.createDate.startsWith("2023-03-15"));
        assertEquals(new File(cropped.getPath()).getAbsolutePath(), note.imgUrl);
        List<NoteItem> items = DBManager.getInstance().getNoteItems(note.id);
        NoteStyle textStyle = JSON.parseObject(items.get(0).styles, NoteStyle.class);
        // Bold 1 and textGravity 1 come from the bold and justify-centre taps made on the first
        // text block.
        assertEquals(1, textStyle.bold);
        assertEquals(1, textStyle.textGravity);
        // The second item is the inserted image: type 1, content equal to the note's image path,
        // and a width of 40 that matches the bitmap png() writes.
        assertEquals(1, items.get(1).type);
        assertEquals(note.imgUrl, items.get(1).content);
        assertEquals(40, JSON.parseObject(items.get(1).styles, NoteStyle.class).width);

        // The already open diary list must show the new note with its title and image.
        View shown = firstNoteView(main);
        assertEquals("今天去爬山", shown.<TextView>findViewById(R.id.title).getText().toString());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.iv_img).getVisibility());
    }

    @Test
    public void cancellingTheDateDialogKeepsTodayAsTheNoteDate() {
        // The first 10 characters are the date part, matching the prefix check on createDate
        // below.
        String today = StringUtil.converToString(new Date()).substring(0, 10);
        TabMainActivity main = diaryTab();
        main.findViewById(R.id.fab_add).performClick();
        ShadowLooper.idleMainLooper();
        AddNoteActivity add = follow(main, AddNoteActivity.class);
        type(add, "今天去爬山");

        // pick March 15th 2023 as above, then cancel the dialog
        shadowOf(add).clickMenuItem(R.id.action_date);
        MaterialDialog dateDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        CalendarView calendar = dateDialog.getCustomView().findViewById(R.id.calendarView);
        calendar.scrollToCalendar(2023, 3, 1, true);
        ShadowLooper.idleMainLooper();
        float week = calendar.getHeight() / 7f * 0.6f, row = (calendar.getHeight() - week) / 6f;
        tap(calendar, calendar.getWidth() / 7f * 3.5f, week + row * 2.5f);
        // NEGATIVE closes the dialog, so the tapped 15th must not become the note date.
        dateDialog.getActionButton(DialogAction.NEGATIVE).performClick();

        shadowOf(add).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();
        Note note = DBManager.getInstance().getNotes().get(0);
        assertTrue(note.createDate, note.createDate.startsWith(today));
    }

    @Test
    public void editNoteFromDetail() {
        long id = saveNote("旧的内容");
        TabMainActivity main = diaryTab();
        NoteDetailActivity detail = openFromDiary(main);
        shadowOf(detail).clickMenuItem(R.id.action_edit);
        // The edit action opens the same editor used for new notes, with the stored note loaded.
        AddNoteActivity add = follow(detail, AddNoteActivity.class);

        type(add, "新的内容");
        shadowOf(add).clickMenuItem(R.id.action_save);
        ShadowLooper.idleMainLooper();

        assertEquals("新的内容", DBManager.getInstance().findNoteById(id).content);
        List<NoteItem> items = DBManager.getInstance().getNoteItems(id);
        // Exactly one item remains, so saving an edit replaces the note's block instead of adding
        // a second one.
        assertEquals(1, items.size());
        assertEquals("新的内容", items.get(0).content);
        // The diary list still open behind the detail screen shows the new text.
        assertEquals("新的内容", firstNoteView(main).<TextView>findViewById(R.id.title).getText().toString());
    }

    @Test
    public void deleteNoteFromDetail() {
        long id = saveNote("要删掉的");
        TabMainActivity main = diaryTab();
        NoteDetailActivity detail = openFromDiary(main);
        shadowOf(detail).clickMenuItem(R.id.action_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // Confirming the delete closes the detail screen.
        assertTrue(detail.isFinishing());
        assertNull(DBManager.getInstance().findNoteById(id));
        // The note's items are removed along with the note.
        assertTrue(DBManager.getInstance().getNoteItems(id).isEmpty());
        // With its only note gone, the diary page shows its empty tip.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty_tip).getVisibility());
    }

    @Test
    public void noteListShowsGroupNotes() {
        saveNote("小组里的随记");
        // Reaches the note list through MainActivity's note function button instead of the tab
        // screen.
        MainActivity old = Robolectric.buildActivity(MainActivity.class).setup().get();
        old.findViewById(R.id.iv_fun_note).performClick();
        NoteListActivity list = follow(old, NoteListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_note);
        layout(rv);
        // One saved note gives two adapter items: position 1 holds the note, the same offset
        // firstNoteView relies on.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("小组里的随记", rv.getChildAt(1).<TextView>findViewById(R.id.title).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareWritesJpg() throws Exception {
        saveNote("分享这一篇");
        NoteDetailActivity detail = openFromDiary(diaryTab());
        shadowOf(detail).clickMenuItem(R.id.action_share);
        // Advances the main looper 300 ms so delayed posts run, then drains anything those posts
        // queued.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ShadowLooper.idleMainLooper();

        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent as its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // Exactly one file in the capture folder: the image attached to the share.
        File[] jpgs = new File(StorageUtils.getDirPath(app, "capture")).listFiles();
        assertEquals(1, jpgs.length);
        byte[] head = new byte[3];
        try (FileInputStream in = new FileInputStream(jpgs[0])) {
            assertEquals(3, in.read(head));
        }
        // Packs three bytes into one int, masking each with 0xFF so a byte of -1 becomes 255
        // instead of sign-extending. A JPEG file starts FF D8 FF, which packs to 0xFFD8FF.
        assertEquals(0xFFD8FF, (head[0] & 0xFF) << 16 | (head[1] & 0xFF) << 8 | head[2] & 0xFF);
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.rv_note_detail)).getAdapter().getItemCount());
    }

    private TabMainActivity diaryTab() {
        // setup() takes the activity through create, start and resume; idling then lets its pages
        // attach.
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(R.id.view_pager);
        // Jumps without animation to page index 2, the page holding the diary list and add button
        // these tests use.
        pager.setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Takes the next started intent off from's record, checks it names type, then builds that
     * activity with the same intent so its extras reach onCreate. It fails if the screen started
     * something else.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, next).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static View firstNoteView(Activity main) {
        RecyclerView rv = main.findViewById(R.id.rv_note);
        layout(rv);
        // Child 1, not 0, is the first note row; see the two-item count in
        // noteListShowsGroupNotes.
        return rv.getChildAt(1);
    }

    /**
     * Clicks the first note row's container and follows to the detail screen it starts.
     */
    private static NoteDetailActivity openFromDiary(Activity main) {
        firstNoteView(main).findViewById(R.id.ll_main_container).performClick();
        return follow(main, NoteDetailActivity.class);
    }

    /**
     * Measures and lays out at a fixed 1080 by 1920; without a layout pass a RecyclerView has no
     * child views, and getChildAt returns null.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the first text block and types into it, as the user does. */
    private static void type(AddNoteActivity add, String text) {
        RecyclerView rv = add.findViewById(R.id.rv_add_note);
        EditText edit = rv.getChildAt(0).findViewById(R.id.tv_edit);
        edit.requestFocus();
        edit.setText(text);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which a view handles as a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Draws a blank 40 by 30 bitmap as PNG; PNG is lossless, so the quality of 100 has no
            // effect. The file is returned for chaining.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Stores a note and one text item linked by the id insertNote returns, with default styles as
     * JSON, bypassing the editor. The id is returned for later lookups.
     */
    private static long saveNote(String text) {
        Note note = new Note();
        note.content = text;
        note.createDate = StringUtil.converToString(new Date());
        long id = DBManager.getInstance().insertNote(note);
        NoteItem item = new NoteItem();
        item.noteId = id;
        item.content = text;
        item.styles = JSON.toJSONString(new NoteStyle());
        DBManager.getInstance().insertNoteItem(item);
        return id;
    }
}
