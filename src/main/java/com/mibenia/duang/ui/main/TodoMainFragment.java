/*
 * Shows the main to-do screen as one list: rows for today and tomorrow, one row per to-do group,
 * and a final row for creating a group. loadData builds that list on an IO thread from DBManager
 * queries and swaps it into the shared items list on the main thread. Most change paths end by
 * calling it again: the add/edit dialog, delete, complete, EventBus events and the hide mode
 * switch. The memoTodoGroup field carries the group picked in a row callback to the dialog and the
 * action that follows. Drags reach onMove and endMove through MyItemTouchHelperCallback; these
 * keep the fixed rows in place and save each group's position.
 */
package com.mibenia.duang.ui.main;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.BaseLazyFragment;
import com.mibenia.duang.R;
import com.mibenia.duang.TodoDayListActivity;
import com.mibenia.duang.TodoListActivity;
import com.mibenia.duang.bean.TodoTimeTypeBean;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventAdd;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.provider.ColorProvider;
import com.mibenia.duang.provider.ListSpacingItemDecoration;
import com.mibenia.duang.provider.TodoGroupProvider;
import com.mibenia.duang.provider.TodoTimeTypeProvider;
import com.mibenia.duang.ui.decday.ActionCallback;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.MyItemTouchHelperCallback;
import com.mibenia.duang.view.SwipeItemLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements ActionCallback so the drag callback built in initView can report startMove, onMove
 * and endMove back to this fragment.
 */
public class TodoMainFragment extends BaseLazyFragment implements ActionCallback{

    private RecyclerView rvTodoRecord;
    /**
     * Row list bound to multiTypeAdapter: index 0 is today, 1 is tomorrow, then the groups, and
     * the last row creates a group. loadData refills this same object rather than replacing it, so
     * the adapter keeps seeing it.
     */
    private Items items;
    private LinearLayoutManager linearLayoutManager;
    private ItemTouchHelper itemTouchHelper;
    private MultiTypeAdapter multiTypeAdapter;
    private TodoGroupProvider todoGroupProvider;
    private TodoTimeTypeProvider todoTimeTypeProvider;
    /**
     * Chooses update or insert in the add dialog; the edit callback sets it true, and the create
     * row and a successful save set it false.
     */
    private boolean isEdit = false;
    /**
     * Group the current dialog acts on; row callbacks assign it before opening a dialog, and the
     * add dialog replaces it with a new object when not editing.
     */
    private MemoTodoGroup memoTodoGroup;
    private TextDrawable mDrawableBuilder;
    /**
     * Collects subscriptions so onDestroy can dispose them; it is created in onBeforeInit, so it
     * exists before the first loadData subscribes.
     */
    private CompositeDisposable compositeDisposable;
    private SmartRefreshLayout refreshLayout;
    private boolean isHideDone = false;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    /**
     * First group returned by getMemoTodoGroups in the latest load, and the target for quick adds
     * from EventAdd; a load that finds no groups leaves the old value.
     */
    private MemoTodoGroup firstMemoTodoGroup;

    /**
     * Lets the bottom-up layout animation play only for the first list that arrives; later reloads
     * just refresh the rows.
     */
    private boolean needAnimation = true;
    private boolean isInload = false;//防止重复加载

    public static TodoMainFragment newInstance() {
        Bundle args = new Bundle();
        TodoMainFragment fragment = new TodoMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBeforeInit() {
        // Caches the hide-completed setting, but loadData reads pm.getIsHideDone() itself on each
        // query.
        isHideDone = pm.getIsHideDone();
        // Pairs with the unregister in onDestroy; the @Subscribe handlers below also check
        // isInit() before touching the list.
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_todo_main;
    }

    @Override
    public void initView() {
        rvTodoRecord = (RecyclerView) findViewById(R.id.rv_todo_record);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        linearLayoutManager = new LinearLayoutManager(mActivity);
        rvTodoRecord.setLayoutManager(linearLayoutManager);
        // Half a dp between rows, converted to pixels for the current screen density.
        rvTodoRecord.addItemDecoration(new ListSpacingItemDecoration(DensityUtils.dp2px(mActivity, 0.5f)));

        // The callback gets this fragment as its ActionCallback, so drags on the list call onMove
        // and endMove below.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(this);
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvTodoRecord);
        // Passes touches on the list to SwipeItemLayout's listener, which handles the swipeable
        // rows next to the drag helper.
        rvTodoRecord.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(mActivity));

        // The controller is only triggered by scheduleLayoutAnimation in loadData, on the first
        // result.
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_from_bottom);
        //设置动画效果
        rvTodoRecord.setLayoutAnimation(controller);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        todoGroupProvider = new TodoGroupProvider(mActivity);
        multiTypeAdapter.register(MemoTodoGroup.class, todoGroupProvider);
        todoTimeTypeProvider = new TodoTimeTypeProvider(mActivity);
        multiTypeAdapter.register(TodoTimeTypeBean.class, todoTimeTypeProvider);
        // Each action first stores the tapped group in memoTodoGroup, because the dialogs and the
        // work after them read that field rather than a parameter.
        todoGroupProvider.setOperationCallback(new TodoGroupProvider.OperationCallback() {

            @Override
            public void onItemClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoListActivity.start(mActivity, memoTodoGroup);
            }

            @Override
            public void onDeleteClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoMainFragment.this.memoTodoGroup = memoTodoGroup;
                showDeleteTodoGroupDialog();
            }

            @Override
            public void onEidtClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoMainFragment.this.memoTodoGroup = memoTodoGroup;
                isEdit = true;
                showAddTodoGroupDialog();
            }

            @Override
            public void onCompliteClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoMainFragment.this.memoTodoGroup = memoTodoGroup;
                showCompliteTodoGroupDialog();
            }
        });
        todoTimeTypeProvider.setOperationCallback(new TodoTimeTypeProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, TodoTimeTypeBean timeTypeBean) {
                // The type values match those set in loadData: 0 today, 1 tomorrow, 4 the create
                // row.
                switch (timeTypeBean.type) {
                    case 0:
                        // The list always holds today, tomorrow and the create row, so a size of 3
                        // or less means there is no group yet and the day list would have nothing
                        // to show.
                        if (items.size() <= 3) {
                            ToastUtils.showToast(mActivity, "你还没有待办清单，请先创建一个清单。");
                        } else {
                            TodoDayListActivity.start(mActivity, null,
                                    TodoUtils.getDateString(Calendar.getInstance().getTime()));
                        }
                        break;
                    case 1:
                        // Tomorrow is today plus one day; on the last day of a month Calendar
                        // rolls over to the first of the next month.
                        Calendar calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        if (items.size() <= 3) {
                            ToastUtils.showToast(mActivity, "你还没有待办清单，请先创建一个清单。");
                        } else {
                            TodoDayListActivity.start(mActivity, null,
                                    TodoUtils.getDateString(calendar.getTime()));
                        }
                        break;
                    case 4:
                        isEdit = false;
                        showAddTodoGroupDialog();
                        break;
                }
            }
        });
        // Binds the still-empty list; rows appear once loadData fills it.
        multiTypeAdapter.setItems(items);
        rvTodoRecord.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
    }

    @Override
    public void initData() {
        loadData();
    }

    private void loadData() {
        if (isInload) {//防止重复加载
            return;
        }
        // Cleared only in onComplete, so a call made while a load is running is dropped, not
        // queued.
        isInload = true;
        Observable.create(new ObservableOnSubscribe<Items>() {

            @Override
            public void subscribe(ObservableEmitter<Items> e) throws Exception {
                Items allItems = new Items();
                Calendar calendar = Calendar.getInstance();
                // The Calendar holds the current time; the last argument applies the
                // hide-completed preference to the count.
                List<MemoTodo> list = DBManager.getInstance().getMemoTodos(mActivity, calendar, pm.getIsHideDone());
                Log.e("TODO", "today:"+list.size());
                allItems.add(new TodoTimeTypeBean(0, "今天", list.size()));
                // Moving the same Calendar forward one day reuses it for tomorrow's count.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                list = DBManager.getInstance().getMemoTodos(mActivity, calendar, pm.getIsHideDone());
                Log.e("TODO", "tomoro:"+list.size());
                allItems.add(new TodoTimeTypeBean(1, "明天", list.size()));
                List<MemoTodoGroup> memoTodoGroups = DBManager.getInstance().getMemoTodoGroups();
                // Only a non-empty result replaces firstMemoTodoGroup; the group at index 0
                // becomes the quick-add target.
                if (memoTodoGroups != null && memoTodoGroups.size() > 0) {
                    firstMemoTodoGroup = memoTodoGroups.get(0);
                }
                // A fresh Calendar is needed because calendar now points at tomorrow; each group's
                // count is queried with today's date.
                Calendar calendar_ = Calendar.getInstance();
                if (memoTodoGroups != null) {
                    for (MemoTodoGroup memoTodoGroup : memoTodoGroups) {
                        // The count is stored on the group object itself, and that object becomes
                        // the row item.
                        memoTodoGroup.numbers = DBManager.getInstance().getMemoTodos(mActivity, calendar_, memoTodoGroup.id, pm.getIsHideDone()).size();
                        allItems.add(memoTodoGroup);
                    }
                }
                // The create row always comes last with -1 as its count; onMove relies on it being
                // the final item.
                allItems.add(new TodoTimeTypeBean(4, "创建清单", -1));
                e.onNext(allItems);
                e.onComplete();


            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Items>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so onDestroy can cancel a load still in flight.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Items allItems) {
                        Log.e("TODO", "ok");
                        // Clearing and refilling keeps the Items reference the adapter was given
                        // in initView.
                        items.clear();
                        items.addAll(allItems);
                        multiTypeAdapter.notifyDataSetChanged();
                        // The flag is switched off before scheduling, so the animation runs once
                        // per fragment.
                        if (needAnimation) {
                            needAnimation = false;
                            rvTodoRecord.scheduleLayoutAnimation();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {
                        isInload = false;
                    }
                });
    }

    //弹出对话框添加清单组
    private void showAddTodoGroupDialog() {
        // Inflated with a null parent because the dialog hosts the view as its custom content.
        View view = getLayoutInflater().inflate(R.layout.dialog_add_todo_group, null);
        ImageView ivDot = view.findViewById(R.id.iv_dot);
        EditText etAddGroup = view.findViewById(R.id.et_add_group);
        final RecyclerView rvColors = view.findViewById(R.id.rv_colors);

        // This local items is the color list from array_colors3 and shadows the field; the main
        // row list is not touched here.
        Items items = new Items(Arrays.asList(getResources().getStringArray(R.array.array_colors3)));

        // A new group defaults to the first color in the array; editing shows the group's stored
        // color and name instead.
        if (!isEdit) {
            memoTodoGroup = new MemoTodoGroup();
            memoTodoGroup.color = (String) items.get(0);
            // A round TextDrawable with empty text is a plain colored dot.
            mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor((String) items.get(0)));
            ivDot.setImageDrawable(mDrawableBuilder);
        } else {
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed.
            mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor(memoTodoGroup.color));
            ivDot.setImageDrawable(mDrawableBuilder);
            etAddGroup.setText(memoTodoGroup.content);
            //将光标移到末尾
            etAddGroup.setSelection(etAddGroup.getText().length());
        }

        // Span count 3 with horizontal orientation lays the colors out in three rows that scroll
        // sideways.
        rvColors.setLayoutManager(new GridLayoutManager(mActivity, 3, LinearLayoutManager.HORIZONTAL, false));
        MultiTypeAdapter adapter = new MultiTypeAdapter(items);
        adapter.register(String.class, new ColorProvider(mActivity, new ColorProvider.OnItemClickListener() {
            @Override
            public void onClick(int position, String colors) {
                // A tap updates both the preview dot and memoTodoGroup.color, so the chosen color
                // is saved with the name on confirm.
                mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor(colors));
                ivDot.setImageDrawable(mDrawableBuilder);
                memoTodoGroup.color = colors;
            }
        }));
        rvColors.setAdapter(adapter);

        new MaterialDialog.Builder(mActivity)
                .customView(view, true)
                .title(isEdit ? "编辑" : "添加清单")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The trimmed name must not be empty; input made only of spaces counts as
                        // empty and just shows a toast.
                        if (!TextUtils.isEmpty(etAddGroup.getText().toString().trim())) {
                            memoTodoGroup.content = etAddGroup.getText().toString().trim();
                            if (isEdit) {
                                // Update writes the existing row by its key; insert goes through
                                // insertTodoGroup after stamping createDate.
                                DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().update(memoTodoGroup);
                            } else {
                                memoTodoGroup.createDate = StringUtil.converToString(new Date());
                                DBManager.getInstance().insertTodoGroup(memoTodoGroup);
                            }

                            // The database write above runs synchronously on the main thread, so
                            // this reload already sees the new or renamed group.
                            loadData();
                            // Edit mode is reset after a save; the create row also clears it
                            // before opening the add dialog, so a cancelled edit does not carry
                            // over.
                            isEdit = false;

                            dialog.dismiss();
                        } else {
                            Toast.makeText(mActivity, "请输入清单名称", Toast.LENGTH_SHORT).show();
                        }

                    }
                }).canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Confirms deleting memoTodoGroup. At least one group must remain, checked against a fresh
     * database read rather than the rows on screen.
     */
    public void showDeleteTodoGroupDialog() {
        new MaterialDialog.Builder(mActivity)
                .title("删除")
                .content("确定要删除该清单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                        List<MemoTodoGroup> memoTodoGroups = DBManager.getInstance().getMemoTodoGroups();
                        if (memoTodoGroups.size() == 1) {
                            ToastUtils.showToast(mActivity, "只剩最后一个清单组啦，不能删除哦~");
                        } else {
                            // Deletion goes ahead only when calendar permission is granted; a
                            // refusal does nothing, and the dialog is dismissed either way.
                            PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                                @Override
                                public void success() {
                                    deleteTodoGroup();
                                }

                                @Override
                                public void fail() {

                                }
                            });
                        }

                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteTodoGroup() {
        DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().delete(memoTodoGroup);
        DBManager.getInstance().deleteMemoTodoByGroupId(memoTodoGroup.id);
        loadData();
        EventBus.getDefault().post(new EventSizeChange(1));
    }

    /**
     * Same flow as delete but without the last-group check: confirm, get calendar permission, then
     * complete memoTodoGroup.
     */
    public void showCompliteTodoGroupDialog() {
        new MaterialDialog.Builder(mActivity)
                .title("完成")
                .content("完成后，清单将隐藏；可在已完成清单页重新开启。")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {


                        PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                            @Override
                            public void success() {
                                compliteTodoGroup();
                            }

                            @Override
                            public void fail() {

                            }
                        });

                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * On an IO thread, marks the group with status 1, saves it and calls stopMemoGroupReminer for
     * its id; the list reloads in onComplete. onError is empty, so a failure triggers no reload.
     */
    private void compliteTodoGroup() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                memoTodoGroup.status = 1;
                DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().update(memoTodoGroup);
                DBManager.getInstance().stopMemoGroupReminer(memoTodoGroup.getId());
                e.onNext(true);
                e.onComplete();

            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {

                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean b) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        loadData();
                    }
                });
    }

    @Subscribe
    public void onEvent(EventMemoTodoChange change) {
        if (isInit()) {
            Logger.e("EventMemoTodoChange");
            loadData();
        }
    }

    @Subscribe
    public void onEvent(EventAdd change) {
        if (isInit() && change.type == 1) {
            if (!TextUtils.isEmpty(change.content) && firstMemoTodoGroup != null) {
                MemoTodo memoTodo = new MemoTodo();
                memoTodo.status = 0;
                memoTodo.repeatType = 0;
                memoTodo.content = change.content;
                memoTodo.groupId = firstMemoTodoGroup.id;
                memoTodo.createDate = StringUtil.converToString(new Date());
                memoTodo.startDate = StringUtil.converToString(new Date());
                // The id returned by insertTodo is written back onto the new object.
                memoTodo.id = DBManager.getInstance().insertTodo(memoTodo);
                TodoDayListActivity.start(mActivity, firstMemoTodoGroup, TodoUtils.getDateString(Calendar.getInstance().getTime()));
                loadData();
                EventBus.getDefault().post(new EventSizeChange(1));
                ToastUtils.showToast(mActivity, "待办添加成功");
            } else {
                TodoDayListActivity.start(mActivity, firstMemoTodoGroup,
                        TodoUtils.getDateString(Calendar.getInstance().getTime()), true);
            }
        }
    }

    /**
     * Stores the flag and reloads; the counts come from pm.getIsHideDone(), so the reload reflects
     * the preference value.
     */
    public void changeHideMode(boolean isHideDone) {
        this.isHideDone = isHideDone;
        loadData();
    }


    /**
     * Unregisters from EventBus and disposes pending loads and completions, so none of their
     * callbacks reach the adapter afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * Nothing happens when a drag starts; the order is saved only in endMove.
     */
    @Override
    public void startMove() {

    }

    /**
     * Saves each group's list index as orderNum, counting the today and tomorrow rows, so groups
     * at positions 2, 3 and 4 get orderNum 2, 3 and 4. Every group is written on the main thread,
     * whether it moved or not.
     */
    @Override
    public void endMove() {
        //拖动之后，重新排序顺序
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof MemoTodoGroup) {
                MemoTodoGroup memoTodoGroup = (MemoTodoGroup) items.get(i);
                memoTodoGroup.orderNum = i;
                DBManager.getInstance().updateMemoTodoGroup(memoTodoGroup);
            }
        }
    }

    /**
     * A drag may not land on index 0 or 1 (today, tomorrow) or on the last index (the create row),
     * and the create row cannot be dragged. With five rows, moving 3 to 2 swaps, but moving 2 to 1
     * or 3 to 4 is ignored.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        if (toPosition == 0 || toPosition == 1 || toPosition == (items.size() - 1) || fromPosition == (items.size() - 1)) {
            return;
        }
        // Swapping and notifyItemMoved keep items and the adapter in step during the drag; nothing
        // is written to the database until endMove.
        Collections.swap(items, fromPosition, toPosition);
        multiTypeAdapter.notifyItemMoved(fromPosition, toPosition);
    }


}
