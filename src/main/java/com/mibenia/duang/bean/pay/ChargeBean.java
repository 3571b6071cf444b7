/*
 * Holds one order number string for payment, read and written through its getter and setter.
 */
package com.mibenia.duang.bean.pay;

/**
 * 支付相关
 */
public class ChargeBean {

    private String order_no;


    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }


    public String getOrder_no() {
        return order_no;
    }
}
