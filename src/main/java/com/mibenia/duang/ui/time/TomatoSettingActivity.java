/*
 * Hosts the tomato timer settings fragment under an action bar with the up arrow enabled, playing
 * custom transitions on entering and in finish.
 */
package com.mibenia.duang.ui.time;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;

public class TomatoSettingActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, TomatoSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        overridePendingTransition(R.anim.playerdetail_push_bottom_in, R.anim.playerdetail_no_anim);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tomato_setting);

        setTitle("番茄钟设置");

        // The settings fragment is added on first create only; on recreation it is restored.
        if (savedInstanceState == null) {
            // The fragment is a framework PreferenceFragment, so it goes through
            // getFragmentManager rather than a support manager.
            getFragmentManager().beginTransaction().add(R.id.container, new TomatoSettingFragment()).commit();
        }

    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish, so the home button and any other finish path play the exit
        // transition.
        overridePendingTransition(R.anim.playerdetail_no_anim, R.anim.playerdetail_push_bottom_out);
    }

    /**
     * A String argument picks this overload over the Activity's CharSequence setTitle, so the
     * title goes to the support action bar.
     */
    private void setTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return false;
    }
}
