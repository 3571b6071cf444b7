/*
 * Wraps a list of ItemInfo entries for payment. The list is held by reference through a plain
 * getter and setter.
 */
package com.mibenia.duang.bean.pay;

import java.util.List;

/**
 * 支付相关
 */
public class GoodsInfo {

    private List<ItemInfo> itemInfoList;

    public void setItemInfoList(List<ItemInfo> itemInfoList) {
        this.itemInfoList = itemInfoList;
    }

    public List<ItemInfo> getItemInfoList() {
        return itemInfoList;
    }

}
