/*
 * Serializable value object for one NOTE row, carrying its text, image path, status and two date
 * strings. NoteDao builds it with the six-argument constructor and reads it back through the
 * getters.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 日记
 */
public class Note implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays 0 after the no-argument constructor until NoteDao assigns the row id after an insert.
     */
    public long id; //数据库主键
    public String content; //第一段文字
    public String imgUrl; //第一张图片
    public int status; //0:正常
    public String createDate; //日记日期
    public String updateDate; //更新时间

    public Note() {
    }

    /**
     * Parameter order follows the NOTE column order used by NoteDao.readEntity. The dates are kept
     * as plain strings, and no format is checked here.
     */
    public Note(long id, String content, String imgUrl, int status, String createDate, String updateDate) {
        this.id = id;
        this.content = content;
        this.imgUrl = imgUrl;
        this.status = status;
        this.createDate = createDate;
        this.updateDate = updateDate;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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

}
