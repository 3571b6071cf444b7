/*
 * After normal measuring, replaces one dimension with one derived from the other via ratio (width
 * over height): mode 1 sets width, mode 2 sets height, any other mode keeps the measured size.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 按宽高比决定尺寸的ImageView。mode 1：宽度由高度算出；mode 2：高度由宽度算出；ratio = 宽/高
 */
public class RatioImageView extends AppCompatImageView {
    private int mode;
    private float ratio;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatioAndMode(int mode, float ratio) {
        this.mode = mode;
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Zero, negative, infinite or NaN ratios, including the default 0, keep the normal size.
        if (ratio <= 0 || Float.isInfinite(ratio) || Float.isNaN(ratio)) {
            return;
        }
        if (mode == 1) {
            int height = getMeasuredHeight();
            setMeasuredDimension((int) (height * ratio), height);
        } else if (mode == 2) {
            int width = getMeasuredWidth();
            // Width 300 at ratio 1.5 gives height 200; casts truncate fractions.
            setMeasuredDimension(width, (int) (width / ratio));
        }
    }
}
