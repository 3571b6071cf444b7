/*
 * Configuration screen opened for a newly placed widget. It reads the widget id from the launching
 * intent and lists memos in a two-column staggered grid, with a search box that reloads the list
 * as text is typed. Tapping a memo binds it to the widget: the widget is drawn through
 * WidgetHelper, the widget-to-memo record is stored in the database, and RESULT_OK is returned
 * with the widget id. When the PIN lock is on, the PIN screen is started on top first.
 */
package com.mibenia.duang.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.CustomPinActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.adapter.MemoWidgetAdapter;
import com.mibenia.duang.db.Memo;
import com.mibenia.duang.db.MemoWidget;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.util.IntentUtil;
import com.mibenia.duang.view.SpacesItemDecoration;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能: 桌面插件设置备忘录
 */

public class MemoWidgetConfigure extends BaseActivity implements MemoWidgetAdapter.OnItemLongPressedLisener, MemoWidgetAdapter.OnItemSelectLisener, MemoWidgetAdapter.OnItemClickLisener {
    private RecyclerView srvMemos;//备忘录展示
    /**
     * Shared with the adapter; getDatas clears and refills this same list object so the adapter's
     * reference stays valid.
     */
    private List<Memo> memoList; // 数据集合
    private MemoWidgetAdapter mMemosAdapter;

    private Context mContext;


    /**
     * Default filter passed to getAllMemo on start and when the search closes. It is built with
     * Html.toHtml in the same way as typed queries in onQueryTextChange.
     */
    private String like = Html.toHtml(new SpannableString("%%"));
    private boolean isInSearchMode = false;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID.
     * onItemClick writes this id both into the stored record and into the result.
     */
    int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memo_widget_configure);

        // With the PIN lock on, the PIN activity is started on top, and this activity keeps
        // setting itself up beneath it.
        if (pm.getPinOpen()) {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 4);
            bundle.putInt("from", 0);
            IntentUtil.startActivity(this, CustomPinActivity.class, bundle);
        }

        mContext = this;
        srvMemos = (RecyclerView) findViewById(R.id.rv_memos);
        memoList = new ArrayList<>();
        mMemosAdapter = new MemoWidgetAdapter(mContext, memoList, this, this, this);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        srvMemos.setLayoutManager(layoutManager);//交错的
        // Converts 4dp to pixels for the current screen density and uses that as the gap between
        // grid items.
        SpacesItemDecoration itemDecoration2 = new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        srvMemos.addItemDecoration(itemDecoration2);
        srvMemos.setAdapter(mMemosAdapter);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.title_configure_widget);
        }


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mAppWidgetId = bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Without a widget id there is nothing to configure, so the screen closes.
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        getDatas(like);
    }


    /**
     * 加载数据
     *
     * @param srh
     */
    private void getDatas(String srh) {
        // Replaces the whole list on each emitted result. A null list leaves the current items
        // shown, and onError does nothing, so a failed query leaves the list as it was.
        DBManager.getInstance().getAllMemo(srh).subscribe(new Observer<List<Memo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(List<Memo> list) {
                if (list != null) {
                    memoList.clear();
                    memoList.addAll(list);
                    mMemosAdapter.notifyDataSetChanged();
                }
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
    public void onBackPressed() {
        if (mMemosAdapter.getCheckMode()) {// 当处于多选状态的时候，退出为取消多选
            mMemosAdapter.setCheckMode(false);
            return;
        } else {// 当处于非多选状态的时候，退出为关闭备忘录
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.memowidget_menu, menu);
        // Get the SearchView
        MenuItem itemSearch = menu.findItem(R.id.menu_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(itemSearch);
        searchView.setQueryHint(getString(R.string.search_note));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each change of text reloads the list. For example, typing "ab" gives the pattern
                // "%ab%", which then goes through Html.toHtml just like the default filter.
                getDatas(Html.toHtml(new SpannableString("%" + newText + "%")));
                return true;
            }
        });

        MenuItemCompat.setOnActionExpandListener(itemSearch, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                isInSearchMode = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search reloads with the default filter so the unfiltered list
                // comes back.
                isInSearchMode = false;

                getDatas(like);
                return true;
            }
        });

        return true;
    }


    @Override
    public void startActionMode() {

    }


    @Override
    public void onSelect() {

    }

    @Override
    public void onCancelSelect() {

    }

    //单击item选择是哪个备忘录展示
    @Override
    public void onItemClick(View view) {
        // The adapter stores the memo id on each item view as a Long tag under R.string.memo_id.
        // Going through toString and parseLong gives back the same value.
        long memoId = Long.parseLong(((Long) view.getTag(R.string.memo_id)).toString());
        // It is the responsibility of the configuration activity to update the app widget

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        MemoWidget dayWidget = new MemoWidget();
        dayWidget.widgetId = mAppWidgetId;
        dayWidget.memoId = memoId;
        dayWidget.widgetType = 0;

        // Draws the widget now, then stores the record so MemoAppWidgetService and
        // MemoWidgetProvider2x can find it on later refreshes and deletions.
        WidgetHelper.updateAppWidget(this, appWidgetManager, dayWidget);
        DBManager.getInstance().insertMemoWidget(dayWidget);


        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        // RESULT_OK with the widget id tells the widget host that configuration succeeded.
        setResult(RESULT_OK, resultValue);

        finish();


    }

}
