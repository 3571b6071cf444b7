/*
 * Binds the blank filler row of the card content editor. A tap anywhere on the row calls onClick
 * on an optional OnOperationListener, which receives no position or item.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.NoteEmpty;

/**
 *
 * <pre>
 *     overView: 卡片内容编辑的空白项，点击时回调
 * </pre>
 */
public class NoteEmptyItemProvider extends CommonBinder<NoteEmpty> {

    private OnOperationListener onOperationListener;

    private Context mContext;

    public NoteEmptyItemProvider(Context context) {
        super(R.layout.provider_note_empty);
        mContext = context;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, NoteEmpty item) {
        // The listener is set again on every bind, replacing the one from the view's previous
        // bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onOperationListener != null){
                    // Nothing happens while no listener has been set.
                    onOperationListener.onClick();
                }
            }
        });
    }

    public interface OnOperationListener{
        void onClick();
    }

    public void setOnOperationListener(OnOperationListener onOperationListener){
        this.onOperationListener = onOperationListener;
    }
}
