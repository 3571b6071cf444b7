package com.mibenia.duang;

import android.os.Bundle;

import com.mibenia.duang.ui.guide.GuideActivity;
import com.mibenia.duang.util.IntentUtil;

/**
 * Entry screen with no layout of its own: it routes to the next screen at once and closes itself.
 */
public class SplashActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        nextStep();
    }

    /**
     * 下一步
     */
    private void nextStep() {
        if (pm.getFirstUse()) { //首次使用
            IntentUtil.startActivity(SplashActivity.this, GuideActivity.class, null);
        } else {
            // Type 4 tells CustomPinActivity which PIN flow to run; it has to match the value that
            // activity checks.
            if (pm.getPinOpen()) {  //需要pin码
                //进入PIN码页面
                // The launch extras (a push's) go along, so the main screen opened after the PIN sees them.
                Bundle bundle = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
                bundle.putInt("type", 4);
                IntentUtil.startActivity(SplashActivity.this, CustomPinActivity.class, bundle);
            } else {
                //进主页面
                MainActivity.start(SplashActivity.this, getIntent().getExtras());
            }
        }
        // Runs on every branch, so pressing back from the next screen never returns to the splash.
        finish();
    }
}
