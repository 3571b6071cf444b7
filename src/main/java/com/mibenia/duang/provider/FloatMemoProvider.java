/*
 * Binds one Memo to a row. The memo content is rendered as HTML. An uploading icon appears when
 * the memo's order is -1. Clicks on the copy icon and on the row container go to two separate
 * methods of an optional OperationCallback, each given the current adapter position and the memo
 * read from the clicked view's tag.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mibenia.duang.R;
import com.mibenia.duang.db.Memo;

public class FloatMemoProvider extends CommonBinder<Memo> {
    /**
     * Null until setOperationCallback is called; both click handlers then do nothing.
     */
    private OperationCallback operationCallback;
    private Context mContext;

    public FloatMemoProvider(Context context) {
        super(R.layout.item_float_memo_provider);
        mContext = context;
    }

    public interface OperationCallback {
        void onItemClicked(int position, Memo memo);

        void onItemCopyClicked(int position, Memo memo);
    }

    public void setOperationCallback(OperationCallback operationCallback) {
        this.operationCallback = operationCallback;
    }

    @Override
    public void convert(final RecyclerViewHolder viewHolder, Memo memo) {
        // 主内容
        TextView tvContent = (TextView) viewHolder.getView(R.id.tv_content);
        // Html.fromHtml interprets tags in the content, so markup is shown formatted instead of as
        // raw text.
        tvContent.setText(Html.fromHtml(memo.getMContent()));
        ImageView ivCopy = (ImageView) viewHolder.getView(R.id.iv_copy);
        tvContent.setTag(memo);
        ivCopy.setTag(memo);
        ImageView iv = (ImageView) viewHolder.getView(R.id.uploading);
        // An order of -1 shows the icon; any other value makes it INVISIBLE, which keeps its space
        // in the row.
        if (memo.mOrder == -1) {
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.INVISIBLE);
        }


        ivCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    // The copy icon has its own tag and callback method, separate from the row
                    // click below.
                    operationCallback.onItemCopyClicked(viewHolder.getAdapterPosition(), (Memo) v.getTag());
                }
            }
        });

        viewHolder.getView(R.id.ll_main_container).setTag(memo);
        viewHolder.getView(R.id.ll_main_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operationCallback != null) {
                    // The position is read at click time, so it follows moves made after binding.
                    operationCallback.onItemClicked(viewHolder.getAdapterPosition(), (Memo) v.getTag());
                }
            }
        });
    }
}
