/*
 * Draws its layers under a single tint that darkens while the owning view is pressed or focused.
 * isStateful returns true so the view forwards its state changes. onStateChange then applies
 * either the normal or the darker color as an SRC_ATOP color filter over the layers.
 */
package com.mibenia.duang.view;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class ColorStateDrawable  extends LayerDrawable {
    private int mColor;

    public ColorStateDrawable(Drawable[] layers, int color) {
        super(layers);
        this.mColor = color;
    }

    /**
     * 通过一个color颜色值,得出深色,这样我们的高亮状态也有了
     */
    private int getPressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Only the brightness channel is scaled, so hue and saturation are kept; a value of 1.0
        // becomes 0.7.
        hsv[2] *= 0.7f;
        return Color.HSVToColor(hsv);
    }

    @Override
    protected boolean onStateChange(final int[] state) {
        boolean enabled = false;
        // The loop stops at the first pressed or focused entry; any other set of states uses the
        // normal color.
        for (int i : state) {
            //只要编辑框获取到了焦点,或者按钮被按下了,就会返回true
            if (i == android.R.attr.state_pressed || i == android.R.attr.state_focused) {
                enabled = true;
                break;
            }
        }
        if (enabled) {
            super.setColorFilter(getPressedColor(mColor), PorterDuff.Mode.SRC_ATOP);
        } else {
            super.setColorFilter(mColor, PorterDuff.Mode.SRC_ATOP);
        }
        return super.onStateChange(state);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
