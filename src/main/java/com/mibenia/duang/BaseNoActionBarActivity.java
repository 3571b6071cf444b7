/*
 * Base activity without an action bar. It applies the stored theme before the framework creates
 * the activity, installs a shell layout, and makes the status bar translucent with a tinted
 * overlay. Both setContentView overrides put a subclass's layout into the shell's root_layout
 * container rather than replacing the window content. It also offers color lookups from the
 * current theme, a reload that restarts the activity with its own intent, and one reusable
 * progress dialog.
 */
package com.mibenia.duang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.util.ThemeUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

@SuppressLint("Registered")
public class BaseNoActionBarActivity extends AppCompatActivity {

    public PreferenceManager pm;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        pm = new PreferenceManager(this);
        // The theme is applied before super.onCreate so it is in place before any views exist, and
        // pm must be created first because the theme value is read from it.
        initTheme();
        super.onCreate(savedInstanceState);
        // Calls the superclass method directly, because this class's override would look for
        // root_layout before any layout exists and add nothing.
        super.setContentView(R.layout.activity_base_no_actionbar);

        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // Semi-transparent black drawn behind the translucent status bar; ChangePasswordActivity
        // moves its toolbar down by the status bar height to sit below it.
        tintManager.setStatusBarTintColor(Color.parseColor("#33000000"));
        tintManager.setStatusBarTintEnabled(true);
    }

    private void initTheme() {
        ChangeTheme(ThemeUtils.Theme.mapValueToTheme(pm.getTheme()));
    }

    private void ChangeTheme(ThemeUtils.Theme theme){
        ThemeUtils.changTheme(this, theme);
    }

    public int getStatusBarColor() {
        return getColorPrimary();
    }

    public int getColorPrimaryDark() {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, references are followed, so data holds the final color value.
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimaryDark, typedValue, true);
        return typedValue.data;
    }

    public int getColorPrimary() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);
        return typedValue.data;
    }

    /**
     * 获取view的跟布局
     *
     * @return
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    private LinearLayout rootLayout;

    @Override
    public void setContentView(int layoutResID) {
        setContentView(View.inflate(this, layoutResID, null));
    }

    @Override
    public void setContentView(View view) {
        rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        // If the shell layout has no root_layout, the given view is silently dropped.
        if (rootLayout == null) return;
        rootLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void reload(boolean transition) {
        Intent intent = getIntent();
        // With transition false, the zero-animation override runs both before and after finish and
        // the intent gets FLAG_ACTIVITY_NO_ANIMATION, so neither the exit nor the restart
        // animates. The intent is the activity's own, so its extras carry over.
        if (!transition) {
            overridePendingTransition(0, 0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        finish();
        if (!transition) {
            overridePendingTransition(0, 0);
        }
        startActivity(intent);
    }

    /**
     * ProgressDialog
     */
    private MaterialDialog loadingDialog ;

    protected void showDialog(String content, boolean cancelable) {
        if (loadingDialog != null) {
            loadingDialog.setContent(content);
            loadingDialog.setCancelable(cancelable);
            loadingDialog.show();
        } else {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(content)
                    .progress(true, 0)
                    .show();
            loadingDialog.setCancelable(cancelable);
        }
    }

    protected void dismissDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
