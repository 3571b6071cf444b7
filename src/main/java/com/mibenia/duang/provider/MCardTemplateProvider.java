/*
 * Binds a card template to one row: its design image is loaded into a RatioImageView sized by the
 * template's width-to-height ratio. Clicks and long clicks on the main container go to an optional
 * OperationCallback. Each call carries the row position at tap time and the template read from the
 * container's tag.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.CardTemplateBean;
import com.mibenia.duang.view.RatioImageView;

/**
 *
 * <pre>
 *     overView: 卡片模板
 * </pre>
 */
public class MCardTemplateProvider extends CommonBinder<CardTemplateBean> {

    private OperationCallback operationCallback;
    /**
     * Used only as the Glide scope for loading the design image.
     */
    private Context mContext;
    public MCardTemplateProvider(Context context) {
        super(R.layout.item_card_template_provider);
        mContext = context;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, CardTemplateBean item) {
        viewHolder.getView(R.id.ll_main_container).setTag(item);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback != null){
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(CardTemplateBean)v.getTag());
                }
            }
        });
        RatioImageView iv_bg = (RatioImageView) viewHolder.getView(R.id.iv_bg);
        // Multiplying by 1.0f makes this a float division, so a template 300 wide and 200 high
        // gives a ratio of 1.5 rather than the integer result 1.
        iv_bg.setRatioAndMode(2,(item.width * 1.0f )/(item.height * 1.0f));
        Glide.with(mContext).load(item.designImageUrl).into(iv_bg);
        viewHolder.getView(R.id.ll_main_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(operationCallback != null){
                    operationCallback.onItemLongClicked(viewHolder.getAdapterPosition(),(CardTemplateBean)v.getTag());
                }
                // Consuming the long press keeps it from also firing the click listener.
                return true;
            }
        });

    }

    public interface OperationCallback{
        void onItemClicked(int position, CardTemplateBean item);
        void onItemLongClicked(int position, CardTemplateBean item);
    }
}
