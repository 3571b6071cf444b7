/*
 * Reads a large change in its own height as the soft keyboard opening or closing and reports the
 * pixel change to a listener.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 根据自身高度的变化判断软键盘的弹出和收起
 */
public class AdjustSizeLinearLayout extends LinearLayout {
    private SoftkeyBoardListener softkeyBoardListener;

    public AdjustSizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface SoftkeyBoardListener {
        void keyBoardVisable(int move);

        void keyBoardInvisable(int move);
    }

    public void setSoftKeyBoardListener(SoftkeyBoardListener listener) {
        softkeyBoardListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first sizing (old height 0) and any change that also alters width.
        if (softkeyBoardListener == null || oldh == 0 || w != oldw) {
            return;
        }
        // A quarter of screen height: with 2400 px that is 600, so shrinking from 2000 to 1300
        // reports visible with 700, while a 300 px change reports nothing.
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            softkeyBoardListener.keyBoardVisable(oldh - h);
        } else if (h - oldh > threshold) {
            softkeyBoardListener.keyBoardInvisable(h - oldh);
        }
    }
}
