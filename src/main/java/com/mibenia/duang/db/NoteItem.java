/*
 * Serializable value object for one NOTE_ITEM row, a single entry of a note that holds text or an
 * image path at a given position. The seven persisted fields go through the seven-argument
 * constructor and the accessors used by NoteItemDao. noteStyle, isFocurs and focursPosition have
 * no column there, so they live only in memory and revert to their defaults for each entity read.
 */
package com.mibenia.duang.db;

import com.mibenia.duang.data.NoteStyle;

import java.io.Serializable;

/**
 * 日记内容项
 */
public class NoteItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public long noteId; //所属日记
    public String content; //文字或图片路径
    public int type; //0:文字 1:图片
    public int position; //在日记中的位置
    public String styles; //noteStyle的JSON
    public int sync; //图片 0:未上传 1:已上传
    /**
     * Each instance starts with its own new NoteStyle. Nothing in this class derives it from
     * styles, so the two stay in step only if other code keeps them so.
     */
    public NoteStyle noteStyle = new NoteStyle(); //样式，由styles解析
    public boolean isFocurs; //编辑时是否有焦点
    public int focursPosition; //编辑时光标位置

    public NoteItem() {
    }

    public NoteItem(long id, long noteId, String content, int type, int position, String styles, int sync) {
        this.id = id;
        this.noteId = noteId;
        this.content = content;
        this.type = type;
        this.position = position;
        this.styles = styles;
        this.sync = sync;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getNoteId() {
        return noteId;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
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

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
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
