/*
 * Binds a backup record to a list row that shows the record's creation time, and forwards taps on
 * the row's backup button to an optional callback along with the record. The record rides on the
 * button's tag, so the click handler reads the item most recently bound to that holder.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.MemoBackUpBean;

public class BackUpProvider extends CommonBinder<MemoBackUpBean> {

    private Context mContext;
    private OperationCallback operationCallback;


    public interface OperationCallback {

        /**
         * 点击事件回调
         *
         * @param pos
         */
        void onItemClicked(int pos, MemoBackUpBean bean);

    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public BackUpProvider(Context context) {
        super(R.layout.item_backup_provider);
        mContext = context;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, MemoBackUpBean memo) {

        // Concatenating with an empty string turns whatever getCreatedAt returns into text; a null
        // becomes "null".
        viewHolder.setText(R.id.tv_date, "" + memo.getCreatedAt());

        //点击事件处理
        viewHolder.getView(R.id.tv_backup).setTag(memo);
        viewHolder.getView(R.id.tv_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (operationCallback != null) {
                    // The adapter position is read at tap time and can be RecyclerView.NO_POSITION
                    // (-1) while the row is being removed.
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(), (MemoBackUpBean) view.getTag());
                }
            }
        });
    }


}
