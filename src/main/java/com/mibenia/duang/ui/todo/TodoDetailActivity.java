package com.mibenia.duang.ui.todo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amulyakhare.textdrawable.TextDrawable;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.adapter.TodoGroupChooseAdapter;
import com.mibenia.duang.data.RepeatRule;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoGroup;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.Reminder;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.EventMemoTodoDetailChange;
import com.mibenia.duang.event.EventSizeChange;
import com.mibenia.duang.permissions.PermissionUtils;
import com.mibenia.duang.util.CalendarReminderUtils;
import com.mibenia.duang.util.KeyBoardUtils;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoRepeatRuleDialogManager;
import com.mibenia.duang.util.TodoUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 待办详情：修改内容、清单、重复规则、提醒，完成或删除
 */
public class TodoDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TODO = "todo";
    private static final String DATE = "date";

    private EditText etTodoContent;
    private CheckBox cbComplite;
    private ImageView ivDot;
    private TextView tvGroupTitle;
    private TextView tvRepeat;
    private TextView tvRemind;

    private MemoTodo memoTodo;
    private String date;//列表当前显示的日期，完成记录记在这一天
    private MemoTodoGroup memoTodoGroup;
    private RepeatRule repeatRule;
    private Reminder reminder;
    private TodoRepeatRuleDialogManager todoRepeatRuleDialogManager;

    public static void start(Context context, MemoTodo memoTodo, String date) {
        Intent intent = new Intent(context, TodoDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(TODO, memoTodo);
        bundle.putString(DATE, date);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_todo_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("待办详情");
        }
        memoTodo = (MemoTodo) getIntent().getSerializableExtra(TODO);
        date = getIntent().getStringExtra(DATE);
        memoTodoGroup = DBManager.getInstance().getMemoTodoGroup(memoTodo.groupId);
        reminder = DBManager.getInstance().getReminder(memoTodo.id, 0);
        // repeatType 1 means repeatRule holds a RepeatRule as JSON; otherwise a default rule based
        // on today is built.
        if (memoTodo.repeatType == 1) {
            repeatRule = JSONObject.parseObject(memoTodo.repeatRule, RepeatRule.class);
        } else {
            resetRepeatRule();
        }

        etTodoContent = findViewById(R.id.et_todo_content);
        cbComplite = findViewById(R.id.cb_complite);
        ivDot = findViewById(R.id.iv_dot);
        tvGroupTitle = findViewById(R.id.tv_group_title);
        tvRepeat = findViewById(R.id.tv_repeat);
        tvRemind = findViewById(R.id.tv_remind);
        findViewById(R.id.ll_choose_group).setOnClickListener(this);
        findViewById(R.id.ll_repeat).setOnClickListener(this);
        findViewById(R.id.ll_remind).setOnClickListener(this);

        etTodoContent.setText(memoTodo.content);
        etTodoContent.setSelection(etTodoContent.length());
        // Set before the listener is attached, so showing the stored state does not call complite
        // and write a record.
        cbComplite.setChecked(memoTodo.status == 1);
        cbComplite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                complite(isChecked);
            }
        });

        todoRepeatRuleDialogManager = new TodoRepeatRuleDialogManager(this, new TodoRepeatRuleDialogManager.OnRuleSetListener() {
            @Override
            public void onRulseSet(int resultCode, RepeatRule rule) {
                // Result 0 sets a rule and 2 clears it, both only in memory until save; any other
                // code just refreshes the text.
                if (resultCode == 0) {
                    repeatRule = rule;
                    memoTodo.repeatType = 1;
                    memoTodo.repeatRule = JSON.toJSONString(rule);
                } else if (resultCode == 2) {
                    memoTodo.repeatType = 0;
                    memoTodo.repeatRule = null;
                    resetRepeatRule();
                }
                updateRepeatView();
            }
        });

        updateGroupView();
        updateRepeatView();
        updateRemindView();
    }

    @Override
    public void onClick(View v) {
        // Every row click hides the soft keyboard before opening its dialog.
        KeyBoardUtils.hideInputMethod(this);
        int id = v.getId();
        if (id == R.id.ll_choose_group) {
            showGroupChooseDialog();
        } else if (id == R.id.ll_repeat) {
            todoRepeatRuleDialogManager.showRepeatRuleDialog(repeatRule, true);
        } else if (id == R.id.ll_remind) {
            showRemindDialog();
        }
    }

    /**
     * 同列表中的勾选：完成时写入当天的完成记录，撤销时删除当天的完成记录
     */
    private void complite(boolean isChecked) {
        // Checking writes a record dated with the list date, not today; createDate keeps the real
        // time of the tap.
        if (isChecked) {
            memoTodo.status = 1;
            memoTodo.excuteDate = date;
            MemoTodoRecord memoTodoRecord = new MemoTodoRecord();
            memoTodoRecord.todoId = memoTodo.id;
            memoTodoRecord.content = memoTodo.content;
            memoTodoRecord.createDate = StringUtil.converToString(new Date());
            memoTodoRecord.excuteDate = date;
            DBManager.getInstance().insertTodoRecord(memoTodoRecord);
        } else {
            memoTodo.status = 0;
            List<MemoTodoRecord> memoTodoRecords = DBManager.getInstance().getMemoTodoRecords(memoTodo.id, date);
            for (MemoTodoRecord memoTodoRecord : memoTodoRecords) {
                DBManager.getInstance().getDaoSession().getMemoTodoRecordDao().delete(memoTodoRecord);
            }
        }
        // Written at once with updateDate set to the list date; a later save on leaving overwrites
        // it with the current time.
        memoTodo.updateDate = date;
        DBManager.getInstance().getDaoSession().getMemoTodoDao().update(memoTodo);
    }

    private void showGroupChooseDialog() {
        final List<MemoTodoGroup> groups = DBManager.getInstance().getMemoTodoGroups();
        TodoGroupChooseAdapter adapter = new TodoGroupChooseAdapter(this, groups);
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("清单选择")
                .adapter(adapter, null)
                .negativeText("取消")
                .show();
        // The callback is set after the dialog exists so it can dismiss it; the chosen list only
        // changes memoTodo.groupId in memory until save.
        adapter.setCallback(new TodoGroupChooseAdapter.Callback() {
            @Override
            public void onItemClicked(int index) {
                memoTodoGroup = groups.get(index);
                memoTodo.groupId = memoTodoGroup.id;
                updateGroupView();
                dialog.dismiss();
            }
        });
    }

    /**
     * 提醒：提前天数 + 时分，确定后写入Reminder并添加系统日历事件
     */
    private void showRemindDialog() {
        View contentView = getLayoutInflater().inflate(R.layout.layout_remind_rule, null);
        WheelPicker wpPriDay = contentView.findViewById(R.id.wp_priday);
        WheelPicker wpHour = contentView.findViewById(R.id.wp_time_hour);
        WheelPicker wpMinute = contentView.findViewById(R.id.wp_time_minute);
        ((TextView) contentView.findViewById(R.id.tv_remind_tip)).setText("提前天数 / 时 / 分");
        // Each wheel's item position equals its value: day 0 is the same day and 1 to 7 are days
        // ahead, hours 0 to 23, minutes 0 to 59, so positions are stored directly.
        List<String> priDays = new ArrayList<>();
        priDays.add("当天");
        for (int i = 1; i <= 7; i++) {
            priDays.add("提前" + i + "天");
        }
        List<String> hours = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hours.add(i + "时");
        }
        List<String> minutes = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutes.add(i + "分");
        }
        wpPriDay.setData(priDays);
        wpHour.setData(hours);
        wpMinute.setData(minutes);
        // 选择结果：提前天数、时、分，默认取已有提醒或当天9:00
        final int[] select = reminder != null ? new int[]{reminder.priDay, reminder.hour, reminder.minite} : new int[]{0, 9, 0};
        wpPriDay.setSelectedItemPosition(select[0]);
        wpHour.setSelectedItemPosition(select[1]);
        wpMinute.setSelectedItemPosition(select[2]);
        wpPriDay.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                select[0] = position;
            }
        });
        wpHour.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                select[1] = position;
            }
        });
        wpMinute.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                select[2] = position;
            }
        });
        new MaterialDialog.Builder(this)
                .title("提醒")
                .customView(contentView, false)
                .positiveText("确定")
                .negativeText("取消")
                .neutralText("不提醒")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Calendar permission is requested only on confirm; without it nothing is
                        // stored and a toast explains why.
                        PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
                            @Override
                            public void success() {
                                setReminder(select[0], select[1], select[2]);
                            }

                            @Override
                            public void fail() {
                                ToastUtils.showToast(mActivity, "没有日历权限，无法设置提醒");
                            }
                        });
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Removes the stored reminder immediately and resets the label.
                        DBManager.getInstance().removeMemoTodoReminder(memoTodo.id);
                        reminder = null;
                        updateRemindView();
                    }
                })
                .show();
    }

    private void setReminder(int priDay, int hour, int minite) {
        DBManager.getInstance().removeMemoTodoReminder(memoTodo.id);
        reminder = new Reminder();
        reminder.ownerId = memoTodo.id;
        reminder.type = 0;
        // Uses the text now in the editor even if unsaved, falling back to the stored content when
        // blank.
        reminder.title = getTodoContent();
        reminder.content = "秒记待办提醒";
        reminder.priDay = priDay;
        reminder.hour = hour;
        reminder.minite = minite;
        reminder.status = 0;
        DBManager.getInstance().insertReminder(reminder);
        addCalendarEvent();
        updateRemindView();
    }

    private void addCalendarEvent() {
        CalendarReminderUtils.addCalendarEvent(this, reminder.title, reminder.content,
                CalendarReminderUtils.getStartTime(memoTodo, reminder), reminder.priDay,
                CalendarReminderUtils.getFreq(memoTodo.repeatRule));
    }

    private String getTodoContent() {
        String content = etTodoContent.getText().toString().trim();
        // A blank or whitespace-only field falls back to the stored content, so clearing the field
        // keeps the previous text.
        return TextUtils.isEmpty(content) ? memoTodo.content : content;
    }

    private void save() {
        // Read before the update below; afterwards the database would hold the new rule and the
        // comparison could never see a change.
        String oldRule = DBManager.getInstance().getMemoTodo(memoTodo.id).repeatRule;
        memoTodo.content = getTodoContent();
        memoTodo.updateDate = StringUtil.converToString(new Date());
        DBManager.getInstance().getDaoSession().getMemoTodoDao().update(memoTodo);
        // 内容或重复规则变化时重建日历事件(事件按标题查找)
        if (reminder != null && reminder.status == 0
                && (!memoTodo.content.equals(reminder.title) || !TextUtils.equals(oldRule, memoTodo.repeatRule))) {
            // The old event is deleted by reminder.title before it is replaced with the new
            // content; paused reminders (status 1) are left alone.
            CalendarReminderUtils.deleteCalendarEvent(this, reminder.title);
            reminder.title = memoTodo.content;
            DBManager.getInstance().updateReminder(reminder);
            addCalendarEvent();
        }
        // Posted on every save, whether or not anything changed.
        EventBus.getDefault().post(new EventMemoTodoDetailChange());
    }

    private void confirmDelete() {
        // Permission is asked before the confirm dialog; if refused, nothing happens.
        PermissionUtils.grandCalendarPermission(mActivity, new PermissionUtils.OnPermissionGrandListener() {
            @Override
            public void success() {
                new MaterialDialog.Builder(mActivity)
                        .title("删除")
                        .content("确定要删除该待办？")
                        .positiveText("确定")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                DBManager.getInstance().deleteMemoTodo(memoTodo.id);
                                EventBus.getDefault().post(new EventMemoTodoDetailChange());
                                EventBus.getDefault().post(new EventSizeChange(1));
                                finish();
                            }
                        })
                        .show();
            }

            @Override
            public void fail() {
            }
        });
    }

    private void updateGroupView() {
        // With no list found the row keeps its layout defaults.
        if (memoTodoGroup != null) {
            tvGroupTitle.setText(memoTodoGroup.content);
            ivDot.setImageDrawable(TextDrawable.builder().buildRound("", Color.parseColor(memoTodoGroup.color)));
        }
    }

    private void updateRepeatView() {
        if (memoTodo.repeatType == 1) {
            tvRepeat.setText(TodoUtils.getShotRuleTips(repeatRule, this));
        } else {
            tvRepeat.setText("无重复");
        }
    }

    private void updateRemindView() {
        if (reminder == null) {
            tvRemind.setText("无提醒");
        } else {
            // Example: priDay 2, hour 8, minite 5 shows 提前2天 08:05; status 1 adds 已暂停.
            tvRemind.setText((reminder.priDay == 0 ? "当天 " : "提前" + reminder.priDay + "天 ")
                    + String.format("%02d:%02d", reminder.hour, reminder.minite)
                    + (reminder.status == 1 ? "(已暂停)" : ""));
        }
    }

    /**
     * 不重复的待办给出默认规则：今天的星期、日期
     */
    private void resetRepeatRule() {
        repeatRule = new RepeatRule();
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers Sunday 1 to Saturday 7, while the rule uses Monday 0 to Sunday 6, so
        // Monday 2 becomes 0 and Sunday 1 becomes 6.
        int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
        repeatRule.weekCheckList = new ArrayList<>();
        repeatRule.weekCheckList.add(weekDay == 1 ? 6 : weekDay - 2);
        repeatRule.monthCheckList = new ArrayList<>();
        // Days of the month are stored from 0: the 15th becomes 14.
        repeatRule.monthCheckList.add(calendar.get(Calendar.DAY_OF_MONTH) - 1);
        repeatRule.startDate = StringUtil.converToString(new Date(), TodoUtils.FORMATE_DATE);
        repeatRule.endDate = StringUtil.converToString(new Date(), TodoUtils.FORMATE_DATE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_todo_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow goes through onBackPressed so edits are saved the same way as with the
            // back key.
            onBackPressed();
            return true;
        } else if (id == R.id.action_delete) {
            confirmDelete();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        KeyBoardUtils.hideInputMethod(this);
        // Saving happens before super, which closes the screen.
        save();
        super.onBackPressed();
    }
}
