package com.mibenia.duang;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * 带标题栏的 Activity 基类：在 BaseNoActionBarActivity 的根布局顶部放 toolbar_layout，作为 ActionBar
 */
@SuppressLint("Registered")
public class BaseActivity extends BaseNoActionBarActivity {

    public AppCompatActivity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        super.onCreate(savedInstanceState);
        LinearLayout root = (LinearLayout) findViewById(R.id.root_layout);
        root.addView(View.inflate(this, R.layout.toolbar_layout, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}
