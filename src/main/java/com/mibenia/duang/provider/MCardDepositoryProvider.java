/*
 * Binds a card library entry to one row: the owner's avatar and name, the card count, the title
 * and a review status label shown only to managers. Clicks and long clicks on the main container
 * go to an optional OperationCallback. Each callback gets the row's position at the moment of the
 * tap and the item stored on the container's tag. Every bind sets avatar, name and status
 * visibility on both branches, because the row views are reused for different items.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.mibenia.duang.R;
import com.mibenia.duang.bean.MCardResourcesBean;
import com.mibenia.duang.util.VipUtils;
import com.mibenia.duang.view.CircleImageView;

/**
 *
 * <pre>
 *     overView: 卡片库
 * </pre>
 */
public class MCardDepositoryProvider extends CommonBinder<MCardResourcesBean> {

    private OperationCallback operationCallback;
    /**
     * Used only to give Glide its lifecycle scope for the avatar loads.
     */
    private Context mContext;
    public MCardDepositoryProvider(Context context) {
        super(R.layout.item_card_depository_provider);
        mContext = context;
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, MCardResourcesBean item) {
        viewHolder.getView(R.id.ll_main_container).setTag(item);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback != null){
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(MCardResourcesBean)v.getTag());
                }
            }
        });
        viewHolder.getView(R.id.ll_main_container).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(operationCallback != null){
                    operationCallback.onItemLongClicked(viewHolder.getAdapterPosition(),(MCardResourcesBean)v.getTag());
                }
                // Returning true consumes the long press, so it is not also handled as a normal
                // click.
                return true;
            }
        });
        CircleImageView iv_head = (CircleImageView) viewHolder.getView(R.id.iv_head);
        // Without a memoUserBean, the avatar falls back to the bundled head image and the name
        // is cleared.
        if(item.memoUserBean != null) {
            if (!TextUtils.isEmpty(item.memoUserBean.getAvatarUrl())) {
                Glide.with(mContext).load(item.memoUserBean.getAvatarUrl()).into(iv_head);
            }else{
                iv_head.setImageResource(R.drawable.ic_head_cute);
            }
            viewHolder.setText(R.id.tv_name,item.memoUserBean.getUsername());
        }else{
            // Clearing cancels any Glide load still pending from the view's previous item, so an
            // earlier avatar cannot replace the default image set on the next line.
            Glide.with(mContext).clear(iv_head);
            iv_head.setImageResource(R.drawable.ic_head_cute);
            viewHolder.setText(R.id.tv_name, "");
        }
        viewHolder.setText(R.id.tv_numbers, String.valueOf(item.totalCard));
        viewHolder.setText(R.id.tv_title,item.name);
        // Non-managers get the label hidden. Managers see status 0 as under review, 1 as approved
        // and 2 as failed.
        if(VipUtils.isManager()) {
            viewHolder.getView(R.id.tv_status).setVisibility(View.VISIBLE);
            switch (item.status){
                case 0 :
                    viewHolder.setText(R.id.tv_status, "审核中");
                    break;
                case 1 :
                    viewHolder.setText(R.id.tv_status, "审核通过");
                    break;
                case 2 :
                    viewHolder.setText(R.id.tv_status, "审核失败");
                    break;
            }

        }else{
            viewHolder.getView(R.id.tv_status).setVisibility(View.GONE);
        }
    }

    public interface OperationCallback{
        void onItemClicked(int position, MCardResourcesBean item);
        void onItemLongClicked(int position, MCardResourcesBean item);
    }
}
