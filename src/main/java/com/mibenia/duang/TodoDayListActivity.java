/*
 * Shows the to-do items of one day, grouped under their list headers, and lets the user add, edit,
 * complete, reorder, swipe-delete and time them. The static start methods pass a list, a day
 * string and an optional auto-add flag as extras. onCreate resolves the list and the day, then
 * initView builds the RecyclerView adapter chain and starts the first load. Loading queries on an
 * IO thread and refills the shared items list on the main thread; add, edit, complete, the
 * hide-done toggle and the detail-change event all end in resetData, which reloads. New items come
 * from the inline add view or from a speech recognition dialog whose text result goes into doAdd,
 * and deletions are written at once with a snackbar undo that re-inserts the item and its
 * reminder.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.aip.asrwakeup3.core.recog.MyRecognizer;
import com.baidu.aip.asrwakeup3.core.recog.listener.ChainRecogListener;
import com.baidu.aip.asrwakeup3.core.recog.listener.MessageStatusRecogListener;
import com.baidu.voicerecognition.android.ui.BaiduASRDigitalDialog;
import com.baidu.voicerecognition.android.ui.DigitalDialogInput;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.animator.GeneralItemAnimator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator;
import com.h6ah4i.android.widget.advrecyclerview.decoration.SimpleListDividerDecorator;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.h6ah4i.android.widget.advrecyclerview.touchguard.RecyclerViewTouchActionGuardManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.mibenia.duang.adapter.MemoTodoDayAdapter;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.Reminder;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.event.EventMemoTodoDetailChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.ui.time.TimingActivity;
import com.mibenia.duang.ui.todo.TodoDetailActivity;
import com.mibenia.duang.util.CalendarReminderUtils;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.UiHandler;
import com.mibenia.duang.view.AddTodoView;
import com.mibenia.duang.view.AdjustSizeLinearLayout;
import com.mibenia.duang.view.MyHeaderFooterAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodoDayListActivity extends BaseActivity {
    /**
     * Extra keys shared by the start methods and onCreate; the three-argument start never puts
     * DOADD, so onCreate reads it as false.
     */
    private static final String GROUP = "group";

    private static final String DOADD = "doAdd";
    private static final String DATE = "date";

    private SmartRefreshLayout refreshLayout;

    private FloatingActionButton fabAdd;
    private RecyclerView rvTodo;
    /**
     * Backing list of the adapter, holding list header objects each followed by their to-do items;
     * setDatas refills it in place, so the adapter keeps the same reference.
     */
    private Items items;
    protected MyRecognizer myRecognizer;
    private ChainRecogListener chainRecogListener;
    /**
     * Set true when the recognition dialog is launched and cleared at the start of
     * onActivityResult, which then releases the recognizer.
     */
    protected boolean running = false;
    private DigitalDialogInput input;


    private LinearLayoutManager mLayoutManager;

    private MemoTodoDayAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    private MemoTodo currentMemoTodo;
    private MemoTodoGroup currentMemoTodoGroup;
    private AddTodoView addTodoView;
    private AdjustSizeLinearLayout adjustSizeLinearLayout;
    private TextView tvEmptyTip;
    private CoordinatorLayout coordinatorLayout;
    private View transView;
    private List<MemoTodoGroup> memoTodoGroupList;

    private MemoTodo currentDeleteMemoTodo;
    /**
     * Chooses the branch in doAdd: true after an item row is tapped for editing, false after the
     * add button, the long press or startAdd.
     */
    private boolean isInEdit = false;
    private int currentDeleteMemoTodoPosition;
    /**
     * Holds the list chosen in the add view only while doAdd runs, then is reset to
     * currentMemoTodoGroup.
     */
    private MemoTodoGroup seletecMemoTodoGroup;
    private int currentPosition;
    private Map<String, com.haibin.calendarview.Calendar> mSchemes;
    /**
     * The day being shown; onCreate sets it from the date extra, and every query, completion
     * record and new item's start date uses it.
     */
    private Calendar currentCalendar = Calendar.getInstance();

    private MyHeaderFooterAdapter myHeaderFooterAdapter;
    /**
     * Mirrors the stored hide-done preference; the menu toggle flips both together, and setDatas
     * passes it to the query.
     */
    private boolean isHideDone = false;

    private boolean isDoAdd = false;
    /**
     * Token for the delayed auto-add post, so onDestroy can remove the post if the screen closes
     * before the delay ends.
     */
    private String addStartHandleToken = "addStartHandleToken";
    private CompositeDisposable compositeDisposable;
    Disposable disposable;

    public static void start(Context context, MemoTodoGroup memoTodoGroup, String day) {
        Intent intent = new Intent(context, TodoDayListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(GROUP, memoTodoGroup);
        bundle.putString(DATE, day);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * Same as the other start, plus the flag that makes initView open the add view automatically
     * once the screen is up.
     */
    public static void start(Context context, MemoTodoGroup memoTodoGroup, String day, boolean isDoAdd) {
        Intent intent = new Intent(context, TodoDayListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(GROUP, memoTodoGroup);
        bundle.putString(DATE, day);
        bundle.putBoolean(DOADD, isDoAdd);

        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before initView because setDatas adds its subscription to it.
        compositeDisposable = new CompositeDisposable();
        // Registered before the early finish path, so the unregister in onDestroy has a matching
        // registration even when no list exists.
        EventBus.getDefault().register(TodoDayListActivity.this);

        // Read before the first load so that setDatas already applies it.
        isHideDone = pm.getIsHideDone();

        setContentView(R.layout.activity_todo_day_list);
        currentMemoTodoGroup = (MemoTodoGroup) getIntent().getSerializableExtra(GROUP);
        currentCalendar.setTime(TodoUtils.getDate(getIntent().getStringExtra(DATE)));
        isDoAdd = getIntent().getBooleanExtra(DOADD, false);

        // With no list in the extras, the first stored list is used and also becomes the selection
        // default; with no stored lists at all, the screen shows a notice and finishes without
        // building any views.
        memoTodoGroupList = DBManager.getInstance().getMemoTodoGroups();
        if (currentMemoTodoGroup == null && memoTodoGroupList.size() > 0) {
            currentMemoTodoGroup = memoTodoGroupList.get(0);
            seletecMemoTodoGroup = currentMemoTodoGroup;
        }
        if (currentMemoTodoGroup != null) {

            initView();
            mSchemes = new HashMap<>();


        } else {
            ToastUtils.showToast(mActivity, "你还没创建清单，请先创建一个哦~");
            finish();
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        KeyBoardUtils.hideInputMethod(this);
    }

    private void initView() {

        // Day offset between the shown day and today, both formatted with the same pattern;
        // offsets 0, -1 and 1 get relative-day titles, and any other offset, such as 5, shows
        // month and day.
        int currentInt = TodoUtils.getDaySpace(TodoUtils.SDF.format(currentCalendar.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
        if (currentInt == 0) {
            setTitle("今天");
        } else if (currentInt == -1) {
            setTitle("昨天");
        } else if (currentInt == 1) {
            setTitle("明天");
        } else {
            setTitle((new SimpleDateFormat("MM月dd日")).format(currentCalendar.getTime()));
        }

        // The inline add view reports finished input through this listener into doAdd, which
        // handles both new items and edits.
        addTodoView = (AddTodoView) findViewById(R.id.include_add_todo);
        addTodoView.setOperationListener(new AddTodoView.OperationListener() {
            @Override
            public void addTodo(MemoTodo addedMemoTodo, MemoTodoGroup addedMemoTodoGroup) {
                doAdd(addedMemoTodo, addedMemoTodoGroup);
            }
        });
        tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);

        addTodoView.initData(this, currentMemoTodoGroup);
        adjustSizeLinearLayout = (AdjustSizeLinearLayout) findViewById(R.id.all_content);
        transView = findViewById(R.id.trans_view);

        rvTodo = (RecyclerView) findViewById(R.id.rv_todo);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);

        // Drag & Drop, Swiping, Animation Setup Start
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();

        // Shadow drawn under a row while it is being dragged.
        NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3);


        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(drawable);


        // Dragging starts only on a long press, not on plain movement, so a short swipe is left to
        // the swipe manager.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();



        // setDatas is asynchronous and delivers its result to the main thread after initView
        // returns, so mAdapter already exists when onNext notifies it, and the empty check further
        // down first sees an empty list.
        items = new Items();
        setDatas();

        mAdapter = new MemoTodoDayAdapter(items, this);
        mWrappedAdapter = mAdapter;
        // The base adapter is wrapped for dragging and then for swiping, and the header/footer
        // adapter wraps the result; onDestroy releases this chain through mWrappedAdapter.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);      // wrap for dragging

        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);      // wrap for swiping

        final GeneralItemAnimator animator = new DraggableItemAnimator();

        // Disable the change animation in order to make turning back animation of swiped item works properly.
        animator.setSupportsChangeAnimations(false);

        myHeaderFooterAdapter = new MyHeaderFooterAdapter(mWrappedAdapter);

        rvTodo.setLayoutManager(mLayoutManager);
        rvTodo.setAdapter(myHeaderFooterAdapter);
        rvTodo.setItemAnimator(animator);

        if (!supportsViewElevation()) {
            rvTodo.addItemDecoration(new ItemShadowDecorator((NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z1)));
        }
        rvTodo.addItemDecoration(new SimpleListDividerDecorator(ContextCompat.getDrawable(this, R.drawable.list_divider_h), true));

        // NOTE:
        // The initialization order is very important! This order determines the priority of touch event handling.
        //
        // priority: TouchActionGuard > Swipe > DragAndDrop
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(rvTodo);
        mRecyclerViewSwipeManager.attachRecyclerView(rvTodo);
        mRecyclerViewDragDropManager.attachRecyclerView(rvTodo);


        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAdd();
            }
        });
        // A long press on the add button leads to voice input; isInEdit is cleared so the
        // recognized text is added as a new item in doAdd.
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 默认新增日程
                isInEdit = false;
                grandAudioPermission();
                // Returning true consumes the long press, so the click listener does not fire
                // after it.
                return true;
            }
        });


        /* 禁止刷新 */
        refreshLayout.setEnableRefresh(false);

        /* 禁止加载更多 */
        refreshLayout.setEnableLoadMore(false);

        mAdapter.setEventListener(new MemoTodoDayAdapter.EventListener() {
            @Override
            public void onItemSwipeRemoved(int position, MemoTodo memoTodo) {
                updateView();

                PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                    @Override
                    public void success() {
                        deleteMemoTodo(position, memoTodo);
                    }

                    @Override
                    public void fail() {
                        items.add(position, memoTodo);
                        mAdapter.notifyDataSetChanged();
                        updateView();
                    }
                });
            }


            @Override
            public void onItemComplite(MemoTodo currentMemoTodo) {
                // Status 0 here means the item has just been marked not done, so every completion
                // record of this item for the shown day is deleted. Otherwise the execution and
                // update dates are set to the shown day and one record is inserted, with the
                // current time as creation date and the shown day as execution date. Both paths
                // reload.
                if (currentMemoTodo.status == 0) {
                    // 撤销完成：需要删除当天相关的完成记录
                    List<MemoTodoRecord> memoTodoRecords = DBManager.getInstance().getMemoTodoRecords(currentMemoTodo.id, TodoUtils.SDF.format(currentCalendar.getTime()));
                    for (MemoTodoRecord memoTodoRecord : memoTodoRecords) {
                        DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().delete(memoTodoRecord);
                    }
                    currentMemoTodo.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    DBManager.getInstance().getDaoSession().getMemoTodoDao().update(currentMemoTodo);
                    resetData();
                } else {

                    currentMemoTodo.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    currentMemoTodo.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    DBManager.getInstance().getDaoSession().getMemoTodoDao().update(currentMemoTodo);
                    MemoTodoRecord memoTodoRecord = new MemoTodoRecord();
                    memoTodoRecord.todoId = currentMemoTodo.id;
                    memoTodoRecord.content = currentMemoTodo.content;
                    memoTodoRecord.createDate = StringUtil.converToString(new Date());
                    memoTodoRecord.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    DBManager.getInstance().insertTodoRecord(memoTodoRecord);


                    resetData();
                }
            }

            @Override
            public void onItemViewClicked(int positon, MemoTodo memoTodo) {
                // Remembers the tapped item and switches the current list to the item's own list
                // before opening the detail screen; the detail screen's change event later
                // triggers resetData, which stores that list's id.
                isInEdit = true;
                // 编辑日程
                currentPosition = positon;
                currentMemoTodo = memoTodo;
                currentMemoTodoGroup = currentMemoTodo.memoTodoGroup;
                TodoDetailActivity.start(mActivity, memoTodo, TodoUtils.getDateString(currentCalendar.getTime()));

            }

            @Override
            public void onItemDragStart() {
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onItemDragEnd(int fromPosition, int toPosition) {
                // Only rows between the two positions change index, so only they get orderNum set
                // to their index in items; for example, a drag from 5 to 2 rewrites positions 2,
                // 3, 4 and 5.
                int start, end;
                if (fromPosition > toPosition) {
                    start = toPosition;
                    end = fromPosition;
                } else {
                    start = fromPosition;
                    end = toPosition;
                }
                // 更新中间项的位置

                for (int i = start; i <= end; i++) {
                    MemoTodo memoTodo = (MemoTodo) items.get(i);
                    memoTodo.orderNum = i;
                    DBManager.getInstance().getDaoSession().getMemoTodoDao().update(memoTodo);
                }
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onItemSwipeClock(int positon, MemoTodo todo) {
                // A stored timing id of -1 lets any item start timing; any other id lets only the
                // item with that same id open the timer, and every other item shows a notice
                // instead.
                long timingInvestId = pm.getTimingInvestId();
                if (timingInvestId != -1 && timingInvestId != todo.getId()) {
                    ToastUtils.showToast(mActivity, "不可以一心二用哦...");
                } else {
                    TimingActivity.start(mActivity, todo.getId(), false);
                }

            }
        });
        adjustSizeLinearLayout.setSoftKeyBoardListener(new AdjustSizeLinearLayout.SoftkeyBoardListener() {
            @Override
            public void keyBoardVisable(int height) {
                showHideAddToeoView(false);
                addTodoView.updateTvRepeat();
            }

            @Override
            public void keyBoardInvisable(int height) {
                // 避免在showDialog时（如选择日期等）出现和软件盘弹起的冲突，保持还是显示addTodoView
                if (addTodoView.isNoDialogShowing()) {
                    addTodoView.reInit();
                    showHideAddToeoView(true);
                }
            }
        });
        // Tapping the dimmed overlay dismisses the keyboard, clears the add view and hides the
        // overlay.
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyBoardUtils.hideInputMethod(TodoDayListActivity.this);
                addTodoView.reInit();
                transView.setVisibility(View.GONE);
            }
        });

        if (items.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }

        myHeaderFooterAdapter.addFooterItem();

        // Auto-add waits 500 ms and is posted under the token so that onDestroy can cancel it.
        if (isDoAdd) {
            UiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startAdd();
                }
            }, addStartHandleToken, 500);
        }

    }

    /**
     * Deletes at once rather than when the snackbar closes; the reminder is read first so the undo
     * action still has it after the delete. Undo inserts the item as a new row, points the saved
     * reminder at the new id, re-creates its calendar event and puts the item back at its old list
     * position.
     */
    private void deleteMemoTodo(final int position, final MemoTodo memoTodo) {
        final Reminder recentReminder = DBManager.getInstance().getReminder(memoTodo.id, 0);
        DBManager.getInstance().deleteMemoTodo(memoTodo.id);
        currentDeleteMemoTodo = memoTodo;
        currentDeleteMemoTodoPosition = position;

        Snackbar.make(coordinatorLayout, "正在删除中...", Snackbar.LENGTH_LONG)
                .setAction("撤销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Code to undo the user's last action
                        if (currentDeleteMemoTodo != null) {
                            // Insertion yields a new id, so the reminder's owner is set to it
                            // before the reminder is saved.
                            long newId = DBManager.getInstance().insertTodo(currentDeleteMemoTodo);

                            // 如果有提醒，则一并恢复提醒和日历事件
                            if (recentReminder != null) {
                                recentReminder.ownerId = newId;
                                DBManager.getInstance().insertReminder(recentReminder);
                                CalendarReminderUtils.addCalendarEvent(mActivity, recentReminder.title, recentReminder.content, CalendarReminderUtils.getStartTime(currentDeleteMemoTodo, recentReminder), recentReminder.priDay, CalendarReminderUtils.getFreq(currentDeleteMemoTodo.repeatRule));
                            }
                            items.add(currentDeleteMemoTodoPosition, currentDeleteMemoTodo);
                            mAdapter.notifyDataSetChanged();
                            updateView();
                            // Cleared so the undo cannot restore the same item twice.
                            currentDeleteMemoTodo = null;
                            EventBus.getDefault().post(new EventSizeChange(1));
                        }
                    }
                }).show();


        // A size-change event is posted for the delete here and again from the undo action.
        EventBus.getDefault().post(new EventSizeChange(1));
    }

    /**
     * Opens the inline add view for a new item and raises the keyboard; the keyboard listener then
     * shows the overlay.
     */
    private void startAdd() {
        isInEdit = false;
        addTodoView.startAdd(null);
        addTodoView.showSoftBoard();
        addTodoView.setVisibility(View.VISIBLE);
        fabAdd.hide();
    }


    /**
     * Voice input starts only on Android 6.0 and above; the dialog calls start either after the
     * chosen permissions are granted or when it has nothing to ask, and closing it does nothing.
     */
    private void grandAudioPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsDialog permissionsDialog = new PermissionsDialog(this, PermissionsDialog.getVoiceRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
                @Override
                public void onRequestPermission(List<PermissionInfo> permissionInfos) {
                    PermissionsManager.processChoosePermissions(TodoDayListActivity.this, permissionInfos,
                            new SimplePermissionsResultCallBack() {
                                @Override
                                public void onGrantedSuccess() {
                                    start();
                                }
                            });

                }

                @Override
                public void onClickClose() {

                }


                @Override
                public void onNoNeedShow() {
                    start();
                }
            });
            permissionsDialog.show();
        }
    }

    /**
     * 加载当天的待办，并按清单分组
     */
    private void setDatas() {


        // Builds the flat list on an IO thread: a header is inserted before the first item and
        // again whenever groupId differs from the last header, so items of lists A, A, B give A,
        // a1, a2, B, b1, and the query order decides how often a header repeats. Each item also
        // gets its header object attached.
        Observable.create(new ObservableOnSubscribe<Items>() {
            @Override
            public void subscribe(ObservableEmitter<Items> e) throws Exception {
                Items items = new Items();

                List<MemoTodo> memoTodos = DBManager.getInstance().getMemoTodos(TodoDayListActivity.this, currentCalendar, isHideDone);
                if (memoTodos.size() > 0) {
                    MemoTodoGroup currentGroup = DBManager.getInstance().getMemoTodoGroup(memoTodos.get(0).groupId);
                    items.add(currentGroup);
                    for (MemoTodo memoTodo : memoTodos) {
                        // Once a lookup returns null this condition stays false, so no further
                        // headers are added and the remaining items get a null list.
                        if (currentGroup != null && memoTodo.groupId != currentGroup.id) {
                            currentGroup = DBManager.getInstance().getMemoTodoGroup(memoTodo.groupId);
                            items.add(currentGroup);
                        }
                        memoTodo.memoTodoGroup = currentGroup;
                        items.add(memoTodo);

                    }

                }
                e.onNext(items);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Items>() {


                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    // Runs on the main thread, refills the shared list in place, then redraws and
                    // updates the empty tip; errors are ignored, which leaves the previous list on
                    // screen.
                    @Override
                    public void onNext(Items data) {
                        items.clear();
                        items.addAll(data);
                        mAdapter.notifyDataSetChanged();
                        updateView();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void doAdd(MemoTodo addedMemoTodo, MemoTodoGroup addedMemoTodoGroup) {
        seletecMemoTodoGroup = addedMemoTodoGroup;
        if (isInEdit) {
            isInEdit = false;
            addedMemoTodo.updateDate = StringUtil.converToString(new Date());
            addedMemoTodo.groupId = seletecMemoTodoGroup.id;
            DBManager.getInstance().getDaoSession().getMemoTodoDao().update(addedMemoTodo);

            resetData();
        } else {
            addedMemoTodo.groupId = addedMemoTodoGroup.id;
            addedMemoTodo.startDate = StringUtil.converToString(currentCalendar.getTime());
            long id = DBManager.getInstance().insertTodo(addedMemoTodo);
            addedMemoTodo.id = id;

            EventBus.getDefault().post(new EventSizeChange(1));
            if (TodoUtils.needShow(this, currentCalendar, addedMemoTodo, isHideDone)) {
                resetData();
            }
        }
        // The selection returns to the screen's own list after each add or edit.
        seletecMemoTodoGroup = currentMemoTodoGroup;
        currentMemoTodo = addedMemoTodo;
    }


    @Override
    public void onPause() {
        // A drag in progress is cancelled before the activity leaves the foreground.
        mRecyclerViewDragDropManager.cancelDrag();
        KeyBoardUtils.hideInputMethod(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        // Posted before teardown so that other screens can refresh once this one closes.
        EventBus.getDefault().post(new EventMemoTodoChange());
        super.onDestroy();
        // Disposing stops a pending load from touching views after they are released.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager.release();
            mRecyclerViewDragDropManager = null;
        }

        if (mRecyclerViewSwipeManager != null) {
            mRecyclerViewSwipeManager.release();
            mRecyclerViewSwipeManager = null;
        }

        if (mRecyclerViewTouchActionGuardManager != null) {
            mRecyclerViewTouchActionGuardManager.release();
            mRecyclerViewTouchActionGuardManager = null;
        }

        // The RecyclerView drops its adapter before the wrapped adapter chain is released.
        if (rvTodo != null) {
            rvTodo.setItemAnimator(null);
            rvTodo.setAdapter(null);
            rvTodo = null;
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter);
            mWrappedAdapter = null;
        }
        mAdapter = null;
        mLayoutManager = null;

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Removes the pending auto-add post if the screen closes within its delay.
        UiHandler.remove(addStartHandleToken);
        EventBus.getDefault().unregister(TodoDayListActivity.this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.todo_day_list_menu, menu);
        // The check mark follows the stored hide-done preference each time the menu is built.
        menu.findItem(R.id.action_hide_done).setChecked(pm.getIsHideDone());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            KeyBoardUtils.hideInputMethod(this);
            TodoDayListActivity.this.finish();
            return true;
        } else if (id == R.id.action_share) {
            // Builds one line per row: a header becomes its list name between dashes, and an item
            // gets one mark for status 0 and the other mark for any other status; a header and two
            // items give three lines.
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof MemoTodo) {
                    MemoTodo memoTodo = (MemoTodo) items.get(i);
                    if (memoTodo.status == 0) {
                        stringBuilder.append("✗");
                    } else {
                        stringBuilder.append("✓");
                    }
                    stringBuilder.append(memoTodo.content);
                } else {
                    MemoTodoGroup memoTodoGroup = (MemoTodoGroup) items.get(i);
                    stringBuilder.append("-" + memoTodoGroup.content + "-");
                }
                stringBuilder.append("\n");
            }
            share(stringBuilder.toString());
        } else if (id == R.id.action_hide_done) {
            // 隐藏或显示已完成任务
            if (isHideDone) {
                isHideDone = false;
                item.setChecked(false);
            } else {
                isHideDone = true;
                item.setChecked(true);
            }
            pm.setIsHideDone(isHideDone);
            resetData();

        } else if (id == R.id.action_history) {
            IntentUtil.startActivity(this, TodoRecordActivity.class, null);
        }


        // Every menu item is reported as handled, including ids not listed above.
        return true;
    }

    /**
     * Also enables the up arrow, which onOptionsItemSelected handles by finishing.
     */
    private void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Stores the screen's list id as the current list before reloading; currentMemoTodoGroup must
     * be set when this is called.
     */
    public void resetData() {
        // 同时更新currentId
        pm.setCurrentTodoGroupId(currentMemoTodoGroup.id);

        setDatas();
    }


    /**
     * Plain-text send intent offered through a chooser, with the built list as its text.
     */
    private void share(String content) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
        sendIntent.putExtra(Intent.EXTRA_TEXT, content);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(sendIntent, "Share"));
    }


    private boolean supportsViewElevation() {
        return true;
    }


    private void updateView() {
        if (items.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }

    }

    /**
     * isShow refers to the floating button: true hides the overlay and the add view and shows the
     * button, and false does the reverse.
     */
    public void showHideAddToeoView(boolean isShow) {
        transView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        addTodoView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        if (isShow) {
            fabAdd.show();
        } else {
            fabAdd.hide();
        }
    }

    /**
     * Fired when an item changes elsewhere, for example after editing in the detail screen; it
     * reloads the day's list.
     */
    @Subscribe
    public void onEvent(EventMemoTodoDetailChange eventMemoTodoDetailChange) {
        resetData();
    }


    /**
     * 集成第三方语音识别
     */
    protected void start() {

        // A new recognizer is built for each launch; request code 2 ties the dialog's result to
        // onActivityResult, and running marks the dialog as live until then. A runtime failure
        // only prints a stack trace and opens no dialog.
        try {
            initAsr();

            Map<String, Object> outParams = new HashMap<String, Object>();
            // Options handed unchanged to the dialog input.
            outParams.put("accept-audio-volume", false);
            outParams.put("vad.endpoint-timeout", 0);

            input = new DigitalDialogInput(myRecognizer, chainRecogListener, outParams);


            // 将监听接入
            BaiduASRDigitalDialog.setInput(input);

            Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            running = true;
            startActivityForResult(intent, 2);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void initAsr() {

        // Two status listeners are created: one goes to the recognizer's constructor, and the
        // other sits inside the chain listener, which then becomes the recognizer's event
        // listener.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, listener);

        chainRecogListener = new ChainRecogListener(); // 可以增加自己的回调
        chainRecogListener.addListener(new MessageStatusRecogListener(null));
        myRecognizer.setEventListener(chainRecogListener);


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // running is cleared first, so the release below runs after every result whenever a
        // recognizer exists, whatever the request code.
        running = false;
        if (requestCode == 2) {
            String text = "";
            if (resultCode == RESULT_OK) {
                // Only the first recognition result is used; a missing or empty list leaves text
                // empty, and then nothing is added.
                ArrayList results = data.getStringArrayListExtra("results");

                if (results != null && results.size() > 0) {
                    text += results.get(0);
                }
                if(!TextUtils.isEmpty(text)){
                    // The recognized text becomes a new item in the screen's list, with repeatType
                    // and status 0, and goes through the add path of doAdd because the long press
                    // cleared isInEdit.
                    MemoTodo memoTodo = new MemoTodo();
                    memoTodo.content = text;
                    memoTodo.repeatType = 0;
                    memoTodo.status = 0;
                    memoTodo.createDate = StringUtil.converToString(new Date());

                    doAdd(memoTodo, currentMemoTodoGroup);
                }


            }
        }
        if (!running && myRecognizer != null) {
            // 识别结束后释放识别资源
            try {
                myRecognizer.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }
}
