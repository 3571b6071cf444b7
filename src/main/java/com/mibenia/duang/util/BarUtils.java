/*
 * Reads the system status bar height in pixels from the platform dimension resource, and returns 0
 * when that resource is absent.
 */
package com.mibenia.duang.util;

import android.content.Context;
import android.content.res.Resources;

public class BarUtils {

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? resources.getDimensionPixelSize(resId) : 0;
    }
}
