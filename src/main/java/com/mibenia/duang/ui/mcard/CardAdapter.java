/*
 * Lets a card layout report its card count, base elevation and the CardView at any position.
 */
package com.mibenia.duang.ui.mcard;

import androidx.cardview.widget.CardView;

/**
 * 卡片式布局适配器
 */
public interface CardAdapter {

    int MAX_ELEVATION_FACTOR = 8;

    int getCount();

    float getBaseElevation();

    CardView getCardViewAt(int position);
}
