/*
 * Shows a single warning 15 minutes before a rest period ends. start() passes the end time as a
 * string extra, and onStartCommand turns it into the hint time. By then onCreate has already
 * registered the EventBus subscriber and the ACTION_TIME_TICK receiver. Each DateTimeChanedEvent
 * compares its time with the stored one. The first event at or past that time shows a dialog,
 * starts vibration and sound, and stops the service.
 */
package com.veltatra.manager.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.vondear.rxtool.RxDataTool;
import com.vondear.rxtool.RxTimeTool;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.event.DateTimeChanedEvent;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.receiver.DateTimeChangedReceiver;
import com.veltatra.manager.util.SystemUtil;
import com.veltatra.manager.weigit.CommMessageDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 外休提前15分钟提醒
 */
public class RestEndHintService extends Service {
    private static final String TAG = "RestEndHintService";
    private static final String EXTRA_KEY_END_TIME = "EXTRA_KEY_END_TIME";
    //提前提示的时间(毫秒)
    private static final long REST_END_ADVANCE_TIME = 1000 * 60 * 15;
    private DateTimeChangedReceiver mDateTimeChangedReceiver;
    /**
     * Epoch milliseconds at which to warn. It stays 0 until a non-empty end time arrives, and a
     * later start with a new time overwrites it.
     */
    private long mRestEndHintTime;

    public static void start(String endTime) {
        App.getInstance().startService(new Intent(App.getInstance(), RestEndHintService.class)
                .putExtra(EXTRA_KEY_END_TIME, endTime));
    }

    public static void stop() {
        App.getInstance().stopService(new Intent(App.getInstance(), RestEndHintService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        mDateTimeChangedReceiver = new DateTimeChangedReceiver();
        registerReceiver(mDateTimeChangedReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        String time = intent != null ? intent.getStringExtra(EXTRA_KEY_END_TIME) : null;
        if (!RxDataTool.isEmpty(time)) {
            // Example: an end time of 12:00 gives a hint time of 11:45, since 15 * 60 * 1000 =
            // 900,000 ms is subtracted. The one-argument parse uses RxTimeTool's default pattern,
            // so the caller's string has to match it.
            mRestEndHintTime = RxTimeTool.string2Milliseconds(time) - REST_END_ADVANCE_TIME;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (mDateTimeChangedReceiver != null) {
            unregisterReceiver(mDateTimeChangedReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(DateTimeChanedEvent event) {
        // No usable hint time (never set, or parsed to 0 or less) means there is nothing to wait
        // for, so the first tick ends the service.
        if (mRestEndHintTime <= 0) {
            stopSelf();
            return;
        }
        long currentTime = event.getCurrentTime();
        Log.e(TAG, "当前时间 = " + currentTime + "---休息时间 =" + mRestEndHintTime);
        // The test is >=, so a tick that arrives late, even after the rest has ended, still fires
        // the warning.
        if (currentTime >= mRestEndHintTime) {
            Log.e(TAG, "到达休息提示时间");
            Activity lastActivity = ActivityManager.getInstance().getLastActivity();
            if (lastActivity != null) {
                new CommMessageDialog(lastActivity)
                        .setTitle("休息即将结束")
                        .setMessage("休息时间还剩15分钟")
                        .setCancel(false)
                        .setOnPositiveClickListener(() -> {
                            SystemUtil.closeVibrate();
                            SystemUtil.stopDefaultMediaPlayer();
                        })
                        .show();
            }
            SystemUtil.playVibrate(App.getInstance(), false);
            SystemUtil.startDefaultMediaPlayer(App.getInstance());
            // Stopping here makes the warning fire at most once per run of the service.
            stopSelf();
        }
    }
}
