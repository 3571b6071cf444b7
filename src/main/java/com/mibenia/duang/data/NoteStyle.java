/*
 * Serializable, cloneable text and shape style for a note or card item, with the defaults set in
 * the field initializers.
 */
package com.mibenia.duang.data;

import java.io.Serializable;

public class NoteStyle implements Serializable,Cloneable{
    public int bold = 0;	//加粗 默认0
    public int textSize = 16; //字号 默认16
    public int textGravity = 0;//对齐，默认0
    public String textColor = "#696969";//文字颜色
    public int italic = 0;//斜体，默认0
    public int underline = 0;//下划线 默认0
    public int strikeThrough = 0;//删除线 默认0
    public int width;
    public int height;
    public String drawState;
    public int shape;

    /**
     * A shallow field copy is enough here, because every field is either a primitive or an
     * immutable String, so the clone and the original never share mutable state.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        NoteStyle oNoteItems = (NoteStyle) super.clone();
        return oNoteItems;
    }
}
