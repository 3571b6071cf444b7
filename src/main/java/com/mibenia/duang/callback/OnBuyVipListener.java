/*
 * Callback that receives the code a user types in to buy VIP.
 */
package com.mibenia.duang.callback;

public interface OnBuyVipListener {
    /**
     * 输入码后的回调
     */
    void onCodeEnter(String code);
}
