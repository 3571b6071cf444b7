/*
 * Shows an incoming push message as a system notification that opens the app when tapped. A single
 * lazily created instance holds the NotificationManager. getInstance must be called before
 * showMiPushNotification. Each call replaces the shared static context used to build notifications
 * and intents, while the manager keeps the one from the first call.
 */
package com.mibenia.duang.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.mibenia.duang.R;
import com.mibenia.duang.SplashActivity;
import com.mibenia.duang.ui.main.TabMainActivity;

public class PushMsgHandlerHelper {
    private static final String PUSH_CHANNEL_ID = "push_message";
    private static PushMsgHandlerHelper instance;
    private static Context mContext;
    private NotificationManager mNotifMan = null;

    private PushMsgHandlerHelper() {
        //构建NotificationManager对象
        mNotifMan = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android 8.0 on, a notification is only shown on a channel that exists, and this
        // channel id must match the one given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotifMan.createNotificationChannel(new NotificationChannel(PUSH_CHANNEL_ID,
                    mContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static PushMsgHandlerHelper getInstance(Context context) {
        mContext = context;
        if (instance == null) {
            instance = new PushMsgHandlerHelper();
        }
        return instance;
    }

    public void showMiPushNotification(MiPushMessageInfo miPushMessageInfo, boolean hasLaunched) {
        String pushTitle = miPushMessageInfo.pushTitle;
        // An empty or null title falls back to the app name.
        Notification notification = new NotificationCompat.Builder(mContext, PUSH_CHANNEL_ID)
                .setContentTitle(TextUtils.isEmpty(pushTitle) ? mContext.getString(R.string.app_name) : pushTitle)
                .setContentText(miPushMessageInfo.pushDesc)
                .setTicker(miPushMessageInfo.pushDesc)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_app_icon))
                .setSmallIcon(R.drawable.ic_app_icon)
                .setWhen(System.currentTimeMillis())//什么时候通知用户
                .build();
        Intent intent;
        if (hasLaunched) {
            intent = new Intent(mContext, TabMainActivity.class);
        } else {
            intent = new Intent(mContext, SplashActivity.class);
        }
        //app已启动时打开主页面，否则打开启动页
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK above is needed to start an activity from a non-activity context, and CLEAR_TOP
        // finishes any activities above an existing instance of the target. The extras mark the
        // launch as coming from this push and carry the message.
        intent.putExtra("from_mipush", true);
        intent.putExtra("push_message_info", miPushMessageInfo);

        // The notification's hash serves as both the request code and the notification id, so
        // messages with different hashes get separate PendingIntents and do not replace each
        // other. FLAG_IMMUTABLE is required on newer Android versions.
        notification.contentIntent = PendingIntent.getActivity(mContext, notification.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int id = notification.hashCode();
        mNotifMan.notify(id, notification);
    }

}
