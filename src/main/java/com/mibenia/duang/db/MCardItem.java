/*
 * Holds one piece of content on a card: the owning card's id, a string that is text or an image
 * path, and a type code telling which, stored as one MCARD_ITEM row by MCardItemDao.
 */
package com.mibenia.duang.db;

import java.io.Serializable;

/**
 * 卡片内容项
 */
public class MCardItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it is written as given on insert; two items left at the default 0
     * collide on the primary key.
     */
    public long id; //数据库主键
    public long cardId; //所属卡片
    public String content; //文字或图片路径
    public int type; //0:文字 1:图片

    public MCardItem() {
    }

    public MCardItem(long id, long cardId, String content, int type) {
        this.id = id;
        this.cardId = cardId;
        this.content = content;
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCardId() {
        return cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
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

}
