/*
 * An activity that implements the WeChat SDK event-handler interface. onCreate only defers to the
 * superclass, and both callbacks have empty bodies, so any response or request delivered to them
 * is taken without action.
 */
package com.mibenia.duang.wxapi;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    //发送到微信请求的响应结果
    @Override
    public void onResp(BaseResp baseResp) {
    }

    //微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
    }
}
