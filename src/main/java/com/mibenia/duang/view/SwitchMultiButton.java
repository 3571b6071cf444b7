/*
 * Draws a row of equal-width segments, one per label from the switchTabs attribute, fills the
 * selected one and writes its label in white, and selects the segment under the finger when it
 * lifts. Touch and code both change the selection through setSelectedTab, which stores the index,
 * redraws, and notifies the listener when the index names a label. The measured height follows the
 * text size, and the width is whatever the parent offers.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mibenia.duang.R;

/**
 * 分段选择按钮，选项文字来自属性 switchTabs
 */
public class SwitchMultiButton extends View {
    private CharSequence[] mTabTexts = new CharSequence[0];
    private int mSelectedTab;
    private int mSelectedColor;
    private final float mStrokeWidth;
    private final float mStrokeRadius;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private OnSwitchListener onSwitchListener;

    public SwitchMultiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchMultiButton);
        CharSequence[] tabs = a.getTextArray(R.styleable.SwitchMultiButton_switchTabs);
        if (tabs != null) {
            mTabTexts = tabs;
        }
        mSelectedTab = a.getInteger(R.styleable.SwitchMultiButton_selectedTab, 0);
        mSelectedColor = a.getColor(R.styleable.SwitchMultiButton_selectedColor, 0xFF3F51B5);
        mStrokeWidth = a.getDimension(R.styleable.SwitchMultiButton_strokeWidth, density);
        // Defaults are in dp and scaled to pixels, so at density 2 the stroke is 2 px and the
        // corner radius 8 px; the 14 sp text size default is scaled the same way.
        mStrokeRadius = a.getDimension(R.styleable.SwitchMultiButton_strokeRadius, 4 * density);
        mTextPaint.setTextSize(a.getDimension(R.styleable.SwitchMultiButton_textSize, 14 * getResources().getDisplayMetrics().scaledDensity));
        a.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public interface OnSwitchListener {
        void onSwitch(int position, String tabText);
    }

    public SwitchMultiButton setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
        return this;
    }

    public SwitchMultiButton setSelectedTab(int selectedTab) {
        mSelectedTab = selectedTab;
        invalidate();
        if (onSwitchListener != null && selectedTab >= 0 && selectedTab < mTabTexts.length) {
            onSwitchListener.onSwitch(selectedTab, mTabTexts[selectedTab].toString());
        }
        return this;
    }

    public int getSelectedTab() {
        return mSelectedTab;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Room for two lines of text plus the stroke at top and bottom: 28 px text with a 2 px
        // stroke measures 60 px, which resolveSize keeps unless the spec is exact or smaller.
        int height = (int) (mTextPaint.getTextSize() * 2 + mStrokeWidth * 2);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = mTabTexts.length;
        if (count == 0) {
            return;
        }
        float half = mStrokeWidth / 2;
        // The border's width is taken off before splitting, half at each end: a 602 px view with a
        // 2 px stroke and 3 labels gives 200 px segments starting at x = 1.
        float tabWidth = (getWidth() - mStrokeWidth) / count;
        mPaint.setColor(mSelectedColor);
        mPaint.setStyle(Paint.Style.FILL);
        // The fill goes first so the border and dividers, drawn later with the same paint in
        // stroke style, lie on top of it.
        mRect.set(half + tabWidth * mSelectedTab, half, half + tabWidth * (mSelectedTab + 1), getHeight() - half);
        canvas.drawRoundRect(mRect, mStrokeRadius, mStrokeRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mStrokeWidth);
        mRect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawRoundRect(mRect, mStrokeRadius, mStrokeRadius, mPaint);
        // Ascent is negative and descent positive, so subtracting their mean puts the middle of
        // the glyphs on the view's vertical centre.
        float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                canvas.drawLine(half + tabWidth * i, half, half + tabWidth * i, getHeight() - half, mPaint);
            }
            mTextPaint.setColor(i == mSelectedTab ? Color.WHITE : mSelectedColor);
            canvas.drawText(mTabTexts[i].toString(), half + tabWidth * (i + 0.5f), baseline, mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mTabTexts.length > 0 && getWidth() > 0) {
            // The tap's share of the full width picks the index, clamped to the labels: x = 450 on
            // a 600 px view with 3 labels gives 2, and a lift past either edge selects the first
            // or last segment.
            int index = Math.min(mTabTexts.length - 1, Math.max(0, (int) (event.getX() * mTabTexts.length / getWidth())));
            if (index != mSelectedTab) {
                setSelectedTab(index);
            }
        }
        // Consuming the down event too is what keeps the rest of the gesture, and with it the up
        // event, coming to this view.
        return true;
    }
}
