/*
 * Animates a view's layout width from zero up to a target pixel width over 600 ms, slowing down
 * toward the end.
 */
package com.mibenia.duang.util;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

public class AnimationUtils {

    /**
     * 指示条宽度从0展开到width
     */
    public static void indicateBarAnim(Context context, int width, final View view) {
        // The animator yields each int from 0 to width, and each frame writes it into the view's
        // existing layout params, so the view must already have params (for example, by being
        // attached to a parent).
        ValueAnimator animator = ValueAnimator.ofInt(0, width);
        animator.setDuration(600);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Handing the params back through setLayoutParams requests a new layout pass;
                // changing lp.width alone would not re-measure the view.
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = (int) animation.getAnimatedValue();
                view.setLayoutParams(lp);
            }
        });
        animator.start();
    }
}
