package com.veltatra.manager.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltatra.manager.App;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.ui.activity.HomeActivity;
import com.veltatra.manager.ui.activity.SplashActivity;

/**
 * 扫描按键的广播，打开扫码页
 */
public class ScanReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity lastActivity = ActivityManager.getInstance().getLastActivity();
        // Signed in, every screen but the splash lies above HomeActivity, so it is alive: bring it
        // forward and its onResume opens the scanner.
        if (lastActivity != null && App.getInstance().isLogined() && !(lastActivity instanceof SplashActivity)) {
            App.getInstance().needOpenScan = true;
            context.startActivity(new Intent(context, HomeActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            // The splash resets needOpenScan, so the request travels in the bundle it forwards to
            // HomeActivity.
            Bundle bundle = new Bundle();
            bundle.putBoolean("NEED_OPEN_SCAN", true);
            context.startActivity(new Intent(context, SplashActivity.class)
                    .putExtra("EXTRA_BUNDLE", bundle)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
