/*
 * Shows the card groups stored in the local database as a two-column grid and loads them one page
 * at a time. initData and each load-more request call loadData. loadData runs the page query on an
 * io thread and adds the result to the list on the main thread. currentPage decides which page is
 * read, and pageDisposable shows whether a query is already running. An EventCardGroup event from
 * the EventBus resets paging to page one and reloads; onDestroy unregisters from the bus and
 * disposes any query still tracked. Tapping a group opens its detail screen, and the floating
 * button opens CardDepositoryActivity.
 */
package com.mibenia.duang.ui.mcard;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.BaseLazyFragment;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.provider.MCardGroupProvider;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.view.RotateLoading;
import com.mibenia.duang.view.SpacesItemDecoration;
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

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CardMainFragment extends BaseLazyFragment {
    private FloatingActionButton fabAdd;
    private RecyclerView recyclerView;

    private MultiTypeAdapter multiTypeAdapter;
    private Items items;

    /**
     * 1-based index of the next page to read; it goes up by one after each delivered page and is
     * set back to 1 by onEvent.
     */
    private int currentPage = 1;
    /**
     * Rows per page; a page shorter than this tells the footer that no more data is left.
     */
    private int pageSize = 20;

    /**
     * Cleared after the first delivered page, so the layout animation plays only once for this
     * fragment instance.
     */
    private boolean needAnimation = true;

    /**
     * Created in onBeforeInit and disposed in onDestroy; every page query is added to it, so
     * destroying the fragment stops any query still running.
     */
    private CompositeDisposable compositeDisposable;

    // The page query currently in flight, or null when none is running.
    private Disposable pageDisposable;

    private SmartRefreshLayout refreshLayout;

    private TextView tvEmpty;

    private RotateLoading rotateLoading;

    public static CardMainFragment newInstance() {
        Bundle bundle = new Bundle();
        CardMainFragment fragment = new CardMainFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Registers for EventBus events and creates the container for page queries before any view is
     * built or any query is started.
     */
    @Override
    public void onBeforeInit() {
        //注册事件
        EventBus.getDefault().register(this);

        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mcard_main;
    }

    @Override
    public void initView() {
        tvEmpty = (TextView) findViewById(R.id.tv_empty_tip);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        rotateLoading = (RotateLoading) findViewById(R.id.view_loading);
        // Two columns per row.
        recyclerView.setLayoutManager(new GridLayoutManager(mActivity, 2));

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(animation);

        //设置间距
        SpacesItemDecoration decoration = new SpacesItemDecoration((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
        // The 2dp spacing is converted to pixels with the screen density, so at a density of 3 it
        // becomes 6 px.
        recyclerView.addItemDecoration(decoration);

        items = new Items();

        //注册多个item
        multiTypeAdapter = new MultiTypeAdapter();

        MCardGroupProvider provider = new MCardGroupProvider(mActivity);
        provider.setOperationCallback(new MCardGroupProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, MCardGroup cardGroup) {
                CardGroupDetailActivity.start(mActivity,cardGroup.id);
            }
        });

        multiTypeAdapter.register(MCardGroup.class, provider);
        // The adapter holds this same Items instance, so loadData changes items in place and then
        // only needs notifyDataSetChanged.
        multiTypeAdapter.setItems(items);

        recyclerView.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setEnableAutoLoadMore(true);//是否是滚动到底部，自动加载更多。
        refreshLayout.setRefreshFooter(new BallPulseFooter(mActivity).setAnimatingColor(TodoUtils.getPrimaryColor(mActivity)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // loadData returns at once if a query is still running, and the footer is closed
                // after 1000 ms whether or not new rows arrived.
                loadData();
                refreshlayout.finishLoadMore(1000);
            }
        });

        refreshLayout.setFooterHeight(36);//尾部高度

        fabAdd = (FloatingActionButton) findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CardDepositoryActivity.start(getActivity());
            }
        });
    }

    @Override
    public void initData() {
        // Loads the page that currentPage points at: page 1 on first entry, and page 1 again after
        // onEvent.
        loadData();
    }

    private void loadData(){
        // Skips the request while another page query is in flight, so a fast scroll cannot read
        // the same page twice.
        if (pageDisposable != null) {
            return;
        }
        // Only the first page shows the full-screen spinner; later pages use the footer animation
        // instead.
        if (currentPage == 1) {
            //首次进入页面加载框
            loading();
        }

        Observable
                .create(new ObservableOnSubscribe<List<MCardGroup>>() {
                    @Override
                    public void subscribe(final ObservableEmitter<List<MCardGroup>> emitter) throws Exception {
                        // Runs on the io scheduler; observeOn moves the callbacks below onto the
                        // main thread, where the views can be changed.
                        List<MCardGroup> mCardGroupList = DBManager.getInstance().getCardGroups(currentPage,pageSize);
                        emitter.onNext(mCardGroupList);
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<MCardGroup>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is recorded here, before any data arrives, which is what
                        // lets the check at the top of loadData block a second call.
                        pageDisposable = d;
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(List<MCardGroup> mCardGroupList) {
                        // Example: with pageSize 20, a page of 13 rows marks the end; exactly 20
                        // rows keeps loading enabled, so one more query may come back empty.
                        if (mCardGroupList.size() < pageSize) {
                            refreshLayout.setNoMoreData(true);
                        }else {
                            refreshLayout.setNoMoreData(false);
                        }
                        // Page 1 replaces the list instead of appending to it, which is how a
                        // reload after onEvent drops the old groups.
                        if (currentPage == 1) {
                            //首次进入页面加载数据，清空集合
                            items.clear();
                            //关闭加载框
                            loadSuccess();
                        }

                        //添加，并刷新
                        items.addAll(mCardGroupList);
                        multiTypeAdapter.notifyDataSetChanged();

                        // The page number moves on only after a page is delivered.
                        currentPage++;

                        // An empty list after a load hides the grid and shows the empty tip
                        // instead.
                        if (items.size() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                        }else {
                            tvEmpty.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        }

                        if (needAnimation) {
                            needAnimation = false;
                            //开启加载动画
                            recyclerView.scheduleLayoutAnimation();
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On error the page number is kept, the spinner stops and a message is shown.
                        pageDisposable = null;
                        e.printStackTrace();
                        loadSuccess();
                        ToastUtils.showToast(mActivity, "出错");
                    }

                    @Override
                    public void onComplete() {
                        // Clearing the marker here lets the next load-more request start a new
                        // query.
                        pageDisposable = null;
                    }
                });
    }

    /**
     * Shows and starts the full-screen spinner; loadSuccess hides and stops it again.
     */
    private void loading(){
        rotateLoading.setVisibility(View.VISIBLE);
        rotateLoading.start();
    }

    private void loadSuccess(){
        rotateLoading.setVisibility(View.GONE);
        rotateLoading.stop();
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        EventBus.getDefault().unregister(this);

        // Disposing stops any query still running, so its callbacks cannot touch the views of a
        // destroyed fragment.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Subscribe
    public void onEvent(EventCardGroup eventCardGroup){
        // Resets paging and cancels any query in flight. remove on a CompositeDisposable also
        // disposes the item it removes, so late results cannot be appended to the reloaded list.
        // Clearing pageDisposable lets the new load get past the check in loadData.
        currentPage = 1;
        if (pageDisposable != null) {
            compositeDisposable.remove(pageDisposable);
            pageDisposable = null;
        }
        initData();
    }
}
