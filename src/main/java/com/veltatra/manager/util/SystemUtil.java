/*
 * Holds three platform helpers: this app's own PackageInfo, a vibration pattern, and the default
 * notification sound played in a loop. The vibrator and the media player are kept in static
 * fields, so a later close or stop call can end what a start call began. Because those fields are
 * shared across the process, a second start replaces the handle from the first.
 */
package com.veltatra.manager.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * 版本信息, 震动和提示音
 */
public class SystemUtil {
    private static Vibrator sVibrator;
    private static MediaPlayer sMediaPlayer;

    /**
     * 本应用的版本信息
     */
    public static PackageInfo getAppPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Callers get null instead of an exception, so they must handle null.
            return null;
        }
    }

    /**
     * 震动, isRepeat: 是否一直重复, 直到 closeVibrate
     */
    public static void playVibrate(Context context, boolean isRepeat) {
        sVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (sVibrator == null) return;
        // The pattern is wait 500 ms, vibrate 1000 ms, wait 500 ms, vibrate 1000 ms. A repeat
        // index of 0 restarts the pattern from the beginning until cancel; -1 plays it once.
        long[] pattern = {500, 1000, 500, 1000};
        sVibrator.vibrate(pattern, isRepeat ? 0 : -1);
    }

    public static void closeVibrate() {
        if (sVibrator != null) {
            sVibrator.cancel();
            sVibrator = null;
        }
    }

    /**
     * 循环播放系统默认通知音, 直到 stopDefaultMediaPlayer
     */
    public static void startDefaultMediaPlayer(Context context) {
        // A player that is already looping is stopped and released first, so it is not lost when
        // the field is overwritten.
        stopDefaultMediaPlayer();
        sMediaPlayer = MediaPlayer.create(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        // create gives null when the sound can't be opened
        if (sMediaPlayer == null) return;
        sMediaPlayer.setLooping(true);
        sMediaPlayer.start();
    }

    public static void stopDefaultMediaPlayer() {
        if (sMediaPlayer != null) {
            sMediaPlayer.stop();
            sMediaPlayer.release();
            sMediaPlayer = null;
        }
    }
}
