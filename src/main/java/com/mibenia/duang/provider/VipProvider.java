/*
 * Binds one membership plan row on a purchase screen: the plan's length label, its discounted
 * price and, when that is lower than the list price, the list price struck through with a
 * per-period unit. A tap anywhere on the row passes the current adapter position and the plan to
 * an OperationCallback, if one is set.
 */
package com.mibenia.duang.provider;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.pay.ItemInfo;
import com.mibenia.duang.util.StringUtils;

public class VipProvider extends CommonBinder<ItemInfo> {

    private OperationCallback operationCallback;
    public VipProvider() {
        super(R.layout.itemlayout_vip_item);
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, final ItemInfo bean) {
        TextView vipTypeTitleTv = viewHolder.itemView.findViewById(R.id.vipTypeTitleTv);
        TextView discountPriceTv = viewHolder.itemView.findViewById(R.id.discountPriceTv);
        TextView priceTv = viewHolder.itemView.findViewById(R.id.priceTv);
        TextView payButtonTv = viewHolder.itemView.findViewById(R.id.payButtonTv);
        TextView hintTypeTv = viewHolder.itemView.findViewById(R.id.hintTypeTv);
        ImageView discountIv = viewHolder.itemView.findViewById(R.id.discountIv);
        // memberType 1 to 5 maps to month, quarter, half year, year and lifetime; typeUnit feeds
        // the struck-through price below, and for types 2 and 5 the short hint text differs from
        // the unit.
        String typeUnit="";
        int type = bean.getMemberType();
        switch (type){
            case 1:
                vipTypeTitleTv.setText("1个月");
                typeUnit="月";
                hintTypeTv.setText(typeUnit);
                break;
            case 2:
                vipTypeTitleTv.setText("1季度");
                typeUnit="季度";
                hintTypeTv.setText("季");
                break;
            case 3:
                vipTypeTitleTv.setText("半年");
                typeUnit="半年";
                hintTypeTv.setText(typeUnit);
                break;
            case 4:
                vipTypeTitleTv.setText("1年");
                typeUnit="年";
                hintTypeTv.setText(typeUnit);
                break;
            case 5:
                vipTypeTitleTv.setText("永久");
                typeUnit="永久";
                hintTypeTv.setText("终");
                break;
        }
        discountPriceTv.setText(StringUtils.getMoneyString2(bean.getDiscountPrice()));
        // For example, memberType 1 with a discount price below the price shows the discount badge
        // and "¥ ", the formatted price, "/" and the month unit. An equal or higher discount price
        // hides both.
        if (bean.getDiscountPrice()< bean.getPrice()) {
            discountIv.setVisibility(View.VISIBLE);
            priceTv.setText("¥ "+StringUtils.getMoneyString2(bean.getPrice())+"/"+typeUnit);
            priceTv.setVisibility(View.VISIBLE);
            // setFlags replaces every paint flag, so anti-aliasing is listed again beside
            // strike-through.
            priceTv.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            discountIv.setVisibility(View.GONE);
            priceTv.setVisibility(View.GONE);
        }
        // The whole item view is the tap target.
        viewHolder.getConvertView().setTag(bean);
        viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback!=null){
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(ItemInfo)v.getTag());
                }
            }
        });

    }
    public interface OperationCallback {
        void onItemClicked(int position, ItemInfo bean);

    }
}
