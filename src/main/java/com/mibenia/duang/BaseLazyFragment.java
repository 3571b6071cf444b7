/*
 * Lazy fragment base that splits the lazy view-creation callback into three subclass steps: supply
 * a layout id, bind views, then load data. They run in that order so that data loading can use the
 * bound views.
 */
package com.mibenia.duang;

import android.os.Bundle;

public abstract class BaseLazyFragment extends LazyFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 加载布局资源
     *
     * @return 布局资源ID
     */
    public abstract int getLayoutId();

    /**
     * 初始化控件
     */
    public abstract void initView();

    /**
     * 初始化数据
     */
    public abstract void initData();


    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        // 设置布局资源ID
        setContentView(getLayoutId());
        // 初始化view
        initView();
        // 初始化数据
        initData();
    }

    /**
     * True only when this fragment's visible hint is set and, if it is nested, its direct parent's
     * hint is set too; grandparents are not checked.
     */
    protected boolean isFragmentShow(){
        if (getUserVisibleHint()) {
            if(getParentFragment()!=null){
                return getParentFragment().getUserVisibleHint();
            }else{
                return true;
            }
        }else{
            return false;
        }
    }

}
