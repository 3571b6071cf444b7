/*
 * Abstract fragment base that, on view creation, sets the layout from getLayoutId and then calls
 * initView before initData; onBeforeInit is left empty.
 */
package com.mibenia.duang;

import android.os.Bundle;

/**
 * 普通Fragment基类：创建视图时依次调用 getLayoutId、initView、initData
 */
public abstract class MemoBaseFragment extends BaseFragment {

    public abstract int getLayoutId();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onBeforeInit() {
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(getLayoutId());
        initView();
        initData();
    }
}
