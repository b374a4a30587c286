package com.veltatra.manager.util;

import android.os.SystemClock;

/**
 * 防止快速重复点击
 */
public class ClickUtil {
    private static final long DEFAULT_INTERVAL = 1000L;
    /**
     * Time of the last click let through; 0 until the first one.
     */
    private static long sLastClickTime = 0;

    public static boolean isFastClick() {
        return isFastClick(DEFAULT_INTERVAL);
    }

    /**
     * True when the last click let through was less than ms ago; such a click is ignored and does
     * not restart the interval.
     */
    public static boolean isFastClick(long ms) {
        long now = SystemClock.elapsedRealtime();
        if (sLastClickTime > 0 && now - sLastClickTime < ms) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }
}
