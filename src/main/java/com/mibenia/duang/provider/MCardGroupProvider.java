/*
 * Binds a card group to one row showing its card count, name, creation date and a badge of cards
 * still to study. A tap on the main container goes to an optional OperationCallback with the row
 * position at tap time and the group read from the container's tag.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.util.DateHelper;

/**
 *
 * <pre>
 *     overView: 卡片组
 * </pre>
 */
public class MCardGroupProvider extends CommonBinder<MCardGroup> {

    private OperationCallback operationCallback;
    private Context mContext;
    public MCardGroupProvider(Context context) {
        super(R.layout.item_card_group_provider);
        mContext = context;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, MCardGroup item) {
        viewHolder.getView(R.id.ll_main_container).setTag(item);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback != null){
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(MCardGroup)v.getTag());
                }
            }
        });
        viewHolder.setText(R.id.tv_numbers, String.valueOf(item.totalCard));
        viewHolder.setText(R.id.tv_title,item.name);
        viewHolder.setText(R.id.tv_date, DateHelper.getDateString(item.createDate,8));
        // The badge counts review and daily cards together. For example, 3 + 4 shows "7", 60 + 45
        // = 105 shows "99+", and a total of zero or less hides the badge.
        if((item.reviewCardsNum + item.dailyCardsNum) > 0){
            viewHolder.getView(R.id.tv_need_memory).setVisibility(View.VISIBLE);
            // The cap keeps the badge text at no more than three characters.
            if((item.reviewCardsNum + item.dailyCardsNum) > 99){
                viewHolder.setText(R.id.tv_need_memory,"99+");
            }else {
                viewHolder.setText(R.id.tv_need_memory, String.valueOf(item.reviewCardsNum + item.dailyCardsNum));
            }
        }else{
            viewHolder.getView(R.id.tv_need_memory).setVisibility(View.GONE);
        }
    }

    public interface OperationCallback{
        void onItemClicked(int position, MCardGroup item);
    }
}
