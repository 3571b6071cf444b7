/*
 * Serializable value object for one NOTE_GROUP row: the long key plus a title, a background colour
 * string and a creation date, all nullable. NoteGroupDao creates it through the four-argument
 * constructor.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 日记本
 */
public class NoteGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public String title; //标题
    public String bgColor; //背景颜色
    public String createDate; //创建时间

    public NoteGroup() {
    }

    /**
     * Arguments follow the NOTE_GROUP column order. bgColor is stored as text, and no colour
     * format is checked here.
     */
    public NoteGroup(long id, String title, String bgColor, String createDate) {
        this.id = id;
        this.title = title;
        this.bgColor = bgColor;
        this.createDate = createDate;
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

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

}
