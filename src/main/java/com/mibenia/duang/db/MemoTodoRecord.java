/*
 * A serializable data holder for one completion of a to-do: which to-do, its text, the minutes
 * timed and the dates of execution and recording, each with a getter and setter.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 待办完成记录
 */
public class MemoTodoRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public long todoId; //待办
    public String content; //待办内容
    public int minites; //计时分钟数，0:直接完成
    public String excuteDate; //执行日期
    public String createDate; //记录时间

    public MemoTodoRecord() {
    }

    public MemoTodoRecord(long id, long todoId, String content, int minites, String excuteDate, String createDate) {
        this.id = id;
        this.todoId = todoId;
        this.content = content;
        this.minites = minites;
        this.excuteDate = excuteDate;
        this.createDate = createDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTodoId() {
        return todoId;
    }

    public void setTodoId(long todoId) {
        this.todoId = todoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getMinites() {
        return minites;
    }

    public void setMinites(int minites) {
        this.minites = minites;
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

}
