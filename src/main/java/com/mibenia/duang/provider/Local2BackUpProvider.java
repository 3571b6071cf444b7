/*
 * Binds a FileItem to one backup list row. The display name goes into the date text, and taps on
 * the backup button go to an optional OperationCallback with the row position and the item.
 */
package com.mibenia.duang.provider;

import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.FileItem;

/**
 *
 * <pre>
 *     overView: 备份文件
 * </pre>
 */
public class Local2BackUpProvider extends CommonBinder<FileItem> {

    /**
     * Optional: while it is null, taps on the backup button do nothing.
     */
    private OperationCallback operationCallback;

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public Local2BackUpProvider() {
        super(R.layout.item_backup_provider);
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, FileItem item) {
        // Shows the first 15 characters of displayName. A name shorter than 15 characters is
        // shown whole.
        viewHolder.setText(R.id.tv_date,""+item.displayName.substring(0,Math.min(15,item.displayName.length())));
        // The item is stored as the button's tag, so the click handler reads back the item from
        // this view's latest bind.
        viewHolder.getView(R.id.tv_backup).setTag(item);
        viewHolder.getView(R.id.tv_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback != null){
                    // The position is read when the tap happens, so it follows the row's current
                    // place in the adapter.
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(FileItem) v.getTag());
                }
            }
        });
    }

    public interface OperationCallback{
        void onItemClicked(int position, FileItem item);
    }
}
