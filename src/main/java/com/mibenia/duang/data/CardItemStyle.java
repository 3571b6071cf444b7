/*
 * Serializable, cloneable style for one card item: the character ranges it covers, its text style,
 * type, content and visibility and focus flags. The constructor always creates a NoteStyle, so
 * style starts non-null.
 */
package com.mibenia.duang.data;

import java.io.Serializable;
import java.util.List;

public class CardItemStyle implements Serializable,Cloneable{
    public List<Point> pointList; //字符区间
    public NoteStyle style;
    public int type;
    public String content;
    public int showHide;//控件是否显示
    public boolean isFocurs;//编辑框是否有焦点

    public CardItemStyle() {
        style = new NoteStyle();
    }

    public static class Point{
        public int start;
        public int end;
    }

    /**
     * The copy is shallow: the clone shares the same pointList and the same NoteStyle object, so
     * changing either through the clone also changes the original.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        CardItemStyle oCardItemStyle = (CardItemStyle) super.clone();
        return oCardItemStyle;
    }
}
