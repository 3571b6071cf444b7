/*
 * Context wrapper that builds ongoing service notifications on one channel, creating that
 * low-importance channel in the constructor on Android O and later. The NotificationManager is
 * looked up lazily and cached, and the progress builder extends the basic one.
 */
package com.mibenia.duang.util.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.mibenia.duang.R;

/**
 * 服务用的常驻通知，O及以上先建通知渠道
 */
public class NotificationUtils extends ContextWrapper {

    public static final String CHANNEL_ID = "duang_service";
    public static final String CHANNEL_NAME = "秒记记事";

    private NotificationManager manager;

    public NotificationUtils(Context context) {
        super(context);
        // Channels exist only from API 26; notifications posted there with CHANNEL_ID rely on the
        // channel this constructor creates.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            getManager().createNotificationChannel(channel);
        }
    }

    public NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public NotificationCompat.Builder getNotification(String title, String content) {
        // The notification is ongoing, so the user cannot swipe it away.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(R.drawable.ic_app_icon)
                .setOngoing(true);
    }

    public NotificationCompat.Builder getNotificationProgress(String title, String content, int progress, PendingIntent intent) {
        // Max is fixed at 100, so progress is a percentage: 45 fills the bar 45%; false keeps it
        // determinate.
        return getNotification(title, content)
                .setProgress(100, progress, false)
                .setContentIntent(intent);
    }
}
