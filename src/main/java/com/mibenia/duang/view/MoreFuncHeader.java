/*
 * Refresh header for SmartRefreshLayout that shows three shortcut icons when the list is pulled
 * down and forwards their taps to an OperationListener. It draws no refresh progress: the drag,
 * release, animation and state callbacks are empty, so the header just slides into view with the
 * content.
 */
package com.mibenia.duang.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.mibenia.duang.R;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;

/**
 * 下拉出现的更多功能头部：待办、日记、倒数日
 */
public class MoreFuncHeader extends LinearLayout implements RefreshHeader, View.OnClickListener {
    private OperationListener operationListener;

    public MoreFuncHeader(Context context) {
        super(context);
        // Inflated unattached, then added with match-parent width, which replaces the inflated
        // root's own width.
        View view = LayoutInflater.from(context).inflate(R.layout.header_more_func, this, false);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // All three icons route to onClick, which picks the listener method by view ID.
        view.findViewById(R.id.iv_fun_todo).setOnClickListener(this);
        view.findViewById(R.id.iv_fun_note).setOnClickListener(this);
        view.findViewById(R.id.iv_fun_decday).setOnClickListener(this);
    }

    public interface OperationListener {
        void gotoTodo();

        void gotoNote();

        void gotoDecDay();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    public void onClick(View v) {
        // Taps before a listener is set are dropped, as are clicks from any other view ID.
        if (operationListener == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_fun_todo) {
            operationListener.gotoTodo();
        } else if (id == R.id.iv_fun_note) {
            operationListener.gotoNote();
        } else if (id == R.id.iv_fun_decday) {
            operationListener.gotoDecDay();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header together with the content rather than leaving it fixed
        // behind.
        return SpinnerStyle.Translate;
    }

    @Override
    public void setPrimaryColors(int... colors) {
    }

    @Override
    public void onInitialized(RefreshKernel kernel, int height, int maxDragHeight) {
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {
    }

    @Override
    public void onReleased(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public void onStartAnimator(RefreshLayout refreshLayout, int height, int maxDragHeight) {
    }

    @Override
    public int onFinish(RefreshLayout refreshLayout, boolean success) {
        // Zero asks the layout to close the header with no extra delay after finishing.
        return 0;
    }

    @Override
    public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        // Horizontal drag is reported as unsupported, matching the empty onHorizontalDrag.
        return false;
    }

    @Override
    public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    }
}
