/*
 * Sizes one image row of the memo editor to full screen width, with a height that keeps the
 * image's stored aspect ratio. The image is loaded with a placeholder, and the delete button is
 * always shown. Taps on the row and on the delete button report the row's position to an optional
 * OnOperationListener, as onFocurs and onDelete respectively.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoItem;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.ScreenUtils;

/**
 *
 * <pre>
 *     overView: 图片编辑时选择图片显示
 * </pre>
 */
public class MemoEditImageProvider extends CommonBinder<MemoItem> {

    private OnOperationListener onOperationListener;

    private Context mContext;
    public MemoEditImageProvider(Context context) {
        super(R.layout.provider_memo_editimage);
        mContext = context;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, MemoItem item) {
        ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_image);

        int  screen_width =  ScreenUtils.getScreenWidth(mContext);
        // Integer math multiplies before dividing to keep precision. An image 800 wide and 600
        // high on a 1080 pixel wide screen gives 600 * 1080 / 800 = 810 pixels.
        int img_height = item.noteStyle.height * screen_width /item.noteStyle.width;
        LinearLayout.LayoutParams imageParams01 = new LinearLayout.LayoutParams(screen_width, img_height);
        // The 12dp side padding and 4dp top and bottom padding lie inside the full-width box, so
        // the drawn image is narrower than the screen.
        imageView.setPadding(DensityUtils.dp2px(mContext,12),DensityUtils.dp2px(mContext,4),DensityUtils.dp2px(mContext,12),DensityUtils.dp2px(mContext,4));
        imageView.setLayoutParams(imageParams01);
        ImageView iv_delete = (ImageView)viewHolder.getView(R.id.iv_delete);
        iv_delete.setVisibility(View.VISIBLE);

        Glide.with(mContext).load(item.content)
                .placeholder(R.drawable.bg_default_image).into(imageView);
        // Both listeners read the position stored on their view's tag at this bind, not one looked
        // up at click time.
        viewHolder.itemView.setTag(viewHolder.getAdapterPosition());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOperationListener != null){
                    onOperationListener.onFocurs((int)v.getTag());
                }
            }
        });
        iv_delete.setTag(viewHolder.getAdapterPosition());
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOperationListener != null){
                    onOperationListener.onDelete((int)v.getTag());
                }
            }
        });
    }

    public interface OnOperationListener{
        void onFocurs(int position);
        void onDelete(int position);
    }

    public void setOnOperationListener(OnOperationListener onOperationListener){
        this.onOperationListener = onOperationListener;
    }
}
