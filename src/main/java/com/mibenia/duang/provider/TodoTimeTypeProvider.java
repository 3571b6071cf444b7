/*
 * Binds one row of a list of to-do time categories: its title, its count and an icon chosen by
 * bean.type, with type 4 drawn as an add-group entry instead of a counted category. A tap on the
 * row passes the current adapter position and the bound bean to an OperationCallback, if one is
 * set.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.TodoTimeTypeBean;

public class TodoTimeTypeProvider extends CommonBinder<TodoTimeTypeBean> {
    private Context mContext;
    private OperationCallback operationCallback;

    public TodoTimeTypeProvider(Context context) {
        super(R.layout.item_todo_time_type_provider);
        this.mContext = context;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, final TodoTimeTypeBean bean) {
        TextView tv_title = viewHolder.getView(R.id.title);
        tv_title.setText(bean.title);
        TextView tvNumber = viewHolder.getView(R.id.tv_numbers);
        tvNumber.setText(""+bean.number);
        ImageView imageView = viewHolder.getView(R.id.iv_dot);
        // Types 0 to 3 each pick a category icon; type 4 sets its own icon below.
        switch (bean.type){
            case 0:
                imageView.setImageResource(R.drawable.todo_ic_sun);
                break;
            case 1:
                imageView.setImageResource(R.drawable.todo_ic_rainbow);
                break;
            case 2:
                imageView.setImageResource(R.drawable.todo_ic_someday);
                break;
            case 3:
                imageView.setImageResource(R.drawable.todo_ic_upcoming);
                break;
        }
        // Both branches set the title color and the count's visibility, because a recycled row may
        // have been an add-group entry before; 0xff1296db is an opaque ARGB blue.
        if(bean.type==4){
            imageView.setImageResource(R.drawable.todo_add_group);
            tv_title.setTextColor(0xff1296db);
            tvNumber.setVisibility(View.GONE);
        }else {
            tv_title.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
            tvNumber.setVisibility(View.VISIBLE);
        }
        viewHolder.getView(R.id.ll_main_container).setTag(bean);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback!=null){
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(TodoTimeTypeBean)v.getTag());
                }
            }
        });

    }
    /**
     * The host implements this to react to a tapped category.
     */
    public interface OperationCallback {
        void onItemClicked(int position, TodoTimeTypeBean bean);

    }
}
