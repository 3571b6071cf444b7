/*
 * Binds a list of selectable text rows whose check state lives in a map from row text to the
 * adapter position where the text was last toggled. A tap toggles the text in that map, notifies
 * the listener and refreshes the adapter, so every row redraws in selected or plain colors.
 * getCheckValues returns the stored positions in ascending order.
 */
package com.mibenia.duang.provider;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.mibenia.duang.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TextProvider extends CommonBinder<String> {

    private Context mContext;
    /**
     * Created on the first toggle; null and empty both mean nothing is selected. Because the key
     * is the text, two rows with the same string share one check state.
     */
    private HashMap<String, Integer> mCheckedItems;

    private OnItemSelectLisener mOnItemSelectLisener;
    public interface OnItemSelectLisener {
        void onSelect();
        void onCancelSelect();
    }

    public TextProvider(Context context) {
        super(R.layout.item_text);
        this.mContext = context;
    }

    @Override
    public void convert(RecyclerViewHolder viewHolder, String s) {
        TextView tvInfo = viewHolder.getView(R.id.tv_text);
        tvInfo.setText(s);
        tvInfo.setTag(s);
        viewHolder.getView(R.id.tv_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = (String) view.getTag();
                toggleCheckedId(text,viewHolder.getAdapterPosition(),view);
            }
        });

        if (isChecked(s)) {
            // 选中
            TypedValue typedValue = new TypedValue();
            // resolveAttribute with resolveRefs true puts the theme's colorPrimary as a color
            // value in typedValue.data.
            mContext.getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary,typedValue,true);
            tvInfo.setBackgroundColor(typedValue.data);
            tvInfo.setTextColor(mContext.getResources().getColor(R.color.white));
        } else {
            tvInfo.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            tvInfo.setTextColor(mContext.getResources().getColor(R.color.dark_gray));
        }
    }


    /**
     * Adding fires onSelect and removing fires onCancelSelect. The adapter refresh at the end is
     * what repaints the tapped row, since nothing here recolors the view.
     */
    public void toggleCheckedId(String s, Integer item,View view) {
        if (mCheckedItems == null) {
            mCheckedItems = new HashMap<>();
        }
        // 如果包含，则取消
        if (!mCheckedItems.containsKey(s)) {
            mCheckedItems.put(s,item);
            if (this.mOnItemSelectLisener != null)
                this.mOnItemSelectLisener.onSelect();
        } else {
            mCheckedItems.remove(s);
            if (this.mOnItemSelectLisener != null)
                this.mOnItemSelectLisener.onCancelSelect();
        }
        this.getAdapter().notifyDataSetChanged();
    }


    public boolean isChecked(String s) {
        return mCheckedItems != null && mCheckedItems.containsKey(s);
    }

    public List<Integer> getCheckValues() {
        // Returns null, not an empty list, when nothing is checked; for example, {"b"→2, "a"→0}
        // yields [0, 2].
        if (mCheckedItems != null && mCheckedItems.size() != 0) {
            List<Integer> list = new ArrayList<>();
            Iterator iterator = mCheckedItems.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                list.add(mCheckedItems.get(key));
            }
            Collections.sort(list);
            return list;
        } else {
            return null;
        }
    }

    public void setOnItemSelectLisener(OnItemSelectLisener onItemSelectLisener) {
        this.mOnItemSelectLisener = onItemSelectLisener;
    }

    /**
     * The map is kept as given, so later edits by the caller change the selection, and null clears
     * it.
     */
    public void setCheckedItems(HashMap<String, Integer> map) {
        this.mCheckedItems = map;
        this.getAdapter().notifyDataSetChanged();
    }
}
