/*
 * Binds an image card to a row through a RatioImageView that is given the style's width-to-height
 * ratio, and loads the image with Glide. Taps on the row and on a delete icon go to an optional
 * listener. Both click handlers ask the holder for its position at tap time instead of reading the
 * bind-time tag. They drop the tap while that position is negative.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.view.RatioImageView;

public class CardImageStyleProvider extends CommonBinder<CardItemStyle> {

    private Context mContext;

    private OnOperationListener onOperationListener;

    private boolean showDelete;


    public CardImageStyleProvider(Context context, boolean show) {
        super(R.layout.provider_card_image_style);
        mContext = context;
        showDelete = show;
    }

    @Override
    public void convert(final RecyclerViewHolder holder, CardItemStyle bean) {

        RatioImageView ivImage = holder.getView(R.id.iv_image);

        // The ratio is a float division: a 400x300 style gives about 1.333. A height of 0 yields
        // Infinity instead of throwing. The first argument 2 is passed through to RatioImageView
        // unchanged.
        ivImage.setRatioAndMode(2, bean.style.width * 1.0f / (bean.style.height * 1.0f));
        Glide.with(mContext)
                .load(bean.content)
                .placeholder(R.drawable.bg_default_image)
                .into(ivImage);

        // The position is read when the row is tapped, so it follows inserts and removes made
        // since the row was bound.
        holder.itemView.setTag(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                // A negative position is what getAdapterPosition returns when the row has no
                // current adapter position, such as during removal; no callback fires then.
                if (onOperationListener != null && position >= 0) {
                    onOperationListener.onFocurs(position);
                }
            }
        });

        boolean isFocurs = bean.isFocurs;

        // showDelete is set only in the constructor, because this class has no setter for it.
        if (showDelete) {
            holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        }


        holder.getView(R.id.iv_delete).setTag(holder.getAdapterPosition());
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = holder.getAdapterPosition();
                if (onOperationListener != null && position >= 0) {
                    onOperationListener.onDelete(position);
                }
            }
        });

    }


    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }


    public interface OnOperationListener {
        /**
         * 删除事件回调
         *
         * @param position
         */
        void onDelete(int position);

        /**
         * 获取焦点事件回调
         *
         * @param position
         */
        void onFocurs(int position);
    }
}
