/*
 * Activity that shows an action bar with an up arrow and the title 记忆卡片 and hosts CardMainFragment
 * in R.id.container; pressing the up arrow finishes it.
 */
package com.mibenia.duang.ui.mcard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;

/**
 * 记忆卡片首页，承载CardMainFragment
 */
public class CardMainActivity extends BaseActivity {

    public static void start(Context context) {
        Intent starter = new Intent(context, CardMainActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcard_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("记忆卡片");
        }
        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the earlier fragment itself and adding again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, CardMainFragment.newInstance()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
