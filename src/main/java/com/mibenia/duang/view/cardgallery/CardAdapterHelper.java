/*
 * Narrows each card by 30 dp on each side of the list, using the screen width while the list is
 * unmeasured: 1080 px at density 3 gives 900 px.
 */
package com.mibenia.duang.view.cardgallery;

import android.view.View;
import android.view.ViewGroup;

/**
 * 卡片画廊：每张卡片宽度比列表窄，两侧露出相邻卡片
 */
public class CardAdapterHelper {
    static final int PAGE_PADDING_DP = 30;

    public void onCreateViewHolder(ViewGroup parent, View itemView) {
        int parentWidth = parent.getWidth() > 0 ? parent.getWidth() : parent.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = parentWidth - 2 * (int) (PAGE_PADDING_DP * parent.getResources().getDisplayMetrics().density);
        itemView.setLayoutParams(lp);
    }
}
