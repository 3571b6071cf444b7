/*
 * Plain bean for a membership product, holding its type as an int and its list and discounted
 * prices as longs, with getters and setters and no checks.
 */
package com.mibenia.duang.bean.pay;

/**
 * 会员商品：类型1月/2季度/3半年/4年/5永久，价格单位为分
 */
public class ItemInfo {
    private int memberType;
    private long price;
    private long discountPrice;

    public int getMemberType() {
        return memberType;
    }

    public void setMemberType(int memberType) {
        this.memberType = memberType;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(long discountPrice) {
        this.discountPrice = discountPrice;
    }
}
