/*
 * Lists countdown records from DBManager in pages of 20, loading the next page when the user pulls
 * up the footer. Each record is given a viewType bucket from the absolute number of days to its
 * next target date. The MultiTypeAdapter's class linker uses that bucket to pick one of four
 * providers. ItemTouchHelper lets the user drag rows to reorder them and reports back through
 * onMove, startMove and endMove. On back, the new order is written to the database on an io thread
 * before the activity closes. Change and delete events reset to the first page and reload. A
 * tapped row opens DecDayDetailActivity at that record, and the FAB, which slides away while
 * scrolling, opens AddDecDayActivity.
 */
package com.mibenia.duang.ui.decday;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.BaseNoActionBarActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.event.EventDecDayDelete;
import com.mibenia.duang.provider.DecDayProvider0t100;
import com.mibenia.duang.provider.DecDayProvider100t200;
import com.mibenia.duang.provider.DecDayProvider200t300;
import com.mibenia.duang.provider.DecDayProvider300t1000;
import com.mibenia.duang.util.BarUtils;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.CustomRecyclerScrollViewListener;
import com.mibenia.duang.view.MyItemTouchHelperCallback;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import me.drakeet.multitype.ClassLinker;
import me.drakeet.multitype.ItemViewBinder;
import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DecDayListActivity extends BaseNoActionBarActivity implements ActionCallback {
    private RecyclerView rvNote;
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;
    private LinearLayoutManager linearLayoutManager;
    /**
     * One-based number of the next page loadData will fetch; setting it back to 1 makes the next
     * load replace the list.
     */
    private int currentPage = 1;
    /**
     * A page shorter than this is taken as the last one.
     */
    private int pageSize = 20;
    private SmartRefreshLayout refreshLayout;
    private FloatingActionButton fabAdd;
    private CustomRecyclerScrollViewListener customRecyclerScrollViewListener;
    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelperCallback myItemTouchHelperCallback;
    private ActionBar actionBar;
    /**
     * Set by the first drag move and never cleared; it tells onBackPressed that the order must be
     * saved.
     */
    private boolean isMove = false;
    /**
     * Holds the save subscription started in onBackPressed so onDestroy can dispose it.
     */
    private CompositeDisposable compositeDisposable;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_decday_list);
        compositeDisposable = new CompositeDisposable();
        // Subscribes to EventDecDayChange and EventDecDayDelete until onDestroy unregisters.
        EventBus.getDefault().register(this);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("倒数日");
        }
        tvEmpty = findViewById(R.id.tv_empty_tip);
        rvNote = findViewById(R.id.rv_note);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        rvNote.setLayoutManager(linearLayoutManager);
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        DecDayProvider0t100 provider0t100 = new DecDayProvider0t100(this);
        // All four providers handle clicks the same way: they open the detail pager at the clicked
        // record's id.
        provider0t100.setOperationCallback(new DecDayProvider0t100.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DecDayDetailActivity.start(DecDayListActivity.this,decDay.id);
            }
        });
        DecDayProvider100t200 provider100t200t = new DecDayProvider100t200(this);
        provider100t200t.setOperationCallback(new DecDayProvider100t200.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DecDayDetailActivity.start(DecDayListActivity.this,decDay.id);

            }
        });
        DecDayProvider200t300 provider200t300 = new DecDayProvider200t300(this);
        provider200t300.setOperationCallback(new DecDayProvider200t300.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DecDayDetailActivity.start(DecDayListActivity.this,decDay.id);

            }
        });
        DecDayProvider300t1000 provider300t1000 = new DecDayProvider300t1000(this);
        provider300t1000.setOperationCallback(new DecDayProvider300t1000.OperationCallback() {
            @Override
            public void onItemClicked(int position, DecDay decDay) {
                DecDayDetailActivity.start(DecDayListActivity.this,decDay.id);

            }
        });
        // One DecDay class is bound to four binders, and the linker below picks the binder for
        // each item.
        multiTypeAdapter.register(DecDay.class)
                .to(
                        provider0t100,
                        provider100t200t,
                        provider200t300,
                        provider300t1000
                )
                .withClassLinker(new ClassLinker<DecDay>() {
                    @NonNull
                    @Override
                    public Class<? extends ItemViewBinder<DecDay, ?>> index(int position, @NonNull DecDay decDay) {
                        // viewType is filled in by loadData; any value outside 0 to 3 falls back
                        // to the first provider.
                        switch (decDay.viewType) {
                            case 0:
                                return DecDayProvider0t100.class;
                            case 1:
                                return DecDayProvider100t200.class;
                            case 2:
                                return DecDayProvider200t300.class;
                            case 3:
                                return DecDayProvider300t1000.class;
                            default:
                                return DecDayProvider0t100.class;
                        }


                    }
                });
        multiTypeAdapter.setItems(items);
        rvNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();
        // Pull-down refresh is off; only load-more at the bottom fetches data.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(TodoUtils.getPrimaryColor(this)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // loadData runs synchronously on the main thread. finishLoadMore(1000) then ends
                // the footer animation after a 1000 ms delay.
                loadData();
                refreshLayout.finishLoadMore(1000);
            }
        });
        refreshLayout.setFooterHeight(36);
        // The first page is loaded only after the adapter and refreshLayout are set up, because
        // loadData uses both.
        loadData();
        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDecDayActivity.start(DecDayListActivity.this);
            }
        });
        customRecyclerScrollViewListener = new CustomRecyclerScrollViewListener() {
            @Override
            public void show() {
                showFab();
            }

            @Override
            public void hide() {
                hideFab();
            }
        };
        rvNote.addOnScrollListener(customRecyclerScrollViewListener);
        // The callback is given this activity, which implements ActionCallback, so drag events
        // arrive at onMove, startMove and endMove.
        myItemTouchHelperCallback = new MyItemTouchHelperCallback(this);
        itemTouchHelper = new ItemTouchHelper(myItemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(rvNote);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
        layoutParams.topMargin = BarUtils.getStatusBarHeight(this);
    }

    /**
     * Fetches page currentPage and then advances it. Page 1 clears items first, so it replaces the
     * list, while later pages append to it.
     */
    private void loadData() {
        ArrayList<DecDay> decDays = DBManager.getInstance().getDecDays(currentPage, pageSize);
        // End detection by short page. Example: with 45 records the pages return 20, 20 and 5, and
        // the third page sets no-more-data. With exactly 40 records, the empty third page sets it.
        if (decDays.size() < pageSize) {
            refreshLayout.setNoMoreData(true);
        }
        if (currentPage == 1) {
            items.clear();
        }
        for (DecDay decDay : decDays) {
            Date targetDate = StringUtil.stringToDate(decDay.targetDate);
            // Signed day count between now and the target date, after createNewDate applies
            // repeatType; only its magnitude matters for the bucket.
            int day = DateHelper.dayInterval(DateHelper.millisecondInterval(DateHelper.createNewDate(targetDate, decDay.repeatType)));
            // Buckets by absolute distance. Example: -150 gives 150, which is viewType 1; 99 is
            // viewType 0; 300 or more is viewType 3.
            if (Math.abs(day) < 100) {
                decDay.viewType = 0;
            } else if (Math.abs(day) < 200) {
                decDay.viewType = 1;
            } else if (Math.abs(day) < 300) {
                decDay.viewType = 2;
            } else {
                decDay.viewType = 3;
            }
            items.add(decDay);
        }
        multiTypeAdapter.notifyDataSetChanged();
        currentPage += 1;
        // An empty result hides the list container and shows the empty tip instead.
        if (items.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_upload:
                return true;
            default:
                break;
        }
        return false;
    }

    private void hideFab() {
        // Moves the FAB down by its own height plus its bottom margin, which takes it fully below
        // its resting place. The accelerating interpolator speeds it up as it leaves.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) fabAdd.getLayoutParams();
        ViewPropertyAnimator.animate(fabAdd).
                translationY(fabAdd.getHeight() + layoutParams.bottomMargin).
                setInterpolator(new AccelerateInterpolator(2)).
                start();
    }

    /**
     * A translation of 0 returns the FAB to its layout position, decelerating as it arrives.
     */
    private void showFab() {
        ViewPropertyAnimator.animate(fabAdd).
                translationY(0).
                setInterpolator(new DecelerateInterpolator(2)).
                start();
    }

    /**
     * Reloads from page 1 so that edited records get new buckets and the list reflects the change.
     */
    @Subscribe
    public void onEvent(EventDecDayChange eventDecDayChange) {
        currentPage = 1;
        refreshLayout.setNoMoreData(false);
        loadData();
    }

    @Subscribe
    public void onEvent(EventDecDayDelete eventDecDayDelete) {
        currentPage = 1;
        refreshLayout.setNoMoreData(false);
        loadData();
    }

    /**
     * Swaps the two entries in items and tells the adapter, so the backing list matches the order
     * on screen that onBackPressed will save.
     */
    @Override
    public void onMove(int fromPosition, int toPosition) {
        Collections.swap(items, fromPosition, toPosition);
        multiTypeAdapter.notifyItemMoved(fromPosition, toPosition);
        isMove = true;
    }

    @Override
    public void startMove() {
        // Load-more is off while dragging so that a page load cannot change items in the middle of
        // a drag.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void endMove() {
        refreshLayout.setEnableLoadMore(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Cancels the save subscription if the activity is destroyed before the save finishes.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes straight through unless a drag has happened.
        if (isMove) {
            // The dialog is shown as not cancelable while the order is written.
            showDialog("修改保存中...", false);
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    // persist the new order after drag-and-drop
                    for (int i = 0; i < items.size(); i++) {
                        // Items holds plain Objects, so each entry is checked before the cast.
                        if (items.get(i) instanceof DecDay) {
                            DecDay decDay = (DecDay) items.get(i);
                            // The list index becomes the stored order. Example: a record dragged
                            // to the top gets orderNum 0. Only pages already loaded are
                            // renumbered.
                            decDay.orderNum = i;
                            DBManager.getInstance().updateDecday(decDay);
                        }
                    }
                    // A single emission signals that all updates are done; onNext then dismisses
                    // the dialog and finishes on the main thread.
                    emitter.onNext(0);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(Integer value) {
                            dismissDialog();
                            finish();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissDialog();
                            finish();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else {
            super.onBackPressed();
        }
    }
}
