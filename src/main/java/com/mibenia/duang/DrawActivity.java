/*
 * Runs a drawing screen built on FreeDrawView, with sliders for stroke thickness and opacity, a
 * colour picker dialog, an eraser toggle, undo/redo/clear buttons and a save flow. A previous
 * drawing arrives through the static DrawDataBean.drawState field, which startForResult sets. It
 * is parsed from JSON on an IO thread, restored into the view on the main thread, and the undo
 * count at that moment becomes the baseline for detecting unsaved changes. Saving starts with
 * getDrawScreenshot, whose callback onDrawCreated writes the bitmap file and the JSON view state
 * back into DrawDataBean on an IO thread, then finishes with RESULT_OK. Back navigation compares
 * the live undo count with the baseline to decide whether to ask before leaving.
 */
package com.mibenia.duang;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.bean.DrawDataBean;
import com.mibenia.duang.provider.Color3Provider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.FileUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.ToastUtils;
import com.rm.freedrawview.FreeDrawSerializableState;
import com.rm.freedrawview.FreeDrawView;
import com.rm.freedrawview.PathDrawnListener;
import com.rm.freedrawview.PathRedoUndoCountChangeListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Arrays;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class DrawActivity extends BaseActivity implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, PathRedoUndoCountChangeListener, FreeDrawView.DrawCreatorListener,PathDrawnListener {

    /**
     * Thickness progress p maps to a width of THICKNESS_MIN + p * THICKNESS_STEP pixels. The
     * slider max is (80 - 15) / 2 = 32 after integer division, so the widest stroke is 15 + 64 =
     * 79 px.
     */
    private static final int THICKNESS_STEP = 2;
    private static final int THICKNESS_MIN = 15;
    private static final int THICKNESS_MAX = 80;
    /**
     * With a step of 1 and a minimum of 0, alpha progress equals paint alpha directly, over
     * 0..255.
     */
    private static final int ALPHA_STEP = 1;
    private static final int ALPHA_MIN = 0;
    private static final int ALPHA_MAX = 255;


    private FreeDrawView mFreeDrawView;

    private SeekBar mAlphaBar;
    private SeekBar mThicknessBar;

    private View mBtnUndo;
    private View mBtnRedo;
    private View mBtnClearAll;
    private View mBtnComplite;
    private View mBtnEraser;
    private TextView mTxtRedoCount;
    private TextView mTxtUndoCount;
    private ProgressBar mProgressBar;
    private LinearLayout mRoot;

    private View mSideView;
    private ImageView ivChooseColor;
    private ImageView ivChooseColorBg;
    private View viewChooseColor;
    private ImageView ivEraser;

    /**
     * Palette string from R.array.array_draw_colors that the picker marks as selected. It stays
     * null until a restored colour matches the palette or the picker is first opened.
     */
    private String chooseColor;

    /**
     * Built on the first open and reused afterwards, so the layout, adapter and provider are
     * created only once.
     */
    private MaterialDialog chooseColorDialog;

    /**
     * The eraser paints opaque white. currentColor holds the colour to go back to when the eraser
     * is switched off, and the colour applied before saving.
     */
    private boolean inEraserMode = false;
    private int currentColor;

    public static final String IMAGE_PATH = "imagePath";
    public static final String DRAW_STATE = "drawState";
    /**
     * drawState数据
     */
    private String drawState;

    /**
     * Number of undoable paths when the screen became ready: 0 for a new drawing, or the restored
     * count. onBackPressed compares against it.
     */
    private int undoCount = 0;

    /**
     * The state travels through a static field instead of Intent extras, so it must be set before
     * the new activity's onCreate reads it.
     */
    public static void startForResult(Activity activity, int requestCode, String drawState) {
        DrawDataBean.drawState = drawState;
        Intent intent = new Intent(activity, DrawActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);
        setTitle("涂鸦");

        mRoot = findViewById(R.id.root);
        mTxtRedoCount = (TextView) findViewById(R.id.txt_redo_count);
        mTxtUndoCount = (TextView) findViewById(R.id.txt_undo_count);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);

        mFreeDrawView = (FreeDrawView) findViewById(R.id.free_draw_view);
        mFreeDrawView.setOnPathDrawnListener(this);
        mFreeDrawView.setPathRedoUndoCountChangeListener(this);

        mSideView = findViewById(R.id.side_view);
        mBtnUndo = findViewById(R.id.btn_undo);
        mBtnRedo = findViewById(R.id.btn_redo);
        mBtnClearAll = findViewById(R.id.btn_clear_all);
        mBtnComplite = findViewById(R.id.btn_complite);
        mAlphaBar = (SeekBar) findViewById(R.id.slider_alpha);
        mThicknessBar = (SeekBar) findViewById(R.id.slider_thickness);
        ivChooseColor = (ImageView)findViewById(R.id.btn_color);
        ivChooseColorBg = (ImageView)findViewById(R.id.iv_choose_color_bg);
        viewChooseColor = findViewById(R.id.cl_choose_color);
        mBtnEraser = findViewById(R.id.btn_eraser);
        ivEraser = (ImageView)findViewById(R.id.iv_eraser);


        // The listeners stay detached while max and initial progress are set, so these setup
        // values are not pushed back into the view through onProgressChanged.
        mAlphaBar.setOnSeekBarChangeListener(null);
        mThicknessBar.setOnSeekBarChangeListener(null);

        // SRC_ATOP tints only the drawn pixels of the thumb and the track, turning both white.
        mAlphaBar.getThumb().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        mThicknessBar.getThumb().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        mAlphaBar.getProgressDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);
        mThicknessBar.getProgressDrawable().setColorFilter(0xffffffff, PorterDuff.Mode.SRC_ATOP);

        mBtnUndo.setOnClickListener(this);
        mBtnRedo.setOnClickListener(this);
        mBtnClearAll.setOnClickListener(this);
        mBtnComplite.setOnClickListener(this);
        viewChooseColor.setOnClickListener(this);
        mBtnEraser.setOnClickListener(this);


        drawState = DrawDataBean.drawState;

        // Init Alpha
        mAlphaBar.setMax((ALPHA_MAX - ALPHA_MIN) / ALPHA_STEP);
        // The alpha progress is simply the paint alpha; for example, alpha 255 gives progress 255.
        int alphaValue = (mFreeDrawView.getPaintAlpha() + ALPHA_MIN) / ALPHA_STEP;

        mAlphaBar.setProgress(alphaValue);
        mAlphaBar.setOnSeekBarChangeListener(this);

        // Init stroke width
        mThicknessBar.setMax((THICKNESS_MAX - THICKNESS_MIN) / THICKNESS_STEP);
        // The result is truncated: a paint width of 20 gives (20 - 15) / 2 = 2.5, which becomes 2,
        // and that maps back to 19 px.
        int widthValue = (int) ((mFreeDrawView.getPaintWidth() - THICKNESS_MIN) / THICKNESS_STEP);

        mThicknessBar.setProgress(widthValue);
        mThicknessBar.setOnSeekBarChangeListener(this);

        //设置画笔颜色
        paintColorChange();

        //初始化画笔颜色背景
        ivChooseColorBg.setImageDrawable(TextDrawable.builder().buildRound("", 0xFFFFFFFF));

        //设置画笔尺寸并显示
        updatePaintWidth(THICKNESS_MIN);

        //如果drawState不为空，在后台线程解析并恢复
        if(!TextUtils.isEmpty(drawState)){
            // Parsing a large path list can be slow, so it runs on the IO scheduler while the
            // spinner shows.
            showLoadingSpinner();
            Observable.create(new ObservableOnSubscribe<FreeDrawSerializableState>() {
                @Override
                public void subscribe(ObservableEmitter<FreeDrawSerializableState> e) throws Exception {
                    // A parse exception reaches onError, which only hides the spinner, so the
                    // canvas stays blank and undoCount stays 0.
                    e.onNext(JSON.parseObject(drawState, FreeDrawSerializableState.class));
                    e.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<FreeDrawSerializableState>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(FreeDrawSerializableState freeDrawSerializableState) {
                            mFreeDrawView.restoreStateFromSerializable(freeDrawSerializableState);
                            //更新画笔颜色
                            String[] colors = getResources().getStringArray(R.array.array_draw_colors);
                            // Looks for a palette entry whose parsed ARGB int equals the restored
                            // paint colour, so the picker can mark it. If nothing matches,
                            // chooseColor keeps its previous value.
                            for (String color:Arrays.asList(colors)){
                                if(Color.parseColor(color)== freeDrawSerializableState.getPaintColor()){
                                    chooseColor = color;
                                    break;
                                }
                            }
                            TextDrawable drawable = TextDrawable.builder()
                                    .buildRound("",freeDrawSerializableState.getPaintColor());
                            ivChooseColor.setImageDrawable(drawable);
                            //设置透明度
                            int alphaValue = (mFreeDrawView.getPaintAlpha() + ALPHA_MIN) / ALPHA_STEP;

                            // The listeners are attached by now, so a change in progress here also
                            // runs onProgressChanged, which writes the value back to the view and
                            // resizes the preview.
                            mAlphaBar.setProgress(alphaValue);
                            //设置线条粗细
                            int widthValue = (int) ((mFreeDrawView.getPaintWidth() - THICKNESS_MIN) / THICKNESS_STEP);

                            mThicknessBar.setProgress(widthValue);
                            //更新undoCount
                            undoCount = mFreeDrawView.getUndoCount();
                            hideLoadingSpinner();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideLoadingSpinner();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * The argument is used directly as pixels for the preview. The white ring behind it is 3 dp
     * larger in each dimension, so it shows around the preview at every width.
     */
    private void updatePaintWidth(int PaintWidth){
        //选颜色按钮更新
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams)ivChooseColor.getLayoutParams();
        params.width = PaintWidth;
        params.height = PaintWidth;
        ivChooseColor.setLayoutParams(params);

        //选择颜色背景按钮更新
        ConstraintLayout.LayoutParams bgParams = (ConstraintLayout.LayoutParams)ivChooseColorBg.getLayoutParams();
        bgParams.width = PaintWidth + DensityUtils.dp2px(this,3);
        bgParams.height = PaintWidth + DensityUtils.dp2px(this,3);
        ivChooseColorBg.setLayoutParams(bgParams);
    }

    private void showLoadingSpinner() {
        // Starts a delayed transition so that the visibility change which follows is animated.
        TransitionManager.beginDelayedTransition(mRoot);
        mProgressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoadingSpinner() {
        mProgressBar.setVisibility(View.GONE);
    }

    /**
     * The screenshot is created asynchronously, with this activity as the listener; the result
     * arrives in onDrawCreated or onDrawCreationError.
     */
    private void takeAndShowScreenshot() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mFreeDrawView.getDrawScreenshot(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The preview is redrawn from the view's current paint colour after state restore.
        paintColorChange();
    }

    private void chooseColorDialog() {
        if(chooseColorDialog == null){
            View view = getLayoutInflater().inflate(R.layout.dialog_choose_memo_color,null);
            RecyclerView rvColors = (RecyclerView)view.findViewById(R.id.rv_colors);

            //颜色列表
            List<String> colors = Arrays.asList(getResources().getStringArray(R.array.array_draw_colors));
            //如果未选颜色，默认第一个
            if(TextUtils.isEmpty(chooseColor)){
                // This default only decides which entry appears selected; it does not change the
                // paint colour.
                chooseColor = colors.get(0);
            }

            Items items = new Items(colors);

            // A span count of 3 with horizontal orientation lays the colours out in three rows
            // that scroll sideways.
            rvColors.setLayoutManager(new GridLayoutManager(this,3,RecyclerView.HORIZONTAL,false));
            MultiTypeAdapter mColorsAdapter = new MultiTypeAdapter(items);
            Color3Provider provider =new Color3Provider(this, new Color3Provider.OnItemClickListener() {
                @Override
                public void onClick(int position, String color) {
                    chooseColor = color;
                    // A picked colour replaces the paint directly. If the eraser was on, the flag
                    // is cleared without restoring currentColor, because the new colour takes
                    // over.
                    mFreeDrawView.setPaintColor(Color.parseColor(chooseColor));
                    paintColorChange();
                    // Rebinds every swatch so the selection mark can follow the new choice.
                    mColorsAdapter.notifyDataSetChanged();
                    //如果当前已处于橡皮擦模式，设置为正常模式
                    if(inEraserMode){
                        inEraserMode = false;
                        ivEraser.setImageResource(R.drawable.ic_draw_eraser_white);
                    }
                    // Dismisses instead of destroying, so the next tap re-shows this same dialog.
                    chooseColorDialog.dismiss();
                }
            });

            mColorsAdapter.register(String.class,provider);
            provider.setChooseColor(chooseColor);
            rvColors.setAdapter(mColorsAdapter);


            chooseColorDialog = new MaterialDialog.Builder(this)
                    .customView(view,true)
                    .title("选择颜色")
                    .canceledOnTouchOutside(true)
                    .build();
        }

        chooseColorDialog.show();
    }

    /**
     * Reads the colour back from the view, so in eraser mode the preview shows white.
     */
    private void paintColorChange(){
        TextDrawable drawable = TextDrawable.builder()
                .buildRound("",mFreeDrawView.getPaintColor());
        ivChooseColor.setImageDrawable(drawable);
    }

    /**
     * Also enables the up arrow; it does nothing when there is no action bar.
     */
    private void setTitle(String title) {
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }
    }

    /**
     * Each branch compares the clicked id with one control's id; the ids are distinct, so only one
     * branch runs.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == mBtnUndo.getId()) {
            mFreeDrawView.undoLast();
        }
        if (id == mBtnRedo.getId()) {
            mFreeDrawView.redoLast();
        }
        if (id == mBtnClearAll.getId()) {
            mFreeDrawView.undoAll();
        }
        if (id == mBtnComplite.getId()) {
            // An undo count of 0 means no paths exist. A restored drawing with paths passes this
            // check even when nothing was changed.
            if(mFreeDrawView.getUndoCount()==0){
                ToastUtils.showToast(this,"你还没有涂鸦呢");
            }else{
                takeAndShowScreenshot();
            }
        }
        if (id == viewChooseColor.getId()) {
            chooseColorDialog();
        }
        if (id == mBtnEraser.getId()) {
            changeEraserMode();
        }
    }

    /**
     * Turning the eraser on saves the current colour and switches to opaque white; turning it off
     * restores the saved colour. The preview is refreshed in both cases.
     */
    private void changeEraserMode(){
        if(inEraserMode){
            inEraserMode = false;
            //恢复为之前颜色
            mFreeDrawView.setPaintColor(currentColor);
            ivEraser.setImageResource(R.drawable.ic_draw_eraser_white);
        }else{
            inEraserMode = true;
            //设置为橡皮擦
            currentColor = mFreeDrawView.getPaintColor();
            mFreeDrawView.setPaintColor(0xFFFFFFFF);
            ivEraser.setImageResource(R.drawable.ic_draw_eraser_color);
        }
        paintColorChange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onPathStart() {

    }

    @Override
    public void onNewPathDrawn() {

    }

    /**
     * Runs for both user and programmatic changes, because fromUser is ignored. For example,
     * thickness progress 10 gives 15 + 20 = 35 px, and alpha progress 128 gives a preview alpha of
     * 128/256 = 0.5; at 255 the preview reaches only about 0.996.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == mThicknessBar.getId()) {
            float width = THICKNESS_MIN + progress * THICKNESS_STEP;
            mFreeDrawView.setPaintWidthPx(width);
            updatePaintWidth((int) width);
        } else {
            int alpha = ALPHA_MIN + progress * ALPHA_STEP;
            mFreeDrawView.setPaintAlpha(alpha);
            ivChooseColor.setAlpha(alpha/256f);
        }
    }

    @Override
    public void onBackPressed() {
        //如果没有做过任何涂鸦操作，可直接退出
        if(mFreeDrawView.getUndoCount()==undoCount){
            super.onBackPressed();
        }else{
            showLeaveDialog();
        }
    }

    private void showLeaveDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您的涂鸦作品还未保存，是否确认退出？")
                .positiveText("退出")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // finish() only schedules the activity's teardown, so dismissing the
                        // dialog afterwards still runs.
                        finish();
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    @Override
    public void onUndoCountChanged(int undoCount) {
        // The counts come from FreeDrawView and are shown as plain numbers beside the buttons.
        mTxtUndoCount.setText(String.valueOf(undoCount));
    }

    @Override
    public void onRedoCountChanged(int redoCount) {
        mTxtRedoCount.setText(String.valueOf(redoCount));
    }

    @Override
    public void onDrawCreated(final Bitmap draw) {
        //如果当前处于橡皮擦模式，还原画笔颜色
        if(inEraserMode){
            mFreeDrawView.setPaintColor(currentColor);
        }
        // The progress dialog is not cancelable, so the user cannot interact while the file and
        // the JSON are being written.
        showDialog("保存中...",false);
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                // Any save failure is passed to onError, so the activity does not return
                // RESULT_OK. In that case DrawDataBean may keep the values it held before.
                try {
                    // imagePath is assigned before drawState. If serialization fails, imagePath
                    // already points to the new file while drawState is left unchanged.
                    DrawDataBean.imagePath = FileUtils.saveBitmap(DrawActivity.this, draw, StorageUtils.getDirPath(DrawActivity.this, "img"));
                    DrawDataBean.drawState = JSON.toJSONString(mFreeDrawView.getCurrentViewStateAsSerializable());
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                    e.onError(throwable);
                    return;
                }
                e.onNext(true);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean isSave) {
                        // The result Intent carries no extras; the saved path and state stay in
                        // DrawDataBean's static fields.
                        Intent data = new Intent();
                        setResult(RESULT_OK, data);
                        finish();
                        dismissDialog();
                }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissDialog();
                        ToastUtils.showToast(DrawActivity.this,"出错");
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onDrawCreationError() {
        // Only a toast is shown; nothing is saved and the activity stays open.
        ToastUtils.showToast(this,"出错");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Triggers the same screenshot path as the finish button, but skips its empty-drawing
        // check.
        if (item.getItemId() == R.id.action_save) {
            takeAndShowScreenshot();
            return true;
        }
        // The up arrow enabled in setTitle goes through the same unsaved-changes check as the back
        // key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so the activity contributes no option
        // items of its own.
        return true;
    }

    private class DrawSaveBean{
        public String drawState;
        public String imagePath;
    }
}
