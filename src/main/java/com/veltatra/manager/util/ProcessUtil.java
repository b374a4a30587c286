/*
 * Answers two questions from the platform managers: whether one fixed package is installed, and
 * whether a service with a given full class name is running. Both methods keep no state and work
 * with any Context.
 */
package com.veltatra.manager.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * 应用和服务的运行状态
 */
public class ProcessUtil {
    /**
     * 应用商店的包名
     */
    private static final String APP_STORE_PACKAGE = "com.veltatra.appmanage";

    /**
     * 是否安装了应用商店
     */
    public static boolean hasInstallAppStoreApp(Context context) {
        try {
            // Flag 0 asks for no extra package details. The call only shows that the package
            // exists, because a missing package throws NameNotFoundException, which gives false.
            context.getPackageManager().getPackageInfo(APP_STORE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 服务是否在运行, className: 服务的完整类名
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE puts no limit on the list. On newer Android versions the platform
        // reports only this app's own services here.
        List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) return false;
        for (ActivityManager.RunningServiceInfo info : services) {
            // The name is compared exactly against each running service's full class name, so
            // className must not be null.
            if (className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
