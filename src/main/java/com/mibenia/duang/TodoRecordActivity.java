/*
 * Shows completed to-do records in a list grouped under date headings and loads them page by page
 * when the user reaches the bottom. loadData reads the next page from DBManager and appends it to
 * the shared Items list, inserting a date string before each record whose execution date differs
 * from currentExcuteDate. confirmDelete removes a record from the database and from the list,
 * drops a heading left with no records, and appends one record from the last loaded page so paging
 * stays aligned. Both paths refresh the adapter and toggle the empty tip.
 */
package com.mibenia.duang;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoTodoChange;
import com.mibenia.duang.provider.MemoTodoRecordProvider;
import com.mibenia.duang.provider.TimeLineTitleProvider;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * 待办完成记录：按执行日期分组，分页加载
 */
public class TodoRecordActivity extends BaseActivity {

    private RecyclerView rvTodoRecord;
    private SmartRefreshLayout refreshLayout;
    private TextView tvEmptyTip;
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;
    /**
     * Next page to request; starts at 1 and goes up by one after every load, even a short one, so
     * currentPage - 1 is always the last page already shown.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    /**
     * Execution date of the most recently appended record, carried across pages so a date split
     * over two pages gets only one heading; the empty string makes the next record start a new
     * heading.
     */
    private String currentExcuteDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_record);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("完成记录");
        }
        tvEmptyTip = findViewById(R.id.tv_empty_tip);
        rvTodoRecord = findViewById(R.id.rv_todo_record);
        refreshLayout = findViewById(R.id.refreshLayout);
        rvTodoRecord.setLayoutManager(new LinearLayoutManager(this));

        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter();
        MemoTodoRecordProvider recordProvider = new MemoTodoRecordProvider(this);
        recordProvider.setOnDeleteListener(new MemoTodoRecordProvider.OnDeleteListener() {
            @Override
            public void onDelete(int position, MemoTodoRecord item) {
                confirmDelete(item);
            }
        });
        // 日期标题为执行日期(yyyy年MM月dd日)
        multiTypeAdapter.register(String.class, new TimeLineTitleProvider());
        multiTypeAdapter.register(MemoTodoRecord.class, recordProvider);
        multiTypeAdapter.setItems(items);
        rvTodoRecord.setAdapter(multiTypeAdapter);

        // Pull-to-refresh is off; only load-more at the bottom fetches further pages.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                loadData();
                // loadData runs synchronously, so the load-more footer can be closed right after
                // it returns.
                refreshLayout.finishLoadMore();
            }
        });
        loadData();
    }

    private void loadData() {
        ArrayList<MemoTodoRecord> temps = DBManager.getInstance().getMemoTodoRecords(currentPage, pageSize);
        // A short page marks the end: with 45 records and pageSize 20 the pages return 20, 20 and
        // 5, and the third call turns load-more off.
        if (temps.size() < pageSize) {
            refreshLayout.setNoMoreData(true);
        }
        for (MemoTodoRecord record : temps) {
            // A heading is added only when the date changes, so every record in items has a
            // heading somewhere before it.
            if (!currentExcuteDate.equals(record.excuteDate)) {
                currentExcuteDate = record.excuteDate;
                items.add(record.excuteDate);
            }
            items.add(record);
        }
        currentPage++;
        multiTypeAdapter.notifyDataSetChanged();
        updateView();
    }

    private void confirmDelete(final MemoTodoRecord record) {
        new MaterialDialog.Builder(this)
                .title("删除")
                .content("确定要删除该记录？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().delete(record);
                        // Because loadData puts a heading before every record, index is at least 1
                        // and index - 1 below is a valid position.
                        int index = items.indexOf(record);
                        items.remove(index);
                        // 当天已无记录时同时去掉日期标题
                        if (items.get(index - 1) instanceof String
                                && (index == items.size() || items.get(index) instanceof String)) {
                            items.remove(index - 1);
                            // The removed heading was the last item, so clearing currentExcuteDate
                            // makes the next appended record start with its own heading.
                            if (index - 1 == items.size()) {
                                currentExcuteDate = "";
                            }
                        }
                        // 删除后后续记录前移，补上移入已加载范围的那一条
                        ArrayList<MemoTodoRecord> lastPage = DBManager.getInstance().getMemoTodoRecords(currentPage - 1, pageSize);
                        // Only a full page has a record at pageSize - 1; with two pages loaded
                        // (currentPage 3), page 2 is re-read and, if it still returns 20 rows, its
                        // last row is appended.
                        if (lastPage.size() == pageSize) {
                            MemoTodoRecord next = lastPage.get(pageSize - 1);
                            // Same heading rule as loadData, so the appended record either joins
                            // the last date group or starts a new one.
                            if (!currentExcuteDate.equals(next.excuteDate)) {
                                currentExcuteDate = next.excuteDate;
                                items.add(next.excuteDate);
                            }
                            items.add(next);
                        }
                        multiTypeAdapter.notifyDataSetChanged();
                        updateView();
                        // Subscribers to EventMemoTodoChange are told that stored records changed.
                        EventBus.getDefault().post(new EventMemoTodoChange());
                    }
                })
                .show();
    }

    /**
     * The tip shows only when items holds nothing at all, headings included.
     */
    private void updateView() {
        tvEmptyTip.setVisibility(items.size() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
