/*
 * Sets up a RecyclerView as a card gallery: side padding equal to CardAdapterHelper's card margin,
 * clipping turned off so neighbouring cards show in that padding, a LinearSnapHelper that settles
 * a card in the centre, and a scroll listener that shortens each visible card by its distance from
 * the centre.
 */
package com.mibenia.duang.view.cardgallery;

import android.view.View;

import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 卡片画廊：居中停靠，离中心越远的卡片缩得越小
 */
public class CardScaleHelper {
    private static final float MIN_SCALE = 0.9f;

    public void attachToRecyclerView(final RecyclerView recyclerView) {
        int padding = (int) (CardAdapterHelper.PAGE_PADDING_DP * recyclerView.getResources().getDisplayMetrics().density);
        recyclerView.setPadding(padding, recyclerView.getPaddingTop(), padding, recyclerView.getPaddingBottom());
        recyclerView.setClipToPadding(false);
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                float center = rv.getWidth() / 2f;
                for (int i = 0; i < rv.getChildCount(); i++) {
                    View child = rv.getChildAt(i);
                    float offset = Math.abs((child.getLeft() + child.getRight()) / 2f - center);
                    // Distance is counted in card widths and capped at one, so heights run from
                    // full at the centre to 0.9 one width away; half a width off gives 0.95.
                    float fraction = child.getWidth() > 0 ? Math.min(1f, offset / child.getWidth()) : 0f;
                    float scale = 1f - (1f - MIN_SCALE) * fraction;
                    child.setScaleY(scale);
                }
            }
        });
    }
}
