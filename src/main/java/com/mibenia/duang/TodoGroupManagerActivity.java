package com.mibenia.duang;

import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.provider.CompliteTodoGroupProvider;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.view.SwipeItemLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 已完成清单管理
 */
public class TodoGroupManagerActivity extends BaseActivity {
    private ActionBar actionBar;
    private TextView tvEmptyTip;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView rvTodoRecord;

    private MultiTypeAdapter multiTypeAdapter;//多类型apater
    /**
     * This is the same list instance handed to the adapter in setItems, so every add, clear or
     * remove on it must be followed by a notify call for the RecyclerView to match.
     */
    private Items items;//item集合
    private LinearLayoutManager linearLayoutManager;//布局管理器
    private boolean isEdit = false;
    /**
     * Created at the top of onCreate, before loadData subscribes and adds its Disposable to it.
     */
    private CompositeDisposable compositeDisposable;
    private TextDrawable mDrawableBuilder;
    private CompliteTodoGroupProvider todoGroupProvider;

    /**
     * Holds the group being acted on. onDeleteClicked sets it before the delete dialog opens, and
     * resumeTodoGroup sets it before reactivation. deleteTodoGroup deletes whatever it holds when
     * permission succeeds, together with the index captured by the dialog.
     */
    private MemoTodoGroup memoTodoGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        compositeDisposable = new CompositeDisposable();
        setContentView(R.layout.activity_todo_main);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("已完成清单");
        }
        tvEmptyTip = (TextView) findViewById(R.id.tv_empty_tip);
        rvTodoRecord = (RecyclerView) findViewById(R.id.rv_todo_record);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        rvTodoRecord.setLayoutManager(linearLayoutManager);
        // The divider is 0.5dp high, converted to pixels for this screen, and drawn in the light
        // divider color.
        DividerItemDecoration divider = new DividerItemDecoration(this, 0, DensityUtils.dp2px(this, 0.5f),
                ContextCompat.getColor(this, R.color.light_divider_color));
        rvTodoRecord.addItemDecoration(divider);
        SwipeItemLayout.OnSwipeItemTouchListener mOnSwipeListener = new SwipeItemLayout.OnSwipeItemTouchListener(this);
        rvTodoRecord.addOnItemTouchListener(mOnSwipeListener);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        todoGroupProvider = new CompliteTodoGroupProvider(this);
        multiTypeAdapter.register(MemoTodoGroup.class, todoGroupProvider);
        // Row clicks are ignored; only the delete and complete callbacks lead to an action.
        todoGroupProvider.setOperationCallback(new CompliteTodoGroupProvider.OperationCallback() {
            @Override
            public void onItemClicked(int index, final MemoTodoGroup item) {

            }

            @Override
            public void onDeleteClicked(int index, final MemoTodoGroup item) {
                memoTodoGroup = item;
                showDeleteTodoGroupDialog(index);
            }

            @Override
            public void onCompliteClicked(final int index, final MemoTodoGroup item) {
                // Reactivation starts only inside success. When permission is refused, fail does
                // nothing and the row stays.
                PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                    @Override
                    public void success() {
                        resumeTodoGroup(index, item);
                    }

                    @Override
                    public void fail() {

                    }
                });

            }
        });

        // The adapter gets the list while it is still empty; loadData later fills this same
        // instance and notifies.
        multiTypeAdapter.setItems(items);
        rvTodoRecord.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        loadData();
    }

    /**
     * 激活清单
     */
    private void resumeTodoGroup(final int index, MemoTodoGroup item) {
        showDialog("激活中...", false);
        // Stored in the field because the io-thread code below reads memoTodoGroup, not the item
        // parameter.
        this.memoTodoGroup = item;
        // This subscription is added to compositeDisposable, so it is disposed in onDestroy.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // On the io thread this sets status to 0, writes the group back through its DAO
                // and then calls resumeMemoGroupReminder with its id. An exception in any of these
                // steps goes to onError instead of onComplete.
                TodoGroupManagerActivity.this.memoTodoGroup.status = 0;
                DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().update(TodoGroupManagerActivity.this.memoTodoGroup);
                DBManager.getInstance().resumeMemoGroupReminder(TodoGroupManagerActivity.this.memoTodoGroup.id);
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {

            }

            // On failure the progress dialog closes, the row stays and a message is shown.
            @Override
            public void onError(Throwable e) {
                dismissDialog();
                Toast.makeText(TodoGroupManagerActivity.this, "激活失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete() {
                // Removes by the index captured at click time. For example, reactivating row 2 of
                // 5 removes items[2] and leaves 4, which holds only while the list has not changed
                // since the click.
                items.remove(index);
                multiTypeAdapter.notifyDataSetChanged();
                updateView();
                EventBus.getDefault().post(new EventMemoTodoChange());
                Toast.makeText(TodoGroupManagerActivity.this, "激活成功", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        });

    }


    /**
     * Builds a fresh Items on the io thread, then on the main thread replaces the contents of the
     * shared items list. The list object itself is never swapped, because the adapter holds that
     * instance.
     */
    private void loadData() {
        Observable.create(new ObservableOnSubscribe<Items>() {
            @Override
            public void subscribe(ObservableEmitter<Items> emitter) throws Exception {
                Items items = new Items();
                // If this returns null, addAll throws a NullPointerException and onError runs
                // instead of onNext.
                List<MemoTodoGroup> todoGroupList = DBManager.getInstance().getCompliteMemoTodoGroups();
                items.addAll(todoGroupList);
                emitter.onNext(items);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Items>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Items items1) {
                        Log.e("TODO", "ok");
                        items.clear();
                        items.addAll(items1);
                        multiTypeAdapter.notifyDataSetChanged();
                        updateView();
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // After a failure the list keeps its previous contents. On the first load
                        // that list is empty, so the empty tip appears.
                        updateView();
                        Toast.makeText(TodoGroupManagerActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return false;
    }


    /**
     * 弹出是否删除已完成清单dialog
     */
    public void showDeleteTodoGroupDialog(final int index) {
        new MaterialDialog.Builder(this)
                .title("删除")
                .content("确定要删除该清单？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                        // The dialog is dismissed right after the permission request is made, so
                        // deleteTodoGroup may run after the dialog is gone, once success is
                        // called.
                        PermissionUtils.grandCalendarPermission(mActivity,
                                new PermissionUtils.OnPermissionGrandListener() {
                                    @Override
                                    public void success() {
                                        deleteTodoGroup(index);
                                    }

                                    @Override
                                    public void fail() {

                                    }
                                });
                        dialog.dismiss();
                    }
                }).show();
    }

    private void deleteTodoGroup(int index) {
        DBManager.getInstance().getDaoSession().getMemoTodoGroupDao().delete(memoTodoGroup);
        //删除相关待办
        DBManager.getInstance().deleteMemoTodoByGroupId(memoTodoGroup.id);
        items.remove(index);
        multiTypeAdapter.notifyDataSetChanged();
        updateView();
        EventBus.getDefault().post(new EventMemoTodoChange());
        EventBus.getDefault().post(new EventSizeChange(1));
    }


    private void updateView() {
        // The tip shows exactly when items is empty. For example, deleting the only row brings the
        // size to 0 and shows it, and each path that changes items calls this afterwards.
        if (items.size() == 0) {
            tvEmptyTip.setVisibility(View.VISIBLE);
        } else {
            tvEmptyTip.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes the loadData and reactivation subscriptions.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
