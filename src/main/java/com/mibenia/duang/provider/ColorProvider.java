/*
 * Shows one color swatch per color string and puts a check icon on the chosen color. A single
 * chooseColor serves all rows: a tap records the tapped color and then calls the listener, and
 * setChooseColor can set it directly. On each bind, the check shows only where the row's string
 * equals chooseColor, so other rows change their check only when rebound.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mibenia.duang.R;
import com.mibenia.duang.view.ColorStateDrawable;

public class ColorProvider extends CommonBinder<String> {

    private Context context;

    private String chooseColor = "";

    private OnItemClickListener onItemClickListener;


    public ColorProvider(Context context, OnItemClickListener onItemClickListener) {
        super(R.layout.item_colors);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 点击回调
         *
         * @param position
         */
        void onClick(int position, String color);
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, String color) {
        Drawable colorDrawable = context.getResources().getDrawable(R.drawable.color_picker_swatch);
        Drawable[] layers = new Drawable[]{colorDrawable};
        ImageView ivColor = viewHolder.getView(R.id.iv_color);
        // An unparsable color string makes parseColor throw IllegalArgumentException, so every
        // item needs a form such as "#2196F3".
        int colorInt = Color.parseColor(color);
        ColorStateDrawable colorStateDrawable = new ColorStateDrawable(layers, colorInt);
        ivColor.setImageDrawable(colorStateDrawable);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // Recorded only when a listener exists, and ahead of the callback, so any
                    // rebind the callback triggers already uses the new choice.
                    chooseColor = color;
                    onItemClickListener.onClick(viewHolder.getLayoutPosition(), color);
                }
            }
        });

        // Exact string comparison: "#000000" and "#000" are not treated as the same; an empty or
        // null choice leaves every check hidden.
        if (!TextUtils.isEmpty(chooseColor)) {
            if (chooseColor.equals(color)) {
                viewHolder.getView(R.id.iv_check).setVisibility(View.VISIBLE);
            } else {
                viewHolder.getView(R.id.iv_check).setVisibility(View.GONE);
            }
        } else {
            viewHolder.getView(R.id.iv_check).setVisibility(View.GONE);
        }
    }

    /**
     * A null or empty value clears the check on all rows the next time they are bound.
     */
    public void setChooseColor(String chooseColor) {
        this.chooseColor = chooseColor;
    }
}
