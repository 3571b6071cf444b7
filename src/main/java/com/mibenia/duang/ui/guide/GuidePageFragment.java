/*
 * Shows one guide image. newInstance stores the image path in the fragment's arguments, initView
 * finds the ImageView, and initData reads the path back and loads it into that view with Glide.
 */
package com.mibenia.duang.ui.guide;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.mibenia.duang.MemoBaseFragment;
import com.mibenia.duang.R;
import com.mibenia.duang.util.Logger;

public class GuidePageFragment extends MemoBaseFragment {
    private ImageView ivGuidePage;

    public static GuidePageFragment newInstance(String title) {
        Logger.e("MemoMainFragment", "newInstance");
        Bundle args = new Bundle();
        args.putString("imgPath", title);
        GuidePageFragment fragment = new GuidePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_guide_page;
    }

    @Override
    public void initView() {
        ivGuidePage = findViewById(R.id.iv_guide);
    }

    @Override
    public void initData() {
        // Relies on ivGuidePage from initView and on the arguments set by newInstance; a fragment
        // created any other way has no arguments to read.
        String imgPath = getArguments().getString("imgPath");
        Glide.with(this).load(imgPath).into(ivGuidePage);
    }
}
