/*
 * Loading spinner of two gray arcs a half-turn apart that advance 10 degrees each frame while
 * started; start shows it and begins the frame loop, stop hides it.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 旋转的加载圈：start()开始转动，stop()停止并隐藏
 */
public class RotateLoading extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean isStart = false;
    private float mAngle = 0;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 4 dp converted to pixels by display density.
        mPaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    public void start() {
        isStart = true;
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        isStart = false;
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each started draw posts the next frame; after stop, no draw posts another, which ends
        // the loop.
        if (!isStart) {
            return;
        }
        float half = mPaint.getStrokeWidth();
        // Inset by the stroke width on each side so round caps are not cut off at the view edges.
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawArc(mRect, mAngle, 90, false, mPaint);
        canvas.drawArc(mRect, mAngle + 180, 90, false, mPaint);
        // Wraps at 360: 350 becomes 0.
        mAngle = (mAngle + 10) % 360;
        postInvalidateOnAnimation();
    }
}
