/*
 * Process-wide singleton that shows one draggable overlay button on top of other apps.
 * applyOrShowFloatWindow checks the overlay permission and either adds the view or opens the
 * system settings page to request the permission. showWindow does nothing while a view is held,
 * and dismissWindow removes the view and clears the reference so it can be shown again. A touch
 * that moves past the touch slop drags the window and saves its final position to preferences; a
 * touch that doesn't opens MemoFloatActivity.
 */
package com.mibenia.duang.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.mibenia.duang.R;
import com.mibenia.duang.manager.PreferenceManager;

/**
 * 悬浮窗：屏幕边上的一个可拖动小按钮，点击打开记事悬浮列表（MemoFloatActivity），位置保存在偏好里
 */
public class FloatWindowManager {
    private static FloatWindowManager instance;
    /**
     * Set on the first showWindow and kept afterwards; dismissWindow checks it before removing
     * anything.
     */
    private WindowManager windowManager;
    /**
     * Non-null from showWindow until dismissWindow; serves as the already-showing guard.
     */
    private View floatView;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized FloatWindowManager getInstance() {
        if (instance == null) {
            instance = new FloatWindowManager();
        }
        return instance;
    }

    public boolean checkPermission(Context context) {
        // Below Android 6.0 (API 23) there is no runtime overlay permission, so true is returned
        // without asking Settings.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void applyPermission(Context context) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void applyOrShowFloatWindow(Context context) {
        if (checkPermission(context)) {
            // Passing the application context keeps the overlay and its listener from holding on
            // to the calling Activity.
            showWindow(context.getApplicationContext());
        } else {
            applyPermission(context);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showWindow(final Context context) {
        // Prevents a second overlay view from being added.
        if (floatView != null) {
            return;
        }
        final PreferenceManager pm = new PreferenceManager(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // Top-left gravity makes x and y absolute offsets from the screen's top-left corner, which
        // the drag math assumes.
        params.gravity = Gravity.START | Gravity.TOP;
        // A stored -1 means no saved position: the default is x 0 and y at half the screen height,
        // for example 1200 on a 2400-pixel display.
        params.x = pm.getFloatX() == -1 ? 0 : pm.getFloatX();
        params.y = pm.getFloatY() == -1 ? context.getResources().getDisplayMetrics().heightPixels / 2 : pm.getFloatY();
        floatView = LayoutInflater.from(context).inflate(R.layout.float_window_layout, null);
        // Finger movement within this many pixels still counts as a tap.
        final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are used because the view itself moves during the
                        // drag, which would shift view-relative coordinates.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        moved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX, dy = event.getRawY() - downY;
                        // Once moved is set, every later move updates the position, even if the
                        // finger returns within the slop. For example, with a slop of 24, a finger
                        // moving 30 px right from x 0 sets moved and places x at 30.
                        if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                            moved = true;
                            params.x = startX + (int) dx;
                            params.y = startY + (int) dy;
                            windowManager.updateViewLayout(floatView, params);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a drag saves the position; a tap opens the memo list in a new task,
                        // since context here is the application context.
                        if (moved) {
                            pm.setFloatX(params.x);
                            pm.setFloatY(params.y);
                        } else {
                            Intent intent = new Intent(context, MemoFloatActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        break;
                }
                // Returning true consumes every event so the view receives the whole gesture.
                return true;
            }
        });
        windowManager.addView(floatView, params);
    }

    public void dismissWindow() {
        // floatView is cleared even when nothing was attached, so the next showWindow adds a fresh
        // view.
        if (floatView != null && windowManager != null) {
            windowManager.removeView(floatView);
        }
        floatView = null;
    }
}
