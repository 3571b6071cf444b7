/*
 * A serializable data holder for one to-do list, carrying the six fields MemoTodoGroupDao stores
 * in memotodogroup plus one count used only for display.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 待办清单
 */
public class MemoTodoGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it is always bound on insert; an id left at 0 is stored as key 0.
     */
    public long id; //数据库主键
    public String content; //清单名
    public String color; //颜色
    public int status; //0:进行中 1:已完成
    public int orderNum; //排序
    public String createDate; //创建时间
    /**
     * This is not a column and neither constructor sets it, so it is 0 after a load until a caller
     * sets it; a refresh leaves it unchanged.
     */
    public int numbers; //待办个数，仅用于界面

    public MemoTodoGroup() {
    }

    public MemoTodoGroup(long id, String content, String color, int status, int orderNum, String createDate) {
        this.id = id;
        this.content = content;
        this.color = color;
        this.status = status;
        this.orderNum = orderNum;
        this.createDate = createDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

}
