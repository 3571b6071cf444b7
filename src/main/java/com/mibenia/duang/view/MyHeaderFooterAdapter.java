/*
 * Wraps a list adapter in the advrecyclerview header/footer wrapper with no headers and at most
 * one blank footer from footer_todo, absent until addFooterItem runs and then kept.
 */
package com.mibenia.duang.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.headerfooter.AbstractHeaderFooterWrapperAdapter;
import com.mibenia.duang.R;

/**
 * 包装列表适配器，在末尾加一个空白footer，避免最后一项被底部输入框挡住
 */
public class MyHeaderFooterAdapter extends AbstractHeaderFooterWrapperAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
    private int footerCount = 0;

    public MyHeaderFooterAdapter(RecyclerView.Adapter adapter) {
        setAdapter(adapter);
    }

    public void addFooterItem() {
        // The count only moves from 0 to 1, so repeat calls add and notify nothing.
        if (footerCount == 0) {
            footerCount = 1;
            // Position 0 is local to the footer section, which follows the wrapped items.
            getFooterAdapter().notifyItemInserted(0);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderItemViewHolder(ViewGroup parent, int viewType) {
        // The header count is always 0, so no header holder is built.
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateFooterItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_todo, parent, false);
        // Anonymous subclass because ViewHolder is abstract; the footer needs no binding.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderItemViewHolder(RecyclerView.ViewHolder holder, int localPosition) {
    }

    @Override
    public void onBindFooterItemViewHolder(RecyclerView.ViewHolder holder, int localPosition) {
    }

    @Override
    public int getHeaderItemCount() {
        return 0;
    }

    @Override
    public int getFooterItemCount() {
        return footerCount;
    }
}
