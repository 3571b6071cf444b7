/*
 * Shows the welcome layout without a title bar and constructs a PreferenceManager with this
 * context. It then starts MainActivity at once and finishes. Back and Home key presses are
 * swallowed while it is up.
 */
package com.mibenia.duang;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.FrameLayout;

import com.mibenia.duang.manager.PreferenceManager;

public class WelcomeActivity extends Activity {
    private FrameLayout splashContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        new PreferenceManager(this);
        splashContainer = (FrameLayout) this.findViewById(R.id.splash_container);
        jump();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // Returning true for Back or Home consumes the press; any other key goes to the default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME ? true : super.onKeyDown(
                keyCode, msg);
    }

    private void jump() {
        MainActivity.start(this);
        finish();
    }

}
