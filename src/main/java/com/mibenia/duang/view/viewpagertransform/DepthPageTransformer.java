/*
 * Animates pager pages. The page at or left of the centre stays fixed at full size. The page
 * coming in from the right is held in place behind it, fading in and growing from 75% scale as it
 * nears the centre.
 */
package com.mibenia.duang.view.viewpagertransform;

import android.view.View;

public class DepthPageTransformer extends ABaseTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    protected void onTransform(View view, float position) {
        if (position <= 0) {
            view.setTranslationX(0);//保证同时只有一页在动，而不是两页
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) {
            // Maps position 1..0 to scale 0.75..1; for example, position 0.5 gives 0.75 + 0.25 *
            // 0.5 = 0.875.
            final float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setAlpha(1 - position);
            // Center vertically
            view.setPivotY(0.5f * view.getHeight());
            // Cancels the pager's own sideways offset so the incoming page does not slide but
            // stays put under the current one.
            view.setTranslationX(view.getWidth() * -position);

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }

    @Override
    protected boolean isPagingEnabled() {
        return true;
    }
}
