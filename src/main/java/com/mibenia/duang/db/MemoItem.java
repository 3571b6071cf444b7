/*
 * A serializable data holder for one picture or recording attached to a memo, carrying the fields
 * MemoItemDao stores in MEMO_ITEM plus one parsed style object; it has only accessors.
 */
package com.mibenia.duang.db;

import com.mibenia.duang.data.NoteStyle;

import java.io.Serializable;

/**
 * Memo中的图片和录音
 */
public class MemoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Primitive, so it is never null and MemoItemDao binds it on every insert; an id left at 0 is
     * written as key 0 rather than left for SQLite to assign.
     */
    public long id; //数据库主键
    public long memoId; //所属Memo
    public String content; //文件路径或上传后的地址
    public int type; //1:图片 2:录音
    public String styles; //noteStyle的JSON
    public int sync; //0:未上传 1:已上传
    /**
     * Neither constructor sets this, and MemoItemDao neither reads nor writes it, so after a load
     * it stays null until some caller fills it from styles.
     */
    public NoteStyle noteStyle; //图片尺寸等，由styles解析

    public MemoItem() {
    }

    public MemoItem(long id, long memoId, String content, int type, String styles, int sync) {
        this.id = id;
        this.memoId = memoId;
        this.content = content;
        this.type = type;
        this.styles = styles;
        this.sync = sync;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getMemoId() {
        return memoId;
    }

    public void setMemoId(long memoId) {
        this.memoId = memoId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getStyles() {
        return styles;
    }

    public void setStyles(String styles) {
        this.styles = styles;
    }

    public int getSync() {
        return sync;
    }

    public void setSync(int sync) {
        this.sync = sync;
    }

}
