/*
 * Keeps a ScanReceiver registered for a custom broadcast action for as long as the service runs.
 * launch() starts it only when it is not already running, and START_STICKY asks the system to
 * recreate it after it is killed.
 */
package com.veltatra.manager.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.veltatra.manager.receiver.ScanReceiver;
import com.veltatra.manager.util.ProcessUtil;

public class ScanService extends Service {
    private static final String TAG = "ScanService";
    private ScanReceiver scanReceiver;

    public static void launch(Context context) {
        // The running check skips a redundant start command; onStartCommand ignores its intent
        // anyway.
        if (ProcessUtil.isServiceRunning(context, ScanService.class.getName())) {
            return;
        }
        context.startService(new Intent(context, ScanService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scanReceiver = new ScanReceiver();
        registerReceiver(scanReceiver, new IntentFilter("android.intent.action.USER.single_press"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is never read, so the null intent of a sticky restart does no harm here.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "==ScanService===onDestroy==");
        if (scanReceiver != null) {
            unregisterReceiver(scanReceiver);
            scanReceiver = null;
        }
        super.onDestroy();
    }
}
