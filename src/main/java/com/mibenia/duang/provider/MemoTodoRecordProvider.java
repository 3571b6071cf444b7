/*
 * Binds one to-do record row: its content, then either a duration in minutes or the time from its
 * creation date. A tap on the delete icon goes to an optional OnDeleteListener with the row
 * position at tap time and the record read from the icon's tag.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoRecord;

/**
 *
 * <pre>
 *     overView: TODO记录
 * </pre>
 */
public class MemoTodoRecordProvider extends CommonBinder<MemoTodoRecord> {

    private Context mContext;
    private OnDeleteListener onDeleteListener;

    public void setOnDeleteListener(OnDeleteListener onDeleteListener){
        this.onDeleteListener = onDeleteListener;
    }
    public MemoTodoRecordProvider(Context context) {
        super(R.layout.item_todo_record);
        mContext = context;

    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, MemoTodoRecord item) {
        TextView tv_todo_content = (TextView)viewHolder.getView(R.id.tv_todo_content);
        // The record is kept on the content view as well, though only the delete icon's tag is
        // read here.
        tv_todo_content.setTag(item);
        tv_todo_content.setText(item.content);
        // A duration of zero shows createDate without its first 11 characters instead. A non-zero
        // duration is shown in minutes, so 25 becomes "25分钟".
        if(item.minites == 0){
            viewHolder.setText(R.id.tv_excutetime,item.createDate.substring(11));
        }else {
            viewHolder.setText(R.id.tv_excutetime, item.minites + "分钟");
        }
        viewHolder.getView(R.id.iv_delete).setTag(item);
        viewHolder.getView(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onDeleteListener != null){
                    onDeleteListener.onDelete(viewHolder.getAdapterPosition(),(MemoTodoRecord)v.getTag());
                }
            }
        });
    }
    public interface OnDeleteListener{
        void onDelete(int position,MemoTodoRecord item);
    }
}
