/*
 * Tests whether a point in the parent's coordinates lies within a view's layout bounds shifted by
 * its rounded translation, edges included.
 */
package com.mibenia.duang.util;

import android.view.View;

public class ViewUtils {

    public static boolean hitTest(View view, int x, int y){
        final int tx = (int)(view.getTranslationX() + 0.5f);
        final int ty = (int)(view.getTranslationY() + 0.5f);
        final int l = view.getLeft() + tx;
        final int r = view.getRight() + tx;
        final int t = view.getTop() + ty;
        final int b = view.getBottom() + ty;
        return x >= l && x <= r && y >= t && y <= b;
    }

}
