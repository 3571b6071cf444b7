// Stand-in for takusemba Spotlight 1.x: dark overlay on the decor view with a clear circle per target; a tap moves on or closes it.
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.SimpleTarget;

public class Spotlight {
    private final Activity activity;
    private int overlayColor = 0x99000000;
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private SimpleTarget[] targets = new SimpleTarget[0];
    private boolean closedOnTouchedOutside = true;
    private OnSpotlightStateChangedListener listener;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(SimpleTarget... targets) {
        this.targets = targets;
        return this;
    }

    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (targets.length == 0) {
            return;
        }
        Overlay overlay = new Overlay(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(overlay,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.setAlpha(0f);
        overlay.animate().alpha(1f).setDuration(duration).setInterpolator(animation).start();
        if (listener != null) {
            listener.onStarted();
        }
    }

    private class Overlay extends FrameLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path hole = new Path();
        private final LinearLayout texts;
        private final TextView title, description;
        private int index;
        private boolean closing;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            paint.setColor(overlayColor);
            int pad = (int) (24 * getResources().getDisplayMetrics().density);
            texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, pad / 2, pad, pad / 2);
            title = new TextView(context);
            title.setTextColor(Color.WHITE);
            title.setTextSize(22);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            description = new TextView(context);
            description.setTextColor(Color.WHITE);
            description.setTextSize(16);
            texts.addView(title);
            texts.addView(description);
            addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With closedOnTouchedOutside false, nothing in this stub advances or closes
                    // the overlay, since it has no closeCurrentTarget or closeSpotlight as
                    // Spotlight 1.x does.
                    if (closedOnTouchedOutside) {
                        next();
                    }
                }
            });
            show(0);
        }

        /**
         * The clear circle appears at full size at once; in Spotlight the target opens and closes
         * with the set duration and interpolator, while here they only drive the overlay fade.
         */
        private void show(int i) {
            index = i;
            SimpleTarget t = targets[i];
            hole.reset();
            hole.addCircle(t.getPoint().x, t.getPoint().y, t.getShape().getRadius(), Path.Direction.CW);
            hole.setFillType(Path.FillType.INVERSE_WINDING);
            title.setText(t.getTitle());
            description.setText(t.getDescription());
            requestLayout();
            invalidate();
        }

        private void next() {
            if (index + 1 < targets.length) {
                show(index + 1);
            } else if (!closing) {
                closing = true;
                animate().alpha(0f).setDuration(duration).setInterpolator(animation).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        ((ViewGroup) getParent()).removeView(Overlay.this);
                        if (listener != null) {
                            listener.onEnded();
                        }
                    }
                }).start();
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            SimpleTarget t = targets[index];
            float r = t.getShape().getRadius();
            float y = t.getPoint().y;
            texts.setY(y > getHeight() / 2f ? y - r - texts.getHeight() : y + r);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(hole, paint);
        }
    }
}
