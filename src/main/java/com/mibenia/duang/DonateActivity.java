/*
 * Donation screen with an action bar showing an up arrow and a title. Tapping the image copies a
 * fixed text to the clipboard and confirms with a toast, and the up arrow closes the screen.
 */
package com.mibenia.duang;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

public class DonateActivity extends BaseActivity {

    private ActionBar actionBar;
    private ImageView ivZfb;
    private ClipboardManager myClipboard;
    private ClipData myClip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_donate);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("捐赠");
        }
        //获取剪贴板管理器：
        myClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ivZfb = (ImageView) findViewById(R.id.iv_zfb);
        ivZfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clipboard errors are caught and only printed, so the confirmation toast appears
                // only when the copy succeeded.
                try{
                    myClip = ClipData.newPlainText("text", "donate@mail.example");
                    myClipboard.setPrimaryClip(myClip);
                    Toast.makeText(DonateActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
       switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // The home case still falls through to the superclass handler after finish.
        return super.onOptionsItemSelected(item);
    }
}
