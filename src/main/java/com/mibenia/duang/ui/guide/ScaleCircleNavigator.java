/*
 * Page indicator view that draws one circle per page in a centred row. Each circle blends between
 * a small dot in the normal colour and a large dot in the selected colour according to its own
 * scale between 0 and 1. Scroll callbacks split a scale of 1 between the current page and the next
 * by the scroll offset, so the dots morph as the pager moves. Setters that change size call
 * requestLayout, while those that only change appearance just redraw. setCircleCount replaces the
 * scale array along with the count, which keeps the two the same length.
 */
package com.mibenia.duang.ui.guide;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;
import net.lucode.hackware.magicindicator.buildins.ArgbEvaluatorHolder;

/**
 * 圆点指示器：当前页的圆点放大并变为选中色，滑动时在两点间过渡
 */
public class ScaleCircleNavigator extends View implements IPagerNavigator {
    private int mMinRadius;
    private int mMaxRadius;
    private int mNormalCircleColor = Color.LTGRAY;
    private int mSelectedCircleColor = Color.GRAY;
    private int mCircleSpacing;
    private int mCircleCount;
    /**
     * One scale per circle: 0 draws mMinRadius in the normal colour, and 1 draws mMaxRadius in the
     * selected colour.
     */
    private float[] mScales = new float[0];
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCircleClickListener mCircleClickListener;

    public ScaleCircleNavigator(Context context) {
        super(context);
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits every circle at full size plus the gaps; for example, 3 circles with
        // radius 10 and spacing 8 give 3*20 + 2*8 = 76. The height is one full diameter.
        int width = mCircleCount * mMaxRadius * 2 + Math.max(0, mCircleCount - 1) * mCircleSpacing;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(mMaxRadius * 2, heightMeasureSpec));
    }

    private float circleX(int index) {
        int total = mCircleCount * mMaxRadius * 2 + Math.max(0, mCircleCount - 1) * mCircleSpacing;
        // Centres the row in the actual width, then steps one diameter plus the spacing per index.
        // With the numbers above in a 100-px view, circle 0 sits at 12+10 = 22 and circle 1 at 50.
        return (getWidth() - total) / 2f + mMaxRadius + index * (mMaxRadius * 2 + mCircleSpacing);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < mCircleCount; i++) {
            float scale = mScales[i];
            // Colour and radius are both interpolated linearly by the same scale.
            mPaint.setColor(ArgbEvaluatorHolder.eval(scale, mNormalCircleColor, mSelectedCircleColor));
            canvas.drawCircle(circleX(i), getHeight() / 2f, mMinRadius + (mMaxRadius - mMinRadius) * scale, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener or without circles, touches fall through to default View handling.
        if (mCircleClickListener == null || mCircleCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // On release, picks the circle whose centre is horizontally nearest the touch; ties
            // keep the lower index because the comparison is strict.
            int nearest = 0;
            for (int i = 1; i < mCircleCount; i++) {
                if (Math.abs(event.getX() - circleX(i)) < Math.abs(event.getX() - circleX(nearest))) {
                    nearest = i;
                }
            }
            mCircleClickListener.onClick(nearest);
        }
        // Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this method.
        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mCircleCount == 0) {
            return;
        }
        for (int i = 0; i < mCircleCount; i++) {
            mScales[i] = 0;
        }
        // For example, position 1 with offset 0.25 gives circle 1 a scale of 0.75 and circle 2 a
        // scale of 0.25; Math.min keeps a position past the last circle inside the array.
        mScales[Math.min(position, mCircleCount - 1)] = 1 - positionOffset;
        // The last page has no following circle to share its scale with.
        if (position + 1 < mCircleCount) {
            mScales[position + 1] = positionOffset;
        }
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        // A settled selection is treated as a scroll with zero offset, so that page alone gets
        // scale 1.
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void notifyDataSetChanged() {
        requestLayout();
        invalidate();
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    public void setCircleCount(int count) {
        mCircleCount = count;
        // The new array drops all earlier scales, and the first page starts out selected.
        mScales = new float[count];
        if (count > 0) {
            mScales[0] = 1;
        }
        notifyDataSetChanged();
    }

    public void setNormalCircleColor(int normalCircleColor) {
        mNormalCircleColor = normalCircleColor;
        invalidate();
    }

    public void setSelectedCircleColor(int selectedCircleColor) {
        mSelectedCircleColor = selectedCircleColor;
        invalidate();
    }

    public void setMaxRadius(int maxRadius) {
        mMaxRadius = maxRadius;
        notifyDataSetChanged();
    }

    /**
     * The minimum radius doesn't affect the measured size, so a redraw is enough.
     */
    public void setMinRadius(int minRadius) {
        mMinRadius = minRadius;
        invalidate();
    }

    public void setCircleSpacing(int circleSpacing) {
        mCircleSpacing = circleSpacing;
        notifyDataSetChanged();
    }

    public void setCircleClickListener(OnCircleClickListener circleClickListener) {
        mCircleClickListener = circleClickListener;
    }
}
