/*
 * OkGo callback that signs each request and parses its JSON reply into a DailyResponse. onStart
 * adds timestamp and nonce headers, then computes an HMAC-SHA256 over those values, the content
 * and several client headers, and adds the result as a signature header. convertResponse turns the
 * raw reply into a DailyResponse whose data type comes from clazz, and onSuccess hands it to the
 * subclass's loadSuccess. Client headers must already be on the request when onStart runs, because
 * they are read back from it.
 */
package com.mibenia.duang.bean.pay;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.mibenia.duang.util.hmac.HmacUtils;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.UUID;

/**
 * 网络请求返回
 */
public abstract class DailyCallBack<T> extends AbsCallback<DailyResponse<T>> {
    private static final String KEY = "YOUR_HMAC_KEY";
    /**
     * Supplied to fastjson as T's actual type, so it must match the data the server sends.
     */
    private final Class clazz;
    /**
     * The request content to sign. Null or empty content is left out of the signature.
     */
    private final String content;
    private StringConvert convert = new StringConvert();

    public DailyCallBack(Class clazz, String content) {
        this.clazz = clazz;
        this.content = content;
    }

    public abstract void loadSuccess(DailyResponse<T> dailyResponse);

    @Override
    public void onStart(Request<DailyResponse<T>, ? extends Request> request) {
        super.onStart(request);
        String timestamp = String.valueOf(System.currentTimeMillis());
        request.headers("timestamp", timestamp);

        String tmpNonce = UUID.randomUUID().toString();
        if (TextUtils.isEmpty(tmpNonce)) {
            tmpNonce = String.valueOf(((int) (Math.random() * 1000000)));
        }
        // A UUID with its hyphens removed gives a 32-character hex nonce.
        String nonce = tmpNonce.replace("-", "");
        request.headers("nonce", nonce);

        ArrayList<String> arrayList = new ArrayList<>();
        LinkedHashMap<String, String> headersMap = request.getHeaders().headersMap;
        String channel = headersMap.get("channel");
        String deviceInfo = headersMap.get("deviceinfo");
        String platform = headersMap.get("platform");
        String clientVersion = headersMap.get("clientversion");
        String deviceId = headersMap.get("deviceid");

        // Empty deviceinfo and deviceid are skipped. Missing app, channel, platform or
        // clientversion headers still take a slot as null.
        arrayList.add(headersMap.get("app"));
        if (!TextUtils.isEmpty(content)) {
            arrayList.add(content);
        }
        arrayList.add(channel);
        if (!TextUtils.isEmpty(deviceInfo)) {
            arrayList.add(deviceInfo);
        }
        arrayList.add(platform);
        arrayList.add(clientVersion);
        if (!TextUtils.isEmpty(deviceId)) {
            arrayList.add(deviceId);
        }
        arrayList.add(timestamp);
        arrayList.add(nonce);
        // Sorting fixes the order so the same input always gives the same string. For example,
        // "b", "a" and a null sort to null, "a", "b" and join as "ab".
        Collections.sort(arrayList, Comparator.nullsFirst(Comparator.<String>naturalOrder()));
        StringBuffer stringBuffer = new StringBuffer();
        for (String key : arrayList) {
            // A missing required header becomes an empty string; it was sorted first, as "" is.
            if (key == null) {
                key = "";
            }
            stringBuffer.append(key);
        }
        // Both the key and the joined string are turned into bytes with the platform default
        // charset before hashing.
        String signature = HmacUtils.hmacSha256Hex(KEY.getBytes(), stringBuffer.toString().getBytes());
        request.headers("signature", signature);
    }

    @Override
    public void onSuccess(Response<DailyResponse<T>> response) {
        loadSuccess(response.body());
    }

    @Override
    public DailyResponse<T> convertResponse(okhttp3.Response response) throws Throwable {
        String s = convert.convertResponse(response);
        // The body has already been read into s, so the response is closed before parsing.
        response.close();
        // A null body yields a DailyResponse with code 1 and a message that the body was empty, so
        // nothing is thrown.
        if (s == null) {
            DailyResponse<T> response1 = new DailyResponse<>();
            response1.setCode(1);
            response1.setMsg("返回body为空");
            return response1;
        }
        // The anonymous TypeReference subclass, given clazz, lets fastjson fill in DailyResponse's
        // generic data field.
        DailyResponse<T> tDailyResponse = JSON.parseObject(s, new TypeReference<DailyResponse<T>>(clazz) {
        });
        tDailyResponse.getCode();
        return tDailyResponse;
    }


}
