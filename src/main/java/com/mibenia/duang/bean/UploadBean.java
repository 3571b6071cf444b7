/*
 * Carries one upload: a type code, DecDay, MemoItem and NoteItem slots, and an image path, all as
 * public fields.
 */
package com.mibenia.duang.bean;

import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.db.NoteItem;

public class UploadBean {

    public int type;

    public DecDay decDay;

    public MemoItem memoItem;

    public NoteItem noteItem;

    public String imagePath;
}
