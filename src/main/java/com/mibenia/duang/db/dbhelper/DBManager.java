package com.mibenia.duang.db.dbhelper;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;

import com.mibenia.duang.db.DaoMaster;
import com.mibenia.duang.db.DaoSession;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.DecDayDao;
import com.mibenia.duang.db.MCard;
import com.mibenia.duang.db.MCardDao;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.MCardGroupDao;
import com.mibenia.duang.db.MCardItem;
import com.mibenia.duang.db.MCardItemDao;
import com.mibenia.duang.db.MCardTraning;
import com.mibenia.duang.db.MCardTraningDao;
import com.mibenia.duang.db.MCardTraningItem;
import com.mibenia.duang.db.MCardTraningItemDao;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoDao;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.MemoItemDao;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoDao;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoGroupDao;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.MemoTodoRecordDao;
import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.MemoWidgetDao;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteDao;
import com.mibenia.duang.db.NoteGroup;
import com.mibenia.duang.db.NoteGroupDao;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.db.NoteItemDao;
import com.mibenia.duang.db.Reminder;
import com.mibenia.duang.db.ReminderDao;
import com.mibenia.duang.util.CalendarReminderUtils;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TimeMachine;
import com.mibenia.duang.util.TodoUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;

/**
 * Lazily created singleton; the session and the Application are static fields, so every caller
 * shares one connection state.
 */
public class DBManager {

    /**
     * Database file name passed to MCDevOpenHelper by both initDB and getSQLiteDatabase; changing
     * it opens a different, empty database.
     */
    public static final String DB_NAME = "EverMemo";
    public static final String MEMO_TABLE_NAME = "Memo";
    public static final String MEMO_WIDGET_TABLE_NAME = "memowidget";
    public static final String MEMO_TODO_GROUP_TABLE_NAME = "memotodogroup";
    public static final String MEMO_TODO_TABLE_NAME = "memotodo";
    public static final String MEMO_TODO_RECORD_TABLE_NAME = "memotodorecord";

    /**
     * Set only by initDB; it stays null until init runs, and getDaoSession hands it out as it is.
     */
    private static DaoSession mDaoSession;
    private static DBManager mInstance;

    /**
     * Kept for opening helpers and for the calendar calls in the reminder methods.
     */
    private static Application mApplication;

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists, and
     * the second null check stops two threads that both passed the first check from creating two
     * instances.
     */
    public static DBManager getInstance() {
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Must be called before any data method. Calling it again replaces the shared session with one
     * on a new helper, and entities cached in the old session are not seen by the new one.
     */
    public void init(Application app) {
        mApplication = app;
        initDB();
    }

    /**
     * getWritableDatabase creates or upgrades the file on first open, so schema upgrades run here
     * before the session is built over the open database.
     */
    private void initDB() {
        MCDevOpenHelper helper = new MCDevOpenHelper(mApplication, DB_NAME);
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        mDaoSession = daoMaster.newSession();
    }

    /**
     * Builds a new helper on every call rather than reusing the one behind the session, and
     * returns a writable handle to the same file.
     */
    public SQLiteDatabase getSQLiteDatabase() {
        MCDevOpenHelper helper = new MCDevOpenHelper(mApplication, DB_NAME);
        return helper.getWritableDatabase();
    }

    /**
     * Null until init has run.
     */
    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    /**
     * Cases fall through on purpose: each step runs, then every later one, so oldVersion 3 runs
     * version3to4, version4to5, version5to6 and version6to7 in that order. newVersion only gates
     * the switch; every remaining step up to version 7 runs whatever target is given. An
     * oldVersion outside 1 to 6 reaches default and changes nothing.
     */
    public void upgradeDB(Database db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            switch (oldVersion) {
                case 1:
                    version1to2(db);
                case 2:
                    version2to3(db);
                case 3:
                    version3to4(db);
                case 4:
                    version4to5(db);
                case 5:
                    version5to6(db);
                case 6:
                    version6to7(db);
                default:
                    break;
            }
        }
    }

    /**
     * 1到2增加memoWidget表
     *
     * @param db
     */
    private void version1to2(Database db) {
        // The true flag makes greenDAO create the table only if it does not exist, so repeating a
        // create in a later step is harmless.
        MemoWidgetDao.createTable(db, true);
    }

    /**
     * 2到3增加memoWidget表和MemoTodo相关表
     *
     * @param db
     */
    private void version2to3(Database db) {
        // Creating the widget table again is a no-op when version1to2 already made it, thanks to
        // the if-not-exists flag.
        MemoWidgetDao.createTable(db, true);
        MemoTodoGroupDao.createTable(db, true);
        MemoTodoDao.createTable(db, true);
        MemoTodoRecordDao.createTable(db, true);
    }

    /**
     * 3到4增加Note和Decday表
     *
     * @param db
     */
    private void version3to4(Database db) {
        NoteDao.createTable(db, true);
        NoteItemDao.createTable(db, true);
        DecDayDao.createTable(db, true);
        NoteGroupDao.createTable(db, true);
    }

    /**
     * 4到5增加MemoItem表
     *
     * @param db
     */
    private void version4to5(Database db) {
        MemoItemDao.createTable(db, true);
    }

    /**
     * 5到6增加卡片表
     *
     * @param db
     */
    private void version5to6(Database db) {
        // Like the other steps, each create uses if-not-exists, so a rerun on a partly upgraded
        // file only adds the tables that are missing.
        MCardGroupDao.createTable(db, true);
        MCardDao.createTable(db, true);
        MCardItemDao.createTable(db, true);
        MCardTraningDao.createTable(db, true);
        MCardTraningItemDao.createTable(db, true);
    }

    /**
     * 6到7表
     * @param db
     */
    private void version6to7(Database db) {
        //添加消息提醒表
        ReminderDao.createTable(db, true);
    }

    //----------------------------------memo相关-------------------------------------------------
    public void deleteMemoPhysics(Memo deleteMemo) {
        // Deletes the memo row by entity, then removes its MemoItem rows by memo id in one bulk
        // query; the bulk delete leaves cached item instances attached to the session.
        getDaoSession().getMemoDao().delete(deleteMemo);
        deleteMemoItemByMemoId(deleteMemo.id);
    }

    /**
     * Does exactly what deleteMemoPhysics does: the memo row and its items are removed from the
     * tables.
     */
    public void deleteMemoLogic(Memo deleteMemo) {
        getDaoSession().getMemoDao().delete(deleteMemo);
        deleteMemoItemByMemoId(deleteMemo.id);
    }

    /**
     * Only memos whose status is "common" are returned, the status insertMemo sets. keyword goes
     * straight into an SQL LIKE, so the caller must add % wildcards for a substring search:
     * "%tea%" matches "green tea", while "tea" alone matches only content equal to it (SQLite LIKE
     * ignores ASCII case).
     */
    public Observable<List<Memo>> getAllMemo(final String keyword) {
        return Observable.create(new ObservableOnSubscribe<List<Memo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Memo>> observableEmitter) throws Exception {
                List<Memo> result = new ArrayList<>();
                // Clearing the session drops cached entities, so rows changed elsewhere are read
                // fresh instead of being served from the identity scope.
                getDaoSession().clear();
                try {
                    // Sorted by MOrder ascending; memos that share an MOrder come with the most
                    // recent update first.
                    List<Memo> memos = getDaoSession().getMemoDao()
                            .queryBuilder()
                            .where(MemoDao.Properties.MStatus.eq("common"),
                                    MemoDao.Properties.MContent.like(keyword))
                            .orderAsc(MemoDao.Properties.MOrder)
                            .orderDesc(MemoDao.Properties.MUpdatedTime)
                            .list();
                    // The null and size checks leave result empty rather than null when nothing
                    // matches.
                    if (memos != null && memos.size() > 0) {
                        result.addAll(memos);
                    }
                } catch (Exception e) {
                    // Query errors are swallowed, so subscribers get an empty list instead of
                    // onError.
                    e.printStackTrace();
                }

                // Exactly one list is emitted, then completion; because of the schedulers below,
                // the query runs on an io thread and the result arrives on the main thread.
                observableEmitter.onNext(result);
                observableEmitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as the keyword overload without the content filter.
     */
    public Observable<List<Memo>> getAllMemo() {
        return Observable.create(new ObservableOnSubscribe<List<Memo>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Memo>> observableEmitter) throws Exception {
                List<Memo> result = new ArrayList<>();
                getDaoSession().clear();
                try {
                    List<Memo> memos = getDaoSession().getMemoDao()
                            .queryBuilder()
                            .where(MemoDao.Properties.MStatus.eq("common"))
                            .orderAsc(MemoDao.Properties.MOrder)
                            .orderDesc(MemoDao.Properties.MUpdatedTime)
                            .list();
                    if (memos != null && memos.size() > 0) {
                        result.addAll(memos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                observableEmitter.onNext(result);
                observableEmitter.onComplete();

            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 获取Memo个数
     */
    public long getMemoSize() {
        // Counts with the same "common" filter as getAllMemo, so the number matches the size of
        // that list.
        return getDaoSession().getMemoDao().queryBuilder().where(MemoDao.Properties.MStatus.eq("common")).count();
    }


    public Memo findMemoById(Long id) {
        // Null when no memo has this id.
        return getDaoSession().getMemoDao().queryBuilder().where(MemoDao.Properties.Id.eq(id)).unique();
    }

    public void deleteMemoTodo(long id) {
        removeMemoTodoReminder(id);
        getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.Id.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void deleteMemoTodoByGroupId(long id) {
        removeMemoGroupReminder(id);
        getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.GroupId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public void removeMemoGroupReminder(long id) {
        List<MemoTodo> todos = getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.GroupId.eq(id)).list();
        if (todos != null) {
            for (MemoTodo todo : todos) {
                removeMemoTodoReminder(todo.id);
            }
        }
    }

    public void removeMemoTodoReminder(long id) {
        Reminder reminder = DBManager.getInstance().getReminder(id, 0);
        if (reminder != null) {
            //删除原有的提醒
            DBManager.getInstance().deleteReminder(reminder);
            // Calendar events are matched by the reminder's title, so the title must still be the
            // one used when the event was added.
            CalendarReminderUtils.deleteCalendarEvent(mApplication, reminder.title);
        }
    }

    /**
     * 暂停代办组提醒
     *
     * @param id
     */
    public void stopMemoGroupReminer(long id) {
        List<MemoTodo> todos = getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.GroupId.eq(id)).list();
        if (todos != null) {
            for (MemoTodo todo : todos) {
                stopMemoTodoReminder(todo.id);
            }
        }
    }

    /**
     * 继续代办组提醒
     *
     * @param id
     */
    public void resumeMemoGroupReminder(long id) {
        List<MemoTodo> todos = getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.GroupId.eq(id)).list();
        if (todos != null) {
            for (MemoTodo todo : todos) {
                resumeMemoTodoReminder(todo);
            }
        }

    }

    /**
     * 暂停代办提醒
     *
     * @param id
     */
    public void stopMemoTodoReminder(long id) {
        Reminder reminder = DBManager.getInstance().getReminder(id, 0);
        if (reminder != null) {
            // Status 1 marks the reminder as paused. The row is kept so that
            // resumeMemoTodoReminder can rebuild the calendar event from it later.
            reminder.status = 1;
            DBManager.getInstance().updateReminder(reminder);
            CalendarReminderUtils.deleteCalendarEvent(mApplication, reminder.title);
        }
    }

    /**
     * 继续代办提醒
     *
     * @param todo
     */
    public void resumeMemoTodoReminder(MemoTodo todo) {
        Reminder reminder = DBManager.getInstance().getReminder(todo.id, 0);
        if (reminder != null) {
            reminder.status = 0;
            DBManager.getInstance().updateReminder(reminder);
            CalendarReminderUtils.addCalendarEvent(mApplication, reminder.title, reminder.content,
                   CalendarReminderUtils.getStartTime(todo,reminder), reminder.priDay, CalendarReminderUtils.getFreq(todo.repeatRule));
        }

    }

    public ArrayList<MemoTodo> getMemoTodos(Context context, Calendar calendar, boolean isCompleteShow) {
        List<MemoTodo> list = getDaoSession().getMemoTodoDao()
                .queryBuilder()
                .orderAsc(MemoTodoDao.Properties.GroupId)
                .orderAsc(MemoTodoDao.Properties.Status)
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderDesc(MemoTodoDao.Properties.CreateDate)
                .orderDesc(MemoTodoDao.Properties.Id)
                .list();

        ArrayList<MemoTodoGroup> compliteGroups = getCompliteMemoTodoGroups();

        ArrayList<MemoTodo> result = new ArrayList<>();
        for (MemoTodo memoTodo : list) {
            boolean isCompleteGroup = false;
            for (MemoTodoGroup group : compliteGroups) {
                if (memoTodo.groupId == group.id) {
                    isCompleteGroup = true;
                    break;
                }
            }
            if (!isCompleteGroup) {
                if (TodoUtils.needShow(context, calendar,memoTodo, isCompleteShow)) {
                    result.add(memoTodo);
                }
            }
        }
        return result;
    }

    /**
     * 获取MemoTodo个数
     */
    public long getMemoTodoSize() {
        return getDaoSession().getMemoTodoDao().queryBuilder().count();
    }


    //----------------------------------todo相关-------------------------------------------------

    public ArrayList<MemoTodo> getMemoTodos(Context context, Calendar calendar, long groupId, boolean isCompleteShow) {
        List<MemoTodo> list = getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.GroupId.eq(groupId))
                .orderAsc(MemoTodoDao.Properties.Status)
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderDesc(MemoTodoDao.Properties.CreateDate)
                .orderDesc(MemoTodoDao.Properties.Id).list();

        ArrayList<MemoTodoGroup> compliteGroups = getCompliteMemoTodoGroups();

        ArrayList<MemoTodo> result = new ArrayList<>();
        for (MemoTodo memoTodo : list) {
            boolean isCompleteGroup = false;
            for (MemoTodoGroup group : compliteGroups) {
                if (memoTodo.groupId == group.id) {
                    isCompleteGroup = true;
                    break;
                }
            }
            if (!isCompleteGroup) {
                if (TodoUtils.needShow(context, calendar,memoTodo, isCompleteShow)) {
                    result.add(memoTodo);
                }
            }
        }
        return result;
    }

    public ArrayList<MemoTodo> getMemoTodos(Context context, long groupId, boolean isCompleteShow) {
        List<MemoTodo> list = getDaoSession().getMemoTodoDao().queryBuilder().where(MemoTodoDao.Properties.GroupId.eq(groupId))
                .orderAsc(MemoTodoDao.Properties.Status)
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderDesc(MemoTodoDao.Properties.UpdateDate).list();

        ArrayList<MemoTodo> result = new ArrayList<>();
        result.addAll(list);

        return result;
    }


    public MemoTodo getMemoTodo(Long todoId) {
        MemoTodo memoTodo = getDaoSession().getMemoTodoDao().queryBuilder()
                .where(MemoTodoDao.Properties.Id.eq(todoId))
                .orderAsc(MemoTodoDao.Properties.OrderNum)
                .orderAsc(MemoTodoDao.Properties.CreateDate).unique();
        return memoTodo;
    }

    public ArrayList<MemoTodoGroup> getCompliteMemoTodoGroups() {
        // Groups with status 1. getMemoTodoGroups takes status 0, so a group with any other status
        // appears in neither list.
        ArrayList<MemoTodoGroup> result = new ArrayList<>();
        result.addAll(getDaoSession().getMemoTodoGroupDao().queryBuilder()
                .where(MemoTodoGroupDao.Properties.Status.eq(1))
                .orderAsc(MemoTodoGroupDao.Properties.OrderNum)
                .orderAsc(MemoTodoGroupDao.Properties.CreateDate).list());
        return result;
    }

    public ArrayList<MemoTodoGroup> getMemoTodoGroups() {
        ArrayList<MemoTodoGroup> result = new ArrayList<>();
        result.addAll(getDaoSession().getMemoTodoGroupDao().queryBuilder()
                .where(MemoTodoGroupDao.Properties.Status.eq(0))
                .orderAsc(MemoTodoGroupDao.Properties.OrderNum)
                .orderAsc(MemoTodoGroupDao.Properties.CreateDate).list());
        return result;
    }

    public MemoTodoGroup getMemoTodoGroup(Long groupId) {
        MemoTodoGroup group = getDaoSession().getMemoTodoGroupDao().queryBuilder()
                .where(MemoTodoGroupDao.Properties.Id.eq(groupId))
                .orderAsc(MemoTodoGroupDao.Properties.OrderNum)
                .orderAsc(MemoTodoGroupDao.Properties.CreateDate).unique();
        return group;
    }

    public void updateMemoTodoGroup(MemoTodoGroup group) {
        getDaoSession().getMemoTodoGroupDao().update(group);
    }

    //----------------------------------todo记录相关-------------------------------------------------
    public ArrayList<MemoTodoRecord> getMemoTodoRecords(int page, int pagesize) {
        // page is 1-based: page 1 gives offset 0, and page 3 with pagesize 20 gives offset 40,
        // which is rows 41 to 60. Records are sorted by newest execution date, then newest
        // creation.
        ArrayList<MemoTodoRecord> result = new ArrayList<>();
        result.addAll(getDaoSession().getMemoTodoRecordDao().queryBuilder()
                .orderDesc(MemoTodoRecordDao.Properties.ExcuteDate)
                .orderDesc(MemoTodoRecordDao.Properties.CreateDate)
                .offset(pagesize * (page - 1))
                .limit(pagesize).list());
        return result;
    }

    public ArrayList<MemoTodoRecord> getMemoTodoRecords(long todoId, String exDate) {
        ArrayList<MemoTodoRecord> result = new ArrayList<>();
        // exDate is compared as an exact string, so it must use the same format the records were
        // stored with. Only records whose Minites value is 0 are returned.
        result.addAll(getDaoSession().getMemoTodoRecordDao().queryBuilder()
                .where(MemoTodoRecordDao.Properties.TodoId.eq(todoId), MemoTodoRecordDao.Properties.ExcuteDate.eq(exDate), MemoTodoRecordDao.Properties.Minites.eq(0))
                .orderDesc(MemoTodoRecordDao.Properties.CreateDate)
                .orderDesc(MemoTodoRecordDao.Properties.Id).list());
        return result;
    }

    public ArrayList<MemoTodoRecord> getMemoTodoRecords(long todoId) {
        ArrayList<MemoTodoRecord> result = new ArrayList<>();
        result.addAll(getDaoSession().getMemoTodoRecordDao().queryBuilder()
                .where(MemoTodoRecordDao.Properties.TodoId.eq(todoId), MemoTodoRecordDao.Properties.Minites.eq(0))
                .orderDesc(MemoTodoRecordDao.Properties.CreateDate)
                .orderDesc(MemoTodoRecordDao.Properties.Id).list());
        return result;
    }

    //----------------------------------Widget相关-------------------------------------------------


    public void deleteMemoWidget(long memoWidgetId) {
        // Bulk delete by key; an id with no row deletes nothing.
        getDaoSession().getMemoWidgetDao().queryBuilder().where(MemoWidgetDao.Properties.Id.eq(memoWidgetId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public List<MemoWidget> getMemoWidget(long memoId) {
        List<MemoWidget> wigets = getDaoSession().getMemoWidgetDao().queryBuilder().where(MemoWidgetDao.Properties.MemoId.eq(memoId)).list();
        // Never returns null; a memo without widgets gives an empty list.
        return wigets == null ? new ArrayList<>() : wigets;
    }

    public List<MemoWidget> getAllMemoWidget() {
        List<MemoWidget> list = getDaoSession().getMemoWidgetDao().queryBuilder().list();
        return list == null ? new ArrayList<>() : list;
    }

    //----------------------------------插入相关-------------------------------------------------

    public long insertMemo(Memo memo) {
        // The 1 ms pause keeps back-to-back calls from reading the same millisecond, as in the
        // other time-stamping inserts.
        SystemClock.sleep(1);
        // Created and updated times come from two separate clock reads, so they can differ by a
        // millisecond. Status "common" makes the memo visible to getAllMemo and getMemoSize, and
        // sync status 1 is set on every insert.
        memo.setMCreatedTime(String.valueOf(System.currentTimeMillis()));
        memo.setMSyncStatus(1);
        memo.setMStatus("common");
        memo.setMUpdatedTime(String.valueOf(System.currentTimeMillis()));
        // insertOrReplace overwrites the stored row when the memo already carries an id present in
        // the table; it returns the row id.
        return getDaoSession().getMemoDao().insertOrReplace(memo);
    }

    public long insertTodo(MemoTodo memoTodo) {
        SystemClock.sleep(1);
        memoTodo.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMemoTodoDao().insert(memoTodo);
    }

    public long insertTodoGroup(MemoTodoGroup group) {
        SystemClock.sleep(1);
        // Same time-based id scheme and pause as insertTodo.
        group.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMemoTodoGroupDao().insert(group);
    }

    public long insertTodoRecord(MemoTodoRecord todoReocrd) {
        // The 1 ms sleep before the time-based id keeps two records made in a row on one thread
        // from getting the same id, so the plain insert does not fail on the primary key.
        SystemClock.sleep(1);
        todoReocrd.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMemoTodoRecordDao().insert(todoReocrd);
    }

    public long insertMemoWidget(MemoWidget memoWidget) {
        memoWidget.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMemoWidgetDao().insert(memoWidget);
    }

    public static MemoTodo getMemoTodo(long groupId, String content, int status, String createData) {
        MemoTodo memoTodo = new MemoTodo();
        memoTodo.groupId = groupId;
        memoTodo.content = content;
        memoTodo.status = status;
        memoTodo.createDate = createData;
        memoTodo.startDate = createData;
        return memoTodo;
    }

    public long insertNoteGroup(NoteGroup entity) {
        // A fresh time id means insertOrReplace adds a new group here instead of replacing one.
        entity.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getNoteGroupDao().insertOrReplace(entity);
    }

    public ArrayList<NoteGroup> getNoteGroups() {
        ArrayList<NoteGroup> result = new ArrayList<>();
        // limit(1) means the list holds at most one group, the one with the latest CreateDate.
        result.addAll(getDaoSession().getNoteGroupDao().queryBuilder()
                .orderDesc(NoteGroupDao.Properties.CreateDate).limit(1).list());
        return result;
    }

    public long insertNote(Note note) {
        // Assigns a new time id, so every call adds a note; the two-argument overload writes a
        // note back under its own id.
        note.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getNoteDao().insertOrReplace(note);
    }

    public long insertNote(Note note, boolean isSync) {
        // Keeps the note's existing id, so a note whose id is already stored replaces that row.
        return getDaoSession().getNoteDao().insertOrReplace(note);
    }

    public void updateNote(Note note) {
        // update matches by key, so the note must already be in the table.
        getDaoSession().getNoteDao().update(note);
    }

    public Note findNoteById(long id) {
        return getDaoSession().getNoteDao().queryBuilder()
                .where(NoteDao.Properties.Id.eq(id))
                .unique();
    }

    public List<Note> getNotes() {
        // Only notes with status 0. No order is set, so rows come back in whatever order the
        // database gives.
        List<Note> list = getDaoSession().getNoteDao()
                .queryBuilder()
                .where(NoteDao.Properties.Status.eq(0))
                .list();
        return list == null ? new ArrayList<>() : list;
    }

    public ArrayList<Note> getNotes(int page, int pagesize) {
        ArrayList<Note> result = new ArrayList<>();
        // Same status-0 filter, newest first, with the same 1-based paging as getMemoTodoRecords.
        result.addAll(getDaoSession().getNoteDao().queryBuilder()
                .where(NoteDao.Properties.Status.eq(0))
                .orderDesc(NoteDao.Properties.CreateDate)
                .offset(pagesize * (page - 1))
                .limit(pagesize).list());
        return result;
    }

    /**
     * 获取Note个数
     */
    public long getNoteSize() {
        // Uses the status-0 filter of getNotes, so it equals the size of that list.
        return getDaoSession().getNoteDao().queryBuilder().where(NoteDao.Properties.Status.eq(0)).count();
    }


    public void deleteNote(long id) {
        // Deletes by key, then the note's items. deleteNoteLogic does the same for a given note,
        // and deleteNotePhysics deletes by entity before the same item cleanup.
        getDaoSession().getNoteDao().deleteByKey(id);
        deleteNoteItemByNoteId(id);
    }

    public void deleteNoteLogic(Note note) {
        getDaoSession().getNoteDao().deleteByKey(note.id);
        deleteNoteItemByNoteId(note.id);
    }

    public void deleteNotePhysics(Note note) {
        getDaoSession().getNoteDao().delete(note);
        deleteNoteItemByNoteId(note.id);
    }

    public void deleteNoteItemByNoteId(long noteId) {
        // Bulk delete of every item of the note; cached item entities stay attached to the
        // session.
        getDaoSession().getNoteItemDao().queryBuilder().where(NoteItemDao.Properties.NoteId.eq(noteId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }


    public long insertNoteItem(NoteItem item) {
        // Time id as in insertNote, so every call adds an item.
        item.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getNoteItemDao().insertOrReplace(item);
    }

    public long insertNoteItem(NoteItem item, boolean isSync) {
        // Writes under the item's own id, replacing a stored item that has that id.
        return getDaoSession().getNoteItemDao().insertOrReplace(item);
    }

    public void updateNoteItem(NoteItem item) {
        getDaoSession().getNoteItemDao().update(item);
    }

    public List<NoteItem> getNoteItems(long noteId) {
        List<NoteItem> list = getDaoSession().getNoteItemDao().queryBuilder()
                .where(NoteItemDao.Properties.NoteId.eq(noteId))
                .list();
        // Empty list instead of null when the note has no items.
        return list == null ? new ArrayList<>() : list;
    }

    public NoteItem getFirstImageNoteItem(long noteId) {
        // Type 1, Sync 1 items of the note, lowest id first; ids set by insertNoteItem are
        // creation times, so that is the earliest such item. Null when none match.
        List<NoteItem> list = getDaoSession().getNoteItemDao().queryBuilder()
                .where(NoteItemDao.Properties.NoteId.eq(noteId)
                        , NoteItemDao.Properties.Type.eq(1)
                        , NoteItemDao.Properties.Sync.eq(1))
                .orderAsc(NoteItemDao.Properties.Id)
                .list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    public Observable<List<NoteItem>> getNeedUploadNoteItems() {
        return Observable.create(new ObservableOnSubscribe<List<NoteItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NoteItem>> observableEmitter) throws Exception {
                // Emits the note items with type 1 and sync 0, the same conditions
                // getNeedUploadImageNums counts for notes; errors give an empty list.
                List<NoteItem> result = new ArrayList<>();
                getDaoSession().clear();
                try {
                    List<NoteItem> items = getDaoSession().getNoteItemDao()
                            .queryBuilder()
                            .where(NoteItemDao.Properties.Type.eq(1),
                                    NoteItemDao.Properties.Sync.eq(0))
                            .list();
                    if (items != null && items.size() > 0) {
                        result.addAll(items);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public long insertDecDay(DecDay day) {
        day.id = Calendar.getInstance().getTimeInMillis();
        // Time-based id, so insertOrReplace adds a new row here.
        return getDaoSession().getDecDayDao().insertOrReplace(day);
    }

    public void updateDecday(DecDay day) {
        getDaoSession().getDecDayDao().update(day);
    }

    public DecDay findDecDayById(long id) {
        // Null when no row has this id.
        return getDaoSession().getDecDayDao().queryBuilder()
                .where(DecDayDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * 分页获取DecDay
     *
     * @param page         页数索引
     * @param numderOfPage 每页数量
     */
    public ArrayList<DecDay> getDecDays(int page, int numderOfPage) {
        // page is 1-based: page 2 with 10 per page skips the first 10 rows. Rows are ordered by
        // OrderNum ascending.
        ArrayList<DecDay> result = new ArrayList<>();
        result.addAll(getDaoSession().getDecDayDao().queryBuilder()
                .orderAsc(DecDayDao.Properties.OrderNum)
                .offset(numderOfPage * (page - 1))
                .limit(numderOfPage).list());
        return result;
    }

    public ArrayList<DecDay> getAllDecDays(){
        ArrayList<DecDay> result = new ArrayList<>();
        // Every row without paging, in the same OrderNum order as getDecDays.
        result.addAll(getDaoSession().getDecDayDao().queryBuilder()
                .orderAsc(DecDayDao.Properties.OrderNum).list());
        return result;
    }

    public void deleteDecDay(long id) {
        getDaoSession().getDecDayDao().deleteByKey(id);
    }

    public Observable<List<DecDay>> getNeedUploadDecDays() {
        return Observable.create(new ObservableOnSubscribe<List<DecDay>>() {
            @Override
            public void subscribe(ObservableEmitter<List<DecDay>> observableEmitter) throws Exception {
                List<DecDay> result = new ArrayList<>();
                getDaoSession().clear();
                try {
                    // Rows with BgType 1 and Sync 0, the same conditions getNeedUploadImageNums
                    // counts for days.
                    List<DecDay> decDays = getDaoSession().getDecDayDao()
                            .queryBuilder()
                            .where(DecDayDao.Properties.BgType.eq(1),
                                    DecDayDao.Properties.Sync.eq(0))
                            .list();
                    if (decDays != null && decDays.size() > 0) {
                        result.addAll(decDays);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    public long insertMemoItem(MemoItem item) {
        // A positive id is kept, so saving an existing item replaces its row. Only a non-positive
        // id gets a fresh time id after the 1 ms pause.
        if (item.id <= 0) {
            SystemClock.sleep(1);
            item.id = Calendar.getInstance().getTimeInMillis();
        }
        return getDaoSession().getMemoItemDao().insertOrReplace(item);
    }

    public List<MemoItem> getMemoItems(long memoId) {
        List<MemoItem> list = getDaoSession().getMemoItemDao().queryBuilder().where(MemoItemDao.Properties.MemoId.eq(memoId)).list();
        return list == null ? new ArrayList<>() : list;
    }

    public void deleteMemoItem(long id) {
        getDaoSession().getMemoItemDao().deleteByKey(id);
    }

    public void deleteMemoItemByMemoId(long memoId) {
        // Bulk delete of all items of the memo, used by both memo delete methods.
        getDaoSession().getMemoItemDao().queryBuilder().where(MemoItemDao.Properties.MemoId.eq(memoId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }

    public Observable<List<MemoItem>> getNeedUploadMemoItem() {
        return Observable.create(new ObservableOnSubscribe<List<MemoItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MemoItem>> observableEmitter) throws Exception {
                List<MemoItem> result = new ArrayList<>();
                getDaoSession().clear();
                try {
                    // Item types 1 and 2 with Sync 0. getFirstImageMemoItem uses the same types
                    // with Sync 1, so an item leaves this list and becomes eligible there once its
                    // Sync turns 1.
                    List<MemoItem> memoItems = getDaoSession().getMemoItemDao()
                            .queryBuilder()
                            .where(MemoItemDao.Properties.Type.in(1, 2),
                                    MemoItemDao.Properties.Sync.eq(0))
                            .list();
                    if (memoItems != null && memoItems.size() > 0) {
                        result.addAll(memoItems);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<Long> getNeedUploadImageNums() {
        return Observable.create(new ObservableOnSubscribe<Long>() {
            @Override
            public void subscribe(ObservableEmitter<Long> observableEmitter) throws Exception {
                // The total is the sum of three counts built with the same conditions as
                // getNeedUploadMemoItem, getNeedUploadDecDays and getNeedUploadNoteItems; for
                // example, 3 memo items, 1 day and 2 note items give 6.
                long result;
                try {
                    getDaoSession().clear();
                    //Memo中的图片+记录个数
                    result = getDaoSession().getMemoItemDao()
                            .queryBuilder()
                            .where(MemoItemDao.Properties.Type.in(1, 2),
                                    MemoItemDao.Properties.Sync.eq(0))
                            .count();


                    //纪念日(Deday)中的图片个数
                    result += getDaoSession().getDecDayDao()
                            .queryBuilder()
                            .where(DecDayDao.Properties.BgType.eq(1),
                                    DecDayDao.Properties.Sync.eq(0))
                            .count();

                    //NoteItem中的图片个数
                    result += getDaoSession().getNoteItemDao()
                            .queryBuilder()
                            .where(NoteItemDao.Properties.Type.eq(1), NoteItemDao.Properties.Sync.eq(0))
                            .count();
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure in any of the three counts reports 0 rather than a partial sum.
                    result = 0;
                }
                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public void updateMemoItem(MemoItem item) {
        getDaoSession().getMemoItemDao().update(item);
    }

    /**
     * 获取第一个Memo图片
     * @return
     */
    public MemoItem getFirstImageMemoItem(long memoId) {
        // Earliest type 1 or 2 item of the memo with Sync 1, by ascending id; null when none
        // match.
        List<MemoItem> list = getDaoSession().getMemoItemDao().queryBuilder()
                .where(MemoItemDao.Properties.MemoId.eq(memoId)
                        , MemoItemDao.Properties.Type.in(1, 2)
                        , MemoItemDao.Properties.Sync.eq(1))
                .orderAsc(MemoItemDao.Properties.Id)
                .list();
        if (list != null && list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }
    }

    //----------------------------------卡片相关-------------------------------------------------

    public ArrayList<MCardGroup> getCardGroups(int page, int numderOfPage) {
        // Detaching every cached group makes the query return new instances, so the counters set
        // below are written to fresh objects and not to ones other screens may hold.
        getDaoSession().getMCardGroupDao().detachAll();
        ArrayList<MCardGroup> result = new ArrayList<>();
        // Status-0 groups, newest first, 1-based paging.
        result.addAll(getDaoSession().getMCardGroupDao().queryBuilder()
                .where(MCardGroupDao.Properties.Status.eq(0))
                .orderDesc(MCardGroupDao.Properties.CreateDate)
                .offset(numderOfPage * (page - 1))
                .limit(numderOfPage).list());

        for (MCardGroup group : result) {
            getPerfectCardGroup(group);
        }

        return result;
    }

    /**
     * Fills the counters of one group from its cards. A new card (difficulty -1) adds to
     * dailyCardsNum only while that is below dayCardNum; any other card adds to reviewCardsNum
     * when more time has passed since its training date than TimeMachine.getTraningInterval gives.
     * Each card also adds to one difficulty counter. Synchronized on the instance, so two threads
     * cannot interleave the zeroing and counting.
     */
    private synchronized void getPerfectCardGroup(final MCardGroup group) {
        // Resetting the lazy lists makes the next getter reload cards and trainings from the
        // database instead of reusing lists loaded earlier.
        group.resetMCardList();
        group.resetMCardTraningList();

        // The counters are zeroed because the same group object may be filled more than once.
        group.dailyCardsNum = 0;
        group.reviewCardsNum = 0;
        group.diffNoneCardsNum = 0;
        group.diffNormalCardsNum = 0;
        group.diffEasyCardsNum = 0;
        group.diffHardCardsNum = 0;

        Calendar taningDateCal = Calendar.getInstance();
        Logger.e("CardGroup", "getPerfectCardGroup:" + group.getMCardList().size());
        for (MCard card : group.getMCardList()) {
            card.resetMCardTraningItemList();
            taningDateCal.setTime(StringUtil.stringToDate(card.getTraningDate()));
            // interval is now minus the card's training date, compared with the card's own
            // threshold from TimeMachine.
            long interval = Calendar.getInstance().getTimeInMillis() - taningDateCal.getTimeInMillis();
            if (card.getDifficulty() == -1) {
                // Example: with dayCardNum 10 and 15 new cards, dailyCardsNum stops at 10 while
                // diffNoneCardsNum reaches 15.
                if (group.dailyCardsNum < group.dayCardNum) {
                    group.dailyCardsNum++;
                }
            } else if (interval > TimeMachine.getTraningInterval(card)) {
                group.reviewCardsNum++;
            }

            // -1:新卡片 1:困难 2:一般 3:简单
            switch (card.getDifficulty()) {
                case -1:
                    group.diffNoneCardsNum++;
                    break;
                case 1:
                    group.diffHardCardsNum++;
                    break;
                case 2:
                    group.diffNormalCardsNum++;
                    break;
                case 3:
                    group.diffEasyCardsNum++;
                    break;
            }

            // If the latest training was today (getDay returns 0), no new cards are due and
            // dailyCardsNum is forced to 0. This runs after each card, so the count ends at 0 even
            // when a later new card raises it again.
            if (group.getMCardTraningList().size() > 0) {
                int days = getDay(group);
                if (days == 0) {
                    group.dailyCardsNum = 0;
                }
            }
        }
    }

    public ArrayList<MCard> getCards(long groupId) {
        // Cards of the group, newest Date first.
        ArrayList<MCard> result = new ArrayList<>();
        result.addAll(getDaoSession().getMCardDao().queryBuilder()
                .where(MCardDao.Properties.GroupId.eq(groupId))
                .orderDesc(MCardDao.Properties.Date)
                .list());
        return result;
    }

    public MCardGroup getCardGroup(long groupId) {
        MCardGroup group = getDaoSession().getMCardGroupDao().queryBuilder()
                .where(MCardGroupDao.Properties.Id.eq(groupId))
                .unique();
        // Detached so the counters getPerfectCardGroup writes stay on this instance and a later
        // query returns a new object.
        getDaoSession().getMCardGroupDao().detach(group);
        getPerfectCardGroup(group);
        return group;
    }

    public MCardGroup getNormalCardGroup(long groupId) {
        MCardGroup group = getDaoSession().getMCardGroupDao().queryBuilder()
                .where(MCardGroupDao.Properties.Id.eq(groupId))
                .unique();
        // Same lookup and detach as getCardGroup, but without computing the counters.
        getDaoSession().getMCardGroupDao().detach(group);
        return group;
    }


    public MCard getCard(long cardId) {
        return getDaoSession().getMCardDao().queryBuilder().where(MCardDao.Properties.Id.eq(cardId)).unique();
    }

    public long quickInsertCard(MCard mCard) {
        // Inserts with the id the card already carries; insertCard assigns a time id instead.
        return getDaoSession().getMCardDao().insert(mCard);
    }

    public long insertCard(MCard mCard) {
        SystemClock.sleep(1);
        mCard.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMCardDao().insert(mCard);
    }

    public long quickInsertCardItem(MCardItem mCardItem) {
        return getDaoSession().getMCardItemDao().insert(mCardItem);
    }

    public long insertCardItem(MCardItem mCardItem) {
        SystemClock.sleep(1);
        mCardItem.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMCardItemDao().insert(mCardItem);
    }

    public void updateCardItem(MCardItem mCardItem) {
        getDaoSession().getMCardItemDao().update(mCardItem);
    }

    public long insertCardGroup(MCardGroup mCardGroup) {
        // No pause before the clock read here, unlike insertCard.
        mCardGroup.id = Calendar.getInstance().getTimeInMillis();
        return getDaoSession().getMCardGroupDao().insert(mCardGroup);
    }

    public void updateCardGroup(MCardGroup mCardGroup) {
        getDaoSession().getMCardGroupDao().update(mCardGroup);
    }

    public void updateMCard(MCard mCard) {
        getDaoSession().getMCardDao().update(mCard);
    }

    /**
     * 删除卡组同时把卡组下的卡片同步删除
     *
     * @param deleteCardGroup
     */
    public void delteCardGroup(MCardGroup deleteCardGroup) {
        // Walks the group's loaded card and training lists and deletes children before parents:
        // each card's items, then the card; each training's items, then the training; the group
        // last. Only rows reached through these lists are deleted.
        for (MCard card : deleteCardGroup.getMCardList()) {
            for (MCardItem item : card.getMCardItemList()) {
                getDaoSession().getMCardItemDao().delete(item);
            }
            getDaoSession().getMCardDao().delete(card);
        }

        for (MCardTraning traning : deleteCardGroup.getMCardTraningList()) {
            for (MCardTraningItem traningItem : traning.getMCardTraningItemList()) {
                getDaoSession().getMCardTraningItemDao().delete(traningItem);
            }
            getDaoSession().getMCardTraningDao().delete(traning);
        }

        getDaoSession().getMCardGroupDao().delete(deleteCardGroup);
    }

    /**
     * 删除卡片
     *
     * @param card
     */
    public void deletCard(MCard card) {

        // The card's items and training items go first, then the card itself; the group's
        // MCardTraning records stay.
        for (MCardItem item : card.getMCardItemList()) {
            getDaoSession().getMCardItemDao().delete(item);
        }
        for (MCardTraningItem traningItem : card.getMCardTraningItemList()) {
            getDaoSession().getMCardTraningItemDao().delete(traningItem);
        }

        getDaoSession().getMCardDao().delete(card);
    }

    public Observable<List<MCard>> getReviewCards(final Long groupId) {
        Observable<List<MCard>> observable = Observable.create(new ObservableOnSubscribe<List<MCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MCard>> observableEmitter) throws Exception {
                // No scheduler is set, so the query runs on whatever thread subscribes. It keeps
                // non-new cards whose time since training exceeds TimeMachine's threshold, the
                // same test that yields reviewCardsNum in getPerfectCardGroup, ordered by
                // difficulty and then oldest training date.
                List<MCard> cards = getDaoSession().getMCardDao().queryBuilder()
                        .where(MCardDao.Properties.GroupId.eq(groupId))
                        .orderAsc(MCardDao.Properties.Difficulty, MCardDao.Properties.TraningDate)
                        .list();
                List<MCard> result = new ArrayList<>();
                Calendar taningDateCal = Calendar.getInstance();
                for (MCard card : cards) {
                    card.resetMCardTraningItemList();

                    taningDateCal.setTime(StringUtil.stringToDate(card.getTraningDate()));
                    long interval = Calendar.getInstance().getTimeInMillis() - taningDateCal.getTimeInMillis();
                    //新卡片不算复习卡片
                    if (card.getDifficulty() != -1 && interval > TimeMachine.getTraningInterval(card)) {
                        result.add(card);
                    }
                }
                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        });

        return observable;
    }

    /**
     * 获取需要记忆的卡片集合
     *
     * @param groupId
     * @return
     */
    public Observable<List<MCard>> getNewCardsNeedMemory(final Long groupId) {

        Observable<List<MCard>> observable = Observable.create(new ObservableOnSubscribe<List<MCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MCard>> observableEmitter) throws Exception {
                // Uses getNormalCardGroup, so no counters are computed. New cards are offered when
                // the group has never been trained or its latest training was on another day; when
                // it was today the list is empty, matching the rule that sets dailyCardsNum to 0
                // in getPerfectCardGroup.
                MCardGroup group = getNormalCardGroup(groupId);
                List<MCard> result = new ArrayList<>();
                if (group.getMCardTraningList().size() > 0) {
                    int days = getDay(group);
                    if (days != 0) {
                        //最近一次训练不在今天时才加入新卡片
                        result.addAll(getNewCards(group));
                    }
                } else {
                    //第一天设置
                    result.addAll(getNewCards(group));
                }

                observableEmitter.onNext(result);
                observableEmitter.onComplete();
            }
        });
        return observable;
    }

    /**
     * Takes the last entry of the group's training list and returns the number of days between its
     * date and now, made non-negative by Math.abs. The list must not be empty; both callers check
     * its size first.
     */
    private int getDay(MCardGroup group) {
        Date start = StringUtil.stringToDate(group.getMCardTraningList().get(group.getMCardTraningList().size() - 1).getTraningDate());
        int days = DateHelper.dayInterval(DateHelper.millisecondInterval(DateHelper.converToDate(DateHelper.converToString(start))));
        return Math.abs(days);
    }

    /**
     * At most dayCardNum cards with difficulty -1. There is no order clause, so which new cards
     * come first is up to the database.
     */
    private List<MCard> getNewCards(MCardGroup group) {
        List<MCard> newCards = getDaoSession().getMCardDao().queryBuilder()
                .where(MCardDao.Properties.GroupId.eq(group.id),
                        MCardDao.Properties.Difficulty.eq(-1))
                .limit(group.dayCardNum).list();
        return newCards == null ? new ArrayList<>() : newCards;
    }

    public Observable<List<MCard>> getStrengthenCards(final MCardGroup mCardGroup) {
        Observable<List<MCard>> observable = Observable.create(new ObservableOnSubscribe<List<MCard>>() {
            @Override
            public void subscribe(ObservableEmitter<List<MCard>> observableEmitter) throws Exception {
                // Cards sorted by ascending difficulty (-1 new, 1 hard, 2 normal, 3 easy), so the
                // first dayCardNum cards favour new and then hard ones; this runs on the
                // subscriber's thread.
                List<MCard> cards = getDaoSession().getMCardDao().queryBuilder()
                        .where(MCardDao.Properties.GroupId.eq(mCardGroup.id))
                        .orderAsc(MCardDao.Properties.Difficulty)
                        .limit(mCardGroup.dayCardNum)
                        .list();
                observableEmitter.onNext(cards == null ? new ArrayList<MCard>() : cards);
                observableEmitter.onComplete();
            }
        });
        return observable;
    }

    /**
     * 保存背诵记录
     * @param mCardTraning
     * @param taningItems
     * @return
     */
    public Observable<Boolean> saveTraningRecord(final MCardTraning mCardTraning, final List<MCardTraningItem> taningItems) {

        Observable<Boolean> observable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> observableEmitter) throws Exception {

                // insertOrReplace returns the training's row id, and each item is linked to it
                // through setTraningId before its own insert.
                long traningId = getDaoSession().getMCardTraningDao().insertOrReplace(mCardTraning);

                // Each item is a separate plain insert. An exception partway reaches the
                // subscriber as onError after the training row and the earlier items are already
                // written.
                for (MCardTraningItem item : taningItems) {
                    item.setTraningId(traningId);
                    getDaoSession().getMCardTraningItemDao().insert(item);
                }

                observableEmitter.onNext(true);
                observableEmitter.onComplete();
            }
        });
        return observable;
    }

    //----------------------------------系统相关-------------------------------------------------

    public Reminder getReminder(long ownerId, int type) {
        // Null when no reminder matches both the owner and the type.
        return getDaoSession().getReminderDao().queryBuilder()
                .where(ReminderDao.Properties.OwnerId.eq(ownerId),
                        ReminderDao.Properties.Type.eq(type))
                .unique();
    }

    public long insertReminder(Reminder reminder) {
        // A positive id is kept, so saving an existing reminder through this method replaces its
        // row; a non-positive id gets a time-based one.
        if (reminder.id <= 0) {
            reminder.id = Calendar.getInstance().getTimeInMillis();
        }
        return getDaoSession().getReminderDao().insertOrReplace(reminder);
    }

    public void deleteReminder(Reminder reminder) {
        getDaoSession().getReminderDao().delete(reminder);
    }

    public void updateReminder(Reminder reminder) {
        // update matches by key, so the reminder must already be stored.
        getDaoSession().getReminderDao().update(reminder);
    }
}
