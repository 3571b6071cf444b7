package com.mibenia.duang.util;

public class UrlConfig {
    /**
     * System property "duang.base_url" overrides it (tests point it at a local server). Read once:
     * the IPay constants are concatenated at class load, so later changes do not reach them.
     */
    public static String BASE_URL = System.getProperty("duang.base_url", "https://backend.example/itally/");

    public interface IPay{
        String queryOrderInfo = BASE_URL+ "api/charge/queryOrderInfo";
        String queryGoods = BASE_URL+"api/charge/queryMemberItemList";
        String createPingPlusOrder = BASE_URL+"api/charge/createPingppOrder";
    }
}
