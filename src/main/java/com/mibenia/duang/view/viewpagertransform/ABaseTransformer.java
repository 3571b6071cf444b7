/*
 * Resets each ViewPager page before the subclass effect runs: alpha goes back to 1, and a
 * translation cancels the pager's own slide unless isPagingEnabled returns true.
 */
package com.mibenia.duang.view.viewpagertransform;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 页面切换动画基类：每次变换前先复位页面，再交给子类的onTransform
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View page, float position) {
        // At position -1 a 1080 px page gets +1080 px, which puts it back over the visible area.
        page.setTranslationX(isPagingEnabled() ? 0f : -page.getWidth() * position);
        page.setAlpha(1f);
        onTransform(page, position);
    }

    /**
     * 为true时页面按ViewPager本身的方式滑动，为false时页面固定在原位
     */
    protected boolean isPagingEnabled() {
        return false;
    }
}
