/*
 * Binds one image item of a card, sizing it from the item's stored width and height and loading it
 * with Glide and a placeholder. In edit mode (mode 0), a bottom label names the item's side, and
 * taps on the row or on the label report the row's position to the listener. In any other mode the
 * label is hidden. For strategy 1, showHide then chooses whether the image or the tv_show cover is
 * visible.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.view.RatioImageView;

public class StrategyCardImageStyleProvider extends CommonBinder<CardItemStyle> {

    private Context mContext;
    // 1 问答，其他 填空
    private int strategy;
    // 0 编辑模式，其他 学习模式
    private int mode;

    /**
     * Called with the adapter position captured when the row was bound, read back from the clicked
     * view's tag.
     */
    public interface OnOperationListener {
        void onShowHideChange(int positon);
    }

    private OnOperationListener onOperationListener;

    public StrategyCardImageStyleProvider(Context context,int strategy,int mode) {
        super(R.layout.provider_strategy_card_image_style);
        this.mContext = context;
        this.strategy = strategy;
        this.mode = mode;

    }

    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, CardItemStyle cardItemStyle) {

        RatioImageView imageView = viewHolder.getView(R.id.iv_image);
        // The ratio is width over height in float, so a 400 by 200 style gives 2.0. Because the
        // division is float, a zero height yields Infinity or NaN instead of throwing.
        imageView.setRatioAndMode(2,(cardItemStyle.style.width * 1.0f) / (cardItemStyle.style.height * 1.0f));
        Glide.with(mContext).load(cardItemStyle.content).placeholder(R.drawable.bg_default_image).into(imageView);

        viewHolder.itemView.setTag(viewHolder.getAdapterPosition());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onOperationListener != null) {
                    onOperationListener.onShowHideChange((Integer) v.getTag());
                }
            }
        });

        // 底部的显示隐藏
        if (this.mode == 0) {
            viewHolder.getView(R.id.tv_show_hide).setVisibility(View.VISIBLE);
            // Strategy 1 labels the two sides "问题" and "答案", and every other strategy labels the
            // second side "填空".
            if (strategy == 1) {
                if (cardItemStyle.showHide == 0) {
                    viewHolder.setText(R.id.tv_show_hide,"问题");
                } else {
                    viewHolder.setText(R.id.tv_show_hide,"答案");
                }
            } else {
                if (cardItemStyle.showHide == 0) {
                    viewHolder.setText(R.id.tv_show_hide,"问题");
                } else {
                    viewHolder.setText(R.id.tv_show_hide,"填空");
                }
            }
            viewHolder.getView(R.id.tv_show_hide).setTag(viewHolder.getAdapterPosition());
            viewHolder.getView(R.id.tv_show_hide).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onOperationListener != null) {
                        onOperationListener.onShowHideChange((Integer) v.getTag());
                    }
                }
            });
        } else {
            viewHolder.getView(R.id.tv_show_hide).setVisibility(View.GONE);
            // For strategies other than 1 this branch changes no visibility, so the image and
            // tv_show keep what the layout or an earlier bind left.
            if (strategy == 1) {
                if (cardItemStyle.showHide == 0) {
                    imageView.setVisibility(View.VISIBLE);
                    viewHolder.getView(R.id.tv_show).setVisibility(View.GONE);
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                    viewHolder.getView(R.id.tv_show).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
