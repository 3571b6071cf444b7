package com.mibenia.duang.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

    /**
     * 数据库里日期字符串的格式，如：2011-03-22 08:30:00
     */
    public static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    public static String converToString(Date date) {
        return converToString(date, FORMAT_DATE_TIME);
    }

    public static String converToString(Date date, String pattern) {
        // A new SimpleDateFormat per call means no formatter instance is shared between threads.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 空串或解析失败时返回当前时间
     */
    public static Date stringToDate(String date) {
        return TodoUtils.stringToDate(date);
    }
}
