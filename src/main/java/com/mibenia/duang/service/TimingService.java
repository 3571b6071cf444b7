/*
 * Keeps a timer for one stored to-do running in a foreground service, with the timer's state kept
 * in PreferenceManager values rather than in fields. onCreate reads the task id and, when one is
 * set, loads the MemoTodo and starts a thread that sends a message to TimingHandler every second.
 * The handler runs on the main looper and recomputes the elapsed seconds from the stored start
 * time plus the seconds already timed. It then refreshes the ongoing notification and posts
 * EventTiming on EventBus. For timing types 1 and 2 it counts down, and on reaching the end it
 * rings the default alarm and opens a screen. Background music and pause, resume and stop are
 * driven by EventBus events that re-read preferences and toggle the shared isStop flag.
 */
package com.mibenia.duang.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.mibenia.duang.MainActivity;
import com.mibenia.duang.R;
import com.mibenia.duang.db.MemoTodo;
import com.mibenia.duang.db.dbhelper.DBManager;
import com.mibenia.duang.event.time.EventTiming;
import com.mibenia.duang.event.time.EventTimingMusic;
import com.mibenia.duang.event.time.EventTimingMusicChange;
import com.mibenia.duang.event.time.EventTimingStauts;
import com.mibenia.duang.manager.PreferenceManager;
import com.mibenia.duang.ui.main.TabMainActivity;
import com.mibenia.duang.ui.time.TimingActivity;
import com.mibenia.duang.ui.time.TimingHelper;
import com.mibenia.duang.util.AppUtils;
import com.mibenia.duang.util.DateHelper;
import com.mibenia.duang.util.Logger;
import com.mibenia.duang.util.notification.NotificationUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类名称：TimingService <br/>
 * 类描述： 计时服务<br/>
 */

public class TimingService extends Service {

    public static final String NAME = "com.mibenia.duang.service.TimingService";
    private static final int NOTIFY_ID = 20002;
    private MemoTodo memoTodo;
    private PreferenceManager pm;
    public static final String TAG = "TimingService";
    private MediaPlayer mediaPlayer;
    private TimingThread timingThread;
    private TimingHandler timingHandler;
    /**
     * Written by onTimingStatusChangeEvent and read by TimingHandler. Both run on the main thread,
     * so the two never race.
     */
    public boolean isStop = false;

    private MediaPlayer alarmMediaPlayer;
    private NotificationCompat.Builder builder;
    private NotificationUtils notificationUtils;


    public static void start(Context context) {
        if (!AppUtils.isServiceRunning(context, NAME)) {
            Intent intent = new Intent(context, TimingService.class);
            if (26 <= Build.VERSION.SDK_INT) {
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        }

    }

    @Override
    public void onCreate() {
        super.onCreate();
        pm = new PreferenceManager(this);
        // 1. 注册EventBus
        EventBus.getDefault().register(this);

        // An id of -1 means no task is being timed. In that case the service stops at once, no
        // thread is started, and memoTodo stays null.
        long timingInvestId = pm.getTimingInvestId();
        if (timingInvestId == -1) {
            stopSelf();
        } else {
            // 从本地获取数据
            memoTodo = DBManager.getInstance().getMemoTodo(Long.valueOf(timingInvestId));
            // 2. 开启线程计时
            timingHandler = new TimingHandler(this);

            timingThread = new TimingThread();
            // timingHandler is assigned first because the thread reads it on every loop.
            timingThread.start();

        }
        // 2. 播放音乐
        startPlayMusic();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The notification builder is created here, after onCreate has already started the thread,
        // which is why createNotification tolerates a null builder.
        notificationUtils = new NotificationUtils(this);
        builder = notificationUtils.getNotification("秒记记事", "正在计时中...");
        builder.setOnlyAlertOnce(true);

        Intent intent0 = new Intent(this, TabMainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(MainActivity.class);
        // Adds the Intent to the top of the stack
        stackBuilder.addNextIntent(intent0);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent intent1 = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(intent1);

        notificationUtils.getManager().notify(NOTIFY_ID, builder.build());

        startForeground(NOTIFY_ID, builder.build());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 根据设置 开始播放音乐
     */
    private void startPlayMusic() {
        // Music plays only while the stored status is 0 (running); 1 (stopped) and 2 (paused)
        // leave it silent.
        if (pm.getTimingStauts(0) != 0) {
            return;
        }

        if (pm.getTimingMusic()) {
            if (mediaPlayer == null) {
                int timingBgMusic = pm.getTimingBgMusic();
                // Track indexes 0, 1 and 2 map to raw resources; any other stored value falls back
                // to the same track as index 1.
                switch (timingBgMusic) {
                    case 0:
                        mediaPlayer = MediaPlayer.create(this, R.raw.tick);
                        break;
                    case 1:
                        mediaPlayer = MediaPlayer.create(this, R.raw.ocean);
                        break;
                    case 2:
                        mediaPlayer = MediaPlayer.create(this, R.raw.night);
                        break;
                    default:
                        mediaPlayer = MediaPlayer.create(this, R.raw.ocean);
                        break;
                }
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Restarting in onCompletion makes the track loop for as long as the player lives.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // 播放完成后重新开始，循环播放
                        mp.start();
                    }
                });

            }
            // Repeated calls, such as those from music events, do not restart a track that is
            // already playing.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.start();
            }
        }

    }

    /**
     * 停止播放音乐
     */
    private void stopPlayMusic() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // Only pauses, so the next startPlayMusic resumes the same player where it left off
            // instead of rebuilding it.
            mediaPlayer.pause();
        }

    }

    /**
     * The current player is released whether it is playing or paused, so startPlayMusic builds a
     * new one with the newly chosen track.
     */
    private void switchMusic() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        startPlayMusic();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (timingThread != null) {
            // The thread only sees the flag after its current one-second sleep, so one more tick
            // message can still be sent.
            timingThread.stopTask();
            timingThread = null;
        }
        stopPlayMusic();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        stopAlarm();

        // 注销EventBus
        EventBus.getDefault().unregister(this);
        // 停止常驻到通知栏的服务
        stopForeground(true);
        notificationUtils.getManager().cancelAll();

        super.onDestroy();
    }

    static class TimingHandler extends Handler {

        WeakReference<TimingService> mService;
        private long lastSecond;

        public TimingHandler(TimingService service) {
            mService = new WeakReference<TimingService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TimingService timingService = mService.get();
            // Every tick reads fresh preference values, so changes made elsewhere take effect
            // within one second.
            PreferenceManager pm = new PreferenceManager(timingService);
            if (timingService.isStop) {
                // 如果停止了就不计时
                return;
            }
            long timingTime = pm.getTimingTime();
            // A start time of 0 means timing has not begun, so nothing is shown or posted.
            if (timingTime == 0) {
                // 未开始计时
                return;
            }
            // 1.获取已经计时了的时间，单位秒
            long timedTime = pm.getTimedTime();
            // 2.计时开始，随后的时间 + 之前的时间，总共已经计多少秒
            long timeNow = Calendar.getInstance().getTimeInMillis();
            // Elapsed time is recomputed from the wall clock rather than counted per tick. For
            // example, a stored start 30,500 ms ago plus 120 s timed earlier gives 30500/1000 +
            // 120 = 150 seconds.
            long timing = (timeNow - timingTime) / 1000 + timedTime;

            // 假如是计时器 ，到设置的时间 闹铃
            int timingType = pm.getTimingType();
            long currentSecond = 0;
            // Types 1 and 2 count down from TimingHelper's target; every other type counts up.
            if (timingType == 1 || timingType == 2) {
                // 显示倒计时
                long endTimed = TimingHelper.getCountDownTime(timingService);
                currentSecond = endTimed - timing;
                Log.e(TAG, "remainderTime:" + currentSecond);
                // 到设置的时间 闹铃
                boolean reachedEnd = currentSecond == 0 || (currentSecond < 0 && lastSecond > 0);
                lastSecond = currentSecond;
                if (reachedEnd) {
                    timingService.startAlarm();

                    long investId = pm.getTimingInvestId();
                    // The screen is opened only while a task id is stored; the alarm rings either
                    // way.
                    if (investId != -1L) {
                        if (pm.getIsMainActivityAlive()) {
                            // 如果MainActivity存活，就开启TimingActivity
                            TimingActivity.start(timingService, investId, true);

                        } else {
                            // 不存活，就开启MainActivity
                            Intent intent = new Intent(timingService, TabMainActivity.class);
                            // NEW_TASK is required when starting an activity from a Service
                            // context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            timingService.startActivity(intent);
                        }
                    }
                }
            } else {
                // 正数
                currentSecond = timing;
                // The count-up path returns here and skips the negative-time handling below.
                timingService.createNotification(currentSecond);
                timingService.sendBroadcast(timing);
                return;
            }

            if (currentSecond >= 0) {
                timingService.createNotification(currentSecond);
                // 3.发通知  通知执行者计时
                timingService.sendBroadcast(timing);
            } else {
                // Past the end, the notification shows 0 and the event carries the full countdown
                // length instead of the elapsed time.
                timingService.createNotification(0);
                // 3.发通知  通知执行者 已经超出计时
                timingService.sendBroadcast(TimingHelper.getCountDownTime(timingService));
            }

        }

    }


    /**
     * 用Thread做定时任务
     * <p>
     * 类名称：TimingThread <br/>
     * 类描述：用Thread做定时任务<br/>
     * <p>
     */
    class TimingThread extends Thread {
        // 是否停止
        private Boolean stop = false;

        // 定制退出接口
        public void stopTask() {
            this.stop = true;
        }

        @Override
        public void run() {
            super.run();
            while (!stop) {
                // The message carries no data; handleMessage works out everything from
                // preferences.
                Message message = timingHandler.obtainMessage();

                timingHandler.sendMessage(message);

                try {
                    // The one-second sleep only sets how often the display refreshes; timing drift
                    // does not build up because elapsed time comes from the clock.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }

    }

    /**
     * 发送通知 (常驻通知栏)
     *
     */
    private void createNotification(long time) {
        // Assumes memoTodo was loaded in onCreate, which happens only when the stored task id is
        // not -1.
        // 计时线程的首个tick可能早于onStartCommand建好通知
        if (builder == null) {
            return;
        }
        // The title shows the timed task's text and the body shows the formatted seconds; the
        // NOTIFY_ID entry is replaced on each tick.
        builder.setContentTitle(memoTodo.content);
        builder.setContentText(DateHelper.getFormatTime(time));

        notificationUtils.getManager().notify(NOTIFY_ID, builder.build());
    }


    /**
     * 定时通过EventBus发送计时事件 更改计时View
     *
     * @param timing 已计时的秒数
     */
    private void sendBroadcast(long timing) {
        // Despite its name, this sends no Android broadcast; only the EventTiming post below
        // reaches listeners.
        Logger.e("timingType", "sendBroadcast:" + timing);
        // 2.发布事件
        EventBus.getDefault().post(new EventTiming(timing));
    }

    /**
     * 4.接收EventBus事件 ，计时设置改变，播放音乐或停止播放
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMusic(EventTimingMusic musicEvent) {
        // The event itself carries no value; the stored music preference decides whether to play
        // or pause.
        if (pm.getTimingMusic()) {
            startPlayMusic();
        } else {
            stopPlayMusic();
        }

    }

    /**
     * 接收计时状态的改变,暂停，重新开始
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimingStatusChangeEvent(EventTimingStauts statusEvent) {
        // Status 0 resumes, 1 ends the session and 2 pauses. ThreadMode.MAIN runs this on the same
        // thread as the handler ticks.
        int TimingStauts = pm.getTimingStauts(0);
        Logger.e("timingType", "onTimingStatusChangeEvent2:" + TimingStauts);
        switch (TimingStauts) {
            case 0:
                // 继续 播放音乐  计时
                startPlayMusic();
                // Resuming also silences an alarm that is still ringing from a finished countdown.
                stopAlarm();
                isStop = false;
                break;
            case 1:

                // 停止播放音乐  结束计时
                stopPlayMusic();
                isStop = true;
                // stopSelf leads to onDestroy, which stops the thread, releases both players and
                // removes the notification.
                stopSelf();

                break;
            case 2:
                // 暂停 停止播放音乐 暂停计时
                stopPlayMusic();
                isStop = true;
                // The thread keeps running while paused; its ticks return early while isStop is
                // true.
                break;
            default:
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimingMusicChange(EventTimingMusicChange event) {
        // A track change releases the current player so the newly stored track is loaded.
        switchMusic();
    }


    /**
     * Pauses the background music and releases any earlier alarm player, so only one alarm rings.
     * It then loops the default alarm ringtone until stopAlarm releases it. MediaPlayer.create
     * returns null when the ringtone cannot be opened, in which case nothing plays.
     */
    private void startAlarm() {

        // 停止播放白噪音
        stopPlayMusic();
        stopAlarm();

        alarmMediaPlayer = MediaPlayer.create(this, getSystemDefultRingtoneUri());
        if (alarmMediaPlayer != null) {
            alarmMediaPlayer.setLooping(true);
            try {
                alarmMediaPlayer.prepare();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            alarmMediaPlayer.start();
        }
    }

    private void stopAlarm() {
        if (alarmMediaPlayer != null) {
            alarmMediaPlayer.release();
            alarmMediaPlayer = null;
        }
    }

    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
    }

}
