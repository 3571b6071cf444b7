/*
 * Binds a LocalFileBackUp to one backup list row: its file name is shown, and taps on the backup
 * button go to an optional OperationCallback with the row position and the item.
 */
package com.mibenia.duang.provider;

import android.view.View;

import com.mibenia.duang.R;
import com.mibenia.duang.bean.LocalFileBackUp;

/**
 *
 * <pre>
 *     overView: 备份文件
 * </pre>
 */
public class LocalBackUpProvider extends CommonBinder<LocalFileBackUp> {

    private OperationCallback operationCallback;

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    public LocalBackUpProvider() {
        super(R.layout.item_backup_provider);
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, LocalFileBackUp item) {
        // Unlike the display name in the other backup row, the whole fileName is shown. The
        // empty-string prefix turns a null name into the text "null".
        viewHolder.setText(R.id.tv_date,""+item.fileName);
        viewHolder.getView(R.id.tv_backup).setTag(item);
        viewHolder.getView(R.id.tv_backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(operationCallback != null){
                    // The position is read at tap time, and the item comes from the tag set during
                    // the latest bind.
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(),(LocalFileBackUp) v.getTag());
                }
            }
        });
    }

    public interface OperationCallback{
        void onItemClicked(int position, LocalFileBackUp item);
    }
}
