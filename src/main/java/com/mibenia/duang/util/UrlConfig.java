package com.mibenia.duang.util;

public class UrlConfig {
    /**
     * Mutable and read once: the IPay constants are concatenated at class load, so later changes
     * do not reach them.
     */
    public static String BASE_URL = "https://backend.example/itally/";

    public interface IPay{
        String queryOrderInfo = BASE_URL+ "api/charge/queryOrderInfo";
        String queryGoods = BASE_URL+"api/charge/queryMemberItemList";
        String createPingPlusOrder = BASE_URL+"api/charge/createPingppOrder";
    }
}
