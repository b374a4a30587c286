package com.veltatra.manager.util.badge;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.veltatra.manager.ui.activity.SplashActivity;

/**
 * Hands the count to the Huawei launcher's badge provider; launchers without it throw, which is
 * only logged.
 */
public class BadgeNumberManagerHuaWei {

    public static void setBadgeNumber(Context context, int badgeNumber) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            bundle.putString("class", SplashActivity.class.getName());//启动页，角标显示在它的图标上
            bundle.putInt("badgenumber", badgeNumber);
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
