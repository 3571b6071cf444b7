/*
 * Edits a note's style or text in place and returns the same object for chaining. The four style
 * flags flip between 0 and 1, colour and alignment are set directly, and text size moves by a
 * delta only inside a bounded range. Indent and outdent add or strip an eight-space prefix on the
 * item's content and shift its cursor position by the same amount, so the cursor stays on the same
 * character.
 */
package com.mibenia.duang.util;

import android.text.TextUtils;

import com.mibenia.duang.data.NoteStyle;
import com.mibenia.duang.db.NoteItem;

public class NoteStyleUtils {

	private static final String SPACE = "        ";
	
	public static NoteStyle changeBold(NoteStyle noteStyle) {
		// Alternates 0 and 1; another value is also mapped by (v + 1) % 2, so 2 becomes 1.
		noteStyle.bold = (noteStyle.bold + 1) % 2;// 0->1 1->0
		return noteStyle;
	}

	public static NoteStyle changeItalic(NoteStyle noteStyle) {
		noteStyle.italic = (noteStyle.italic + 1) % 2;
		return noteStyle;
	}

	public static NoteStyle changeUnderline(NoteStyle noteStyle) {
		noteStyle.underline = (noteStyle.underline + 1) % 2;
		return noteStyle;
	}

	public static NoteStyle changeStrikeThrough(NoteStyle noteStyle) {
		noteStyle.strikeThrough = (noteStyle.strikeThrough + 1) % 2;
		return noteStyle;
	}

	public static NoteStyle changeColor(NoteStyle noteStyle, String newColor) {
		noteStyle.textColor = newColor;
		return noteStyle;
	}

	public static NoteStyle changeAlign(NoteStyle noteStyle, int textGravity) {
		noteStyle.textGravity = textGravity;
		return noteStyle;
	}

	/**
	 * The bound is tested on the size before the change: 38 with delta +5 gives 43, while 40 with
	 * any positive delta stays 40.
	 */
	public static NoteStyle changeTextSize(NoteStyle noteStyle, int delta) {
		// 字号只在9到40之间调整
		if ((delta < 0 && noteStyle.textSize > 9)
				|| (delta > 0 && noteStyle.textSize < 40)) {
			noteStyle.textSize += delta;
		}
		return noteStyle;
	}

	//缩进
	public static NoteItem indent(NoteItem noteStyle) {
		//空格用8个空格
		if(noteStyle == null){
			return null;
		}
		
		// Null or empty content becomes "" with the cursor at 0, and no spaces are added.
		if(TextUtils.isEmpty(noteStyle.content)){
			//为空
			noteStyle.content = "";
			noteStyle.focursPosition = 0;
			return noteStyle;
		}
		// Content "abc" with cursor 2 becomes eight spaces plus "abc" with cursor 10.
		noteStyle.content = SPACE + noteStyle.content;
		noteStyle.focursPosition += SPACE.length();
		//在当前行位置插入8个空格
		//然后焦点后移
		return noteStyle;
	}

	//取消缩进
	public static NoteItem outdent(NoteItem noteStyle) {
		
		if(noteStyle == null){
			return null;
		}
		
		if(TextUtils.isEmpty(noteStyle.content)){
			//为空
			noteStyle.content = "";
			noteStyle.focursPosition = 0;
			return noteStyle;
		}
		// Only a full eight-space prefix is removed; content starting with fewer spaces is left as
		// it is.
		if(noteStyle.content.startsWith(SPACE)){
			//取消掉8个空格
			noteStyle.content = noteStyle.content.substring(SPACE.length());
			//光标前移8位
			noteStyle.focursPosition -= SPACE.length();
			// A cursor inside the removed prefix, say at 3, would go to -5, so it is held at 0.
			if(noteStyle.focursPosition < 0){
				noteStyle.focursPosition = 0;
			}
		}
		//当前行开头如果有8个空格，则删除掉
		//然后焦点前移
		return noteStyle;
	}

	
}
