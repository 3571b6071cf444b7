/*
 * Shows one color swatch per color string by wrapping the swatch drawable in a ColorStateDrawable
 * with the parsed color. The click listener given at construction receives the row's layout
 * position and the color string.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.mibenia.duang.R;
import com.mibenia.duang.view.ColorStateDrawable;

public class Color2Provider extends CommonBinder<String> {
    private Context context;
    private OnItemClickListener onItemClickListener;

    public Color2Provider(Context context, OnItemClickListener onItemClickListener) {
        super(R.layout.item_color2);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public void convert(RecyclerViewHolder viewHolder, String color) {
        // A new swatch drawable and ColorStateDrawable are created on every bind, so each row has
        // its own.
        Drawable colorDrawable = context.getResources().getDrawable(R.drawable.color_picker_swatch);
        Drawable[] layers = new Drawable[]{colorDrawable};
        ImageView ivColor = viewHolder.getView(R.id.iv_color);
        // parseColor throws IllegalArgumentException on an unparsable string, so every item must
        // be in a form it accepts, such as "#FF5722".
        int colorInt = Color.parseColor(color);
        ColorStateDrawable colorStateDrawable = new ColorStateDrawable(layers, colorInt);
        ivColor.setImageDrawable(colorStateDrawable);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // getLayoutPosition gives the row's position in the most recent layout pass,
                    // which can differ from the adapter position while updates are pending.
                    onItemClickListener.onClick(viewHolder.getLayoutPosition(), color);
                }
            }
        });
    }

    public interface OnItemClickListener {
        /**
         * 点击回调
         *
         * @param position
         */
        void onClick(int position, String color);
    }
}
