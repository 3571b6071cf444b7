/*
 * Plain serializable record for one reminder row: public fields with matching getters and setters,
 * filled either through the all-fields constructor or field by field. ReminderDao reads and writes
 * it only through these accessors, and after an insert it writes the row id SQLite reports back
 * into id.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 提醒(对应一个系统日历事件)
 */
public class Reminder implements Serializable {

    /**
     * Explicit serial version; changing it makes previously serialized Reminder instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public long ownerId; //所属对象的id
    public int type; //0:待办
    public String title; //日历事件标题
    public String content; //日历事件内容
    public int priDay; //提前天数
    public int hour; //提醒时
    public int minite; //提醒分
    public int status; //0:正常 1:暂停

    /**
     * All numeric fields start at 0 and title and content at null until they are set.
     */
    public Reminder() {
    }

    /**
     * Argument order matches the table's column order, and ReminderDao.readEntity relies on it
     * when it passes cursor columns 0 to 8 positionally.
     */
    public Reminder(long id, long ownerId, int type, String title, String content, int priDay, int hour, int minite, int status) {
        this.id = id;
        this.ownerId = ownerId;
        this.type = type;
        this.title = title;
        this.content = content;
        this.priDay = priDay;
        this.hour = hour;
        this.minite = minite;
        this.status = status;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPriDay() {
        return priDay;
    }

    public void setPriDay(int priDay) {
        this.priDay = priDay;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinite() {
        return minite;
    }

    public void setMinite(int minite) {
        this.minite = minite;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
