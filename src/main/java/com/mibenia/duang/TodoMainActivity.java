/*
 * Shows the to-do home screen as one RecyclerView over a flat Items list: a "today" row and a
 * "tomorrow" row with counts, one row per stored group with its count, and a final "create" row.
 * loadData rebuilds the whole list on an IO thread and swaps it in on the main thread. It runs
 * again after every add, edit, delete or complete, after the hide-done toggle, and after any
 * EventMemoTodoChange. The memoTodoGroup and isEdit fields carry the chosen group from a row
 * callback into the dialog that acts on it, so each callback sets them before showing its dialog.
 */
package com.mibenia.duang;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.bean.TodoTimeTypeBean;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.provider.ColorProvider;
import com.mibenia.duang.provider.ListSpacingItemDecoration;
import com.mibenia.duang.provider.TodoGroupProvider;
import com.mibenia.duang.provider.TodoTimeTypeProvider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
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
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 *
 * 待办清单
 *
 */
public class TodoMainActivity extends BaseActivity {

    private RecyclerView rvTodoRecord;
    /**
     * The one list instance the adapter holds; loadData clears and refills it in place, so the
     * adapter never needs a new list.
     */
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private TodoGroupProvider todoGroupProvider;
    private TodoTimeTypeProvider todoTimeTypeProvider;
    private CompositeDisposable compositeDisposable;
    private ActionBar actionBar;
    private LinearLayoutManager linearLayoutManager;
    private SmartRefreshLayout refreshLayout;

    /**
     * Group the next dialog or action works on: set by the row callbacks, or created fresh by the
     * add dialog, and read later by the save, delete and complete paths.
     */
    private MemoTodoGroup memoTodoGroup;
    private TextDrawable mDrawableBuilder;
    /**
     * True makes the add dialog prefill the group, title itself "编辑" and update instead of insert;
     * it is reset to false after a save and by the create row.
     */
    private boolean isEdit = false;
    /**
     * Mirrors the stored hide-done preference so the menu toggle can flip it; loadData reads the
     * preference itself each time.
     */
    private boolean isHideDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isHideDone = pm.getIsHideDone();
        // Registered so onEvent can reload counts when to-do data changes on another screen.
        EventBus.getDefault().register(this);
        // Must exist before loadData runs, because each subscription adds its Disposable here.
        compositeDisposable = new CompositeDisposable();

        setContentView(R.layout.activity_todo_main);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("清单");
        }

        rvTodoRecord = (RecyclerView) findViewById(R.id.rv_todo_record);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        linearLayoutManager = new LinearLayoutManager(this);
        rvTodoRecord.setLayoutManager(linearLayoutManager);
        // Adds 0.5dp of spacing between rows, converted to pixels for this screen's density.
        rvTodoRecord.addItemDecoration(new ListSpacingItemDecoration(DensityUtils.dp2px(this, 0.5f)));

        // Routes row touches through SwipeItemLayout's listener so swipe gestures on rows are
        // handled.
        rvTodoRecord.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));

        // 初始化Adapter
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        multiTypeAdapter.register(MemoTodoGroup.class, todoGroupProvider = new TodoGroupProvider(this));
        multiTypeAdapter.register(TodoTimeTypeBean.class, todoTimeTypeProvider = new TodoTimeTypeProvider(this));
        // Edit, delete and complete store the tapped group in the field first, because their
        // dialogs and callbacks read the field, not this argument.
        todoGroupProvider.setOperationCallback(new TodoGroupProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoListActivity.start(TodoMainActivity.this, memoTodoGroup);
            }

            @Override
            public void onDeleteClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoMainActivity.this.memoTodoGroup = memoTodoGroup;
                showDeleteTodoGroupDialog();
            }

            @Override
            public void onEidtClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoMainActivity.this.memoTodoGroup = memoTodoGroup;
                // Set before the dialog is built so it prefills the name and color and saves with
                // update.
                isEdit = true;
                showAddTodoGroupDialog();
            }

            @Override
            public void onCompliteClicked(int position, MemoTodoGroup memoTodoGroup) {
                TodoMainActivity.this.memoTodoGroup = memoTodoGroup;
                showCompliteTodoGroupDialog();
            }
        });
        todoTimeTypeProvider.setOperationCallback(new TodoTimeTypeProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, TodoTimeTypeBean todoTimeTypeBean) {
                Calendar calendar;
                // Type values come from loadData: 0 is today, 1 is tomorrow and 4 is the create
                // row; any other type does nothing.
                switch (todoTimeTypeBean.type) {
                    // 今天
                    case 0:
                        if (items.size() <= 3) {
                            ToastUtils.showToast(mActivity, "你还没有待办清单，请先创建一个清单。");
                        } else {
                            // Passes no group, only today's date string, so the day screen is not
                            // limited to one group.
                            TodoDayListActivity.start(TodoMainActivity.this, null, TodoUtils.getDateString(Calendar.getInstance().getTime()));
                        }
                        break;
                    // 明天
                    case 1:
                        calendar = Calendar.getInstance();
                        // Calendar rolls the month and year, so for example 31 December plus one
                        // day gives 1 January.
                        calendar.add(Calendar.DATE, 1);
                        if (items.size() <= 3) {
                            ToastUtils.showToast(mActivity, "你还没有待办清单，请先创建一个清单。");
                        } else {
                            TodoDayListActivity.start(TodoMainActivity.this, null, TodoUtils.getDateString(calendar.getTime()));
                        }
                        break;
                    // 创建清单
                    case 4:
                        // Cleared so the dialog builds a new group instead of editing the last one
                        // touched.
                        isEdit = false;
                        showAddTodoGroupDialog();
                        break;
                }
            }
        });
        multiTypeAdapter.setItems(items);
        rvTodoRecord.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        // First fill; until it delivers, the list shown is empty.
        loadData();
    }

    private void loadData() {

        // Every count is a database query, so the list is built off the main thread and delivered
        // to it.
        Observable.create(new ObservableOnSubscribe<Items>() {
            @Override
            public void subscribe(ObservableEmitter<Items> e) throws Exception {
                // Built as a separate list so the shown list is never changed from the IO thread.
                Items newItems = new Items();
                Calendar today = Calendar.getInstance();
                // Counts follow the hide-done preference as it stands when the query runs.
                List todayTodos = DBManager.getInstance().getMemoTodos(TodoMainActivity.this, today, pm.getIsHideDone());
                Log.e("TODO", "today:" + todayTodos.size());
                newItems.add(new TodoTimeTypeBean(0, "今天", todayTodos.size()));
                // The same Calendar is moved forward one day so the next query counts tomorrow.
                today.add(Calendar.DATE, 1);
                List tomoroTodos = DBManager.getInstance().getMemoTodos(TodoMainActivity.this, today, pm.getIsHideDone());
                Log.e("TODO", "tomoro:" + tomoroTodos.size());
                newItems.add(new TodoTimeTypeBean(1, "明天", tomoroTodos.size()));
                List<MemoTodoGroup> memoTodoGroups = DBManager.getInstance().getMemoTodoGroups();
                // A fresh Calendar for the current time is passed with each group id to the
                // per-group count query.
                Calendar c = Calendar.getInstance();
                for (MemoTodoGroup memoTodoGroup : memoTodoGroups) {
                    List itemTodos = DBManager.getInstance().getMemoTodos(TodoMainActivity.this, c, memoTodoGroup.id, pm.getIsHideDone());
                    // The count is written onto the group object that then becomes its row.
                    memoTodoGroup.numbers = itemTodos.size();
                    newItems.add(memoTodoGroup);
                }

                // The create row always comes after every group and carries -1 where the other
                // rows carry a count.
                newItems.add(new TodoTimeTypeBean(4, "创建清单", -1));
                e.onNext(newItems);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Items>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked so onDestroy can stop a load that has not delivered yet.
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Items newItems) {
                        Log.e("TODO", "ok");
                        // Clear then addAll keeps the adapter's list reference; the full refresh
                        // then redraws every row.
                        items.clear();
                        items.addAll(newItems);
                        multiTypeAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list already shown stays unchanged.
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow closes this screen and returns true.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        if (id == R.id.action_complite_group) {
            IntentUtil.startActivity(this, TodoGroupManagerActivity.class, null);
        } else if (id == R.id.action_history) {
            IntentUtil.startActivity(this, TodoRecordActivity.class, null);
        } else if (id == R.id.action_hide_done) {
            // The flag and the checkmark flip together; the value is then saved and the list
            // reloaded so counts use the new filter.
            if (isHideDone) {
                isHideDone = false;
                item.setChecked(false);
            } else {
                isHideDone = true;
                item.setChecked(true);
            }
            pm.setIsHideDone(isHideDone);
            loadData();
        }

        // Every id except home returns false, including the ones handled above.
        return false;
    }

    /**
     * 添加清单Dialog
     */
    private void showAddTodoGroupDialog() {
        // Inflated without a parent because the dialog takes it as its custom view.
        View view = getLayoutInflater().inflate(R.layout.dialog_add_todo_group, null);
        final ImageView iv_dot = (ImageView) view.findViewById(R.id.iv_dot);
        final EditText et_add_group = (EditText) view.findViewById(R.id.et_add_group);
        RecyclerView rvColors = (RecyclerView) view.findViewById(R.id.rv_colors);

        // Palette read from resources; its first color is the default for a new group.
        Items colorItems = new Items(Arrays.asList(getResources().getStringArray(R.array.array_colors3)));
        // A new group starts with the first palette color; editing shows the group's own color and
        // name, with the cursor placed after the name.
        if (!isEdit) {
            memoTodoGroup = new MemoTodoGroup();
            memoTodoGroup.color = (String) colorItems.get(0);
            mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor((String) colorItems.get(0)));
            iv_dot.setImageDrawable(mDrawableBuilder);
        } else {
            mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor(memoTodoGroup.color));
            iv_dot.setImageDrawable(mDrawableBuilder);
            et_add_group.setText(memoTodoGroup.content);
            et_add_group.setSelection(et_add_group.getText().length());
        }

        // Swatches are laid out in 3 rows that scroll sideways.
        rvColors.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.HORIZONTAL, false));
        MultiTypeAdapter colorAdapter = new MultiTypeAdapter(colorItems);
        ColorProvider colorProvider = new ColorProvider(this, new ColorProvider.OnItemClickListener() {
            @Override
            public void onClick(int position, String color) {
                mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor(color));
                iv_dot.setImageDrawable(mDrawableBuilder);
                // The color is written to the group object on every tap, but it reaches the
                // database only when the dialog is confirmed.
                memoTodoGroup.color = color;
            }
        });
        colorAdapter.register(String.class, colorProvider);
        rvColors.setAdapter(colorAdapter);

        new MaterialDialog.Builder(this)
                .customView(view, true)
                .title(isEdit ? "编辑" : "添加清单")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The name is trimmed; a blank name only shows a toast and saves nothing.
                        if (!TextUtils.isEmpty(et_add_group.getText().toString().trim())) {
                            memoTodoGroup.content = et_add_group.getText().toString().trim();
                            if (isEdit) {
                                DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().update(memoTodoGroup);
                            } else {
                                // Only a new group gets a creation date; an edited group keeps the
                                // one it has.
                                memoTodoGroup.createDate = StringUtil.converToString(new Date());
                                DBManager.getInstance().insertTodoGroup(memoTodoGroup);
                            }
                            // Reloads so the new or renamed group appears, then clears edit mode.
                            loadData();
                            isEdit = false;
                            dialog.dismiss();
                        } else {
                            Toast.makeText(TodoMainActivity.this, "请输入清单名称", Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * 删除清单Dialog
     */
    public void showDeleteTodoGroupDialog() {
        new MaterialDialog.Builder(this)
                .title("删除")
                .content("确定要删除该清单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    // Deletion runs only after PermissionUtils reports calendar permission
                    // granted; on failure nothing is deleted. The dialog is dismissed either way.
                    PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                        @Override
                        public void success() {
                            deleteTodoGroup();
                        }

                        @Override
                        public void fail() {

                        }
                    });

                    dialog.dismiss();
                })
                .show();
    }

    /**
     * 删除清单
     */
    private void deleteTodoGroup() {
        // Deletes the group row, then every to-do with its id, then reloads; both calls use the
        // group stored by onDeleteClicked.
        DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().delete(memoTodoGroup);
        DBManager.getInstance().deleteMemoTodoByGroupId(memoTodoGroup.id);
        loadData();
    }

    /**
     * 完成待办清单Dialog
     */
    public void showCompliteTodoGroupDialog() {
        new MaterialDialog.Builder(this)
                .title("完成")
                .content("完成后，清单将隐藏；可在已完成清单页重新开启。")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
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
                })
                .show();
    }

    /**
     * 完成待办清单
     */
    private void compliteTodoGroup() {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Status 1 marks the group completed, which the dialog text says hides it. The
                // database update and the reminder stop for its id both run on the IO thread.
                memoTodoGroup.status = 1;
                DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().update(memoTodoGroup);
                DBManager.getInstance().stopMemoGroupReminer(memoTodoGroup.id);
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both outcomes call dismissDialog, but only a successful finish reloads
                        // the list.
                        dismissDialog();
                    }

                    @Override
                    public void onComplete() {
                        loadData();
                        dismissDialog();
                    }
                });
    }

    /**
     * 监听待办信息数据变化
     */
    @Subscribe
    public void onEvent(EventMemoTodoChange eventMemoTodoChange) {
        // Any to-do change rebuilds the whole list; loadData does its own threading, so the
        // posting thread does not matter.
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Disposing stops pending loads and updates from delivering results to a destroyed screen.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.todo_main_menu, menu);
        MenuItem item = menu.findItem(R.id.action_hide_done);
        // The checkmark starts from the saved preference, matching the isHideDone value read in
        // onCreate.
        item.setChecked(pm.getIsHideDone());
        return true;
    }


}
