/*
 * Wraps a list row's view and caches child views by id, so each id is looked up with findViewById
 * only once per holder, and offers chained setters for text and images. The holder is also stored
 * as the row view's tag.
 */
package com.mibenia.duang.provider;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> mViews;
    private View mConvertView;

    public RecyclerViewHolder(View itemView) {
        super(itemView);
        this.mViews = new SparseArray<>();
        this.mConvertView = itemView;
        this.mConvertView.setTag(this);
    }

    /**
     * 通过viewId获取控件
     *
     * @param viewId
     * @return
     */
    public <T extends View> T getView(int viewId) {
        // The cast to T is unchecked, so a mismatched type fails with ClassCastException at the
        // caller's assignment, not here.
        View view = this.mViews.get(viewId);
        if (view == null) {
            view = this.mConvertView.findViewById(viewId);
            this.mViews.put(viewId, view);
        }
        return (T) view;
    }

    public View getConvertView() {
        return this.mConvertView;
    }

    /**
     * 设置文本控件
     *
     * @param viewId
     * @param text
     * @return
     */
    public RecyclerViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        // Returning this lets calls be chained, as in setText(a, x).setText(b, y).
        return this;
    }

    /**
     * 设置文本控件
     *
     * @param viewId
     * @param textId
     * @return
     */
    public RecyclerViewHolder setText(int viewId, int textId) {
        TextView view = getView(viewId);
        // This overload takes a string resource id, not a number to display.
        view.setText(textId);
        return this;
    }

    /**
     * 设置图片资源
     *
     * @param viewId
     * @param textId
     * @return
     */
    public RecyclerViewHolder setImageResource(int viewId, int textId) {
        ImageView view = getView(viewId);
        view.setImageResource(textId);
        return this;
    }
}
