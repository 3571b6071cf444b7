/*
 * Provides the final guide page, which only supplies its layout; it takes no arguments and does no
 * view or data setup.
 */
package com.mibenia.duang.ui.guide;

import android.os.Bundle;

import com.mibenia.duang.MemoBaseFragment;
import com.mibenia.duang.R;

public class GuidePageEndFragment extends MemoBaseFragment {
    /**
     * Attaches an empty argument bundle; nothing is read from it.
     */
    public static GuidePageEndFragment newInstance() {
        Bundle args = new Bundle();
        GuidePageEndFragment fragment = new GuidePageEndFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_page_end;
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {

    }
}
