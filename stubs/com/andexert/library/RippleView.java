// Stand-in for traex RippleEffect (lollipin fork 1.3.1-OG): a RelativeLayout that draws a ripple on tap, then calls onRippleAnimationEnd.
package com.andexert.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class RippleView extends RelativeLayout {
    private static final int ALPHA = 90;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final boolean centered;
    private final int duration, ripplePadding;
    private RippleAnimationListener listener;
    private float x, y, fraction = -1f;

    public RippleView(Context context) {
        this(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        paint.setColor(a.getColor(R.styleable.RippleView_rv_color, Color.WHITE));
        centered = a.getBoolean(R.styleable.RippleView_rv_centered, false);
        duration = a.getInteger(R.styleable.RippleView_rv_rippleDuration, 400);
        // Only colour, centring, duration and padding are read; other RippleView attributes such
        // as rv_alpha, rv_type and rv_zoom are ignored, and the ripple always starts at alpha 90.
        ripplePadding = a.getDimensionPixelSize(R.styleable.RippleView_rv_ripplePadding, 0);
        a.recycle();
        setClickable(true);
        setWillNotDraw(false);
    }

    public void setRippleAnimationListener(RippleAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && isEnabled() && fraction < 0
                && event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
            x = centered ? getWidth() / 2f : event.getX();
            y = centered ? getHeight() / 2f : event.getY();
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    fraction = -1f;
                    invalidate();
                    if (listener != null) {
                        listener.onRippleAnimationEnd();
                    }
                }
            });
            animator.start();
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (fraction >= 0) {
            float max = Math.max(getWidth(), getHeight()) / 2f - ripplePadding;
            paint.setAlpha((int) (ALPHA * (1f - fraction)));
            canvas.drawCircle(x, y, Math.max(0f, max) * fraction, paint);
        }
    }
}
