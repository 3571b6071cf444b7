/*
 * Wraps the system InputMethodManager to show, hide and query the soft keyboard. Each method looks
 * up the manager from a Context, either passed in or taken from a View or Activity, and acts on
 * one view's window token. The two show methods first ask showSoftInput and only toggle the
 * keyboard when that request fails. The two query methods differ: one asks the manager whether it
 * is active, the other reads the window's current insets.
 */
package com.mibenia.duang.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class KeyBoardUtils {
	/** 不可实例化 */
	private KeyBoardUtils() {
		throw new UnsupportedOperationException("cannot be instantiated");
	}

	// 软键盘隐藏和显示的判断 context可以是acitvity,可以是其他组件,注意View.getContext()和Activity.getContext的区别
	public static boolean isKeybordShow(Context context) {
		// Returns the manager's active state, which is a different test from the window-insets
		// check in isInputMetodShow; the two can disagree.
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return inputMgr.isActive();
	}

	/**
	 * 强制打开键盘
	 */
	public static void openKeybord(EditText mEditText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// showSoftInput is tried first; the toggle is only a fallback when that request is not
		// delivered.
		if (!imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED)) {
			// 切换键盘，即打开键盘
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 强制关闭键盘
	 */
	public static void closeKeybord(EditText mEditText, Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Flag 0 puts no limit on how the keyboard was opened; the edit text must be attached to a
		// window for its token to name one.
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
	}

	/** 显示输入法面板 */
	public static void showInputMethod(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Same show-then-toggle order as openKeybord, with the manager taken from the view's own
		// context.
		if (!imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)) {
			// 切换键盘，即打开键盘
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/** 判断输入法是否显示 */
	public static boolean isInputMetodShow(Activity activity) {
		// The window's insets tell whether the keyboard is on screen now, whatever soft input
		// mode the window asked for.
		WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(activity.getWindow().getDecorView());
		// Insets are null before the decor view is attached, and the result is then false.
		boolean isInputMethodShow = insets != null && insets.isVisible(WindowInsetsCompat.Type.ime());
		return isInputMethodShow;
	}

	/** 隐藏输入法面板 */
	public static void hideInputMethod(View view) {
		// Any exception is printed and swallowed, so callers get no sign that hiding failed.
		try {
			InputMethodManager imm = (InputMethodManager) view.getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0); // 强制隐藏键盘
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 隐藏输入软键盘Activity中的参数，强制隐藏输入软键盘
	 */
	public static void hideInputMethod(Activity activity) {
		// Nothing is done without an activity or a focused view, since the window token comes from
		// the focused view.
		if (activity == null) {
			return;
		} else {
			// 隐藏软键盘
			View view = activity.getCurrentFocus();
			if (view == null) {
				return;
			}
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
