/*
 * Row that lays its first child across the full width and the other children side by side to its
 * right, revealing them by scrolling itself horizontally. scrollX runs from 0 (closed) to the
 * summed menu width (open); dragTo clamps into that range and settle animates to either end.
 * Touches are handled by the nested OnSwipeItemTouchListener on the enclosing RecyclerView, which
 * keeps at most one row open.
 */
package com.mibenia.duang.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 左滑出菜单的列表项：第一个子View是内容，其余子View是依次排在内容右侧的菜单按钮。
 * 在RecyclerView上添加 OnSwipeItemTouchListener 后可滑动。
 */
public class SwipeItemLayout extends ViewGroup {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            // Content is forced to exactly the row width, so menus start outside the bounds.
            measureChild(main, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = main.getMeasuredHeight();
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int menuWidth = menu.getLayoutParams().width;
            // A positive layout width is used exactly; match_parent, wrap_content or 0 measure
            // unconstrained. Menus take the content's height.
            menu.measure(menuWidth > 0 ? MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // 400 px content with menus 80 and 120 wide lands at 0, 400 and 480, ending at 600.
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    private int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    private void dragTo(int x) {
        scrollTo(Math.max(0, Math.min(x, getMenuWidth())), 0);
    }

    private void settle(boolean open) {
        // Animates scrollX over 200 ms through setScrollX to fully open or closed.
        ObjectAnimator.ofInt(this, "scrollX", open ? getMenuWidth() : 0).setDuration(200).start();
    }

    private boolean isOpen() {
        return getScrollX() > 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached row is reset to closed, so it shows closed if reattached.
        scrollTo(0, 0);
    }

    /**
     * 处理RecyclerView中SwipeItemLayout的横向滑动；同一时间只打开一项，点别处先关闭已打开的项
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int touchSlop;
        /**
         * openItem is the row left open by the last drag; touchItem is the row under the current
         * down.
         */
        private SwipeItemLayout openItem;
        private SwipeItemLayout touchItem;
        private float downX, downY;
        private int startScrollX;
        /**
         * swallow marks a gesture spent closing an open row; dragging marks an intercepted
         * horizontal drag.
         */
        private boolean dragging, swallow;

        public OnSwipeItemTouchListener(Context context) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent ev) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    dragging = false;
                    swallow = false;
                    View child = rv.findChildViewUnder(ev.getX(), ev.getY());
                    touchItem = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    if (openItem != null && openItem.isOpen()) {
                        // The menu spans from width minus scrollX to width, e.g. x over 200 on a
                        // 400 px row scrolled 200; downs there pass through to the buttons.
                        boolean onMenu = child == openItem && ev.getX() > openItem.getWidth() - openItem.getScrollX();
                        if (!onMenu) {
                            // Any other down closes the open row and intercepts the gesture;
                            // swallow makes onTouchEvent ignore the rest, so the tap reaches no
                            // row.
                            openItem.settle(false);
                            openItem = null;
                            swallow = true;
                            return true;
                        }
                    }
                    if (touchItem != null) {
                        startScrollX = touchItem.getScrollX();
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    float dx = ev.getX() - downX;
                    // Intercepts once horizontal travel beats both the touch slop and vertical
                    // travel, leaving vertical scrolls to the list.
                    if (touchItem != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        dragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    return false;
                default:
                    return false;
            }
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent ev) {
            if (swallow || !dragging || touchItem == null) {
                return;
            }
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    // Moving left raises scrollX: start 0, down at 300, now 220 gives dragTo(80).
                    touchItem.dragTo(startScrollX + (int) (downX - ev.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Over half the menu revealed opens it, e.g. over 100 of 200; otherwise it
                    // closes.
                    boolean open = touchItem.getScrollX() > touchItem.getMenuWidth() / 2;
                    touchItem.settle(open);
                    openItem = open ? touchItem : null;
                    dragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
