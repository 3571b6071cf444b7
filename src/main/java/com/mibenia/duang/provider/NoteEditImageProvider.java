/*
 * Sizes one image paragraph of the note editor to full screen width, with a height that keeps the
 * image's stored aspect ratio, and loads it with a placeholder. The delete button is shown only
 * while the item is marked focused. Taps on the row and on the delete button report the row
 * position stored at bind time to an optional OnOperationListener.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.db.NoteItem;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.ScreenUtils;

/**
 *
 * <pre>
 *     overView: 图片编辑时选择图片显示
 * </pre>
 */
public class NoteEditImageProvider extends CommonBinder<NoteItem> {

    private OnOperationListener onOperationListener;

    private Context mContext;
    public NoteEditImageProvider(Context context) {
        super(R.layout.provider_note_editimage);
        mContext = context;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, NoteItem item) {
        ImageView imageView = (ImageView) viewHolder.getView(R.id.iv_image);

        int  screen_width =  ScreenUtils.getScreenWidth(mContext);
        // Integer math multiplies first: an image 800 wide and 600 high on a 1080 pixel screen
        // gives 600 * 1080 / 800 = 810 pixels of height.
        int img_height = item.noteStyle.height * screen_width /item.noteStyle.width;
        LinearLayout.LayoutParams imageParams01 = new LinearLayout.LayoutParams(screen_width, img_height);
        // Only 12dp side padding is set, so image rows sit without vertical gaps.
        imageView.setPadding(DensityUtils.dp2px(mContext,12),0,DensityUtils.dp2px(mContext,12),0);
        imageView.setLayoutParams(imageParams01);
        ImageView iv_delete = (ImageView)viewHolder.getView(R.id.iv_delete);
        // Both branches set visibility, because a reused view may still show the delete button
        // from the item it showed before.
        if(item.isFocurs){
            iv_delete.setVisibility(View.VISIBLE);
        }else{
            iv_delete.setVisibility(View.GONE);
        }

        Glide.with(mContext).load(item.content)
                .placeholder(R.drawable.bg_default_image).into(imageView);
        // The stored position comes from this bind and is what both click handlers pass on.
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
