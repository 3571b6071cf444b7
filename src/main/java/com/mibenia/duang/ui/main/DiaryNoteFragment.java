/*
 * Shows the notes list in pages, with a date header wherever the day changes, inside a load-more
 * refresh layout. newInstance makes sure at least one note group exists and passes its id in the
 * arguments; initData loads only when that id is present. Each load reads page currentPage,
 * appends headers and notes to items, then moves to the next page. EventBus events reset paging to
 * reload the list or open the add-note screen. Subscriptions are collected and disposed, and
 * EventBus is unregistered in onDestroy.
 */
package com.mibenia.duang.ui.main;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.AddNoteActivity;
import com.mibenia.duang.BaseLazyFragment;
import com.mibenia.duang.NoteDetailActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.NoteGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventAdd;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.provider.NoteItemHeaderProvider;
import com.mibenia.duang.provider.NoteProvider;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DiaryNoteFragment extends BaseLazyFragment {

    /** 需要传递的参数 */
    public static final String GROUP_ID = "group_id";

    /**
     * 参数集合
     */
    private long groupId;// 笔记本id

    /**
     * Holds String headers and Note objects together; the adapter picks a provider by each item's
     * class.
     */
    private Items items;
    private MultiTypeAdapter multiTypeAdapter;

    // 当前的页面
    private int currentPage = 1;
    /**
     * A page shorter than this marks the end of the data for the footer.
     */
    private int pageSize = 20;
    /**
     * Day key of the last header added; it is kept across pages so a page that starts on the same
     * day adds no second header.
     */
    private String currentCreateDate = "";

    /**
     * Collects each load's subscription so onDestroy can dispose them together.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Lets the layout animation run only once, after the first load.
     */
    private boolean needAnimation = true;
    /**
     * 控件
     */
    private TextView tvEmpty;
    private RecyclerView rvNote;
    private LinearLayoutManager linearLayoutManager;
    private SmartRefreshLayout refreshLayout;


    public static DiaryNoteFragment newInstance() {
        NoteGroup firstNoteGroup;
        long firstNoteGroupId;
        ArrayList<NoteGroup> noteGroups = DBManager.getInstance().getNoteGroups();
        // With no groups yet, a default group is inserted and its new id used; otherwise the first
        // group's id is used.
        if (noteGroups.size() == 0) {
            firstNoteGroup = new NoteGroup();
            firstNoteGroup.title = "默认";
            firstNoteGroup.bgColor = "#f4b46f";
            firstNoteGroup.createDate = StringUtil.converToString(new Date(System.currentTimeMillis()));
            firstNoteGroupId = DBManager.getInstance().insertNoteGroup(firstNoteGroup);
        } else {
            firstNoteGroupId = noteGroups.get(0).id;
        }
        Bundle args = new Bundle();
        // Read back in initData, where -1 stands for a missing id.
        args.putLong(GROUP_ID, firstNoteGroupId);
        DiaryNoteFragment fragment = new DiaryNoteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onBeforeInit() {
        //EventBus注册
        EventBus.getDefault().register(this);
        compositeDisposable = new CompositeDisposable();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_diary_note;
    }

    @Override
    public void initView() {
        tvEmpty = (TextView) findViewById(R.id.tv_empty_tip);
        rvNote = (RecyclerView) findViewById(R.id.rv_note);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        linearLayoutManager = new LinearLayoutManager(mActivity);
        rvNote.setLayoutManager(linearLayoutManager);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(mContext, R.anim.layout_animation_from_bottom);
        rvNote.setLayoutAnimation(controller);

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        NoteProvider noteProvider = new NoteProvider(mActivity);
        noteProvider.setOperationCallback(new NoteProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, Note note) {
                NoteDetailActivity.start(mActivity, note.id);
            }
        });
        // String items are drawn as date headers and Note items as notes.
        multiTypeAdapter.register(String.class, new NoteItemHeaderProvider(mActivity));
        multiTypeAdapter.register(Note.class, noteProvider);
        multiTypeAdapter.setItems(items);
        rvNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setRefreshFooter(new BallPulseFooter(mActivity).setAnimatingColor(TodoUtils.getPrimaryColor(mActivity)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                loadData();
                // Closes the footer after a 1000 ms delay, whether or not the load found any
                // notes.
                refreshlayout.finishLoadMore(1000);
            }
        });
        refreshLayout.setFooterHeight(36);
    }

    @Override
    public void initData() {
        // When the argument is missing the default -1 is returned and nothing is loaded.
        groupId = getArguments().getLong(GROUP_ID, -1);
        if(groupId!=-1){
            loadData();
        }
    }

    private void loadData() {
        // No scheduler is set, so subscribe runs the database read synchronously on the calling
        // thread.
        Observable.create(new ObservableOnSubscribe<List<Note>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Note>> emitter) throws Exception {
                List<Note> list = DBManager.getInstance().getNotes(currentPage, pageSize);
                emitter.onNext(list);
                emitter.onComplete();
            }
        }).subscribe(new Observer<List<Note>>() {
            @Override
            public void onSubscribe(Disposable d) {
                compositeDisposable.add(d);
            }

            @Override
            public void onNext(List<Note> list) {
                //是否启用上拉加载更多
                if(list.size()<pageSize){
                    refreshLayout.setNoMoreData(true);
                }else{
                    refreshLayout.setNoMoreData(false);
                }
                // The first page rebuilds the list from scratch, clearing both the items and the
                // header key.
                if(currentPage==1){
                    currentCreateDate = "";
                    items.clear();
                }
                for(Note note :list){
                    // A header is added when the formatted day differs from the last one: notes
                    // dated A, A, B give header A, note, note, header B, note; the header item is
                    // the note's raw createDate.
                    if (!DateHelper.getDateString(note.createDate, 5).equals(currentCreateDate)) {
                        items.add(note.createDate);
                        currentCreateDate = DateHelper.getDateString(note.createDate, 5);
                    }
                    items.add(note);
                }
                multiTypeAdapter.notifyDataSetChanged();
                // Advanced after each emitted page, so the next load-more asks for the following
                // page.
                currentPage++;
                // With no items, the empty tip replaces the whole refresh layout.
                if (items.size() == 0) {
                    tvEmpty.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    tvEmpty.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }

                if (needAnimation) {
                    needAnimation = false;
                    rvNote.scheduleLayoutAnimation();
                }
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged; currentPage stays the same, so the next load asks for
                // the same page again.
                e.printStackTrace();
            }

            @Override
            public void onComplete() {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // onBeforeInit may not have created the container yet, hence the null check.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    /**
     * 每条笔记发生变化后调用（如：新增笔记成功、删除笔记成功等）
     */
    @Subscribe
    public void onEvent(EventNoteChange eventNoteChange) {
        //初始化完成后
        if (isInit()) {
            // Going back to page 1 makes the next load clear the list and rebuild the headers.
            currentPage = 1;
            if (groupId != -1) {//加载数据
                loadData();
            }
        }
    }

    @Subscribe
    public void onEvent(EventAdd eventAdd) {
        // Only events with type 2 open the add-note screen, and only once the fragment has been
        // initialised.
        if (isInit() && eventAdd.type == 2) {
            AddNoteActivity.start(mActivity);
        }
    }
}
