// Stand-in for aigestudio WheelPicker: a vertical wheel; drag/fling moves the selection and onItemSelected fires when it stops.
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the setters shown exist; the library's indicator, curtain, atmospheric and item-alignment
 * options are absent.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private final int minFling, maxFling;
    private VelocityTracker tracker;
    private List data = new ArrayList();
    private OnItemSelectedListener listener;
    private int selected, visibleCount = 5, textSize, itemColor = 0xFF888888, selectedColor = 0xFF000000;
    private boolean curved, cyclic, settling;
    private int offset;
    private float lastY;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        ViewConfiguration vc = ViewConfiguration.get(context);
        minFling = vc.getScaledMinimumFlingVelocity();
        maxFling = vc.getScaledMaximumFlingVelocity();
        textSize = (int) (18 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setSelectedItemPosition(int position) {
        scroller.forceFinished(true);
        settling = false;
        selected = Math.max(0, Math.min(position, data.size() - 1));
        offset = selected * itemHeight();
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        textSize = size;
        setSelectedItemPosition(selected);
        requestLayout();
    }

    public void setVisibleItemCount(int count) {
        visibleCount = count;
        requestLayout();
    }

    private int itemHeight() {
        return (int) (textSize * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float w = 0;
        for (Object o : data) {
            w = Math.max(w, paint.measureText(String.valueOf(o)));
        }
        int width = (int) w + textSize + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * visibleCount + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int n = data.size();
        if (n == 0) {
            return;
        }
        int ih = itemHeight();
        float half = ih * (visibleCount / 2f + 0.5f);
        int center = Math.round((float) offset / ih);
        for (int i = center - visibleCount / 2 - 1; i <= center + visibleCount / 2 + 1; i++) {
            int index = cyclic ? ((i % n) + n) % n : i;
            if (index < 0 || index >= n) {
                continue;
            }
            float dy = i * ih - offset;
            float ratio = Math.min(1f, Math.abs(dy) / half);
            // Curved mode is faked, not drawn as the library's 3D wheel rotation: text shrinks by
            // up to 30% and rows are pulled up to 15% toward the centre as they move away from it.
            // For example, with visibleCount 5 and itemHeight 36, half is 108, so a row 54 px from
            // the centre has ratio 0.5, drawn at 85% size and 49.95 px from the centre.
            paint.setTextSize(curved ? textSize * (1f - 0.3f * ratio) : textSize);
            paint.setColor(i == center ? selectedColor : itemColor);
            float y = getHeight() / 2f + (curved ? dy * (1f - 0.15f * ratio) : dy) - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, y, paint);
        }
    }

    private int clamp(int y) {
        return cyclic ? y : Math.max(0, Math.min(y, (data.size() - 1) * itemHeight()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset = clamp(offset + (int) (lastY - event.getY()));
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracker.computeCurrentVelocity(1000, maxFling);
                int velocity = (int) tracker.getYVelocity();
                tracker.recycle();
                tracker = null;
                int ih = itemHeight();
                int target = offset;
                if (Math.abs(velocity) > minFling) {
                    scroller.fling(0, offset, 0, -velocity, 0, 0, clamp(Integer.MIN_VALUE / 2), clamp(Integer.MAX_VALUE / 2));
                    target = scroller.getFinalY();
                    scroller.setFinalY(clamp(Math.round((float) target / ih) * ih));
                } else {
                    scroller.startScroll(0, offset, 0, clamp(Math.round((float) target / ih) * ih) - offset, 250);
                }
                settling = true;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            postInvalidateOnAnimation();
        } else if (settling) {
            settling = false;
            int n = data.size();
            int position = Math.round((float) offset / itemHeight());
            selected = cyclic ? ((position % n) + n) % n : Math.max(0, Math.min(position, n - 1));
            offset = selected * itemHeight();
            invalidate();
            if (listener != null) {
                listener.onItemSelected(this, data.get(selected), selected);
            }
        }
    }
}
