/*
 * Shows one color swatch per color string and marks the chosen color with a check icon.
 * chooseColor is shared by every row of this binder: a tap stores the tapped color before
 * notifying the listener, and setChooseColor sets it from outside. Each bind shows the check only
 * on the row whose string equals chooseColor, so other rows update their check only when they are
 * bound again.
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

public class Color3Provider extends CommonBinder<String> {

    private Context context;

    private String chooseColor = "";

    private OnItemClickListener onItemClickListener;


    public Color3Provider(Context context, OnItemClickListener onItemClickListener) {
        super(R.layout.item_color3);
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
        // parseColor throws IllegalArgumentException on an unparsable string, so each item must be
        // a form it accepts, such as "#4CAF50".
        int colorInt = Color.parseColor(color);
        ColorStateDrawable colorStateDrawable = new ColorStateDrawable(layers, colorInt);
        ivColor.setImageDrawable(colorStateDrawable);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    // The choice is stored only when a listener is set, and before the callback,
                    // so a rebind started from the callback already sees the new color.
                    chooseColor = color;
                    onItemClickListener.onClick(viewHolder.getLayoutPosition(), color);
                }
            }
        });

        // The match is exact string equality, so "#FFFFFF" and "#ffffff" count as different
        // colors; an empty choice hides every check.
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
     * TextUtils.isEmpty treats null as empty, so passing null hides the check on every row from
     * the next bind on.
     */
    public void setChooseColor(String chooseColor) {
        this.chooseColor = chooseColor;
    }
}
