/*
 * Indicator for a MagicIndicator CommonNavigator that draws one Drawable along its bottom edge and
 * slides it between title positions as pages scroll. onPositionDataProvide supplies title
 * geometry, onPageScrolled turns position and offset into the mLeft and mRight edges and
 * invalidates, and onDraw places the drawable between them. Separate start and end interpolators
 * move the two edges, so non-linear ones stretch the indicator mid-swipe.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/**
 * 以一张Drawable作指示器，随页面滑动在标题下方移动
 */
public class CommonPagerIndicator extends View implements IPagerIndicator {
    private Drawable mIndicatorDrawable;
    private Interpolator mStartInterpolator = new LinearInterpolator();
    private Interpolator mEndInterpolator = new LinearInterpolator();
    private List<PositionData> mPositionDataList;
    private float mLeft, mRight;

    public CommonPagerIndicator(Context context) {
        super(context);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Nothing moves until both a drawable and position data are set.
        if (mIndicatorDrawable == null || mPositionDataList == null || mPositionDataList.isEmpty()) {
            return;
        }
        // Indices clamp to the last title, so on the last page current and next coincide and the
        // indicator stays put.
        PositionData current = mPositionDataList.get(Math.min(position, mPositionDataList.size() - 1));
        PositionData next = mPositionDataList.get(Math.min(position + 1, mPositionDataList.size() - 1));
        // Falls back to a third of the current title's width when the drawable has no intrinsic
        // width: a 90 px title gives 30.
        int width = mIndicatorDrawable.getIntrinsicWidth() > 0 ? mIndicatorDrawable.getIntrinsicWidth() : current.width() / 3;
        float currentLeft = current.horizontalCenter() - width / 2f;
        float nextLeft = next.horizontalCenter() - width / 2f;
        mLeft = currentLeft + (nextLeft - currentLeft) * mStartInterpolator.getInterpolation(positionOffset);
        // Linear interpolators at offset 0.5 put the indicator halfway between the two titles at
        // unchanged width.
        mRight = currentLeft + width + (nextLeft - currentLeft) * mEndInterpolator.getInterpolation(positionOffset);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndicatorDrawable == null || mRight <= mLeft) {
            return;
        }
        // Height falls back to a twelfth of the view height; the drawable sits flush with the
        // bottom edge.
        int height = mIndicatorDrawable.getIntrinsicHeight() > 0 ? mIndicatorDrawable.getIntrinsicHeight() : getHeight() / 12;
        mIndicatorDrawable.setBounds((int) mLeft, getHeight() - height, (int) mRight, getHeight());
        mIndicatorDrawable.draw(canvas);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        mPositionDataList = dataList;
    }

    public void setIndicatorDrawable(Drawable indicatorDrawable) {
        mIndicatorDrawable = indicatorDrawable;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        mStartInterpolator = startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        mEndInterpolator = endInterpolator;
    }
}
