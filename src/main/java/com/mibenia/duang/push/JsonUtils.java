/*
 * Thin wrappers over fastjson that parse a JSON string into one object or a list.
 */
package com.mibenia.duang.push;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

import java.util.List;

public class JsonUtils {
    public static <T> T fromJson(String json, Class<T> tClass) {
        // Null or empty input yields null; missing string fields become empty strings, not null.
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, tClass, Feature.InitStringFieldAsEmpty);
    }

    public static <T> List<T> parseArray(String json, Class<T> tClass) {
        return JSON.parseArray(json, tClass);
    }
}
