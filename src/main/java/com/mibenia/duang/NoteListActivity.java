/*
 * Lists notes in pages of pageSize, loaded through the refresh layout's load-more footer and
 * grouped under a date header row whenever the day changes. The items list, currentPage and
 * currentCreateDate are shared by loadData and the EventNoteChange handler. The handler resets
 * paging so that the next loadData rebuilds the list from page 1. The activity registers with
 * EventBus in onCreate and unregisters in onDestroy. A scroll listener slides the add button out
 * of view or back in, tapping a note opens NoteDetailActivity, and the upload menu item opens
 * VipActivity.
 */
package com.mibenia.duang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mibenia.duang.db.Note;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventNoteChange;
import com.mibenia.duang.provider.DividerItemDecoration;
import com.mibenia.duang.provider.NoteItemHeaderProvider;
import com.mibenia.duang.provider.NoteProvider;
import com.mibenia.duang.service.UploadService;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.CustomRecyclerScrollViewListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NoteListActivity extends BaseActivity {

    public static final String GROUP_ID = "group_id";
    private ActionBar actionBar;
    private RecyclerView rvNote;
    private long groupId;
    private FloatingActionButton fabAdd;
    private CustomRecyclerScrollViewListener customRecyclerScrollViewListener;

    private MultiTypeAdapter multiTypeAdapter;
    private Items items;

    private LinearLayoutManager linearLayoutManager;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based index of the next page to fetch; loadData increments it after every call, even
     * when the page comes back empty.
     */
    private int currentPage = 1;
    private int pageSize = 20;

    private TextView tvEmpty;
    /**
     * Date key of the last header inserted; it survives between pages so that a day split across
     * two pages does not get a second header.
     */
    private String currentCreateDate = "";

    public static void start(Context context, long groupId) {
        Intent intent = new Intent(context, NoteListActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(GROUP_ID, groupId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_list);
        EventBus.getDefault().register(this);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("每日随记");
        }

        tvEmpty = findViewById(R.id.tv_empty_tip);
        rvNote = findViewById(R.id.rv_note);
        refreshLayout = findViewById(R.id.refreshLayout);
        linearLayoutManager = new LinearLayoutManager(this);
        rvNote.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                0, DensityUtils.dp2px(this, 0.5f),
                ContextCompat.getColor(this, R.color.light_divider_color));
        rvNote.addItemDecoration(dividerItemDecoration);

        items = new Items();

        multiTypeAdapter = new MultiTypeAdapter();
        NoteProvider noteProvider = new NoteProvider(this);
        noteProvider.setOperationCallback(new NoteProvider.OperationCallback() {
            @Override
            public void onItemClicked(int pos, Note note) {
                NoteDetailActivity.start(NoteListActivity.this, note.id);
            }
        });
        // Header rows are the raw createDate String of a note, and note rows are Note objects, so
        // the item class alone picks the binder.
        multiTypeAdapter.register(String.class, new NoteItemHeaderProvider(this));
        multiTypeAdapter.register(Note.class, noteProvider);

        multiTypeAdapter.setItems(items);

        rvNote.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        // Only load-more is active; new data after a change comes from the event handler, not from
        // pulling to refresh.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(TodoUtils.getPrimaryColor(this)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
                // The footer animation ends after the 1000 ms delay passed here, while the page
                // itself has already been loaded synchronously.
                refreshLayout.finishLoadMore(1000);
            }
        });
        refreshLayout.setFooterHeight(36);

        // The group id only decides whether any loading happens; getNotes is queried by page and
        // size alone, and -1 (extra missing) leaves the list unloaded.
        groupId = getIntent().getLongExtra(GROUP_ID, -1);
        if (groupId != -1) {
            loadData();
        }

        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddNoteActivity.start(NoteListActivity.this);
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
    }

    private void loadData() {
        ArrayList<Note> temps = DBManager.getInstance().getNotes(currentPage, pageSize);
        // A short page marks the end, for example 15 notes against a pageSize of 20, so the footer
        // stops asking for more.
        if (temps.size() < pageSize) {
            refreshLayout.setNoMoreData(true);
        }
        // Page 1 means a full rebuild, on first load or after a reset by the event handler, so
        // both the list and the header key start over.
        if (currentPage == 1) {
            currentCreateDate = "";
            items.clear();
        }
        for (Note note : temps) {
            // Example: notes dated A, A, B produce header A, note, note, header B, note; a header
            // row is inserted only when a note's formatted date key differs from the previous one.
            if (!DateHelper.getDateString(note.createDate, 5).equals(currentCreateDate)) {
                items.add(note.createDate);
                currentCreateDate = DateHelper.getDateString(note.createDate, 5);
            }
            items.add(note);
        }
        multiTypeAdapter.notifyDataSetChanged();
        currentPage++;

        // The empty tip replaces the whole refresh layout only when nothing at all has been
        // loaded, not when a later page is empty.
        if (items.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_upload) {
            VipActivity.start(this);
            return true;
        }
        return false;
    }

    private void showUploadDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要将图片备份到云端？（结合数据备份一起使用，数据永不丢失）")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        UploadService.start(NoteListActivity.this);
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.note_list_menu, menu);
        return true;
    }

    private void hideFab() {
        // The button slides down by its height plus its bottom margin so it ends fully below the
        // screen edge, for example 56 + 16 = 72 px.
        int fabBottomMargin = ((CoordinatorLayout.LayoutParams) fabAdd.getLayoutParams()).bottomMargin;
        ViewPropertyAnimator.animate(fabAdd).translationY(fabAdd.getHeight() + fabBottomMargin).setInterpolator(new AccelerateInterpolator(2.0f)).start();
    }

    private void showFab() {
        // The button returns to its laid-out position by resetting the translation to 0.
        ViewPropertyAnimator.animate(fabAdd).translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(EventNoteChange event) {
        // Any note change restarts paging and clears the no-more-data flag; loadData then clears
        // items because the page is back to 1.
        currentPage = 1;
        refreshLayout.setNoMoreData(false);
        if (groupId != -1) {
            loadData();
        }
    }
}
