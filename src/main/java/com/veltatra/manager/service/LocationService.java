/*
 * Records a location trace while the service is started. onCreate registers for EventBus, prepares
 * a single-shot AMap location client and asks the server for the location and upload intervals.
 * Once they arrive, mLocateRunnable takes one fix per location interval. Each successful fix is
 * written to today's trace log file and collected, and each full batch of getUploadListSize fixes
 * is posted to the server. Log lines also feed an optional notification holding the latest ten,
 * which ToggleLocationLogVisiableEvent shows or hides. onDestroy stops the loop and releases the
 * client.
 */
package com.veltatra.manager.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.google.gson.Gson;
import com.vondear.rxtool.RxTimeTool;
import com.veltatra.manager.App;
import com.veltatra.manager.AppConstant;
import com.veltatra.manager.Bean.event.ToggleLocationLogVisiableEvent;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.Bean.jsondata.DataGetLocationInterval;
import com.veltatra.manager.Bean.request.GetLocationIntervalParams;
import com.veltatra.manager.Bean.request.UploadLocationParams;
import com.veltatra.manager.R;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 轨迹服务：按服务器的间隔定位，攒够一批上传，并写入当天的轨迹日志
 */
public class LocationService extends Service {
    private static final String TAG = "LocationService";
    private static final String EXTRA_KEY_TRACE_ID = "EXTRA_KEY_TRACE_ID";
    private static final String EXTRA_KEY_IS_RESTART = "EXTRA_KEY_IS_RESTART";
    private static final String LOG_CHANNEL_ID = "location_log";
    private static final int LOG_NOTIFICATION_ID = 2;
    //通知里显示的日志行数
    private static final int LOG_LINES = 10;

    /**
     * Runs mLocateRunnable on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Fixes collected since the last upload; cleared as soon as a batch is copied for sending.
     */
    private final List<AMapLocation> mLocations = new ArrayList<>();
    /**
     * Holds at most LOG_LINES lines, oldest first.
     */
    private final LinkedList<String> mLogLines = new LinkedList<>();
    private AMapLocationClient mLocationClient;
    private DataGetLocationInterval mInterval;

    /**
     * Takes one position now and then again every location interval (seconds) until the service
     * is destroyed.
     */
    private final Runnable mLocateRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run asks for one fix; the listener stops the client again when the result
            // arrives.
            mLocationClient.startLocation();
            // mInterval is set before the first post, so it is not null here. For example, an
            // interval of 30 reschedules in 30000 ms; the 1000L makes the product a long.
            mHandler.postDelayed(this, mInterval.getLocationInterval() * 1000L);
        }
    };

    /**
     * isRestart only changes the log line onStartCommand writes: 继续轨迹 instead of 开始轨迹.
     */
    public static void start(String traceId, boolean isRestart) {
        App.getInstance().startService(new Intent(App.getInstance(), LocationService.class)
                .putExtra(EXTRA_KEY_TRACE_ID, traceId)
                .putExtra(EXTRA_KEY_IS_RESTART, isRestart));
    }

    public static void stop() {
        App.getInstance().stopService(new Intent(App.getInstance(), LocationService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers for ToggleLocationLogVisiableEvent; onDestroy unregisters.
        EventBus.getDefault().register(this);
        mLocationClient = new AMapLocationClient(App.getInstance());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true); // 单次定位，由mLocateRunnable按间隔再次发起
        option.setOnceLocationLatest(true);
        option.setNeedAddress(false);
        option.setLocationCacheEnable(false); // 禁止缓存
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(aMapLocation -> {
            // Stopped after every result, so the client stays idle until mLocateRunnable starts it
            // again.
            mLocationClient.stopLocation();
            // a failed fix (location off) has no position for the trace
            if (aMapLocation.getErrorCode() == 0) onLocation(aMapLocation);
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(LOG_CHANNEL_ID, "GPS轨迹", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        // No fix is taken until this reply arrives.
        getLocationInterval();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a sticky restart delivers a null intent
        if (intent != null) {
            writeTraceLog((intent.getBooleanExtra(EXTRA_KEY_IS_RESTART, false) ? "继续轨迹 " : "开始轨迹 ")
                    + intent.getStringExtra(EXTRA_KEY_TRACE_ID));
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Positions start only after the server's intervals arrive; without them the service stops, so
     * the next start asks again.
     */
    private void getLocationInterval() {
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(GetLocationIntervalParams.getGetLocationIntervalParams()));
        RetrofitClient.getInstance().postAsync(DataGetLocationInterval.class, HttpConfig.RequestUrl.getLocationInterval(), body)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<DataGetLocationInterval>() {
                    @Override
                    public void onSucessed(DataGetLocationInterval data) {
                        // the reply can arrive after stop
                        if (mLocationClient == null) return;
                        // Only a positive location interval starts the loop; any other reply stops
                        // the service, as a failed request does.
                        if (data != null && data.isSuccess() && data.getData() != null && data.getData().getLocationInterval() > 0) {
                            mInterval = data.getData();
                            // post rather than postDelayed, so the first fix is taken at once.
                            mHandler.post(mLocateRunnable);
                        } else {
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        Log.e(TAG, "获取定位间隔失败 " + e.getMessage());
                        stopSelf();
                    }
                }));
    }

    /**
     * Logs the position and collects it; a full batch (upload interval / location interval
     * positions) is sent at once and a new one begins.
     */
    private void onLocation(AMapLocation aMapLocation) {
        writeTraceLog(UploadLocationParams.UploadLocation.getUploadLocation(aMapLocation).getFriendlyString());
        mLocations.add(aMapLocation);
        // For example, with an upload list size of 5, the first four fixes only wait here and the
        // fifth sends all five. A size of 0 or less sends each fix alone.
        if (mLocations.size() < mInterval.getUploadListSize()) {
            return;
        }
        // The batch is copied, so clearing mLocations next does not empty the list being sent.
        UploadLocationParams params = UploadLocationParams.getUploadLocationParams(new ArrayList<>(mLocations));
        mLocations.clear();
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(params));
        RetrofitClient.getInstance().postAsync(BaseJsonData.class, HttpConfig.RequestUrl.uploadLocations(), body)
                .subscribe(RxUtils.getDefaultSubscriber(new RxCallBack<BaseJsonData>() {
                    @Override
                    public void onSucessed(BaseJsonData data) {
                        // A failed upload is only logged; its fixes are not kept for a retry.
                        Log.i(TAG, "上传轨迹 " + (data != null && data.isSuccess()));
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {
                        Log.e(TAG, "上传轨迹失败 " + e.getMessage());
                    }
                }));
    }

    /**
     * Appends a timed line to today's trace log, named yyyy-MM-dd in the account's trace log
     * folder, and to the lines the log notification shows.
     */
    private void writeTraceLog(String text) {
        // The line's timestamp and the file's date both come from the current clock, so a new day
        // starts a new file.
        String line = RxTimeTool.getCurrentDateTime("yyyy-MM-dd HH:mm:ss") + " " + text;
        File file = new File(AppConstant.SDCard.getUserTraceLogDir(App.getInstance().getAccount())
                + RxTimeTool.getCurrentDateTime("yyyy-MM-dd"));
        // Creates the folder on first use.
        file.getParentFile().mkdirs();
        // true appends to the day's file instead of overwriting it.
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(line + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        mLogLines.add(line);
        // For example, the eleventh line pushes out the first, so ten lines remain.
        if (mLogLines.size() > LOG_LINES) {
            mLogLines.removeFirst();
        }
        // Every new line refreshes the notification.
        showLocationLog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ToggleLocationLogVisiableEvent event) {
        showLocationLog();
    }

    /**
     * Shows the latest trace log lines in a notification while App.getLocationLogVisiable() is
     * true, and removes it otherwise.
     */
    private void showLocationLog() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (!App.getInstance().getLocationLogVisiable()) {
            notificationManager.cancel(LOG_NOTIFICATION_ID);
            return;
        }
        // The expanded text shows all kept lines; the collapsed text shows only the newest.
        String log = mLogLines.isEmpty() ? "暂无定位" : TextUtils.join("\n", mLogLines);
        // setOnlyAlertOnce lets the frequent updates replace the notification silently.
        notificationManager.notify(LOG_NOTIFICATION_ID, new NotificationCompat.Builder(this, LOG_CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle("GPS轨迹")
                .setContentText(mLogLines.isEmpty() ? log : mLogLines.getLast())
                .setStyle(new NotificationCompat.BigTextStyle().bigText(log))
                .setOnlyAlertOnce(true)
                .build());
    }

    @Override
    public void onDestroy() {
        // Removed before the client is destroyed, because a pending run would call startLocation
        // on the nulled client.
        mHandler.removeCallbacks(mLocateRunnable);
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        // null tells a late interval reply to do nothing.
        mLocationClient = null;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(LOG_NOTIFICATION_ID);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
