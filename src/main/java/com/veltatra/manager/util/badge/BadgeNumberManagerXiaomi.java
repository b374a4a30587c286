/*
 * Shows the badge count by posting one notification whose number is the count, and additionally
 * tries to pass the count through a platform-specific extraNotification object found by
 * reflection. The NotificationManager is fetched lazily on the first setBadgeNumber call, which on
 * Android O and later also registers a channel with badges enabled. Every update replaces the same
 * notification id, and clearBadgeNumber cancels it, doing nothing before the first set.
 */
package com.veltatra.manager.util.badge;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.veltatra.manager.R;
import com.veltatra.manager.ui.activity.SplashActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class BadgeNumberManagerXiaomi {

    /**
     * Fixed id, so each notify replaces the previous notification and cancel removes it.
     */
    private static int notificationId = 1;
    /**
     * Static cache, null until the first setBadgeNumber; clearBadgeNumber checks it so clearing
     * first is a no-op.
     */
    private static NotificationManager notificationManager;

    public static void setBadgeNumber(final Context context, final int badgeNumber) {
        // Only the first call fetches the manager and creates the channel, whose id is the package
        // name.
        if (notificationManager == null) {
            String channelId = context.getPackageName();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId, "badge", NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(true);
                channel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent notificationIntent = new Intent(context, SplashActivity.class);//点击后打开的哪个页面(就是打开产生角标的app)
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // The count goes into the text and setNumber, e.g. 5 gives "您有5条待办" with number 5;
        // setChannelId points it at the channel registered above.
        Notification notification = new NotificationCompat.Builder(context, "badge")
                .setContentTitle("待办")
                .setContentText("您有" + badgeNumber + "条待办")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setChannelId(context.getPackageName())
                .setNumber(badgeNumber)//角标相关
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)//角标相关
                .build();
        // Reads the notification's declared field extraNotification and calls its
        // setMessageCount(int) with the count. Any exception, such as the field or method being
        // absent or access being refused, is caught and printed, and the notification still goes
        // out with setNumber alone.
        try {
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, badgeNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Posted whether or not the reflective call succeeded.
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Returns silently until setBadgeNumber has fetched the manager in this process.
     */
    public static void clearBadgeNumber(Context context) {
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(notificationId);
    }
}
