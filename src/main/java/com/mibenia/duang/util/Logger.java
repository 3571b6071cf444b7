/*
 * Logs to android.util.Log only while the shared DEBUG switch is on; the one-argument forms use
 * the shared Tag.
 */
package com.mibenia.duang.util;

import android.util.Log;

public class Logger {

	/**
	 * Public and mutable, so setting it false at runtime silences every method here.
	 */
	public static Boolean DEBUG = true;
	public static String Tag = "调试信息";
	public static String[] Filters = { "MainActivity Log" };

	public static void i(String TAG, String msg) {
		if (DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void e(String TAG, String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String msg) {
		if (DEBUG) {
			e(Tag, msg);
		}
	}

	public static void i(String msg) {
		if (DEBUG) {
			i(Tag, msg);
		}
	}
}
