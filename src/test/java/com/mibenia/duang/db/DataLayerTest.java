package com.mibenia.duang.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.StringUtil;

import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * Calls init with the test application before returning the shared manager. The upgrade test
     * depends on this, because the database is opened only when db() is called, which is after the
     * hand-built file exists.
     */
    private DBManager db() {
        DBManager manager = DBManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());
        return manager;
    }

    @Test
    public void memoWithItems() {
        DBManager db = db();
        Memo memo = new Memo();
        memo.setMContent("<p>买牛奶</p>");
        long id = db.insertMemo(memo);
        MemoItem text = new MemoItem();
        // Items are tied to the memo only by memoId, and getMemoItems(id) and deleteMemoPhysics
        // select items through that link.
        text.memoId = id;
        text.content = "a.png";
        text.type = 1;
        db.insertMemoItem(text);
        MemoItem image = new MemoItem();
        // Reads text.id after insertMemoItem has run, and gives the second item the next id after
        // the first's.
        image.id = text.id + 1;
        image.memoId = id;
        image.content = "b.png";
        image.type = 1;
        db.insertMemoItem(image);

        Memo found = db.findMemoById(id);
        assertEquals("<p>买牛奶</p>", found.getMContent());
        // Two items point at the memo, but the memo count is still 1, so items are not counted as
        // memos.
        assertEquals(2, db.getMemoItems(id).size());
        assertEquals(1, db.getMemoSize());

        found.setMContent("<p>买酸奶</p>");
        // Updates through the generated DAO and then clears the session cache. Without the clear,
        // findMemoById could return the cached object that already holds the new text, and the
        // test would prove nothing about the database.
        db.getDaoSession().getMemoDao().update(found);
        db.getDaoSession().clear();
        assertEquals("<p>买酸奶</p>", db.findMemoById(id).getMContent());

        // After the physical delete, the memo and both of its items are gone, so the delete covers
        // the items as well.
        db.deleteMemoPhysics(found);
        assertNull(db.findMemoById(id));
        assertEquals(0, db.getMemoItems(id).size());
    }

    @Test
    public void todoGroupWithTodosAndRecords() {
        DBManager db = db();
        MemoTodoGroup group = new MemoTodoGroup();
        group.content = "购物清单";
        group.createDate = "2026-12-18 08:00:00";
        db.insertTodoGroup(group);
        db.insertTodo(DBManager.getMemoTodo(group.id, "牛奶", 0, "2026-12-18 08:00:00"));
        MemoTodo bread = DBManager.getMemoTodo(group.id, "面包", 0, "2026-12-18 08:00:00");
        db.insertTodo(bread);
        assertEquals(2, db.getMemoTodos(RuntimeEnvironment.getApplication(), group.id, true).size());
        assertEquals("购物清单", db.getMemoTodoGroup(group.id).content);

        MemoTodoRecord record = new MemoTodoRecord();
        record.todoId = bread.id;
        record.content = bread.content;
        record.excuteDate = "2026-12-18";
        record.createDate = "2026-12-18 09:00:00";
        db.insertTodoRecord(record);
        assertEquals(1, db.getMemoTodoRecords(bread.id, "2026-12-18").size());

        group.content = "超市";
        db.updateMemoTodoGroup(group);
        assertEquals("超市", db.getMemoTodoGroup(group.id).content);

        db.deleteMemoTodo(bread.id);
        assertNull(db.getMemoTodo(bread.id));
        db.deleteMemoTodoByGroupId(group.id);
        assertEquals(0, db.getMemoTodos(RuntimeEnvironment.getApplication(), group.id, true).size());
    }

    @Test
    public void noteGroupNoteAndItems() {
        DBManager db = db();
        NoteGroup group = new NoteGroup();
        group.title = "默认";
        group.createDate = "2026-12-18 08:00:00";
        db.insertNoteGroup(group);
        // get(0) is the group inserted just above only when no other group comes before it in the
        // list.
        assertEquals("默认", db.getNoteGroups().get(0).title);

        Note note = new Note();
        note.content = "今天下雪了";
        note.createDate = "2026-12-18 08:00:00";
        db.insertNote(note);
        NoteItem item = new NoteItem();
        // Uses note.id as read back after insertNote, so the item links to the stored note.
        item.noteId = note.id;
        item.content = "今天下雪了";
        db.insertNoteItem(item);
        assertEquals(1, db.getNoteItems(note.id).size());
        assertEquals(1, db.getNoteSize());

        note.content = "今天晴";
        db.updateNote(note);
        assertEquals("今天晴", db.findNoteById(note.id).content);

        // Deletes the items first and then the note. The final check shows that nothing tied to
        // the note id is left.
        db.deleteNoteItemByNoteId(note.id);
        db.deleteNote(note.id);
        assertNull(db.findNoteById(note.id));
        assertEquals(0, db.getNoteItems(note.id).size());
    }

    @Test
    public void countdownDay() {
        DBManager db = db();
        DecDay day = new DecDay();
        day.title = "生日";
        day.targetDate = "2027-01-01";
        db.insertDecDay(day);
        assertEquals("生日", db.findDecDayById(day.id).title);
        day.title = "纪念日";
        db.updateDecday(day);
        assertEquals("纪念日", db.getAllDecDays().get(0).title);
        db.deleteDecDay(day.id);
        assertNull(db.findDecDayById(day.id));
    }

    @Test
    public void cardGroupWithCardsAndTraining() {
        DBManager db = db();
        MCardGroup group = new MCardGroup();
        // Ids are set by hand before each insert, so the group, card and item links (1, 2, 3) are
        // known ahead of time.
        group.id = 1;
        group.name = "单词";
        group.createDate = "2026-12-18 08:00:00";
        group.dayCardNum = 20;
        db.insertCardGroup(group);
        MCard card = new MCard();
        card.id = 2;
        card.groupId = group.id;
        // The difficulty -1 matches what a card added from the screen carries in CardTest.
        card.difficulty = -1;
        card.date = "2026-12-18 08:00:00";
        db.insertCard(card);
        MCardItem item = new MCardItem();
        item.id = 3;
        item.cardId = card.id;
        item.content = "apple";
        db.insertCardItem(item);

        assertEquals(1, db.getCards(group.id).size());
        assertEquals("apple", db.getCard(card.id).getMCardItemList().get(0).getContent());

        MCardTraning traning = new MCardTraning();
        traning.setGroupId(group.id);
        traning.setTraningCardNum(1);
        traning.setTraningDate("2026-12-18 08:10:00");
        // Only the card id and the difficulty 2 are checked later. The other constructor arguments
        // are passed through as they are.
        MCardTraningItem traningItem = new MCardTraningItem(null, 0, card.id, 30, 2, "2026-12-18 08:10:00");
        // saveTraningRecord returns an observable, and blockingFirst waits for its first value,
        // which must be true.
        assertTrue(db.saveTraningRecord(traning, java.util.Collections.singletonList(traningItem)).blockingFirst());
        // Clearing the session makes getCard load a fresh entity whose training list is fetched
        // from the database, not taken from a cached empty list.
        db.getDaoSession().clear();
        List<MCardTraningItem> items = db.getCard(card.id).getMCardTraningItemList();
        assertEquals(1, items.size());
        assertEquals(2, items.get(0).getDifficulty());
        assertEquals(1, db.getNormalCardGroup(group.id).getMCardTraningList().size());

        // Deleting the group also removes its cards, as the empty getCards result shows.
        db.delteCardGroup(db.getNormalCardGroup(group.id));
        assertEquals(0, db.getCards(group.id).size());
    }

    @Test
    public void olderSchemaKeepsRowsThroughUpgrades() {
        Application app = RuntimeEnvironment.getApplication();
        // Removes any earlier file so the schema is exactly the one built below.
        app.deleteDatabase(DBManager.DB_NAME);
        SQLiteDatabase old = app.openOrCreateDatabase(DBManager.DB_NAME, 0, null);
        StandardDatabase oldDb = new StandardDatabase(old);
        // Only these five tables exist in the older file. Notes and the reminder table are missing
        // until the upgrade creates them.
        MemoDao.createTable(oldDb, false);
        MemoWidgetDao.createTable(oldDb, false);
        MemoTodoGroupDao.createTable(oldDb, false);
        MemoTodoDao.createTable(oldDb, false);
        MemoTodoRecordDao.createTable(oldDb, false);
        // Raw insert of group 7 with just the columns it needs, so the upgrade has a row to carry
        // over.
        old.execSQL("INSERT INTO memotodogroup (_id, content, status, ordernum) VALUES (7, '收集箱', 0, 0)");
        // Marks the file as version 3, so the manager opens it as an older schema.
        old.setVersion(3);
        // Closed before db(), so the manager opens the file itself.
        old.close();

        DBManager db = db();
        assertEquals("收集箱", db.getMemoTodoGroup(7L).content);
        // The notes table was not in the version 3 file, so a successful insert and lookup shows
        // that the upgrade created it.
        Note note = new Note();
        note.content = "升级后";
        db.insertNote(note);
        assertNotNull(db.findNoteById(note.id));
        // Checks sqlite_master for a table named REMINDER that the upgrade must have added.
        try (Cursor c = db.getSQLiteDatabase().rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[]{"REMINDER"})) {
            assertTrue(c.moveToFirst());
        }
    }

    @Test
    public void dateRoundTrip() {
        // The one-argument converToString has to reproduce the parsed text exactly, seconds
        // included. The two-argument form applies the given pattern, which here drops the time.
        Date date = StringUtil.stringToDate("2026-12-18 08:30:15");
        assertEquals("2026-12-18 08:30:15", StringUtil.converToString(date));
        assertEquals("2026-12-18", StringUtil.converToString(date, "yyyy-MM-dd"));
    }
}
