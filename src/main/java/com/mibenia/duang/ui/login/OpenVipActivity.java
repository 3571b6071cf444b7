package com.mibenia.duang.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.pay.DailyCallBack;
import com.mibenia.duang.bean.pay.DailyResponse;
import com.mibenia.duang.bean.pay.GoodsInfo;
import com.mibenia.duang.bean.pay.ItemInfo;
import com.mibenia.duang.provider.VipProvider;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UrlConfig;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 开通会员：从支付后台获取会员商品列表。此处不能支付，点击商品只提示暂不支持在线支付。
 */
public class OpenVipActivity extends BaseActivity {
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;

    public static void start(Context context) {
        Intent starter = new Intent(context, OpenVipActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("开通会员");
        }
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        items = new Items();
        multiTypeAdapter = new MultiTypeAdapter(items);
        VipProvider vipProvider = new VipProvider();
        vipProvider.setOperationCallback(new VipProvider.OperationCallback() {
            @Override
            public void onItemClicked(int position, ItemInfo bean) {
                ToastUtils.showToast(mActivity, "暂不支持在线支付");
            }
        });
        multiTypeAdapter.register(ItemInfo.class, vipProvider);
        recyclerView.setAdapter(multiTypeAdapter);
        loadGoods();
    }

    private void loadGoods() {
        showDialog("加载中...", true);
        OkGo.<DailyResponse<GoodsInfo>>post(UrlConfig.IPay.queryGoods)
                .headers("app", getPackageName())
                .headers("platform", "android")
                .execute(new DailyCallBack<GoodsInfo>(GoodsInfo.class, null) {
                    @Override
                    public void loadSuccess(DailyResponse<GoodsInfo> response) {
                        if (response.getCode() == 0 && response.getData() != null && response.getData().getItemInfoList() != null) {
                            items.clear();
                            items.addAll(response.getData().getItemInfoList());
                            multiTypeAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.showToast(mActivity, "加载失败：" + response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DailyResponse<GoodsInfo>> response) {
                        ToastUtils.showToast(mActivity, "加载失败");
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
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
