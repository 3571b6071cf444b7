package com.mibenia.duang.util;

import android.app.Activity;
import android.content.res.Resources.Theme;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.aigestudio.wheelpicker.widgets.WheelDatePicker;
import com.mibenia.duang.R;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.provider.GridSpacingItemDecoration;
import com.mibenia.duang.provider.TextProvider;
import com.mibenia.duang.view.SwitchMultiButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TodoRepeatRuleDialogManager {


    /**
     * Serves as the dialog context and as the source of layouts, resources and the theme.
     */
    private Activity activity;

    /**
     * The rule last passed to showRepeatRuleDialog, replaced by a clone of the working copy when
     * the user confirms.
     */
    private RepeatRule repeatRule;
    /**
     * Working copy that every control in the dialog edits; it is discarded unless the done button
     * copies it back, so cancelling leaves repeatRule untouched.
     */
    private RepeatRule setRepeatRule;

    /**
     * These three labels are fields rather than locals so updateRepeatRuleViews can reach them
     * from any listener; they stay null until the first dialog is built, which is why that method
     * checks them.
     */
    private TextView tvRuleTip;
    private TextView tvStartDate;
    private TextView tvEndDate;
    /**
     * The last main dialog shown, exposed through getRepeatRuleDialog.
     */
    private MaterialDialog repeatRuleDialog;


    private OnRuleSetListener onRuleSetListener;

    public TodoRepeatRuleDialogManager(Activity activity, OnRuleSetListener onRuleSetListener) {
        this.activity = activity;
        this.onRuleSetListener = onRuleSetListener;
    }

    /**
     * showDateView false hides the start and end date rows, so the rule's dates keep their
     * incoming values. If cloning fails, the method returns before inflating anything, and neither
     * a dialog nor a callback follows.
     */
    public void showRepeatRuleDialog(RepeatRule repeatRule, boolean showDateView) {
        this.repeatRule = repeatRule;

        try {
            // Editing happens on this clone so that cancel can report the original rule without
            // undoing anything.
            setRepeatRule = (RepeatRule) this.repeatRule.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_repeat_rule, null);
        WheelPicker wpNumber = (WheelPicker) contentView.findViewById(R.id.wp_number);
        WheelPicker wpDayWeekMonth = (WheelPicker) contentView.findViewById(R.id.wp_d_w_m);
        tvRuleTip = (TextView) contentView.findViewById(R.id.tv_rule_tip);
        TextView tvDayTip = (TextView) contentView.findViewById(R.id.tv_day_tip);
        RecyclerView rvWeek = (RecyclerView) contentView.findViewById(R.id.rv_week);
        RecyclerView rvMonth = (RecyclerView) contentView.findViewById(R.id.rv_month);
        SwitchMultiButton smbMonthRuleType = (SwitchMultiButton) contentView.findViewById(R.id.smb_month_rule_type);
        View llSDate = contentView.findViewById(R.id.ll_start_date);
        View llEDate = contentView.findViewById(R.id.ll_end_date);
        tvStartDate = ((TextView) contentView.findViewById(R.id.tv_start_date));
        tvEndDate = ((TextView) contentView.findViewById(R.id.tv_end_date));

        if (!showDateView) {
            llSDate.setVisibility(View.GONE);
            llEDate.setVisibility(View.GONE);
        }


        // Labels run from "1" to "100". The rule stores the zero-based wheel position, so num 0
        // shows as "1" and position 2 shows "3".
        List<String> numberList = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            numberList.add(i + 1 + "");
        }

        // Wheel positions map to rule.type: 0 is day, 1 is week and 2 is month, the same values
        // updateShowViews switches on.
        String[] dwmArrs = new String[]{"天", "周", "月"};

        wpNumber.setData(numberList);
        wpDayWeekMonth.setData(Arrays.asList(dwmArrs));

        int margin = activity.getResources().getDimensionPixelOffset(R.dimen.common_padding);

        // Seven columns fit the weekday grid on one row and wrap the 32 day-of-month cells into
        // five rows (7+7+7+7+4).
        GridSpacingItemDecoration decoration = new GridSpacingItemDecoration(7, margin, true);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 7);

        // Monday to Sunday labels. A stored weekday index from 0 to 6 picks its label here, so an
        // index outside that range would fail when the checks are restored below.
        String[] weeks = new String[]{"一", "二", "三", "四", "五", "六", "日"};

        MultiTypeAdapter weekAdapter = new MultiTypeAdapter();
        TextProvider weekTextProvider = new TextProvider(activity);
        // Both callbacks re-read the whole checked set from the provider instead of toggling one
        // value, so the rule always mirrors what the grid shows.
        weekTextProvider.setOnItemSelectLisener(new TextProvider.OnItemSelectLisener() {
            @Override
            public void onSelect() {
                setRepeatRule.weekCheckList = weekTextProvider.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }

            @Override
            public void onCancelSelect() {
                setRepeatRule.weekCheckList = weekTextProvider.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }
        });
        weekAdapter.register(String.class, weekTextProvider);
        Items weekItems = new Items();
        weekItems.addAll(Arrays.asList(weeks));
        weekAdapter.setItems(weekItems);
        rvWeek.setLayoutManager(layoutManager);
        rvWeek.addItemDecoration(decoration);
        rvWeek.setAdapter(weekAdapter);

        // A second layout manager and decoration are created because a RecyclerView LayoutManager
        // can be attached to only one RecyclerView at a time.
        GridSpacingItemDecoration decoration2 = new GridSpacingItemDecoration(7, margin, true);
        GridLayoutManager layoutManager2 = new GridLayoutManager(activity, 7);

        // There are 32 cells: days 1 to 31 at indices 0 to 30, and "最后" (last) at index 31.
        // monthCheckList stores these indices.
        String[] months = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31", "最后"};
        MultiTypeAdapter monthAdapter = new MultiTypeAdapter();
        TextProvider monthTextProvider = new TextProvider(activity);
        monthTextProvider.setOnItemSelectLisener(new TextProvider.OnItemSelectLisener() {
            @Override
            public void onSelect() {
                setRepeatRule.monthCheckList = monthTextProvider.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }

            @Override
            public void onCancelSelect() {
                setRepeatRule.monthCheckList = monthTextProvider.getCheckValues();
                updateRepeatRuleViews(setRepeatRule);
            }
        });
        monthAdapter.register(String.class, monthTextProvider);
        Items monthItems = new Items();
        monthItems.addAll(Arrays.asList(months));
        monthAdapter.setItems(monthItems);
        rvMonth.setLayoutManager(layoutManager2);
        rvMonth.addItemDecoration(decoration2);
        rvMonth.setAdapter(monthAdapter);

        wpNumber.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // The position is zero-based, so selecting "5" stores num 4.
                setRepeatRule.num = position;
                updateRepeatRuleViews(setRepeatRule);
            }
        });

        wpDayWeekMonth.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Changing the unit also changes which detail controls are visible, so
                // updateShowViews runs here as well as the summary refresh.
                setRepeatRule.type = position;
                updateRepeatRuleViews(setRepeatRule);
                updateShowViews(setRepeatRule, tvDayTip, rvWeek, rvMonth, smbMonthRuleType);
            }
        });

        smbMonthRuleType.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // Tab 0 hides the day-of-month grid and tab 1 shows it, the same rule
                // updateShowViews applies when the month unit is chosen.
                setRepeatRule.monthType = position;
                updateRepeatRuleViews(setRepeatRule);
                if (position == 0) {
                    rvMonth.setVisibility(View.GONE);
                } else {
                    rvMonth.setVisibility(View.VISIBLE);
                }
            }
        });

        llSDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sub-dialog receives the working copy's current date and writes its result
                // back into the copy only when its done button is pressed.
                showSetStartDateDialog(setRepeatRule.startDate, new OnStartDateChooseListener() {
                    @Override
                    public void onStartDateChoose(String selectStratDate) {
                        setRepeatRule.startDate = selectStratDate;
                        updateRepeatRuleViews(setRepeatRule);
                    }
                });
            }
        });

        llEDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // End date, end type and repeat count travel together because the end type decides
                // which of the other two the summary shows.
                showSetEndDateDialog(setRepeatRule.endDate, setRepeatRule.endDateType, setRepeatRule.repeatTimes, new OnEndDateChooseListener() {
                    @Override
                    public void onEndDateChoose(String selectEndDate, int selectEndDateType, int selectRepeatTimes) {
                        setRepeatRule.endDateType = selectEndDateType;
                        setRepeatRule.endDate = selectEndDate;
                        setRepeatRule.repeatTimes = selectRepeatTimes;
                        updateRepeatRuleViews(setRepeatRule);
                    }
                });
            }
        });

        // Initial positions are pushed into the widgets after their listeners are attached. The
        // explicit updateShowViews and updateRepeatRuleViews calls below make the views match the
        // rule whether or not these calls fire the listeners.
        wpNumber.setSelectedItemPosition(setRepeatRule.num);
        wpDayWeekMonth.setSelectedItemPosition(setRepeatRule.type);
        // This must run before updateShowViews, which reads the selected tab to decide whether the
        // day-of-month grid is visible.
        smbMonthRuleType.setSelectedTab(setRepeatRule.monthType);

        updateShowViews(setRepeatRule, tvDayTip, rvWeek, rvMonth, smbMonthRuleType);

        // Maps each stored weekday index back to its label, for example index 6 becomes "日",
        // because the provider marks checked items by label.
        HashMap<String, Integer> weekCheckList = new HashMap<>();
        for (Integer integer : setRepeatRule.weekCheckList) {
            weekCheckList.put(weeks[integer], integer);
        }
        weekTextProvider.setCheckedItems(weekCheckList);


        // Same restoration for month days; index 31 maps to "最后", so stored indices must lie from
        // 0 to 31.
        HashMap<String, Integer> monthCheckList = new HashMap<>();
        for (Integer integer : setRepeatRule.monthCheckList) {
            monthCheckList.put(months[integer], integer);
        }
        monthTextProvider.setCheckedItems(monthCheckList);

        updateRepeatRuleViews(setRepeatRule);

        // Done sets ruleType 1 and publishes a clone of the working copy with result code 0.
        // Cancel sends code 1 with the rule as originally passed in. "不重复" sets ruleType 0 on that
        // original and sends code 2. Back and outside taps are disabled, so the dialog closes only
        // through one of these three buttons.
        repeatRuleDialog = new MaterialDialog.Builder(activity).customView(contentView, true).title("重复").positiveText("完成").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                setRepeatRule.ruleType = 1;
                try {
                    // If this clone fails, the stack trace is printed and the previously stored
                    // repeatRule is sent instead.
                    TodoRepeatRuleDialogManager.this.repeatRule = (RepeatRule) setRepeatRule.clone();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (onRuleSetListener != null) {
                    onRuleSetListener.onRulseSet(0, TodoRepeatRuleDialogManager.this.repeatRule);
                }
            }
        }).negativeText("取消").onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                onRuleSetListener.onRulseSet(1, repeatRule);
            }
        }).neutralText("不重复").onNeutral(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Modifies the caller's rule object directly, not the working copy, so any edits
                // made in the dialog are dropped.
                repeatRule.ruleType = 0;
                onRuleSetListener.onRulseSet(2, repeatRule);
            }
        }).canceledOnTouchOutside(false).cancelable(false).show();


    }


    /**
     * These fields hold the end-date dialog's in-progress choices. They are seeded from its
     * arguments and read by its done button; because they are shared fields, a second open
     * end-date dialog would overwrite them.
     */
    private String selectEndDate;
    private int selectEndDateType;
    private int selectRepeatTimes;

    /**
     * Shows a non-cancelable dialog with a three-way end-type switch, a date wheel and a
     * repeat-count wheel. Only done calls the listener; cancel just closes the dialog.
     */
    public void showSetEndDateDialog(String endDate, int endDateType, int repeatTimes, OnEndDateChooseListener onEndDateChooseListener) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_repeat_rule_end_date, null);
        SwitchMultiButton smbEndDataType = (SwitchMultiButton) contentView.findViewById(R.id.smb_end_date_type);
        WheelDatePicker wpEndDate = (WheelDatePicker) contentView.findViewById(R.id.wp_end_date);

        wpEndDate.setCurved(true);
        wpEndDate.setCyclic(true);

        wpEndDate.setItemTextColor(activity.getResources().getColor(R.color.dark_grey));
        wpEndDate.setItemTextSize(DensityUtils.sp2px(activity, 20));
        wpEndDate.setVisibleItemCount(3);
        TypedValue colorPrimaryTypedValue = new TypedValue();
        Theme theme = activity.getTheme();
        // Resolves the theme's colorPrimary so the highlighted wheel item uses the app's primary
        // color.
        theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, colorPrimaryTypedValue, true);
        wpEndDate.setSelectedItemTextColor(colorPrimaryTypedValue.data);

        WheelPicker wpRepeatTimes = (WheelPicker) contentView.findViewById(R.id.wp_repeat_times);

        List<String> numberList = new ArrayList<>();
        for (int i = 0; i < 100; i++) {
            // Labels run from "重复1次" to "重复100次". As with num, the stored repeatTimes is the
            // zero-based position, so position 4 means five repetitions.
            numberList.add("重复" + (i + 1) + "次");
        }
        wpRepeatTimes.setData(numberList);


        wpEndDate.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                selectEndDate = StringUtil.converToString(date, "yyyy年MM月dd日");
            }
        });

        wpRepeatTimes.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                selectRepeatTimes = position;
            }
        });

        smbEndDataType.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                selectEndDateType = position;
                // Type 0 (never) hides both wheels, type 1 shows the date wheel and type 2 shows
                // the count wheel; any other value leaves visibility unchanged.
                switch (selectEndDateType) {
                    case 0:
                        wpRepeatTimes.setVisibility(View.GONE);
                        wpEndDate.setVisibility(View.GONE);
                        break;
                    case 1:
                        wpRepeatTimes.setVisibility(View.GONE);
                        wpEndDate.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        wpRepeatTimes.setVisibility(View.VISIBLE);
                        wpEndDate.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // If the user confirms without touching any control, these seeded values are what the
        // listener receives.
        selectEndDate = endDate;
        selectEndDateType = endDateType;
        selectRepeatTimes = repeatTimes;

        smbEndDataType.setSelectedTab(endDateType);
        wpRepeatTimes.setSelectedItemPosition(repeatTimes);

        // The string must match the "yyyy年MM月dd日" pattern used when writing it. A null or
        // unparsable value is caught, the wheel keeps its default date, and selectEndDate keeps
        // the passed string.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(selectEndDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            // Calendar months are zero-based, so January comes back as 0 and is passed to the
            // picker as 1.
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            wpEndDate.setYearAndMonth(year, month);
            wpEndDate.setSelectedDay(day);
        } catch (Exception e) {
            e.printStackTrace();
        }


        new MaterialDialog.Builder(activity).customView(contentView, true).title("结束时间").positiveText("完成").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (onEndDateChooseListener != null) {
                    onEndDateChooseListener.onEndDateChoose(selectEndDate, selectEndDateType, selectRepeatTimes);
                }
            }
        }).negativeText("取消").canceledOnTouchOutside(false).cancelable(false).show();
    }

    public interface OnEndDateChooseListener {
        public void onEndDateChoose(String selectEndDate, int selectEndDateType, int selectRepeatTimes);
    }


    /**
     * Start-date counterpart of the end-date fields: seeded from the argument, overwritten on each
     * wheel change and read by done.
     */
    String selectStratDate;

    /**
     * Uses the same picker styling and date parsing as the end-date dialog, without the type
     * switch and count wheel; cancel closes it without a callback.
     */
    public void showSetStartDateDialog(String startDate, OnStartDateChooseListener onStartDateChooseListener) {
        View contentView = activity.getLayoutInflater().inflate(R.layout.layout_repeat_rule_start_date, null);
        WheelDatePicker wpStartDate = (WheelDatePicker) contentView.findViewById(R.id.wp_start_date);

        wpStartDate.setCurved(true);
        wpStartDate.setCyclic(true);
        wpStartDate.setItemTextColor(activity.getResources().getColor(R.color.dark_grey));
        wpStartDate.setItemTextSize(DensityUtils.sp2px(activity, 20));
        wpStartDate.setVisibleItemCount(3);
        TypedValue colorPrimaryTypedValue = new TypedValue();
        Theme theme = activity.getTheme();
        theme.resolveAttribute(com.google.android.material.R.attr.colorPrimary, colorPrimaryTypedValue, true);
        wpStartDate.setSelectedItemTextColor(colorPrimaryTypedValue.data);

        selectStratDate = startDate;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
            Date date = sdf.parse(startDate);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            wpStartDate.setYearAndMonth(year, month);
            wpStartDate.setSelectedDay(day);
        } catch (Exception e) {
            e.printStackTrace();
        }
        wpStartDate.setOnDateSelectedListener(new WheelDatePicker.OnDateSelectedListener() {
            @Override
            public void onDateSelected(WheelDatePicker picker, Date date) {
                // Formats with the same pattern used for parsing, so the stored string can be
                // parsed again the next time this dialog opens.
                selectStratDate = StringUtil.converToString(date, "yyyy年MM月dd日");
            }
        });

        new MaterialDialog.Builder(activity).customView(contentView, true).title("开始时间").positiveText("完成").onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (onStartDateChooseListener != null) {
                    onStartDateChooseListener.onStartDateChoose(selectStratDate);
                }
            }
        }).negativeText("取消").canceledOnTouchOutside(false).cancelable(false).show();
    }


    public interface OnStartDateChooseListener {
        public void onStartDateChoose(String selectStratDate);
    }

    public void updateRepeatRuleViews(RepeatRule repeatRule) {
        SpannableString ss = TodoUtils.getRuleTips(repeatRule, activity);
        if (tvRuleTip != null) {
            tvRuleTip.setText(ss);
        }

        if (tvStartDate != null) {
            tvStartDate.setText(repeatRule.startDate);
        }
        if (tvEndDate != null) {
            // An end type other than 0, 1 or 2 leaves the label's previous text in place.
            switch (repeatRule.endDateType) {
                case 0:
                    tvEndDate.setText("从不");
                    break;
                case 1:
                    tvEndDate.setText(repeatRule.endDate);
                    break;
                case 2:
                    // repeatTimes is zero-based, so a stored 2 reads "重复3次".
                    tvEndDate.setText("重复" + (repeatRule.repeatTimes + 1) + "次");
                    break;
            }

        }
    }

    /**
     * Shows only the controls relevant to the unit. Day shows none; week shows the weekday grid
     * and its tip; month shows the rule-type switch and, on tab 1, the day-of-month grid. Any
     * other type leaves visibility as it was.
     */
    private void updateShowViews(RepeatRule repeatRule, TextView tvDayTip, RecyclerView rvWeek, RecyclerView rvMonth, SwitchMultiButton smbMonthRuleType) {

        switch (repeatRule.type) {
            case 0:
                rvWeek.setVisibility(View.GONE);
                tvDayTip.setVisibility(View.GONE);
                rvMonth.setVisibility(View.GONE);
                smbMonthRuleType.setVisibility(View.GONE);
                break;
            case 1:
                rvWeek.setVisibility(View.VISIBLE);
                tvDayTip.setVisibility(View.VISIBLE);
                rvMonth.setVisibility(View.GONE);
                smbMonthRuleType.setVisibility(View.GONE);
                break;
            case 2:
                rvWeek.setVisibility(View.GONE);
                tvDayTip.setVisibility(View.GONE);
                smbMonthRuleType.setVisibility(View.VISIBLE);
                if (smbMonthRuleType.getSelectedTab() == 1) {
                    rvMonth.setVisibility(View.VISIBLE);
                } else {
                    rvMonth.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    /**
     * resultCode is 0 for done, 1 for cancel and 2 for no repeat.
     */
    public interface OnRuleSetListener {
        public void onRulseSet(int resultCode, RepeatRule repeatRule);
    }

    /**
     * Null until showRepeatRuleDialog has built a dialog at least once.
     */
    public MaterialDialog getRepeatRuleDialog() {
        return repeatRuleDialog;
    }
}
