package com.mibenia.duang.ui.time;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mibenia.duang.BaseActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.MemoTodoRecord;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.time.EventTiming;
import com.mibenia.duang.event.time.EventTimingMusic;
import com.mibenia.duang.event.time.EventTimingMusicChange;
import com.mibenia.duang.event.time.EventTimingStauts;
import com.mibenia.duang.event.time.EventTomatoSetting;
import com.mibenia.duang.service.TimingService;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.StringUtil;
import com.mibenia.duang.util.ToastUtils;
import com.mibenia.duang.util.TodoUtils;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 计时：正计时(0)、倒计时(1)、番茄钟(2)，计时状态保存在PreferenceManager中，由TimingService计时
 */
public class TimingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TODO_ID = "todoId";
    private static final String IS_TIME_UP = "isTimeUp";
    private static final String[] TYPES = new String[]{"正计时", "倒计时", "番茄钟"};
    /**
     * Indexed by the position stored with setTimingBgMusic.
     */
    private static final String[] MUSICS = new String[]{"时钟滴答", "海浪", "夏夜"};

    private TextView tvStatus;
    private TextView tvTiming;
    private ImageView ivStart;
    private ImageView ivMusic;
    private ImageView ivTomato;
    private MemoTodo memoTodo;
    /**
     * Kept so onTimeUp can tell whether a time-up dialog is already on screen.
     */
    private MaterialDialog timeUpDialog;

    /**
     * @param isTimeUp 倒计时结束时由TimingService打开
     */
    public static void start(Context context, long todoId, boolean isTimeUp) {
        Intent intent = new Intent(context, TimingActivity.class);
        intent.putExtra(TODO_ID, todoId);
        intent.putExtra(IS_TIME_UP, isTimeUp);
        // SINGLE_TOP delivers a launch to onNewIntent when this screen is already on top instead
        // of creating a second instance; NEW_TASK is required by Android when starting an activity
        // from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timing);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("计时");
        }
        memoTodo = DBManager.getInstance().getMemoTodo(getIntent().getLongExtra(TODO_ID, -1L));
        if (memoTodo == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_todo_content)).setText(memoTodo.content);
        tvStatus = findViewById(R.id.tv_status);
        tvTiming = findViewById(R.id.tv_timing);
        ivStart = findViewById(R.id.iv_start);
        ivMusic = findViewById(R.id.iv_music);
        ivTomato = findViewById(R.id.iv_tomato);
        tvStatus.setOnClickListener(this);
        ivStart.setOnClickListener(this);
        ivMusic.setOnClickListener(this);
        ivTomato.setOnClickListener(this);
        findViewById(R.id.iv_ok).setOnClickListener(this);
        findViewById(R.id.iv_music_bg).setOnClickListener(this);
        EventBus.getDefault().register(this);

        // 恢复未结束的计时
        if (isTiming()) {
            TimingService.start(this);
        }
        updateView();
        if (getIntent().getBooleanExtra(IS_TIME_UP, false)) {
            onTimeUp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached through SINGLE_TOP when the screen is already open.
        if (intent.getBooleanExtra(IS_TIME_UP, false)) {
            onTimeUp();
        }
    }

    private boolean isTiming() {
        return pm.getTimingInvestId() == memoTodo.id;
    }

    /**
     * 已计时秒数：之前各段之和 + 当前这段(暂停时timingTime为0)
     */
    private long getTimedSeconds() {
        // Example: TimedTime 120 and a segment started 90.6 s ago give 120 + 90 = 210; the
        // division drops partial seconds.
        long seconds = pm.getTimedTime();
        long timingTime = pm.getTimingTime();
        if (timingTime > 0) {
            seconds += (System.currentTimeMillis() - timingTime) / 1000;
        }
        return seconds;
    }

    private void updateView() {
        int type = pm.getTimingType();
        String status = TYPES[type];
        // Tomato mode adds the phase: status 0 is work and shows the session number, any other
        // status is rest.
        if (type == 2) {
            status += pm.getTomatoCurrentStatus() == 0 ? " · 第" + pm.getTomatoCurrentSession() + "个番茄" : " · 休息";
        }
        tvStatus.setText(status);
        // When not timing, elapsed is zero, so countdown and tomato modes display their full
        // length.
        long seconds = isTiming() ? getTimedSeconds() : 0;
        if (type != 0) {
            // Countdown and tomato show remaining time clamped at zero: a 1500 s length with 1510
            // s elapsed shows 0, not a negative value.
            seconds = Math.max(0, TimingHelper.getCountDownTime(this) - seconds);
        }
        tvTiming.setText(DateHelper.getFormatTime(seconds));
        boolean running = isTiming() && pm.getTimingStauts(0) == 0;
        ivStart.setImageResource(running ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        ivMusic.setImageResource(pm.getTimingMusic() ? android.R.drawable.ic_lock_silent_mode_off : android.R.drawable.ic_lock_silent_mode);
        ivTomato.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_status) {
            // Switching mode mid-run is refused because the displayed time and the saved record
            // both depend on the mode.
            if (isTiming()) {
                ToastUtils.showToast(this, "计时中不能切换计时方式");
            } else {
                showTypeDialog();
            }
        } else if (id == R.id.iv_start) {
            if (!isTiming()) {
                startTiming();
            } else if (pm.getTimingStauts(0) == 0) {
                pauseTiming();
            } else {
                resumeTiming();
            }
        } else if (id == R.id.iv_ok) {
            if (isTiming()) {
                confirmStop();
            } else {
                finish();
            }
        } else if (id == R.id.iv_music) {
            // Toggles sound and notifies listeners; which track plays is chosen separately in
            // showMusicDialog.
            pm.setTimingMusic(!pm.getTimingMusic());
            EventBus.getDefault().post(new EventTimingMusic());
            updateView();
        } else if (id == R.id.iv_music_bg) {
            showMusicDialog();
        } else if (id == R.id.iv_tomato) {
            TomatoSettingActivity.start(this);
        }
    }

    private void startTiming() {
        pm.setTimingInvestId(memoTodo.id);
        pm.setTimedTime(0);
        pm.setTimingTime(System.currentTimeMillis());
        pm.setTimingStatus(0);
        pm.setTomatoCurrentStatus(0);
        pm.setTomatoCurrentSession(1);
        TimingHelper.addTimingStartDate(pm);
        // The service is started only after every timing value has been written.
        TimingService.start(this);
        updateView();
    }

    private void pauseTiming() {
        // The running segment is folded into TimedTime before TimingTime is zeroed; in the other
        // order getTimedSeconds would no longer see the segment and its seconds would be lost.
        pm.setTimedTime(getTimedSeconds());
        pm.setTimingTime(0);
        pm.setTimingStatus(2);
        TimingHelper.addTimingEndDate(pm);
        EventBus.getDefault().post(new EventTimingStauts());
        updateView();
    }

    private void resumeTiming() {
        // A new segment starts now while TimedTime keeps the paused total, so time spent paused is
        // not counted.
        pm.setTimingTime(System.currentTimeMillis());
        pm.setTimingStatus(0);
        TimingHelper.addTimingStartDate(pm);
        TimingService.start(this);
        EventBus.getDefault().post(new EventTimingStauts());
        updateView();
    }

    /**
     * 结束计时：保存记录，停止服务，清除计时状态
     */
    private void stopTiming() {
        // saveRecord must run first because it reads the elapsed time and tomato phase that the
        // following lines reset.
        saveRecord();
        TimingHelper.addTimingEndDate(pm);
        pm.setTimingStatus(1);
        EventBus.getDefault().post(new EventTimingStauts());
        pm.setTimingInvestId(-1);
        pm.setTimingTime(0);
        pm.setTimedTime(0);
        pm.setTimingStartDate("");
        pm.setTimingEndDate("");
        pm.setTomatoCurrentStatus(0);
        pm.setTomatoCurrentSession(1);
        updateView();
    }

    /**
     * 以分钟记录本次计时，番茄钟的休息不记录
     */
    private void saveRecord() {
        int type = pm.getTimingType();
        // Rest phases are not work time, so nothing is saved for them.
        if (type == 2 && pm.getTomatoCurrentStatus() == 1) {
            return;
        }
        long seconds = getTimedSeconds();
        if (type != 0) {
            // Countdown and tomato time is capped at the set length so time after it ran out is
            // not recorded: 1530 s elapsed against 1500 s stores 1500 s.
            seconds = Math.min(seconds, TimingHelper.getCountDownTime(this));
        }
        // Whole minutes, rounded down: 1500 s gives 25, while 59 s gives 0 and is rejected below.
        int minites = (int) (seconds / 60);
        if (minites < 1) {
            ToastUtils.showToast(this, "计时不足1分钟，不做记录");
            return;
        }
        MemoTodoRecord record = new MemoTodoRecord();
        record.todoId = memoTodo.id;
        record.content = memoTodo.content;
        record.minites = minites;
        record.excuteDate = TodoUtils.getDateString(new Date());
        record.createDate = StringUtil.converToString(new Date());
        DBManager.getInstance().insertTodoRecord(record);
        ToastUtils.showToast(this, "已记录" + minites + "分钟");
    }

    /**
     * 番茄钟：工作 → 休息(第N个番茄后长休息) → 下一个番茄
     */
    private void nextTomato() {
        // Work (status 0) moves to rest keeping its session number; rest moves to work and
        // advances the session.
        if (pm.getTomatoCurrentStatus() == 0) {
            pm.setTomatoCurrentStatus(1);
        } else {
            int session = pm.getTomatoCurrentSession();
            pm.setTomatoCurrentStatus(0);
            // The count wraps after the configured number of sessions: with a limit of 4, the rest
            // after session 4 leads to session 1.
            pm.setTomatoCurrentSession(session >= pm.getTomatoWorkSettionsUntilBigBreak() ? 1 : session + 1);
        }
        // Each phase starts its own segment from zero and runs at once, which is why callers save
        // the finished phase before calling this.
        pm.setTimedTime(0);
        pm.setTimingTime(System.currentTimeMillis());
        pm.setTimingStatus(0);
        EventBus.getDefault().post(new EventTimingStauts());
        updateView();
    }

    private void onTimeUp() {
        int type = pm.getTimingType();
        if (!isTiming() || type == 0 || pm.getTimingStauts(0) != 0
                || (timeUpDialog != null && timeUpDialog.isShowing())) {
            return;
        }
        // Not cancelable, so the timer waits at its end until a button is chosen.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title("时间到").cancelable(false);
        if (type == 1) {
            builder.content(memoTodo.content).positiveText("完成");
        } else if (pm.getTomatoCurrentStatus() == 0) {
            builder.content("完成一个番茄，休息一下吧").positiveText("开始休息").negativeText("结束");
        } else {
            builder.content("休息结束").positiveText("开始工作").negativeText("结束");
        }
        timeUpDialog = builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // A finished countdown ends the timing, which also saves; tomato saves the
                // finished phase before nextTomato clears the elapsed time, and saveRecord skips
                // rest phases itself.
                if (pm.getTimingType() == 1) {
                    stopTiming();
                } else {
                    saveRecord();
                    nextTomato();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Ending from a tomato dialog also goes through stopTiming, which saves the
                // current phase if it is work.
                stopTiming();
            }
        }).show();
    }

    private void confirmStop() {
        new MaterialDialog.Builder(this)
                .title("结束计时")
                .content("确定要结束本次计时？")
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        stopTiming();
                    }
                })
                .show();
    }

    private void showTypeDialog() {
        new MaterialDialog.Builder(this)
                .title("计时方式")
                .items(TYPES)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // The list position is stored directly as the type; only countdown
                        // (position 1) prompts for a length.
                        pm.setTimingType(position);
                        if (position == 1) {
                            showCountDownDialog();
                        }
                        updateView();
                    }
                })
                .show();
    }

    private void showCountDownDialog() {
        new MaterialDialog.Builder(this)
                .title("倒计时时长(分钟)")
                .inputType(InputType.TYPE_CLASS_NUMBER)
                .inputRange(1, 3)
                .input("分钟", String.valueOf(pm.getTimingCountDownTime() / 60), new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        int minutes = Integer.parseInt(input.toString());
                        if (minutes < 1) {
                            ToastUtils.showToast(TimingActivity.this, "时长不能少于1分钟");
                        } else {
                            // Stored in seconds, so 25 minutes becomes 1500; the long factor keeps
                            // the product in long arithmetic.
                            pm.setTimingCountDownTime(minutes * 60L);
                            updateView();
                        }
                    }
                })
                .show();
    }

    private void showMusicDialog() {
        new MaterialDialog.Builder(this)
                .title("背景音")
                .items(MUSICS)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        // Stores the chosen track index and posts a change event; switching sound
                        // on or off is handled separately.
                        pm.setTimingBgMusic(position);
                        EventBus.getDefault().post(new EventTimingMusicChange());
                    }
                })
                .show();
    }

    /**
     * Runs on the main thread for each EventTiming, refreshing the clock and checking whether the
     * countdown or tomato phase has reached its length.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTiming event) {
        updateView();
        if (pm.getTimingType() != 0 && getTimedSeconds() >= TimingHelper.getCountDownTime(this)) {
            onTimeUp();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventTomatoSetting event) {
        updateView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
