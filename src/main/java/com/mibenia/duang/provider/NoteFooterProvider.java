/*
 * Binder that inflates R.layout.provider_note_footer for an Integer item; binding does nothing, so
 * the layout's static content is shown unchanged.
 */
package com.mibenia.duang.provider;

import android.content.Context;

import com.mibenia.duang.R;

/**
 * 日记详情末尾的落款
 */
public class NoteFooterProvider extends CommonBinder<Integer> {

    public NoteFooterProvider(Context context) {
        super(R.layout.provider_note_footer);
    }

    @Override
    public void convert(RecyclerViewHolder helper, Integer item) {
    }
}
