/*
 * Lets the user choose between two memo view types, stored as 0 or 1 through pm. Each of four
 * clickable views writes its type and calls updateCheckStatus, which redraws the check marks from
 * the stored value and starts this app's service with an update action.
 */
package com.mibenia.duang;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

public class SetMemoViewTypeActivity extends BaseActivity {
    private ActionBar actionBar;
    /**
     * Each icon shows whether its type is the selected one; the icon and its view both select the
     * same type.
     */
    private ImageView ivType1, ivType2;
    private View viewType1, viewType2, viewUseTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_memo_view_type);

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("设置桌面便签样式");
        }
        ivType1 = findViewById(R.id.iv_type1);
        ivType2 = findViewById(R.id.iv_type2);
        viewType1 = findViewById(R.id.view_type1);
        viewType2 = findViewById(R.id.view_type2);
        viewUseTip = findViewById(R.id.ll_show_use_tip);

        updateCheckStatus();

        int memoViewType = pm.getMemoViewType();
        if (memoViewType == 0) {
            ivType1.setImageResource(R.drawable.ic_check_select);
            ivType2.setImageResource(R.drawable.ic_check_normal);
        } else {
            ivType1.setImageResource(R.drawable.ic_check_normal);
            ivType2.setImageResource(R.drawable.ic_check_select);
        }

        // The first icon and view store type 0, the second pair type 1; each click then re-reads
        // the stored value in updateCheckStatus.
        ivType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pm.setMemoViewType(0);
                updateCheckStatus();
            }
        });

        ivType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pm.setMemoViewType(1);
                updateCheckStatus();
            }
        });

        viewType1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pm.setMemoViewType(0);
                updateCheckStatus();
            }
        });

        viewType2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pm.setMemoViewType(1);
                updateCheckStatus();
            }
        });

        // Opens the help page through whatever app handles a VIEW intent for that URI.
        viewUseTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://help.example/memo-view-tip");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Finishes on the up arrow, then still passes every item, up included, on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any stored value other than 0 marks the second option. setPackage makes the service intent
     * explicit to this app, which startService requires from Android 5.0 on. Because onCreate
     * calls this method too, the service is started each time the screen opens.
     */
    private void updateCheckStatus() {
        int memoViewType = pm.getMemoViewType();
        if (memoViewType == 0) {
            ivType1.setImageResource(R.drawable.ic_check_select);
            ivType2.setImageResource(R.drawable.ic_check_normal);
        } else {
            ivType1.setImageResource(R.drawable.ic_check_normal);
            ivType2.setImageResource(R.drawable.ic_check_select);
        }
        Intent intent = new Intent();
        intent.setAction("com.mibenia.memo.ACTION_UPDATE");
        intent.setPackage(getPackageName());
        startService(intent);
    }
}
