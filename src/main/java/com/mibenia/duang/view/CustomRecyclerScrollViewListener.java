/*
 * Sums vertical scroll toward the opposite state and calls hide or show once the sum passes 20 px,
 * then resets it.
 */
package com.mibenia.duang.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表向下滚动时调用hide()，向上滚动时调用show()（例如隐藏/显示悬浮按钮）
 */
public abstract class CustomRecyclerScrollViewListener extends RecyclerView.OnScrollListener {
    private static final int THRESHOLD = 20;
    private int scrolledDistance = 0;
    private boolean controlsVisible = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check precedes adding dy, so dy 15 then 10 reaches 25 and hide fires on the next
        // callback.
        if (controlsVisible && scrolledDistance > THRESHOLD) {
            hide();
            controlsVisible = false;
            scrolledDistance = 0;
        } else if (!controlsVisible && scrolledDistance < -THRESHOLD) {
            show();
            controlsVisible = true;
            scrolledDistance = 0;
        }
        // Scroll against the pending change is ignored, not subtracted.
        if ((controlsVisible && dy > 0) || (!controlsVisible && dy < 0)) {
            scrolledDistance += dy;
        }
    }

    public abstract void show();

    public abstract void hide();
}
