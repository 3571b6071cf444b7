/*
 * ImageView fixed to CENTER_CROP, so its image fills the view at its own aspect ratio and any
 * overflow is cropped evenly around the center.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 铺满的背景图片（纪念日详情背景），无图时用setBackgroundColor显示纯色
 */
public class CoolImageView extends AppCompatImageView {

    public CoolImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
