package com.veltatra.manager.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.ContextCompat;

import com.veltatra.manager.App;

public class DeviceUtil {

    /**
     * 拨打电话: 有拨号权限时直接拨出, 否则打开拨号界面
     */
    public static void callPhone(Context context, String phoneNum) {
        boolean canCall = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
        Intent intent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNum));
        context.startActivity(intent);
    }

    /**
     * 清除本应用(packageName)的所有数据, 清除后系统结束本应用.
     * The public API can only clear the calling app, which is the package the caller passes.
     */
    public static void clearAppUserData(String packageName) {
        ActivityManager activityManager = (ActivityManager) App.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.clearApplicationUserData();
    }
}
