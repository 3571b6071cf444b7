/*
 * Serializable record of one memorial day: title and content, background colour, content and type,
 * target date string, repeat and card type, sync flag, view type and sort order. The no-argument
 * constructor sets a default order of 10000. The full constructor sets every field except
 * viewType, which then stays 0. The fields are public, so they can be read and written directly as
 * well as through the getters and setters.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 纪念日
 */
public class DecDay implements Serializable {

    /**
     * A fixed serial version keeps previously serialized DecDay objects readable after fields
     * change, as long as the changes stay compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so a new object has id 0 until it is set, rather than null.
     */
    public long id;    //数据库主键
    public String title;   //标题
    public String content;   //内容
    public String bgColor; //背景颜色
    public String bgContent;   //背景内容
    public int bgType;       //背景类型
    public String targetDate;  //纪念日日期
    public int repeatType;   //重复类型
    public int cardType; //卡片形式
    public int sync;     //同步标记
    /**
     * No getter, setter or constructor parameter covers this field; only direct field access reads
     * or changes it.
     */
    public int viewType;
    public int orderNum; //排序

    /**
     * A freshly created item gets order 10000 rather than 0, which places it apart from items
     * whose order was set to a smaller number.
     */
    public DecDay() {
        orderNum = 10000;
    }

    /**
     * Takes eleven values in a fixed order; viewType is not among them, so an object built here
     * always starts with viewType 0.
     */
    public DecDay(long id, String title, String content, String bgColor, String bgContent, int bgType, String targetDate, int repeatType, int cardType, int sync, int orderNum) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.bgColor = bgColor;
        this.bgContent = bgContent;
        this.bgType = bgType;
        this.targetDate = targetDate;
        this.repeatType = repeatType;
        this.cardType = cardType;
        this.sync = sync;
        this.orderNum = orderNum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBgContent() {
        return bgContent;
    }

    public void setBgContent(String bgContent) {
        this.bgContent = bgContent;
    }

    public int getBgType() {
        return bgType;
    }

    public void setBgType(int bgType) {
        this.bgType = bgType;
    }

    public String getTargetDate() {
        return targetDate;
    }

    public void setTargetDate(String targetDate) {
        this.targetDate = targetDate;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

}
