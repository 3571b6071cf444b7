/*
 * ItemTouchHelper callback allowing only vertical dragging and no swiping, reporting the drag to
 * an ActionCallback: startMove when it begins, onMove for each position swap and endMove once the
 * item's view is reset.
 */
package com.mibenia.duang.view;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mibenia.duang.ui.decday.ActionCallback;

/**
 * 长按上下拖动排序，把移动交给ActionCallback
 */
public class MyItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private ActionCallback actionCallback;

    public MyItemTouchHelperCallback(ActionCallback actionCallback) {
        this.actionCallback = actionCallback;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so onSwiped stays empty.
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // This class does not touch the adapter; it passes positions, e.g. 2 and 3 for a drag one
        // slot down, and returning true accepts the move.
        actionCallback.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            actionCallback.startMove();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        actionCallback.endMove();
    }
}
