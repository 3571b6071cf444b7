/*
 * Measures the soft keyboard height with a popup window that has zero width and full height and is
 * resized when the keyboard shows. On the popup's first layout pass it records the content view's
 * height as a baseline. Each later pass subtracts the popup's visible frame height from that
 * baseline and sends the result, with the orientation, to the observer. start only shows the popup
 * once the content view has a window token, and close detaches the observer before dismissing.
 */
package com.mibenia.duang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.mibenia.duang.R;

// 键盘高度提供者
public class KeyboardHeightProvider extends PopupWindow {

    private static final String TAG = "sample_" + KeyboardHeightProvider.class.getSimpleName();

    /** popup window layout */
    private View popupView;

    /** content的第一个子view */
    private View mChildOfContent;

    private int usableHeightPrevious;
    private int keyboardLandscapeHeight;
    private int keyboardPortraitHeight;

    /** activity的内容根视图 */
    private FrameLayout parentView;

    private Activity activity;

    /**
     * True until the first global layout callback, which is the only one that sets contentHeight.
     */
    private boolean isfirst = true;
    /**
     * Baseline height of the content's first child, taken once and compared against every later
     * visible frame height.
     */
    private int contentHeight;

    private KeyboardHeightObserver observer;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;

        // 加载popup布局
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.popupView = inflater.inflate(R.layout.popupwindow, null, false);
        setContentView(popupView);

        // 设置浮动输入模式
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // 需要输入法
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

        // The activity must already have set its content view, because its first child is read
        // here and measured on the first layout.
        parentView = activity.findViewById(android.R.id.content);
        mChildOfContent = parentView.getChildAt(0);

        // popup window宽为0，高度充满
        setWidth(0);
        // Full height lets the popup's window reach the bottom of the screen, so the keyboard cuts
        // into its visible frame.
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        // 监听布局变化以计算键盘高度
        (popupView.getViewTreeObserver()).addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {

                if (popupView != null) {

                    // Only the first callback takes the baseline; every later callback just
                    // measures against it.
                    if (isfirst) {
                        isfirst = false;
                        // 设置初始内容高度
                        contentHeight = mChildOfContent.getHeight();
                    }

                    handleOnGlobalLayout();
                }

            }
        });

    }

    // 启动popup window
    public void start() {

        // showAtLocation needs a window token, so before the activity window is attached this call
        // does nothing and start has to be called again later; the isShowing check keeps it from
        // showing twice.
        if (!isShowing() && parentView.getWindowToken() != null) {
            // A transparent background with colour 0 keeps the popup invisible.
            setBackgroundDrawable(new ColorDrawable(0));
            showAtLocation(parentView, Gravity.NO_GRAVITY, 0, 0);

        }
    }

    // 关闭popup window
    public void close() {
        // The observer is cleared first, so later layout passes report to no one.
        this.observer = null;
        this.dismiss();
    }

    // 设置键盘高度观察者
    public void setKeyboardHeightObserver(KeyboardHeightObserver observer) {
        this.observer = observer;
    }

    private int getScreenOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    private void handleOnGlobalLayout() {

        // 获取屏幕尺寸
        Point screenSize = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(screenSize);

        // 屏幕区域弹出窗口可见
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);

        // 获取屏幕方向和键盘高度，并通知给观察者
        int orientation = getScreenOrientation();
        // Example: a baseline of 2000 and a visible height of 1200 report 800.
        int keyboardHeight = contentHeight - (rect.bottom - rect.top);
        // A zero difference is sent as is for either orientation, while the stored portrait and
        // landscape heights keep their last nonzero values.
        if (keyboardHeight == 0) {
            notifyKeyboardHeightChanged(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            keyboardPortraitHeight = keyboardHeight;
            notifyKeyboardHeightChanged(keyboardHeight, orientation);
        } else {
            keyboardLandscapeHeight = keyboardHeight;
            notifyKeyboardHeightChanged(keyboardHeight, orientation);
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }

    /**
     * Called on every layout pass, even when the height has not changed; with no observer the
     * value is dropped.
     */
    private void notifyKeyboardHeightChanged(int height, int orientation) {
        if (observer != null) {
            observer.onKeyboardHeightChanged(height, orientation);
        }
    }
}
