package com.mibenia.duang.provider;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodoGroup;

public class CompliteTodoGroupProvider extends CommonBinder<MemoTodoGroup> {

    private Context mContext;
    private OperationCallback operationCallback;
    private TextDrawable mDrawableBuilder;


    public interface OperationCallback {

        /**
         * 点击事件回调
         *
         * @param pos
         */
        void onItemClicked(int pos, MemoTodoGroup bean);

        void onCompliteClicked(int pos, MemoTodoGroup bean);

        void onDeleteClicked(int pos, MemoTodoGroup bean);
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public CompliteTodoGroupProvider(Context context) {
        super(R.layout.item_complite_todo_group_provider);
        mContext = context;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, MemoTodoGroup bean) {

        TextView tvTitle = viewHolder.getView(R.id.title);
        tvTitle.setText(bean.content);
        tvTitle.setTag(bean);

        //清单颜色圆点
        String color = bean.color;
        // A round TextDrawable with an empty label is built on every bind; the field keeps only
        // the most recent one. parseColor throws IllegalArgumentException when the color string
        // cannot be parsed.
        mDrawableBuilder = TextDrawable.builder().buildRound("", Color.parseColor(color));
        ImageView ivDot = viewHolder.getView(R.id.iv_dot);
        ivDot.setImageDrawable(mDrawableBuilder);

        //点击事件处理
        viewHolder.getView(R.id.btn_delete).setTag(bean);
        viewHolder.getView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    // The position is read at tap time and can be -1 while the row is being
                    // removed; the group comes from the tag set at bind time.
                    operationCallback.onDeleteClicked(viewHolder.getAdapterPosition(), (MemoTodoGroup) view.getTag());
                }
            }
        });

        viewHolder.getView(R.id.ll_main_container).setTag(bean);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(), (MemoTodoGroup) view.getTag());
                }
            }
        });

        // Only a status of 1 relabels the button "激活"; for other statuses this code leaves the
        // label unchanged.
        if (bean.status == 1) {
            ((Button) viewHolder.getView(R.id.btn_complite)).setText("激活");
        }

        viewHolder.getView(R.id.btn_complite).setTag(bean);
        viewHolder.getView(R.id.btn_complite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    // The callback receives the group as it was at bind time, so a status changed
                    // since then is not reflected in the object passed.
                    operationCallback.onCompliteClicked(viewHolder.getAdapterPosition(), (MemoTodoGroup) view.getTag());
                }
            }
        });
    }


}
