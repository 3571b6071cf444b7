/*
 * Applies one of nine theme styles to an activity; mapValueToTheme turns a stored int into a Theme
 * by declaration order, the same order THEME_RES_ARR follows.
 */
package com.mibenia.duang.util;

import android.app.Activity;

import com.mibenia.duang.R;

public class ThemeUtils {

    /**
     * 主题色块，顺序与 Theme 的取值一致（设置里按位置保存主题）
     */
    public static final Integer[] THEME_RES_ARR = {R.drawable.ic_red, R.drawable.brown_round, R.drawable.blue_round,
            R.drawable.deep_purple_round, R.drawable.gray_round, R.drawable.green_round,
            R.drawable.light_pink_round, R.drawable.pink_round, R.drawable.yellow_round};

    public static void changTheme(Activity activity, Theme theme) {
        if (activity == null) return;
        // setTheme only affects views inflated afterwards, so this must run before the activity
        // sets its content view.
        activity.setTheme(theme.style);
    }

    public enum Theme {
        DUANG(R.style.DuangTheme), BROWN(R.style.BrownTheme), BLUE(R.style.BlueTheme),
        DEEP_PURPLE(R.style.DeepPurpleTheme), GRAY(R.style.GrayTheme), GREEN(R.style.GreenTheme),
        LIGHT_PINK(R.style.LightPinkTheme), PINK(R.style.PinkTheme), YELLOW(R.style.YellowTheme);

        final int style;

        Theme(int style) {
            this.style = style;
        }

        public static Theme mapValueToTheme(int value) {
            Theme[] themes = values();
            // Out-of-range values, negatives included, fall back to DUANG, so both 9 and -1 give
            // the first theme.
            return value >= 0 && value < themes.length ? themes[value] : DUANG;
        }
    }
}
