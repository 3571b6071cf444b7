/*
 * RecyclerView with the two standard constructors and a concrete ViewHolder subclass that adapters
 * can instantiate directly, since RecyclerView.ViewHolder is abstract.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView，附带其列表项的ViewHolder基类
 */
public class SupportRecyclerView extends RecyclerView {

    public SupportRecyclerView(Context context) {
        super(context);
    }

    public SupportRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static class SupportViewHolder extends RecyclerView.ViewHolder {
        public SupportViewHolder(View itemView) {
            super(itemView);
        }
    }
}
