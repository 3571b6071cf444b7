/*
 * Adds spacing above every item except the first, so space appears only between items.
 */
package com.mibenia.duang.provider;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 竖向列表项之间的间距
 */
public class ListSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ListSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // A view being removed reports a negative position (NO_POSITION), so it also gets no
        // spacing.
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.top = spacing;
        }
    }
}
