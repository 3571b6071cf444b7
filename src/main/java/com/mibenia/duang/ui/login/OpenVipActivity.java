/*
 * Membership purchase screen. On creation it posts to the payment backend for the goods list and
 * shows each item through VipProvider. Tapping an item stores it in selectedItem and opens the
 * code dialog with this activity as the listener that later receives onCodeEnter. The entered code
 * is queried as an order number, and only when the backend answers with code 0 and the same order
 * number is the stored item's membership written to the current Bmob user. A successful update
 * posts EventLogin and EventVipOpenSuccess.
 */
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
import com.mibenia.duang.bean.MemoUserBean;
import com.mibenia.duang.bean.pay.ChargeBean;
import com.mibenia.duang.bean.pay.DailyCallBack;
import com.mibenia.duang.bean.pay.DailyResponse;
import com.mibenia.duang.bean.pay.GoodsInfo;
import com.mibenia.duang.bean.pay.ItemInfo;
import com.mibenia.duang.callback.OnBuyVipListener;
import com.mibenia.duang.event.EventLogin;
import com.mibenia.duang.event.EventVipOpenSuccess;
import com.mibenia.duang.provider.VipProvider;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.StringUtils;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.UrlConfig;
import com.mibenia.duang.util.VipUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 开通会员：从支付后台获取会员商品列表。点击商品显示转账购买激活码的说明，输入的激活码由支付后台查询是否为已支付的订单。
 */
public class OpenVipActivity extends BaseActivity implements OnBuyVipListener {
    /** 会员类型1月/2季度/3半年/4年对应的月数 */
    private static final int[] MONTHS = {0, 1, 3, 6, 12};
    /**
     * The adapter wraps the items list, so clearing or filling items and then calling
     * notifyDataSetChanged updates the screen.
     */
    private MultiTypeAdapter multiTypeAdapter;
    private Items items;
    /**
     * Set on each item click and read when a code is entered; it stays null until an item has been
     * clicked.
     */
    private ItemInfo selectedItem;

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
                selectedItem = bean;
                // The dialog shows the item's discounted price as formatted text, and this
                // activity is passed as the OnBuyVipListener that receives the entered code.
                VipUtils.showBuyVipCodeDialog(mActivity, OpenVipActivity.this, StringUtils.getMoneyString2(bean.getDiscountPrice()));
            }
        });
        // Registering ItemInfo lets the adapter render the ItemInfo objects that loadGoods adds.
        multiTypeAdapter.register(ItemInfo.class, vipProvider);
        recyclerView.setAdapter(multiTypeAdapter);
        // Loading starts immediately; the list stays empty until the response arrives.
        loadGoods();
    }

    private void loadGoods() {
        // The progress dialog is closed in onFinish after either success or error.
        showDialog("加载中...", true);
        // The headers identify the app by package name and platform, and GoodsInfo is the data
        // type DailyCallBack is given for the response.
        OkGo.<DailyResponse<GoodsInfo>>post(UrlConfig.IPay.queryGoods)
                .headers("app", getPackageName())
                .headers("platform", "android")
                .execute(new DailyCallBack<GoodsInfo>(GoodsInfo.class, null) {
                    @Override
                    public void loadSuccess(DailyResponse<GoodsInfo> response) {
                        // The whole list is replaced only on code 0 with a non-null item list; any
                        // other answer leaves the current items in place and shows the server's
                        // message.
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
                        // Request failures show a generic message, because no server message is
                        // available.
                        ToastUtils.showToast(mActivity, "加载失败");
                    }

                    @Override
                    public void onFinish() {
                        // Runs after either the success or the error branch, so the loading dialog
                        // is closed in both cases.
                        dismissDialog();
                    }
                });
    }

    /**
     * 激活码即订单号：只有支付后台查到已支付的订单才开通所选商品的会员
     */
    @Override
    public void onCodeEnter(String code) {
        // Captures the selection now, so a click made during the request does not change which
        // item is granted.
        final ItemInfo item = selectedItem;
        showDialog("查询中...", true);
        OkGo.<DailyResponse<ChargeBean>>post(UrlConfig.IPay.queryOrderInfo)
                .headers("app", getPackageName())
                .headers("platform", "android")
                .params("order_no", code)
                .execute(new DailyCallBack<ChargeBean>(ChargeBean.class, code) {
                    @Override
                    public void loadSuccess(DailyResponse<ChargeBean> response) {
                        // All three checks must pass: a success code, a non-null order, and an
                        // order number equal to the entered code.
                        if (response.getCode() == 0 && response.getData() != null && code.equals(response.getData().getOrder_no())) {
                            openVip(item);
                        } else {
                            ToastUtils.showToast(mActivity, "激活失败：" + response.getMsg());
                        }
                    }

                    @Override
                    public void onError(Response<DailyResponse<ChargeBean>> response) {
                        ToastUtils.showToast(mActivity, "激活失败");
                    }

                    @Override
                    public void onFinish() {
                        dismissDialog();
                    }
                });
    }

    /**
     * 与VipUtils激活码激活成功时一样设置会员：类型为所购商品的类型，永久会员按3600天计
     */
    private void openVip(ItemInfo item) {
        // The fields set here change only the local user object; they reach the server through
        // update below.
        MemoUserBean userBean = BmobUser.getCurrentUser(MemoUserBean.class);
        userBean.setVipType(item.getMemberType());
        Calendar vipTimeEndCal = Calendar.getInstance();
        // Type 5 adds 3600 days; types 1 to 4 add MONTHS[type] months, so type 2 gives now plus 3
        // months. The end date always counts from the current time.
        if (item.getMemberType() == 5) {
            vipTimeEndCal.add(Calendar.DAY_OF_YEAR, 3600);
        } else {
            vipTimeEndCal.add(Calendar.MONTH, MONTHS[item.getMemberType()]);
        }
        // The end date is stored as a string produced by StringUtil.converToString.
        userBean.setVipEndDate(StringUtil.converToString(vipTimeEndCal.getTime()));
        // The success toast and both events happen only when update reports no error.
        userBean.update(new UpdateListener() {
            @Override
            public void done(BmobException e) {
                if (e == null) {
                    ToastUtils.showToast(mActivity, "恭喜你，激活成功！");
                    EventBus.getDefault().post(new EventLogin());
                    EventBus.getDefault().post(new EventVipOpenSuccess());
                } else {
                    ToastUtils.showToast(mActivity, "出错：" + e.getMessage());
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply finishes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
