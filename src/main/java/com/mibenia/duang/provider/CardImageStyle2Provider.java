/*
 * Binds an image card to a row and sizes the image from the screen width and the card style's
 * width-to-height ratio. The image itself is loaded with Glide, and taps on the row and on a
 * delete icon go to an optional listener as positions. The delete icon's visibility follows
 * showDelete, which setShowDelete can change; the change shows on the next bind.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardItemStyle;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.ScreenUtils;

public class CardImageStyle2Provider extends CommonBinder<CardItemStyle> {

    private Context mContext;

    private OnOperationListener onOperationListener;

    private boolean showDelete;


    public CardImageStyle2Provider(Context context, boolean showDelete) {
        super(R.layout.provider_card_image_style2);
        mContext = context;
        this.showDelete = showDelete;
    }


    @Override
    public void convert(RecyclerViewHolder holder, CardItemStyle bean) {

        ImageView ivImage = holder.getView(R.id.iv_image);

        // Width is the screen width minus 60dp, and height keeps the style's aspect ratio with
        // integer math. For example, a 1000px screen at 3x density gives w = 1000 - 180 = 820, and
        // a 400x300 style gives h = 820*300/400 = 615. The division truncates, and a style width
        // of 0 throws ArithmeticException.
        int w = ScreenUtils.getScreenWidth(mContext) - DensityUtils.dp2px(mContext, 60);
        int h = w * bean.style.height / bean.style.width;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, h);
        ivImage.setLayoutParams(params);

        Glide.with(mContext)
                .load(bean.content)
                .placeholder(R.drawable.bg_default_image)
                .into(ivImage);

        // The tag stores the adapter position at bind time, and the click handler casts it back to
        // Integer. The reported position is therefore where the row was when it was last bound.
        holder.itemView.setTag(holder.getAdapterPosition());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOperationListener != null) {
                    onOperationListener.onFocurs((Integer) view.getTag());
                }
            }
        });

        boolean isFocurs = bean.isFocurs;

        if (showDelete) {
            holder.getView(R.id.iv_delete).setVisibility(View.VISIBLE);
        } else {
            holder.getView(R.id.iv_delete).setVisibility(View.GONE);
        }

        // Like the row tag, this stores the bind-time position that the delete handler reports.
        holder.getView(R.id.iv_delete).setTag(holder.getAdapterPosition());
        holder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onOperationListener != null) {
                    onOperationListener.onDelete((Integer) view.getTag());
                }
            }
        });

    }


    public void setOnOperationListener(OnOperationListener onOperationListener) {
        this.onOperationListener = onOperationListener;
    }

    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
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
