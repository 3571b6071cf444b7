/*
 * Screen for creating a card group. The user types a title and taps the background image to choose
 * a template from CardTemplateActivity. The returned template JSON is kept and its design image is
 * loaded as a preview. Saving requires both a title and a template, inserts the group with fixed
 * default settings, posts EventCardGroup so group lists reload, and finishes. Every exit path goes
 * through the overridden finish(), which hides the keyboard first.
 */
package com.mibenia.duang.ui.mcard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.data.CardTemplate;
import com.mibenia.duang.db.MCardGroup;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventCardGroup;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.ScreenUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class AddCardGroupActivity extends BaseActivity {

    private MCardGroup mCardGroup;
    private EditText etTitle;
    private ActionBar actionBar;
    private ImageView ivBg;

    public static void start(Context context) {
        Intent intent = new Intent(context, AddCardGroupActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card_group);
        actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etTitle = findViewById(R.id.et_title);
        ivBg = findViewById(R.id.iv_bg);
        // The template picker is started for a result, and onActivityResult() reads the chosen
        // template back under the same REQUEST_CODE.
        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddCardGroupActivity.this,CardTemplateActivity.class);
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
        initData();
    }

    /**
     * Prepares the group object before any input, so its creation date is the moment the screen
     * opened and its background starts as an empty string.
     */
    private void initData() {
        if(actionBar != null) {
            actionBar.setTitle("添加");
        }
        mCardGroup = new MCardGroup();
        mCardGroup.createDate = StringUtil.converToString(new Date());
        mCardGroup.bgImage = "";
    }

    /**
     * Checks the title first and the template second, showing a toast for the first one missing.
     * It always returns true, so the save menu event counts as handled even when validation fails.
     */
    private boolean saveAddLeave() {
        if (!TextUtils.isEmpty(etTitle.getText().toString())) {
                mCardGroup.name = etTitle.getText().toString();
                // The group stores the template JSON as it was received, together with fixed
                // defaults for its study settings, and is inserted on the main thread.
                if (!TextUtils.isEmpty(templateJson)) {
                    mCardGroup.templateJson = templateJson;
                    mCardGroup.dayCardNum = 20;
                    mCardGroup.smartRemove = 0;
                    mCardGroup.newCardFirst = 0;
                    mCardGroup.mTime = 30;
                    mCardGroup.autoShow = 0;
                    mCardGroup.autoShowTime = 5;
                    DBManager.getInstance().insertCardGroup(mCardGroup);
                    EventBus.getDefault().post(new EventCardGroup());
                    finish();
                    return true;
                }else{
                    ToastUtils.showToast(this,"请选择卡片模板");
                    return true;
                }
        } else {
            ToastUtils.showToast(this,"请输入标题");
            return true;
        }
    }
    public String templateJson;

    private int REQUEST_CODE = 10001;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Stores the returned JSON even when it is empty, so an empty result clears an earlier
        // choice and makes saving ask for a template again.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            templateJson = data.getStringExtra("templateJson");
            if(!TextUtils.isEmpty(templateJson)) {
                CardTemplate cardTemplate = JSON.parseObject(templateJson,CardTemplate.class);
                Glide.with(mActivity).asBitmap().load(cardTemplate.designImageUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Sizes the preview to two thirds of the screen width and keeps the
                        // image's aspect ratio. For example, a 1080-wide screen gives 720, and a
                        // 400x600 image then gets a height of 720 * 600 / 400 = 1080.
                        int screenWidth = ScreenUtils.getScreenWidth(mActivity);
                        //宽度为屏幕的2/3，按照原图的宽高比例确定图片显示高度
                        int viewWidth = screenWidth*2/3;
                        int viewHeight = viewWidth * resource.getHeight() / resource.getWidth();
                        ViewGroup.LayoutParams layoutParams = ivBg.getLayoutParams();
                        layoutParams.width = viewWidth;
                        layoutParams.height = viewHeight;
                        ivBg.setLayoutParams(layoutParams);
                        ivBg.setImageBitmap(resource);
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }


    private void hideKeyboard() {
        if (KeyBoardUtils.isKeybordShow(this)){
            KeyBoardUtils.hideInputMethod(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save:
                return saveAddLeave();
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_card_group, menu);
        return true;
    }
}
