/*
 * Base for the list binders: it holds one layout resource id, inflates that layout into a
 * RecyclerViewHolder for each new row, and sends every bind to the subclass's convert with the
 * row's item.
 */
package com.mibenia.duang.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

public abstract class CommonBinder<T> extends ItemViewBinder<T, RecyclerViewHolder> {

    private final int mLayoutId;

    public CommonBinder(int viewRes) {
        this.mLayoutId = viewRes;
    }

    @Override
    protected RecyclerViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Passing the parent with attachToRoot false gives the inflated root the parent's layout
        // params without adding it, leaving the RecyclerView to attach the view.
        View itemView = inflater.inflate(mLayoutId, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    protected void onBindViewHolder(RecyclerViewHolder holder, T item) {
        convert(holder, item);
    }

    /**
     * convert.
     *
     * @param helper holder
     * @param item   item
     */
    public abstract void convert(RecyclerViewHolder helper, T item);
}
