package com.mibenia.duang.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class UiHandler {

    private static Handler sHandler;

    private UiHandler() {
    }

    /**
     * Runs the specified Runnable on the Main thread. It will run it immediately
     * if the caller is already on the Main thread.
     */
    public static void post(Runnable runnable) {
        prepare();
        // Runs inline on the main thread, so the runnable may finish before post returns and
        // ordering against queued messages is not kept.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            sHandler.post(runnable);
        }
    }

    /**
     * Runs the specified Runnable. The runnable is tagged with the object that is passed in
     * for easy tracking and removal from UIHandler easily.
     */
    public static void post(Runnable runnable, Object token) {
        prepare();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posting at the current uptime with the token as tag lets remove(token) cancel it.
            sHandler.postAtTime(runnable, token, SystemClock.uptimeMillis());
        }
    }

    /**
     * Runs the specified Runnable on the Main thread after the delay specified.
     */
    public static void postDelayed(Runnable runnable, long delayMillis) {
        prepare();
        // Always queued, even on the main thread.
        sHandler.postAtTime(runnable, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void postDelayed(Runnable runnable, Object token, long delayMillis) {
        prepare();
        Message msg = Message.obtain(sHandler, runnable);
        msg.obj = token;
        sHandler.postAtTime(runnable, token, SystemClock.uptimeMillis() + delayMillis);
    }

    public static void remove(Object token) {
        prepare();
        sHandler.removeCallbacksAndMessages(token);
    }

    /**
     * Synchronized so concurrent first calls create a single Handler bound to the main Looper.
     */
    private static synchronized void prepare() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }

    }
}
