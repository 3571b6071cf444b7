/*
 * Drives memo features through their screens under Robolectric: writing a memo with images,
 * editing from the list, doodling, searching, deleting and merging through the selection mode,
 * home-screen widgets, the floating window, and the older main screen. Memos are put straight into
 * the database as HTML and read back as plain text. card() finds a memo's list item by the id kept
 * in its tag, and child() searches nested fragments. As in the other suites, io work runs inline
 * and each step idles the main looper before checking.
 */
package com.mibenia.duang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Html;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.floatwindow.FloatWindowManager;
import com.mibenia.duang.floatwindow.MemoFloatActivity;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.main.HomeFragment;
import com.mibenia.duang.ui.main.MemoMainFragment;
import com.mibenia.duang.ui.main.TabMainActivity;
import com.mibenia.duang.widget.MemoWidgetConfigure;
import com.mibenia.duang.widget.MemoWidgetProvider2x;
import com.rm.freedrawview.FreeDrawSerializableState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class MemoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DBManager db = DBManager.getInstance();

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        new PreferenceManager(app).setFirstUse(false);
        BaseApplication.getmInstance().initSdk();
    }

    @After
    public void reset() {
        RxJavaPlugins.reset();
    }

    private TabMainActivity mainScreen() {
        TabMainActivity main = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    private Memo memo(String text) {
        Memo memo = new Memo();
        // Stored as HTML the way the editor stores it, so text() can turn it back into plain text;
        // the assertions trim because the round trip adds line breaks around the paragraph.
        memo.setMContent(Html.toHtml(new SpannableString(text)));
        db.insertMemo(memo);
        return memo;
    }

    private static String text(Memo memo) {
        return Html.fromHtml(memo.getMContent()).toString();
    }

    private static Fragment child(FragmentActivity main, Class<? extends Fragment> type) {
        // Each visited fragment's children are appended to the list being walked, so fragments at
        // every depth are reached, breadth first; an AssertionError names the type when none
        // matches.
        List<Fragment> fragments = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (type.isInstance(fragments.get(i))) {
                return fragments.get(i);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        throw new AssertionError(type.getSimpleName());
    }

    /** The list card of a memo, as the user taps it. */
    private static View card(Activity screen, long memoId) {
        RecyclerView list = screen.findViewById(R.id.rv_memos);
        // Only children attached to the list are searched, so the memo's card must be laid out on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View hover = list.getChildAt(i).findViewById(R.id.hover);
            // The tag under R.string.memo_id holds the memo id as a Long, and equals on a boxed
            // Long matches it.
            if (Long.valueOf(memoId).equals(hover.getTag(R.string.memo_id))) {
                return hover;
            }
        }
        throw new AssertionError("no card for memo " + memoId);
    }

    private static void clickPositive() {
        // custom MaterialDialog: negative button first, positive second
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttonLayout)).getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MemoActivity openNewMemo(TabMainActivity main) {
        main.findViewById(R.id.fab_add).performClick();
        // Robolectric only records the started activity, so the test builds the editor from the
        // recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemoActivity.class, intent).setup().get();
    }

    private Memo newest() {
        Memo newest = null;
        for (Memo memo : db.getDaoSession().getMemoDao().loadAll()) {
            // The highest id is taken as the newest memo, and null comes back when there are no
            // memos.
            if (newest == null || memo.getId() > newest.getId()) {
                newest = memo;
            }
        }
        return newest;
    }

    private void pickImage(MemoActivity editor, String name) throws Exception {
        File file = new File(app.getFilesDir(), name);
        new FileOutputStream(file).close();
        // the picker ignores a tap within 600 ms of its last one, a time kept across tests
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // Setting the last click one second back puts it outside the 600 ms window.
        lastClick.setLong(null, SystemClock.elapsedRealtime() - 1000);
        editor.findViewById(R.id.iv_action_insert_image).performClick();
        LocalMedia media = new LocalMedia();
        media.setRealPath(file.getPath());
        ArrayList<LocalMedia> result = new ArrayList<>();
        result.add(media);
        // Hands the file to the result callback the picker registered on the tap, without going
        // through the picker's own screens.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(result);
    }

    @Test
    public void writeMemoWithTwoImagesAndReopen() throws Exception {
        MemoActivity editor = openNewMemo(mainScreen());
        ((EditText) editor.findViewById(R.id.et_edit)).setText("buy milk");
        pickImage(editor, "a.png");
        pickImage(editor, "b.png");
        // No save button is pressed: finishing the editor is the only step before the database is
        // read.
        editor.finish();

        Memo memo = newest();
        assertEquals("buy milk", text(memo).trim());
        // Each picked image must become its own item row for the memo.
        assertEquals(2, db.getMemoItems(memo.getId()).size());

        MemoActivity reopened = Robolectric.buildActivity(MemoActivity.class,
                new Intent(app, MemoActivity.class).putExtra("memo", memo.getId())).setup().get();
        assertEquals("buy milk", ((EditText) reopened.findViewById(R.id.et_edit)).getText().toString().trim());
        assertEquals(2, ((RecyclerView) reopened.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void editMemoFromList() {
        Memo memo = memo("old text");
        TabMainActivity main = mainScreen();
        card(main, memo.getId()).performClick();
        MemoActivity editor = Robolectric.buildActivity(MemoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        EditText edit = editor.findViewById(R.id.et_edit);
        assertEquals("old text", edit.getText().toString().trim());
        edit.setText("new text");
        editor.finish();

        // There is still one memo, so the edit changed the existing row and added none.
        assertEquals(1, db.getMemoSize());
        assertEquals("new text", text(db.findMemoById(memo.getId())).trim());
    }

    @Test
    public void doodleSavedIntoMemo() {
        MemoActivity editor = openNewMemo(mainScreen());
        editor.findViewById(R.id.iv_action_draw).performClick();
        // The draw screen is started for a result, which receiveResult below hands back to the
        // editor.
        Intent toDraw = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(DrawActivity.class.getName(), toDraw.getComponent().getClassName());
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, toDraw).setup().get();
        View canvas = draw.findViewById(R.id.free_draw_view);
        long t = SystemClock.uptimeMillis();
        // One down, move and up makes a single stroke, which must come back as one path.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 60, 80, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 60, 80, 0));
        draw.findViewById(R.id.btn_complite).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(draw.isFinishing());
        shadowOf(editor).receiveResult(toDraw, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        editor.finish();

        List<MemoItem> items = db.getMemoItems(newest().getId());
        assertEquals(1, items.size());
        // The item's content is the path of a non-empty image file, and its styles JSON holds the
        // drawing state, parsed again here to count the paths.
        assertTrue(new File(items.get(0).content).length() > 0);
        NoteStyle style = JSON.parseObject(items.get(0).styles, NoteStyle.class);
        assertEquals(1, JSON.parseObject(style.drawState, FreeDrawSerializableState.class).getPaths().size());
    }

    @Test
    public void searchFindsMemo() {
        Memo apple = memo("apple pie");
        memo("banana bread");
        TabMainActivity main = mainScreen();
        HomeFragment home = (HomeFragment) child(main, HomeFragment.class);
        MenuItem search = ((Toolbar) home.getView().findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
        // The action view must be expanded before a query can be set on the SearchView.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("apple", false);
        ShadowLooper.idleMainLooper();

        RecyclerView list = main.findViewById(R.id.rv_memos);
        assertEquals(1, list.getAdapter().getItemCount());
        card(main, apple.getId());
    }

    @Test
    public void deleteSelectedMemo() {
        Memo gone = memo("to delete");
        Memo kept = memo("to keep");
        TabMainActivity main = mainScreen();
        // A long press starts selection with this card selected.
        card(main, gone.getId()).performLongClick();
        // what the action mode's delete item calls
        ((MemoMainFragment) child(main, MemoMainFragment.class)).deleteNotes();
        clickPositive();

        assertNull(db.findMemoById(gone.getId()));
        assertNotNull(db.findMemoById(kept.getId()));
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv_memos)).getAdapter().getItemCount());
    }

    @Test
    public void mergeTwoMemosIntoOne() {
        Memo first = memo("first part");
        // An item attached to the first memo, which must belong to the merged memo afterwards.
        MemoItem image = new MemoItem();
        image.memoId = first.getId();
        image.type = 1;
        image.content = "/sdcard/a.png";
        db.insertMemoItem(image);
        Memo second = memo("second part");
        TabMainActivity main = mainScreen();
        card(main, first.getId()).performLongClick();
        // While selection is on, a plain tap adds the second card to it.
        card(main, second.getId()).performClick();
        // what the action mode's merge item calls
        ((MemoMainFragment) child(main, MemoMainFragment.class)).mergeNotes();
        clickPositive();

        assertEquals(1, db.getMemoSize());
        Memo merged = db.getDaoSession().getMemoDao().loadAll().get(0);
        assertTrue(text(merged).contains("first part"));
        assertTrue(text(merged).contains("second part"));
        assertEquals(1, db.getMemoItems(merged.getId()).size());
    }

    @Test
    public void configureWidgetForMemo() {
        Memo memo = memo("widget memo");
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(MemoWidgetProvider2x.class, R.layout.appwidget_provider2x);
        // a new widget asks to be tapped, and the tap opens the set-up screen for its id
        widgets.getViewFor(widgetId).findViewById(R.id.fl_container).performClick();
        MemoWidgetConfigure configure = Robolectric.buildActivity(MemoWidgetConfigure.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        card(configure, memo.getId()).performClick();
        // RESULT_OK and the saved link show that the tap on the card finished setting up the
        // widget.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        assertEquals(widgetId, db.getAllMemoWidget().get(0).widgetId);

        // a later update keeps the memo on a configured widget
        new MemoWidgetProvider2x().onUpdate(app, AppWidgetManager.getInstance(app), new int[]{widgetId});
        View view = widgets.getViewFor(widgetId);
        assertEquals("widget memo", ((TextView) view.findViewById(R.id.tv_content)).getText().toString().trim());
        view.findViewById(R.id.fl_container).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoActivity.class.getName(), open.getComponent().getClassName());
        // The tap opens the linked memo by its id in the "memo" extra.
        assertEquals((long) memo.getId(), open.getLongExtra("memo", -1));

        new MemoWidgetProvider2x().onDeleted(app, new int[]{widgetId});
        // Deleting the widget also removes its link to the memo.
        assertTrue(db.getAllMemoWidget().isEmpty());
    }

    @Test
    public void floatWindowListsMemos() {
        memo("float one");
        memo("float two");
        // Both the preference and the overlay permission are set, so the main screen opens the
        // floating window.
        new PreferenceManager(app).setFloatWindowOpen(true);
        ShadowSettings.setCanDrawOverlays(true);
        mainScreen();
        View floatView = null;
        // Picks, among the views added to the window manager, the one holding iv_app; if there are
        // several, the last one wins.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.iv_app) != null) {
                floatView = view;
            }
        }
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same spot make a tap, which must start MemoFloatActivity.
        floatView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        floatView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        FloatWindowManager.getInstance().dismissWindow();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MemoFloatActivity.class.getName(), open.getComponent().getClassName());

        MemoFloatActivity floatList = Robolectric.buildActivity(MemoFloatActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((RecyclerView) floatList.findViewById(R.id.rv_memos)).getAdapter().getItemCount());
    }

    @Test
    public void olderMainActivityListsMemos() {
        memo("old list");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Finding the card shows the older screen uses the same list id and card tag as the tabbed
        // one.
        card(main, newest().getId());
    }
}
