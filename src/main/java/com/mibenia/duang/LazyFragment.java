package com.mibenia.duang;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 懒加载Fragment：可见时（或创建视图时已可见）才调用onCreateViewLazy，之前只放一个空的FrameLayout
 */
public abstract class LazyFragment extends BaseFragment {
    private boolean isInit = false;
    private Bundle savedInstanceState;
    private FrameLayout layout;

    @Override
    protected final void onCreateView(Bundle savedInstanceState) {
        this.savedInstanceState = savedInstanceState;
        layout = new FrameLayout(mActivity);
        super.setContentView(layout);
        if (getUserVisibleHint()) {
            init();
        }
    }

    private void init() {
        isInit = true;
        onCreateViewLazy(savedInstanceState);
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit && layout != null) {
            init();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isInit && layout != null && getUserVisibleHint()) {
            init();
        }
    }

    @Override
    public void setContentView(View view) {
        layout.removeAllViews();
        layout.addView(view);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isInit = false;
        layout = null;
    }

    public boolean isInit() {
        return isInit;
    }
}
