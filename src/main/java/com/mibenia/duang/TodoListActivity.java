package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import com.haibin.calendarview.CalendarView;
import com.mibenia.duang.adapter.MemoTodoAdapter;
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
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TodoListActivity extends BaseActivity {
    /**
     * Extra key under which start() stores the group and onCreate reads it back.
     */
    private static final String GROUP = "group";
    private RecyclerView rvTodo;
    private FloatingActionButton fabAdd;
    private SmartRefreshLayout refreshLayout;
    private RecyclerViewDragDropManager mRecyclerViewDragDropManager;
    private RecyclerViewSwipeManager mRecyclerViewSwipeManager;
    private RecyclerViewTouchActionGuardManager mRecyclerViewTouchActionGuardManager;

    private AddTodoView addTodoView;
    private MemoTodoGroup currentMemoTodoGroup;
    private ArrayList<MemoTodo> memoTodos;
    private MyHeaderFooterAdapter myHeaderFooterAdapter;
    private MemoTodoAdapter mAdapter;
    private RecyclerView.Adapter mWrappedAdapter;
    private LinearLayoutManager mLayoutManager;
    private CoordinatorLayout coordinatorLayout;
    private boolean isInEdit = false;//添加到详情页面编辑
    private TextView tvEmptyTip;
    private MemoTodo currentMemoTodo;
    /**
     * Adapter index of the row last opened for editing; doAdd uses it to refresh or drop that row.
     */
    private int currentPosition;
    private boolean isHideDone = false;
    private List<MemoTodoGroup> memoTodoGroupList;
    private AdjustSizeLinearLayout adjustSizeLinearLayout;
    private View transView;
    private Calendar currentCalendar = Calendar.getInstance();
    private MenuItem dateMenuItem;
    private int currentDeleteMemoTodoPosition;
    private MemoTodo currentDeleteMemoTodo;
    /**
     * doAdd sets this from the panel's choice and resets it to currentMemoTodoGroup when done, so
     * between saves it equals the shown group.
     */
    private MemoTodoGroup seletecMemoTodoGroup;//当前选择清单，可以能不是当前清单
    /**
     * Holds the subscription of the most recent setCalendarSchems call; onDestroy disposes it.
     */
    Disposable disposable;
    /**
     * Day picked inside the date dialog; it is copied into currentCalendar only when the dialog is
     * confirmed.
     */
    private Calendar selectCalendar;
    /**
     * Cache of per-day calendar marks keyed by each mark's toString; it is synchronized because a
     * background thread fills it while the main thread reads it.
     */
    private Map<String, com.haibin.calendarview.Calendar> mSchemes;

    /**
     * Collects the setDatas subscriptions so onDestroy can cancel loads that are still pending.
     */
    private CompositeDisposable compositeDisposable;

    /**
     * Launches this screen for a group; the group travels as a Serializable in the Bundle under
     * GROUP.
     */
    public static void start(Context context, MemoTodoGroup memoTodoGroup) {
        Intent intent = new Intent(context, TodoListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(GROUP, memoTodoGroup);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //创建任务池，在ondestroy中统一处理
        compositeDisposable = new CompositeDisposable();
        // Registration happens before any load, so an EventMemoTodoDetailChange posted while this
        // screen exists triggers a reload.
        EventBus.getDefault().register(this);
        // Must be read before initView, because the first load passes isHideDone into the database
        // query.
        isHideDone = pm.getIsHideDone();
        setContentView(R.layout.activity_todo_list);
        // The group must be present in the intent; initView reads its content and id straight
        // away.
        currentMemoTodoGroup = (MemoTodoGroup) getIntent().getSerializableExtra(GROUP);
        seletecMemoTodoGroup = currentMemoTodoGroup;
        initView();
        mSchemes = Collections.synchronizedMap(new HashMap<>());

    }

    /**
     * 恢复状态时隐藏键盘
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        KeyBoardUtils.hideInputMethod(this);
    }

    /**
     * Builds the adapter stack and wires all listeners. The list fills asynchronously through
     * setDatas, so the empty-tip check at the end sees an empty list, and updateView corrects it
     * once the data arrives.
     */
    private void initView() {
        setTitle(currentMemoTodoGroup.content);
        addTodoView = (AddTodoView) findViewById(R.id.include_add_todo);
        // Every submission from the add panel goes through doAdd, together with the group picked
        // in the panel.
        addTodoView.setOperationListener(new AddTodoView.OperationListener() {
            @Override
            public void addTodo(MemoTodo memoTodo, MemoTodoGroup memoTodoGroup) {
                doAdd(memoTodo, memoTodoGroup);
            }
        });
        tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        addTodoView.initData(this, currentMemoTodoGroup);
        adjustSizeLinearLayout = this.findViewById(R.id.all_content);
        transView = findViewById(R.id.trans_view);
        rvTodo = (RecyclerView) findViewById(R.id.rv_todo);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator);
        mLayoutManager = new LinearLayoutManager(this);
        //  touch guard manager  (this class is required to suppress scrolling while swipe-dismiss animation is running)
        mRecyclerViewTouchActionGuardManager = new RecyclerViewTouchActionGuardManager();
        mRecyclerViewTouchActionGuardManager.setInterceptVerticalScrollingWhileAnimationRunning(true);
        mRecyclerViewTouchActionGuardManager.setEnabled(true);

        // drag & drop manager
        mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        mRecyclerViewDragDropManager.setDraggingItemShadowDrawable(
                (NinePatchDrawable) ContextCompat.getDrawable(this, R.drawable.material_shadow_z3));
        // A drag starts only on long press, never from movement alone.
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        mRecyclerViewDragDropManager.setInitiateOnMove(false);

        // swipe manager
        mRecyclerViewSwipeManager = new RecyclerViewSwipeManager();

        memoTodos = new ArrayList<>();
        // This runs before mAdapter exists. Its result is delivered later on the main thread, and
        // by then the adapter below has been built.
        setDatas();

        // The adapter is given this exact list instance, so later code must modify memoTodos in
        // place rather than reassign it.
        mAdapter = new MemoTodoAdapter(memoTodos, this);
        // Wrap for dragging
        mWrappedAdapter = mAdapter;
        // The resulting chain is MemoTodoAdapter inside the drag wrapper, inside the swipe
        // wrapper, with MyHeaderFooterAdapter outermost; onDestroy releases the wrappers through
        // mWrappedAdapter.
        mWrappedAdapter = mRecyclerViewDragDropManager.createWrappedAdapter(mWrappedAdapter);

        // Wrap for swiping
        mWrappedAdapter = mRecyclerViewSwipeManager.createWrappedAdapter(mWrappedAdapter);


        // Item animator that cooperates with the drag manager; its change animation is turned off
        // on the next statement.
        final GeneralItemAnimator animator = new DraggableItemAnimator();

        // Disable the change animation in order to make turning back animation of swiped item works properly.
        animator.setSupportsChangeAnimations(false);


//        添加footer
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
        mRecyclerViewTouchActionGuardManager.attachRecyclerView(rvTodo);
        // Attached after the guard and before the drag manager, following the priority order
        // described above.
        mRecyclerViewSwipeManager.attachRecyclerView(rvTodo);
        mRecyclerViewDragDropManager.attachRecyclerView(rvTodo);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isInEdit = false;
                addTodoView.startAdd(null);
                addTodoView.showSoftBoard();
                addTodoView.setVisibility(View.VISIBLE);
                fabAdd.hide();
            }
        });
        fabAdd.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isInEdit = false;
                grandAudioPermission();
                return true;
            }
        });
        // Pull-to-refresh and load-more both stay off, and the drag callbacks below keep load-more
        // disabled.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        mAdapter.setEventListener(new MemoTodoAdapter.EventListener() {
            @Override
            public void onItemSwipeRemoved(final int postion, final MemoTodo memoTodo) {
                updateView();
                PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                    @Override
                    public void success() {
                        confirmDeleteMemoTodo(postion, memoTodo);
                    }

                    @Override
                    public void fail() {
                        memoTodos.add(postion, memoTodo);
                        mAdapter.notifyDataSetChanged();
                        updateView();
                    }
                });

            }

            @Override
            public void onItemComplite(MemoTodo currentMemoTodo) {
                if (currentMemoTodo.status == 0) {//撤销完成
                    List<MemoTodoRecord> memoTodoRecords = DBManager.getInstance().getMemoTodoRecords(currentMemoTodo.id, TodoUtils.SDF.format(currentCalendar.getTime()));
                    for (MemoTodoRecord memoTodoRecord : memoTodoRecords) {
                        DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().delete(memoTodoRecord);
                    }
                    // Both branches stamp updateDate with the shown day rather than the clock,
                    // then reload the list and drop the calendar-mark cache.
                    currentMemoTodo.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    DBManager.getInstance().getDaoSession().getMemoTodoDao().update(currentMemoTodo);
                    resetData();
                    resetCalendarSchems();

                } else {//加入到已完成列表
                    currentMemoTodo.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    currentMemoTodo.updateDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    DBManager.getInstance().getDaoSession().getMemoTodoDao().update(currentMemoTodo);
                    MemoTodoRecord memoTodoRecord = new MemoTodoRecord();
                    memoTodoRecord.todoId = currentMemoTodo.id;
                    memoTodoRecord.content = currentMemoTodo.content;
                    // The record's createDate uses the real current time, while its excuteDate
                    // uses the shown day.
                    memoTodoRecord.createDate = StringUtil.converToString(new Date());
                    memoTodoRecord.excuteDate = TodoUtils.SDF.format(currentCalendar.getTime());
                    DBManager.getInstance().insertTodoRecord(memoTodoRecord);
                    resetData();
                    resetCalendarSchems();
                }
            }

            @Override
            public void onItemViewClicked(int pos, MemoTodo memoTodo) {
                isInEdit = true;
                currentPosition = pos;
                currentMemoTodo = memoTodo;
                TodoDetailActivity.start(mActivity, memoTodo, TodoUtils.getDateString(currentCalendar.getTime()));
            }

            @Override
            public void onItemDragStart() {
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onItemDragEnd(int from, int to) {
                //更新数据顺序
                int cur = from > to ? from : to;
                // cur takes the larger index before from is lowered to the smaller one, so these
                // two lines cannot swap places.
                from = from > to ? to : from;
                // Example: a drag from 5 to 2 gives from 2 and cur 5, so rows 2 to 5 get orderNum
                // equal to their new index, and rows outside that range keep theirs.
                for (int i = from; i <= cur; i++) {
                    MemoTodo memoTodo = memoTodos.get(i);
                    memoTodo.orderNum = i;
                    DBManager.getInstance().getDaoSession().getMemoTodoDao().update(memoTodo);
                }
                refreshLayout.setEnableLoadMore(false);
            }

            @Override
            public void onItemSwipeClock(int pos, MemoTodo memoTodo) {
                long investTimingTodoId = pm.getTimingInvestId();
                if (investTimingTodoId == -1 || investTimingTodoId == memoTodo.getId()) {
                    TimingActivity.start(mActivity, memoTodo.getId(),false);
                }else{
                    ToastUtils.showToast(mActivity,"不可以一心二用哦...");
                }
            }
        });

        adjustSizeLinearLayout.setSoftKeyBoardListener(new AdjustSizeLinearLayout.SoftkeyBoardListener() {
            @Override
            public void keyBoardVisable(int height) {//键盘打开时
                // When the keyboard opens, the button hides and the overlay and panel appear, and
                // then the panel refreshes its repeat label.
                showHideAddToeoView(false);
                addTodoView.updateTvRepeat();
            }

            @Override
            public void keyBoardInvisable(int height) {//键盘关闭时
                // Only when none of the add panel's own dialogs is showing does closing the keyboard
                // reset the panel and restore the button.
                if (addTodoView.isNoDialogShowing()) {
                    addTodoView.reInit();
                    showHideAddToeoView(true);
                }

            }
        });
        // Tapping the overlay dismisses the keyboard, resets the panel and hides the overlay.
        transView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.hideInputMethod(TodoListActivity.this);
                addTodoView.reInit();
                transView.setVisibility(View.GONE);
            }
        });

        // The async load has normally not delivered yet at this point, so the tip usually starts
        // visible until updateView runs.
        if (memoTodos.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }
        myHeaderFooterAdapter.addFooterItem();
        // Loaded once here; showCopyGroupDialog appends each newly created group to this list.
        memoTodoGroupList = DBManager.getInstance().getMemoTodoGroups();
    }

    /**
     * 确认删除弹出框并删除对应的待办
     */
    private void confirmDeleteMemoTodo(final int postion, final MemoTodo memoTodo) {
        currentDeleteMemoTodo = memoTodo;
        currentDeleteMemoTodoPosition = postion;
        new MaterialDialog.Builder(mActivity)
                .title("删除")
                .content("确定要删除该待办？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DBManager.getInstance().deleteMemoTodo(memoTodo.id);
                        EventBus.getDefault().post(new EventSizeChange(1));
                        dialog.dismiss();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        if (currentDeleteMemoTodo != null) {
                            memoTodos.add(currentDeleteMemoTodoPosition, currentDeleteMemoTodo);
                            mAdapter.notifyDataSetChanged();
                            updateView();
                            currentDeleteMemoTodo = null;
                            EventBus.getDefault().post(new EventSizeChange(1));
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * 删除待办，可撤销并恢复提醒事项
     */
    private void deleteMemoTodo(final int postion, final MemoTodo memoTodo) {
        final Reminder reminder = DBManager.getInstance().getReminder(memoTodo.id, 0);
        DBManager.getInstance().deleteMemoTodo(memoTodo.id);
        currentDeleteMemoTodo = memoTodo;
        currentDeleteMemoTodoPosition = postion;
        Snackbar.make(coordinatorLayout, "正在删除中...", Snackbar.LENGTH_LONG)
                .setAction("撤销", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (currentDeleteMemoTodo != null) {
                            long id = DBManager.getInstance().insertTodo(currentDeleteMemoTodo);
                            if(reminder!=null){
                                reminder.ownerId = id;
                                DBManager.getInstance().insertReminder(reminder);
                                CalendarReminderUtils.addCalendarEvent(mActivity, reminder.title, reminder.content,
                                        CalendarReminderUtils.getStartTime(currentDeleteMemoTodo,reminder),
                                        reminder.priDay,
                                        CalendarReminderUtils.getFreq(currentDeleteMemoTodo.repeatRule));
                            }
                            memoTodos.add(currentDeleteMemoTodoPosition, currentDeleteMemoTodo);
                            mAdapter.notifyDataSetChanged();
                            updateView();
                            currentDeleteMemoTodo = null;
                            EventBus.getDefault().post(new EventSizeChange(1));
                        }

                    }
                })
                .show();
        EventBus.getDefault().post(new EventSizeChange(1));

    }

    /**
     * 申请录音权限
     */
    private void grandAudioPermission() {
        // The permission dialog and voice start are only reached from API level 23 onward.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            PermissionsDialog dialog = new PermissionsDialog(this, PermissionsDialog.getVoiceRequestPermissionList(), new PermissionsDialog.OnPermissonListener() {
                @Override
                public void onNoNeedShow() {
                    start();
                }

                @Override
                public void onRequestPermission(List<PermissionInfo> list) {
                    PermissionsManager.processChoosePermissions(TodoListActivity.this, list, new SimplePermissionsResultCallBack() {
                        @Override
                        public void onGrantedSuccess() {
                            //调用权限成功
                            TodoListActivity.this.start();
                        }
                    });
                }

                @Override
                public void onClickClose() {

                }
            });
            dialog.show();
        }

    }

    /**
     * Single save path for the panel and for voice input. isInEdit picks update or insert, and
     * either way the list, the empty tip or the calendar cache follow.
     */
    private void doAdd(MemoTodo memoTodo, MemoTodoGroup selectMemoTodoGroup) {
        seletecMemoTodoGroup = selectMemoTodoGroup;
        /**
         * 如果是在编辑状态，说明是修改
         */
        if (isInEdit) {
            isInEdit = false;
            memoTodo.updateDate = StringUtil.converToString(new Date());
            // The group may have been changed in the panel, so groupId is rewritten before the
            // update.
            memoTodo.groupId = seletecMemoTodoGroup.id;
            DBManager.getInstance().getDaoSession().getMemoTodoDao().update(memoTodo);
            if (TodoUtils.needShow(this, currentCalendar, memoTodo, isHideDone)&&seletecMemoTodoGroup.id==currentMemoTodoGroup.id) {//只有满足显示条件的项才会修改或新增
                mAdapter.notifyItemChanged(currentPosition);
            } else {
                if (memoTodos.size() > currentPosition) {
                    memoTodos.remove(currentPosition);
                }
                mAdapter.notifyDataSetChanged();
            }
            resetCalendarSchems();
        } else {
            memoTodo.groupId = seletecMemoTodoGroup.id;
            memoTodo.startDate = StringUtil.converToString(currentCalendar.getTime());
            memoTodo.id = DBManager.getInstance().insertTodo(memoTodo);
            if (TodoUtils.needShow(this, currentCalendar, memoTodo, isHideDone)&&seletecMemoTodoGroup.id==currentMemoTodoGroup.id) {//只有满足显示条件的项才会修改或新增
                memoTodos.add(0, memoTodo);
            }
            mAdapter.notifyDataSetChanged();
            updateView();
            EventBus.getDefault().post(new EventSizeChange(1));
        }

        // Resetting here keeps seletecMemoTodoGroup equal to the shown group between saves.
        seletecMemoTodoGroup=currentMemoTodoGroup;
        currentMemoTodo = memoTodo;
    }


    private void setDatas() {
//使用RXJAVA统一优化IO操作：包括数据库读写等
        Observable.create(new ObservableOnSubscribe<ArrayList<MemoTodo>>() {
            @Override
            public void subscribe(ObservableEmitter<ArrayList<MemoTodo>> e) throws Exception {
                e.onNext(DBManager.getInstance().getMemoTodos(TodoListActivity.this, currentCalendar, currentMemoTodoGroup.id, isHideDone));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ArrayList<MemoTodo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(ArrayList<MemoTodo> memoTodoList) {
                        // clear and addAll are used instead of reassignment because the adapter
                        // holds this list object.
                        memoTodos.clear();
                        memoTodos.addAll(memoTodoList);
                        mAdapter.notifyDataSetChanged();
                        // updateView also drops the calendar cache, besides toggling the empty
                        // tip.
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


    @Override
    public void onPause() {
        // Cancels any drag in progress before the screen leaves the foreground.
        mRecyclerViewDragDropManager.cancelDrag();
        KeyBoardUtils.hideInputMethod(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Posted on every destroy, before teardown begins.
        EventBus.getDefault().post(new EventMemoTodoChange());
        super.onDestroy();
        // Cancels pending setDatas loads so that their onNext cannot touch views after
        // destruction.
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

        // The RecyclerView is detached from its adapter before the wrapper chain is released
        // below.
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
        // Unregistering comes last, after all views and adapters are released.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.todo_list_menu, menu);
        // The checkbox mirrors the stored preference, the same value onCreate read into
        // isHideDone.
        menu.findItem(R.id.action_hide_done).setChecked(pm.getIsHideDone());
        // dateMenuItem is assigned only here, so updateDateMenu depends on the menu already being
        // created.
        dateMenuItem = menu.findItem(R.id.action_todo_calendar);
        updateDateMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            KeyBoardUtils.hideInputMethod(this);
            finish();
            return true;
        } else if (id == R.id.action_todo_calendar) {
            showDateChooseDialog();
            return true;
        } else if (id == R.id.action_share) {
            StringBuilder sb = new StringBuilder(currentMemoTodoGroup.content);
            for (int i = 0; i < memoTodos.size(); i++) {
                sb.append("\n");
                MemoTodo memoTodo = memoTodos.get(i);
                if (memoTodo.status == 0) {
                    sb.append("✗");
                } else {
                    sb.append("✓");
                }
                sb.append(memoTodo.content);
            }
            share(sb.toString());
        } else if (id == R.id.action_copy) {
            showCopyGroupDialog();
        } else if (id == R.id.action_hide_done) {
            // Flips isHideDone, stores it in the preference and reloads the list with the new
            // filter.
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
        return true;
    }

    private void showDateChooseDialog() {

        // selectCalendar and the label both start at today each time, so confirming without
        // touching anything returns the list to today.
        selectCalendar = Calendar.getInstance();
        LayoutInflater inflater = getLayoutInflater();
        View chooseDateView = inflater.inflate(R.layout.dialog_choose_date, null);
        CalendarView mCalendarView = (CalendarView) chooseDateView.findViewById(R.id.calendarView);
        TextView tvDateTip = (TextView) chooseDateView.findViewById(R.id.tv_date_tip);
        // Marks are first computed for the month of the shown day, not of today.
        setCalendarSchems(currentCalendar, mCalendarView);
        mCalendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                Calendar calendar = Calendar.getInstance();
                // DATE is set to 1 before YEAR and MONTH, so a day such as 31 cannot roll over
                // into the following month when paging to a shorter one.
                calendar.set(Calendar.DATE, 1);
                calendar.set(Calendar.YEAR, year);
                // CalendarView months run from 1 to 12 and Calendar.MONTH from 0 to 11, so month 3
                // becomes index 2.
                calendar.set(Calendar.MONTH, month - 1);
                int monthSpace = TodoUtils.getMonthSpace(TodoUtils.SDF.format(calendar.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
//              如果是当月则设置默认选择日期当天，否则默认每月1日
                if (monthSpace == 0) {
                    // A monthSpace of 0 selects today's day of the month; any other month defaults
                    // to day 1.
                    calendar.set(Calendar.DATE, Calendar.getInstance().get(Calendar.DATE));
                } else {
                    calendar.set(Calendar.DATE, 1);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                String dateString = sdf.format(calendar.getTime());
                tvDateTip.setText(dateString);
                // Paging months also moves the pending selection and recomputes the marks for the
                // new month.
                selectCalendar = calendar;
                setCalendarSchems(selectCalendar, mCalendarView);
            }
        });
        mCalendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only calls with isClick true update the pending selection.
                if (isClick) {
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.YEAR, calendar.getYear());
                    calendar1.set(Calendar.MONTH, calendar.getMonth() - 1);
                    calendar1.set(Calendar.DATE, calendar.getDay());
                    // The label reads today, yesterday or tomorrow for a day space of 0, -1 or 1,
                    // and the full date otherwise.
                    int daySpace = TodoUtils.getDaySpace(TodoUtils.SDF.format(calendar1.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
                    if (daySpace == 0) {
                        tvDateTip.setText("今天");
                    } else if (daySpace == -1) {
                        tvDateTip.setText("昨天");
                    } else if (daySpace == 1) {
                        tvDateTip.setText("明天");
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        tvDateTip.setText(sdf.format(calendar1.getTime()));
                    }
                    selectCalendar = calendar1;
                }
            }

            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {
            }
        });
        tvDateTip.setText("今天");
        new MaterialDialog.Builder(this)
                .customView(chooseDateView, true)
                .title("日期")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Confirming applies the pending day, reloads the list and updates the
                        // menu title.
                        currentCalendar = selectCalendar;
                        resetData();
                        updateDateMenu();
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void updateDateMenu() {
        // Same relative-label rule as the dialog, except that other dates omit the year here.
        int daySpace = TodoUtils.getDaySpace(TodoUtils.SDF.format(currentCalendar.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));
        if (daySpace == 0) {
            dateMenuItem.setTitle("今天");
        } else if (daySpace == -1) {
            dateMenuItem.setTitle("昨天");
        } else if (daySpace == 1) {
            dateMenuItem.setTitle("明天");
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            dateMenuItem.setTitle(sdf.format(currentCalendar.getTime()));
        }
    }

    public void showCopyGroupDialog() {
        new MaterialDialog.Builder(this)
                .title("复制清单")
                .input("请输入清单名称", currentMemoTodoGroup.content + "-副本", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        if (!TextUtils.isEmpty(input)) {
                            //创建新的清单
                            MemoTodoGroup memoTodoGroup = new MemoTodoGroup();
                            memoTodoGroup.content = input.toString();
                            memoTodoGroup.createDate = StringUtil.converToString(new Date());
                            memoTodoGroup.color = currentMemoTodoGroup.color;
                            memoTodoGroup.id = DBManager.getInstance().insertTodoGroup(memoTodoGroup);
                            // Keeps the in-memory group list in step with the database.
                            memoTodoGroupList.add(memoTodoGroup);
                            //复制相应待办
                            List<MemoTodo> memoTodos = DBManager.getInstance().getMemoTodos(TodoListActivity.this, currentMemoTodoGroup.id, false);
                            for (int i = 0; i < memoTodos.size(); i++) {
                                MemoTodo memoTodo = memoTodos.get(i);
                                memoTodo.groupId = memoTodoGroup.id;
                                memoTodo.status = 0;
                                memoTodo.createDate = StringUtil.converToString(new Date());
                                DBManager.getInstance().insertTodo(memoTodo);
                            }
                            EventBus.getDefault().post(new EventSizeChange(1));
                            Toast.makeText(TodoListActivity.this, "清单复制成功", Toast.LENGTH_SHORT).show();
                        } else {
                            // Empty input only shows a toast and creates nothing.
                            Toast.makeText(TodoListActivity.this, "请输出清单名称", Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                .negativeText("取消")
                .show();
    }

    /**
     * 标题展示
     *
     * @param title
     */
    private void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        // With no action bar present, neither the title nor the up arrow is set.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Stores the shown group's id in the preferences, then reloads; it runs after completion
     * toggles, filter changes, date changes and detail edits.
     */
    public void resetData() {
        pm.setCurrentTodoGroupId(currentMemoTodoGroup.id);
        setDatas();
    }

    /**
     * 分享方法
     *
     * @param msg
     */
    private void share(String msg) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.action_share));
        shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
        // The chooser lets the user pick a target app for the plain-text message.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    private void updateView() {
        // Every caller has just changed the list, so the calendar cache is dropped here too.
        resetCalendarSchems();
        if (memoTodos.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }
    }


    /**
     * true returns to browsing, with overlay and panel gone and the button shown; false is the
     * editing layout.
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
     * Computes a mark for each day of the given month on a new thread, then hands a copy of the
     * cache to the CalendarView on the main thread.
     */
    private void setCalendarSchems(Calendar calendar, final CalendarView mCalendarView) {

        // Works on a copy because the loop below changes its day field, which would otherwise move
        // currentCalendar or selectCalendar.
        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTime(calendar.getTime());
        // Captured once so this run keeps writing into the map it started with, even if
        // resetCalendarSchems swaps in a new one meanwhile.
        final Map<String, com.haibin.calendarview.Calendar> schemes = mSchemes;
        //防止IO读写堵塞主线程
        disposable = Observable.just(calendar1)
                .map(new Function<Calendar, Map<String, com.haibin.calendarview.Calendar>>() {
                    @Override
                    public Map<String, com.haibin.calendarview.Calendar> apply(Calendar calendar) throws Exception {
                        List<MemoTodo> memoTodoList = DBManager.getInstance().getMemoTodos(TodoListActivity.this, currentMemoTodoGroup.id, false);
                        // The loop bound is the month's real length, for example 29 for February
                        // 2024.
                        int actualDayOnMonth = calendar.getActualMaximum(Calendar.DATE);
                        for (int i = 1; i <= actualDayOnMonth; i++) {
                            calendar.set(Calendar.DATE, i);
                            com.haibin.calendarview.Calendar scheme = new com.haibin.calendarview.Calendar();
                            scheme.setYear(calendar.get(Calendar.YEAR));
                            scheme.setMonth(calendar.get(Calendar.MONTH) + 1);
                            scheme.setDay(calendar.get(Calendar.DATE));
                            scheme.setSchemeColor(TodoUtils.getPrimaryColor(TodoListActivity.this));
                            // A day already cached under any of the three colors ends the loop, so
                            // no later days of that month are computed in this run.
                            if (schemes.get(scheme.toString()) != null) {
                                break;
                            }
                            scheme.setSchemeColor(0xff666666);
                            if (schemes.get(scheme.toString()) != null) {
                                break;
                            }
                            scheme.setSchemeColor(0xffffffff);
                            if (schemes.get(scheme.toString()) != null) {
                                break;
                            }
                            List<MemoTodo> todos = new ArrayList<>();
                            List<MemoTodo> doneTodos = new ArrayList<>();
                            MemoTodo memoTodo;
                            for (int j = 0; j < memoTodoList.size(); j++) {
                                memoTodo = memoTodoList.get(j);
                                if (TodoUtils.needShow(TodoListActivity.this, calendar, memoTodo, isHideDone)) {
                                    if (memoTodo.status == 0) {
                                        todos.add(memoTodo);
                                    } else {
                                        doneTodos.add(memoTodo);
                                    }
                                }
                            }
                            //根据当天是否有未完成的待办进行染色
                            if (todos.size() + doneTodos.size() > 0) {
                                if (todos.size() > 0) {
                                    scheme.setSchemeColor(TodoUtils.getPrimaryColor(TodoListActivity.this));
                                } else {
                                    scheme.setSchemeColor(0xff666666);
                                }
                            } else {
                                scheme.setSchemeColor(0xffffffff);
                            }
                            schemes.put(scheme.toString(), scheme);
                        }
                        return schemes;
                    }
                }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Map<String, com.haibin.calendarview.Calendar>>() {
                    @Override
                    public void accept(Map<String, com.haibin.calendarview.Calendar> stringCalendarMap) throws Exception {
                        // Copying a synchronized map requires holding its lock, and the copy keeps
                        // later background writes out of the view's data.
                        synchronized (stringCalendarMap) {
                            mCalendarView.setSchemeDate(new HashMap<>(stringCalendarMap));
                        }
                    }
                });
    }

    public void resetCalendarSchems() {
        // Drops the cache by replacing the map; a worker still running keeps writing into the old
        // one.
        mSchemes = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Builds a fresh recognizer, wraps it for the dialog activity and opens it with request code
     * 2. A RuntimeException during setup is printed and swallowed.
     */
    protected void start() {
        try {
            initAsr();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("accept-audio-volume", false);
            params.put("vad.endpoint-timeout", 0);
            input = new DigitalDialogInput(myRecognizer, chainRecogListener, params);
            Intent intent = new Intent(this, BaiduASRDigitalDialog.class);
            // The input object reaches the dialog through a static setter, not through the intent.
            BaiduASRDigitalDialog.setInput(input);
            // Marks the voice session as open until onActivityResult clears it.
            running = true;
            startActivityForResult(intent, 2);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化语音识别
     */
    private void initAsr() {
        // This first listener serves only the constructor; the recognizer's events are then routed
        // to a chain that holds a second MessageStatusRecogListener.
        MessageStatusRecogListener listener = new MessageStatusRecogListener(null);
        myRecognizer = new MyRecognizer(this, listener);
        chainRecogListener = new ChainRecogListener();
        listener = new MessageStatusRecogListener(null);
        chainRecogListener.addListener(listener);
        myRecognizer.setEventListener(chainRecogListener); // 替换掉原来的listener

    }

    protected MyRecognizer myRecognizer;
    private DigitalDialogInput input;
    private ChainRecogListener chainRecogListener;
    protected boolean running = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // running is cleared first, so the release below runs after every result whenever a
        // recognizer exists.
        running = false;
        if (requestCode == 2
        ) {
            String result = "";
            if (resultCode == RESULT_OK) {
                // Only the first recognized string is used; a cancelled dialog or an empty list
                // leaves result empty, and nothing is added.
                ArrayList<String> results = data.getStringArrayListExtra("results");
                if (results != null && results.size() > 0) {
                    result += results.get(0);
                }
            }

            if (!TextUtils.isEmpty(result)) {
                MemoTodo memoTodo = new MemoTodo();
                memoTodo.content = result;
                memoTodo.repeatType = 0;
                memoTodo.status = 0;
                memoTodo.createDate = StringUtil.converToString(new Date());
                doAdd(memoTodo, currentMemoTodoGroup);
            }
        }

        if (!running && myRecognizer != null) { // 识别结束， 关闭语义
            try {
                // A failure during release is printed and does not stop the activity.
                myRecognizer.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * 待办详情修改后刷新数据
     */
    @Subscribe
    public void onEvent(EventMemoTodoDetailChange event) {
        // With no thread mode given, EventBus delivers this on the posting thread.
        resetData();
        resetCalendarSchems();
    }

    private boolean supportsViewElevation() {
        return true;
    }

}
