/*
 * Screen for creating a new countdown day record or editing an existing one, chosen by whether a
 * record id arrives in the launch intent. onCreate wires the views and listeners, then initData
 * loads the record from DBManager or builds a default one. The color grid, repeat switch, date
 * dialogs and image picker all write straight into the shared decDay object. The image path runs
 * storage permission, then the gallery picker, then a UCrop crop whose result comes back through
 * onActivityResult. Save and delete write to the database, post an EventBus event so other screens
 * can refresh, and close the screen.
 */
package com.mibenia.duang.ui.decday;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelMonthPicker;
import com.aigestudio.wheelpicker.widgets.WheelYearPicker;
import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.haibin.calendarview.CalendarView;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.DecDay;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventDecDayChange;
import com.mibenia.duang.event.EventDecDayDelete;
import com.mibenia.duang.permissions.PermissionInfo;
import com.mibenia.duang.permissions.PermissionsDialog;
import com.mibenia.duang.permissions.PermissionsManager;
import com.mibenia.duang.permissions.SimplePermissionsResultCallBack;
import com.mibenia.duang.provider.Color2Provider;
import com.mibenia.duang.util.DensityUtils;
import com.mibenia.duang.util.GlideEngine;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StorageUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.TodoUtils;
import com.mibenia.duang.view.SwitchMultiButton;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Every exit path (home, cancel, save, delete) goes through the overridden finish, so the soft
 * keyboard is hidden before the screen closes.
 */
public class AddDecDayActivity extends BaseActivity {
    public static final String DECDAY_ID = "decdayId";

    private EditText etTitle;
    private RecyclerView rvColors;
    private TextView tvChooseDay;
    private ImageView ivDot;
    private ImageView ivBg;
    private ActionBar actionBar;
    private SwitchMultiButton smbRepeatType;
    private TextDrawable mDrawableBuilder;
    private Items colorsItems;

    private int requestMode = 10001;
    /**
     * Set only in initData, when a record id was passed. It decides the title, the menu, insert
     * versus update, whether delete does anything, and whether a color tap resets bgType.
     */
    private boolean isEdit = false;
    /**
     * Holds the date that was last confirmed. selectCalendar holds the date being picked inside
     * the dialogs, and the confirm buttons copy it across.
     */
    private Calendar currentCalendar = Calendar.getInstance();
    private Calendar selectCalendar = Calendar.getInstance();
    /**
     * The record being edited. It is null until initData runs, which is the last step of onCreate,
     * so the listeners below only work because they fire on later user taps.
     */
    private DecDay decDay;
    private long decId;

    private CalendarView calendarView;
    private TextView tvDateTip;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddDecDayActivity.class));
    }

    /**
     * Passes the record id under DECDAY_ID. initData reads it back with a default of -1, so -1
     * means "new record".
     */
    public static void start(Context context, long itemId) {
        Intent intent = new Intent(context, AddDecDayActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong(DECDAY_ID, itemId);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_decday);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        etTitle = (EditText) findViewById(R.id.et_title);
        rvColors = (RecyclerView) findViewById(R.id.rv_colors);
        tvChooseDay = (TextView) findViewById(R.id.tv_choose_date);
        smbRepeatType = (SwitchMultiButton) findViewById(R.id.smb_repeat_type);

        ivDot = (ImageView) findViewById(R.id.iv_dot);
        ivBg = findViewById(R.id.iv_bg);

        // The first entry of this color array is also the default color for a new record, in
        // initData.
        colorsItems = new Items(Arrays.asList(getResources().getStringArray(R.array.array_colors3)));
        // Two rows that scroll sideways: with a horizontal GridLayoutManager the span count of 2
        // gives the number of rows.
        rvColors.setLayoutManager(new GridLayoutManager(this, 2, RecyclerView.HORIZONTAL, false));
        MultiTypeAdapter adapter = new MultiTypeAdapter(colorsItems);
        adapter.register(String.class,new Color2Provider(this,new Color2Provider.OnItemClickListener() {
            @Override
            public void onClick(int position, String bgColor) {
                // A new record switches back to a plain color background when a color is tapped.
                // In edit mode bgType is kept, so an existing image background stays selected
                // while bgColor still changes.
                if (!isEdit) {
                    decDay.bgType = 0;
                }
                decDay.bgColor = bgColor;
                mDrawableBuilder = TextDrawable.builder()
                        .buildRound("", Color.parseColor(bgColor));
                ivDot.setImageDrawable(mDrawableBuilder);

            }
        }));
        rvColors.setAdapter(adapter);

        smbRepeatType.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // The tab position is stored as-is, and initData feeds it back through
                // setSelectedTab, so tab order and stored values must match.
                decDay.repeatType = position;
            }
        });

        tvChooseDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateChooseDialog();
            }
        });

        ivBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                grandStoragePermission();
            }
        });


        initData();
    }

    private void initData() {
        Intent intent = getIntent();
        // -1 is the sentinel default, because the no-argument start overload puts no id into the
        // intent.
        decId = intent.getLongExtra(DECDAY_ID, -1);
        if (decId != -1) {
            isEdit = true;
            decDay = DBManager.getInstance().findDecDayById(decId);
        } else {
            decDay = new DecDay();
            // A new record defaults to today, bgType 0 (a plain color), the first palette color,
            // repeatType 0, and sync 0.
            decDay.targetDate = StringUtil.converToString(new Date());
            decDay.bgType = 0;
            decDay.bgColor = colorsItems.get(0).toString();
            decDay.repeatType = 0;
            decDay.sync=0;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

        if (!isEdit) {
            if (actionBar != null)
                actionBar.setTitle("添加");
            mDrawableBuilder = TextDrawable.builder()
                    .buildRound("", Color.parseColor(colorsItems.get(0).toString()));
            ivDot.setImageDrawable(mDrawableBuilder);

            tvChooseDay.setText(sdf.format(currentCalendar.getTime()));
        } else {
            if (actionBar != null)
                actionBar.setTitle("编辑");

            if (!TextUtils.isEmpty(decDay.bgColor)) {
                mDrawableBuilder = TextDrawable.builder().buildRound("",
                        Color.parseColor(decDay.bgColor));
            }
            // mDrawableBuilder is set only when the record has a color, so an empty bgColor leaves
            // the dot without a new drawable.
            ivDot.setImageDrawable(mDrawableBuilder);

            currentCalendar.setTime(StringUtil.stringToDate(decDay.targetDate));
            // After this line both fields point to the same Calendar object, so anything that
            // changes selectCalendar in place also changes currentCalendar.
            selectCalendar = currentCalendar;
            tvChooseDay.setText(sdf.format(selectCalendar.getTime()));
            etTitle.setText(decDay.title);
            smbRepeatType.setSelectedTab(decDay.repeatType);

            // bgType 1 marks an image background whose file path is in bgContent; addImage writes
            // both fields.
            if (decDay.bgType == 1 && !TextUtils.isEmpty(decDay.bgContent)) {
                Glide.with(this).load(decDay.bgContent).centerCrop().into(ivBg);
            }
        }

    }

    private void showWheelChooseDateDialog() {

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_year_month_choose, null);
        WheelYearPicker wheelYear = (WheelYearPicker) dialogView.findViewById(R.id.wp_year);
        WheelMonthPicker wheelMonth = (WheelMonthPicker) dialogView.findViewById(R.id.wp_month);
        wheelYear.setCurved(true);
        wheelYear.setCyclic(true);
        // The wheel covers 1900 to 2100 and wraps around, because setCyclic is true.
        wheelYear.setYearStart(1900);
        wheelYear.setYearEnd(2100);
        wheelYear.setItemTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        wheelYear.setItemTextSize(DensityUtils.sp2px(this, 20));
        wheelYear.setVisibleItemCount(3);

        wheelMonth.setCurved(true);
        wheelMonth.setCyclic(true);
        wheelMonth.setItemTextColor(ContextCompat.getColor(this, R.color.dark_grey));
        wheelMonth.setItemTextSize(DensityUtils.sp2px(this, 20));
        wheelMonth.setVisibleItemCount(3);

        TypedValue typedValue = new TypedValue();
        // Resolves the theme's primary color to an ARGB int, so the selected item on each wheel is
        // drawn in the app's accent color.
        getTheme().resolveAttribute(com.google.android.material.R.attr.colorPrimary, typedValue, true);

        wheelYear.setSelectedItemTextColor(typedValue.data);
        wheelMonth.setSelectedItemTextColor(typedValue.data);

        try {
            int year = selectCalendar.get(Calendar.YEAR);
            // Calendar.MONTH counts from zero, but the month wheel counts from 1. For example,
            // Calendar.MONTH 2 is selected as month 3.
            int month = selectCalendar.get(Calendar.MONTH) + 1;
            wheelYear.setSelectedYear(year);
            wheelMonth.setSelectedMonth(month);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both wheel listeners change selectCalendar in place, so a pick takes effect as soon as
        // the wheel stops, even before the dialog is confirmed.
        wheelYear.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Integer year = (Integer) data;
                selectCalendar.set(Calendar.YEAR, year);
            }
        });

        wheelMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                Integer month = (Integer) data;
                selectCalendar.set(Calendar.MONTH, month - 1);
            }
        });

        new MaterialDialog.Builder(this)
                .customView(dialogView, true)
                .title("日期")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction which) {
                        // Confirming does not write targetDate. It only scrolls the open month
                        // calendar to the chosen year and month; the date is stored when that
                        // outer dialog is confirmed.
                        currentCalendar = selectCalendar;
                        int year = currentCalendar.get(Calendar.YEAR);
                        int month = currentCalendar.get(Calendar.MONTH) + 1;
                        int day = currentCalendar.get(Calendar.DATE);
                        // calendarView is assigned only in showDateChooseDialog, and this wheel
                        // dialog is opened from that dialog's title bar.
                        if (calendarView != null) {
                            calendarView.scrollToCalendar(year, month, day, true);
                        }
                        materialDialog.dismiss();
                    }
                })
                .negativeText("取消")
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .show();
    }

    private boolean check() {
        // The trimmed title is written to decDay even when it turns out empty, and saveAddLeave
        // relies on this field already being filled.
        decDay.title = etTitle.getText().toString().trim();

        if (TextUtils.isEmpty(decDay.title)) {
            Toast.makeText(AddDecDayActivity.this, "请输入标题", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * Inserts a new record or updates the loaded one, then posts EventDecDayChange with the
     * record. The screen closes in every case, even when the title is empty and nothing is saved.
     */
    private void saveAddLeave() {
        if (!TextUtils.isEmpty(decDay.title)) {
            if (isEdit) {
                DBManager.getInstance().updateDecday(decDay);
            } else {
                // The id returned by the insert is stored back, so the posted event carries a
                // record with its database id.
                decDay.id = DBManager.getInstance().insertDecDay(decDay);
            }
            EventDecDayChange event = new EventDecDayChange();
            event.decDay = decDay;
            EventBus.getDefault().post(event);
        }
        finish();
    }

    private void deleteAddLeave() {
        // When a new record is being created, nothing is in the database yet, so the screen just
        // closes.
        if (isEdit) {
            DBManager.getInstance().deleteDecDay(decDay.id);
            EventBus.getDefault().post(new EventDecDayDelete());
        }
        finish();
    }

    private void showDeleteDialog() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("确定要删除吗？")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        deleteAddLeave();
                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .show();
    }

    private void grandStoragePermission() {
        // Below API 23 storage permission is granted at install, so the gallery opens at once.
        // From API 23 on, a permission dialog comes first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            KeyBoardUtils.hideInputMethod(this);
            PermissionsDialog permissionsDialog = new PermissionsDialog(this,
                    PermissionsDialog.getStorageRequestPermissionList(),
                    new PermissionsDialog.OnPermissonListener() {
                        @Override
                        public void onNoNeedShow() {
                            callGallery();
                        }

                        // Closing the permission dialog does nothing; the gallery is not opened.
                        @Override
                        public void onClickClose() {

                        }

                        @Override
                        public void onRequestPermission(List<PermissionInfo> permissonList) {
                            // The gallery opens only after the runtime request succeeds; a denial
                            // leaves the background unchanged.
                            PermissionsManager.processChoosePermissions(AddDecDayActivity.this, permissonList,
                                    new SimplePermissionsResultCallBack() {
                                        @Override
                                        public void onGrantedSuccess() {
                                            callGallery();
                                        }
                                    });
                        }
                    });
            permissionsDialog.show();
        } else {
            callGallery();
        }
    }

    private void callGallery() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())//仅图片
                .setImageEngine(GlideEngine.createGlideEngine())//图片加载引擎
                .setSelectionMode(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(ArrayList<LocalMedia> result) {
                        String path = result.get(0).getAvailablePath();
                        Uri uri = null;
                        if (PictureMimeType.isContent(path) || PictureMimeType.isHasHttp(path)) {
                            uri = Uri.parse(path);
                        } else {
                            uri=Uri.fromFile(new File(path));
                        }
                        if(uri != null) {
                            startCrop(uri);
                        } else {
                            Toast.makeText(mActivity, "出错", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful crop comes back with UCrop.REQUEST_CROP and RESULT_OK. Other request codes
        // are ignored here and passed on to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:
                    addImage(data);
                    break;
            }

        }
        // UCrop reports failure with its own result code. The error Throwable is taken from the
        // returned intent, and a generic message is shown when none is present.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void handleCropError(Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, "未知错误", Toast.LENGTH_LONG).show();
        }
    }

    private void addImage(Intent result) {
        final Uri resultUri = UCrop.getOutput(result);
        File file = new File(resultUri.getPath());
        String decPath = file.getAbsolutePath();

        // The cropped file's absolute path becomes the background, and sync is reset to 0 so the
        // changed record is marked as not yet synced.
        decDay.bgContent = decPath;
        decDay.bgType = 1;
        decDay.sync=0;

        Glide.with(this).load(decPath).centerCrop().into(ivBg);
    }

    private void startCrop(Uri uri) {
        // The file name uses the current time in milliseconds, for example img_<millis>.png. This
        // gives each crop its own file in the app's "img" directory.
        String destinationFileName = "img_" + Calendar.getInstance().getTimeInMillis() + ".png";
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(StorageUtils.getDirPath(this, "img"), destinationFileName)));
        uCrop.useSourceImageAspectRatio();
        uCrop.withAspectRatio(3,5);
        // UCrop returns a new instance from withMaxResultSize, so the result is assigned back. The
        // output is limited to 1280 by 1280 pixels.
        uCrop = uCrop.withMaxResultSize(1280, 1280);
        UCrop.Options options = new UCrop.Options();
        // Saved as PNG at quality 100.
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(100);
        options.setHideBottomControls(false);
        uCrop.withOptions(options);
        // Starts the crop screen for this activity; its result arrives in onActivityResult.
        uCrop.start(AddDecDayActivity.this);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                return true;
            // Which of these items exists depends on the menu inflated in onCreateOptionsMenu.
            case R.id.action_delete:
                showDeleteDialog();
                return true;
            case R.id.action_cancel:
                finish();
                return true;
            case R.id.action_save:
                // Nothing is saved or closed while the title is empty; check shows a toast and the
                // screen stays open.
                if (check()) {
                    saveAddLeave();
                }
                return true;

        }
        // Unhandled items return false so the framework can process them further.
        return false;
    }

    @Override
    public void finish() {
        hideKeyboard();
        super.finish();
    }

    private void hideKeyboard() {
        // Hides the input method only when it is showing.
        if (KeyBoardUtils.isKeybordShow(this)) {
            KeyBoardUtils.hideInputMethod(this);
        }
    }

    private void showDateChooseDialog() {
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_decday_choose_date, null);
        // The CalendarView is kept in a field so the year/month wheel dialog opened from this
        // dialog's title can scroll it.
        calendarView = (CalendarView) dialogView.findViewById(R.id.calendarView);
        tvDateTip = (TextView) dialogView.findViewById(R.id.tv_date_tip);
        View titleView = dialogView.findViewById(R.id.rl_top);

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWheelChooseDateDialog();
            }
        });

        /**
         *  设置全局月份改变监听
         */
        calendarView.setOnMonthChangeListener(new CalendarView.OnMonthChangeListener() {
            @Override
            public void onMonthChange(int year, int month) {
                // Paging to another month picks a default day. Today's day is used if the shown
                // month is the current month (getMonthSpace returns 0); otherwise the 1st is used.
                // For example, paging from June to March gives March 1.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.DAY_OF_MONTH, 1);
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month - 1);

                int monthSpace = TodoUtils.getMonthSpace(TodoUtils.SDF.format(c.getTime()), TodoUtils.SDF.format(Calendar.getInstance().getTime()));

                if (monthSpace == 0) {
                    c.set(Calendar.DAY_OF_MONTH, Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                } else {
                    c.set(Calendar.DAY_OF_MONTH, 1);
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
                String tip = sdf.format(c.getTime());
                tvDateTip.setText(tip);
                // This replaces selectCalendar with a new object, so confirming without tapping a
                // day stores the default day of the month being shown.
                selectCalendar = c;
            }
        });

        calendarView.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(com.haibin.calendarview.Calendar calendar) {

            }

            @Override
            public void onCalendarSelect(com.haibin.calendarview.Calendar calendar, boolean isClick) {
                // Only taps by the user count. Selections made by the calendar itself, such as
                // scrolling, leave selectCalendar unchanged.
                if (isClick) {
                    Calendar c = Calendar.getInstance();
                    c.set(Calendar.YEAR, calendar.getYear());
                    // The calendar library counts months from 1, while java.util.Calendar counts
                    // from 0. So the library's month 3 is set as MONTH 2.
                    c.set(Calendar.MONTH, calendar.getMonth() - 1);
                    c.set(Calendar.DAY_OF_MONTH, calendar.getDay());
                    selectCalendar = c;

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
                    String tip = sdf.format(selectCalendar.getTime());
                    tvDateTip.setText(tip);
                }
            }
        });

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
        String tip = sdf.format(selectCalendar.getTime());
        tvDateTip.setText(tip);

        // These are read before the dialog opens, so the calendar starts on the date that was last
        // picked or loaded.
        int year = selectCalendar.get(Calendar.YEAR);
        int month = selectCalendar.get(Calendar.MONTH) + 1;
        int day = selectCalendar.get(Calendar.DATE);

        if (selectCalendar != null) {
            calendarView.scrollToCalendar(year, month, day, true);
        }

        new MaterialDialog.Builder(this)
                .customView(dialogView, true)
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // This is the only step after initData that writes targetDate. The date is
                        // stored as a string through StringUtil.converToString, and initData
                        // parses it back with stringToDate.
                        currentCalendar = selectCalendar;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
                        tvChooseDay.setText(sdf.format(selectCalendar.getTime()));
                        decDay.targetDate = StringUtil.converToString(selectCalendar.getTime());
                        dialog.dismiss();

                    }
                })
                .show();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // isEdit is set in initData during onCreate, so the menu matches the mode before it is
        // first built.
        if (isEdit) {
            getMenuInflater().inflate(R.menu.edit_decday_menu, menu);
        } else {
            getMenuInflater().inflate(R.menu.add_decday_menu, menu);
        }
        return true;
    }

}
