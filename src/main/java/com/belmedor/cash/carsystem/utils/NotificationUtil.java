/*
 * Posts and clears system notifications. addNotificaction builds a notification with the app icon,
 * title, text, a vibration pattern and a bundled sound, then posts it under a random id. cancel
 * removes all of the app's notifications.
 */
package com.belmedor.cash.carsystem.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.belmedor.cash.carsystem.R;

import java.util.Random;

/**
 * 发送通知信息类
 */
public class NotificationUtil {

    /**
     * Vibration and sound are set on the fields of the built Notification, not through the
     * builder.
     */
    @SuppressLint("NewApi")
    public static void addNotificaction(Context context, String title, String content) {
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(R.mipmap.icon_logo);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker("闹铃提醒");
        builder.setOngoing(false);

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        //震动
        long[] vibrates = {0, 100, 200, 300};
        notification.vibrate = vibrates;
        //声音
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.remind);
        // A random id keeps each call from replacing the previous notification. Two calls that
        // draw the same int will overwrite each other.
        manager.notify(new Random().nextInt(), notification);
    }

    /**
     * cancelAll also removes app notifications that were not posted by addNotificaction.
     */
    public static void cancel(Context context) {
        //得到NotificationManager对象
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        //取消所有通知
        notificationManager.cancelAll();
    }
}
