/*
 * Serializable value object for one memowidget row, linking a stored memo to a widget.
 * MemoWidgetDao fills it through the four-argument constructor and writes it back through the
 * getters.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 桌面小部件对应的Memo
 */
public class MemoWidget implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id; //数据库主键
    public long memoId; //Memo
    public int widgetId; //小部件id
    public int widgetType; //小部件类型

    public MemoWidget() {
    }

    /**
     * Argument order matches the column order MemoWidgetDao reads: id, memoId, widgetId,
     * widgetType.
     */
    public MemoWidget(long id, long memoId, int widgetId, int widgetType) {
        this.id = id;
        this.memoId = memoId;
        this.widgetId = widgetId;
        this.widgetType = widgetType;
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

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    public int getWidgetType() {
        return widgetType;
    }

    public void setWidgetType(int widgetType) {
        this.widgetType = widgetType;
    }

}
