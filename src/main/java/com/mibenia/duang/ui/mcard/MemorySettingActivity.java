/*
 * Opens a screen for one card group's memory settings: the start method passes the group id as an
 * Intent extra, and onCreate shows an up arrow and adds a MemorySettingFragment built from that id
 * into the container view.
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
 * 卡片组的记忆设置，承载MemorySettingFragment
 */
public class MemorySettingActivity extends BaseActivity {
    private static final String GROUP_ID = "groupId";

    public static void start(Context context, long groupId) {
        Intent starter = new Intent(context, MemorySettingActivity.class);
        starter.putExtra(GROUP_ID, groupId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memory_setting);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("记忆设置");
        }
        // Only on a fresh launch: after recreation the fragment manager restores the fragment
        // already added, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            // A launch without the extra yields -1, which is passed on to the fragment unchanged.
            long groupId = getIntent().getLongExtra(GROUP_ID, -1);
            getFragmentManager().beginTransaction().add(R.id.container, MemorySettingFragment.newInstance(groupId)).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
