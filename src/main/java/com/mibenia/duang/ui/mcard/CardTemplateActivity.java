/*
 * Lets the user pick a card template from a paged list kept in the Bmob cloud and returns the
 * chosen template's JSON to the caller. onCreate sets up the staggered two-column list, the
 * load-more footer and the retry action. It then starts loadData if the network is connected and
 * shows the error panel if not. loadData builds one query per page from currentPage and pageSize
 * and adds the results in its callback; the first load, retry and load-more all share currentPage.
 * Tapping a template sets RESULT_OK with its JSON under "templateJson" and finishes. Users for
 * whom VipUtils.isManager() is true also get the add menu and can long-press a template to change
 * its status.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.CardTemplateBean;
import com.mibenia.duang.provider.MCardTemplateProvider;
import com.mibenia.duang.util.Network;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.RotateLoading;
import com.mibenia.duang.view.SpacesItemDecoration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.BallPulseFooter;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 模板选择
 */
public class CardTemplateActivity extends BaseActivity {

    private RecyclerView recyclerView;

    private MultiTypeAdapter multiTypeAdapter;
    private Items items;

    /**
     * 1-based page to fetch next; it goes up only after a successful page, so a retry fetches the
     * same page again.
     */
    private int currentPage = 1;
    private int pageSize = 20;

    /**
     * Cleared after the first delivered page, so the list's entry animation runs only once.
     */
    private boolean needAnimation = true;

    private SmartRefreshLayout refreshLayout;

    private TextView tvEmpty;

    private RotateLoading rotateLoading;
    /**
     * Error panel; tvError holds its message and tvRetry its retry action. loadError shows it,
     * while loading and loadSuccess hide it.
     */
    private View viewLoadError;
    private TextView tvError;
    private TextView tvRetry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_template);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle("模板选择");
        }

        tvEmpty =  findViewById(R.id.tv_empty_tip);
        rotateLoading =  findViewById(R.id.view_loading);
        tvEmpty =  findViewById(R.id.tv_empty_tip);
        viewLoadError = findViewById(R.id.view_load_error);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvRetry = (TextView) findViewById(R.id.tv_retry);
        // loadError is only called while currentPage is 1, so a retry after it reloads the first
        // page.
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新加载
                loading();
                loadData();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Two vertical columns whose cells may differ in height.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView.setLayoutAnimation(animation);

        //设置间距decoration
        SpacesItemDecoration decoration = new SpacesItemDecoration((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        recyclerView.addItemDecoration(decoration);

        items = new Items();

        //注册多个item
        multiTypeAdapter = new MultiTypeAdapter();

        MCardTemplateProvider provider = new MCardTemplateProvider(this);
        provider.setOperationCallback(new MCardTemplateProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, CardTemplateBean bean) {
                // Hands the template JSON back to the activity that started this one for a result,
                // then closes the picker.
                Bundle result = new Bundle();
                result.putString("templateJson", bean.templateJson);
                Intent intent = new Intent();
                intent.putExtras(result);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClicked(int position, CardTemplateBean bean) {
                if (VipUtils.isManager()) {//如果是管理，可以编辑模板可用状态
                    showOptions(position, bean);
                }
            }
        });

        multiTypeAdapter.register(CardTemplateBean.class, provider);
        multiTypeAdapter.setItems(items);

        recyclerView.setAdapter(multiTypeAdapter);
        multiTypeAdapter.notifyDataSetChanged();

        refreshLayout.setEnableRefresh(false);//是否启用下拉刷新功能
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setEnableAutoLoadMore(true);//是否是滚动到底部，自动加载更多。
        refreshLayout.setRefreshFooter(new BallPulseFooter(this).setAnimatingColor(TodoUtils.getPrimaryColor(this)));
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Unlike the first load, no full-screen spinner is shown here; the query callback
                // closes the footer.
                loadData();
            }
        });

        refreshLayout.setFooterHeight(36);//尾部高度

        //判断网络状态
        if (Network.isNetworkConnected(mActivity)) {
            //开始加载数据
            loading();
            loadData();
        } else {
            // With no connection no query is sent, and the error panel shows the network message;
            // the user can retry from there.
            loadError();
            tvError.setText("网络未连接，请连接后重试！");
        }
    }

    /**
     * The three view-state helpers set the spinner and the error panel together, so at most one of
     * them is visible at a time.
     */
    private void loading(){
        rotateLoading.setVisibility(View.VISIBLE);
        viewLoadError.setVisibility(View.GONE);
        rotateLoading.start();
    }

    private void loadError(){
        viewLoadError.setVisibility(View.VISIBLE);
        rotateLoading.setVisibility(View.GONE);
        rotateLoading.stop();
    }

    private void loadSuccess(){
        viewLoadError.setVisibility(View.GONE);
        rotateLoading.setVisibility(View.GONE);
        rotateLoading.stop();
    }

    private void loadData(){
        //云端分页查询模板
        BmobQuery<CardTemplateBean> query = new BmobQuery<>();
        // Users for whom isManager is false see only templates with status 1; managers see every
        // status so they can change it.
        if (!VipUtils.isManager()) {
            //只查询可用的模板
            query.addWhereEqualTo("status", 1);
        }
        // Sorts newest first by creation time; include also fetches the object that the author
        // field points to, in the same query.
        query.order("-createdAt");
        query.include("author");

        // Example: page 3 with pageSize 20 skips 40 rows and reads rows 41 to 60.
        int skip = (currentPage - 1) * pageSize;
        query.setSkip(skip);
        query.setLimit(pageSize);
        query.findObjects(new FindListener<CardTemplateBean>() {
            @Override
            public void done(List<CardTemplateBean> list, BmobException e) {
                // The footer is closed first on every outcome, success or failure.
                refreshLayout.finishLoadMore();
                if (e == null) {
                    if (list != null) {
                        // A short page, for example 7 rows when pageSize is 20, tells the footer
                        // there is nothing more to load.
                        if (list.size() < pageSize) {
                            refreshLayout.setNoMoreData(true);
                        }else {
                            refreshLayout.setNoMoreData(false);
                        }

                        // Page 1 replaces the list, so a retry does not duplicate rows; the
                        // first-load spinner is also hidden here.
                        if (currentPage == 1) {
                            //首次进入页面加载数据，清空集合
                            items.clear();
                            //关闭加载框
                            loadSuccess();
                        }

                        //添加，并刷新
                        items.addAll(list);
                        multiTypeAdapter.notifyDataSetChanged();

                        currentPage++;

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
                    }else {
                        // A null list on success is shown the same way as an empty result.
                        tvEmpty.setVisibility(View.VISIBLE);
                        refreshLayout.setVisibility(View.GONE);
                    }
                } else {
                    // A failure on page 1 leaves nothing to show, so the error panel with retry
                    // appears. On later pages the loaded rows stay, and a toast reports the
                    // message.
                    if (currentPage == 1) {
                        loadError();
                    }else {
                        ToastUtils.showToast(mActivity,"出错:" + e.getMessage());
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy () {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        // The menu holding this item is only inflated for managers; the item opens
        // CardFactoryActivity.
        if (id == R.id.menu_add) {
            CardFactoryActivity.start(this);
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (VipUtils.isManager()) {//审核权限方可添加
            getMenuInflater().inflate(R.menu.menu_card_template, menu);
        }
        return true;
    }

    /**
     * Shows a status list to a manager and writes the choice to the cloud. Choices 0, 1 and 2
     * become status 0, 1 and 2, and any other index falls back to 0.
     */
    private void showOptions(int position,CardTemplateBean cardTemplateBean) {
        new MaterialDialog.Builder(mActivity)
                .title("操作")
                .items(R.array.group_options)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The status is set on the bean before update() is called, so the update
                        // carries the chosen value.
                        switch (which) {
                            case 0:
                                cardTemplateBean.status = 0;
                                break;
                            case 1:
                                cardTemplateBean.status = 1;
                                break;
                            case 2:
                                cardTemplateBean.status = 2;
                                break;
                            default:
                                cardTemplateBean.status = 0;
                                break;
                        }

                        //更新
                        cardTemplateBean.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                // On success only the row at position is redrawn, so it shows the
                                // status now set on the bean.
                                if (e == null) {
                                    //更新成功
                                    ToastUtils.showToast(mActivity, "成功");
                                    //更新循环列表的item
                                    multiTypeAdapter.notifyItemChanged(position);
                                }else {
                                    //更新失败
                                    ToastUtils.showToast(mActivity, "失败");
                                }
                            }
                        });
                    }
                })
                .show();
    }
}
