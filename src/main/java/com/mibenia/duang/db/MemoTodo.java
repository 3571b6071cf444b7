/*
 * A serializable data holder for one to-do item, carrying the fields MemoTodoDao stores in the
 * memotodo table plus an in-memory link to its list.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 待办
 */
public class MemoTodo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so MemoTodoDao always binds it on insert; an id left at 0 is stored as key 0.
     */
    public long id; //数据库主键
    public long groupId; //所属清单
    public String content; //内容
    public int status; //0:未完成 1:已完成
    public int repeatType; //0:不重复 1:按repeatRule重复
    public String repeatRule; //RepeatRule的JSON
    /**
     * The dates are kept as plain strings; nothing here parses or checks their format.
     */
    public String startDate; //开始日期
    public String excuteDate; //最近完成日期
    public String createDate; //创建时间
    public String updateDate; //更新时间
    public int orderNum; //排序
    /**
     * This is not among the eleven columns MemoTodoDao binds or reads. It is null after a load
     * until a caller sets it, and changing it alters no stored groupId.
     */
    public MemoTodoGroup memoTodoGroup; //所属清单，仅用于界面

    public MemoTodo() {
    }

    /**
     * Parameter order matches the columns MemoTodoDao.readEntity reads, from _id at offset 0 to
     * ordernum at offset 10; swapping two adjacent String parameters would still compile but fill
     * the wrong fields.
     */
    public MemoTodo(long id, long groupId, String content, int status, int repeatType, String repeatRule, String startDate, String excuteDate, String createDate, String updateDate, int orderNum) {
        this.id = id;
        this.groupId = groupId;
        this.content = content;
        this.status = status;
        this.repeatType = repeatType;
        this.repeatRule = repeatRule;
        this.startDate = startDate;
        this.excuteDate = excuteDate;
        this.createDate = createDate;
        this.updateDate = updateDate;
        this.orderNum = orderNum;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(int repeatType) {
        this.repeatType = repeatType;
    }

    public String getRepeatRule() {
        return repeatRule;
    }

    public void setRepeatRule(String repeatRule) {
        this.repeatRule = repeatRule;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getExcuteDate() {
        return excuteDate;
    }

    public void setExcuteDate(String excuteDate) {
        this.excuteDate = excuteDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

}
