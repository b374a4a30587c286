/*
 * Shows the badge count by posting one notification that carries the count as its number,
 * replacing it on each update and cancelling it to clear. The NotificationManager is fetched
 * lazily on the first setBadgeNumber call, which on Android O and later also registers a channel
 * with badges enabled. clearBadgeNumber does nothing until that first set has run in the process.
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
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.veltatra.manager.R;
import com.veltatra.manager.ui.activity.SplashActivity;

public class BadgeNumberManagerG63 {

    /**
     * A single fixed id, so each notify replaces the earlier notification instead of adding one,
     * and cancel removes that same one.
     */
    private static int notificationId = 1;
    /**
     * Static cache, null until the first setBadgeNumber; clearBadgeNumber tests it to stay a no-op
     * before then.
     */
    private static NotificationManager notificationManager;

    public static void setBadgeNumber(final Context context, final int badgeNumber) {
        // Only the first call fetches the manager and creates the channel; later calls reuse both.
        // The channel id is the package name.
        if (notificationManager == null) {
            String channelId = context.getPackageName();
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Minimum importance keeps the notification quiet, and setShowBadge(true) allows
                // launcher badges for this channel.
                NotificationChannel channel = new NotificationChannel(channelId, "badge", NotificationManager.IMPORTANCE_MIN);
                channel.setShowBadge(true);
                channel.setLightColor(Color.RED);
                notificationManager.createNotificationChannel(channel);
            }
        }
        Intent notificationIntent = new Intent(context, SplashActivity.class);//点击后打开的哪个页面(就是打开产生角标的app)
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        // The count appears both in the text and in setNumber, e.g. 3 gives "您有3条待办" and number 3;
        // setChannelId sets the channel to the package name, the id registered above.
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
        notificationManager.notify(notificationId, notification);
        Log.d("notificationManager====", "notify");
    }

    /**
     * Returns silently if setBadgeNumber has never run in this process, because no manager has
     * been fetched yet.
     */
    public static void clearBadgeNumber(Context context) {
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(notificationId);
    }
}
