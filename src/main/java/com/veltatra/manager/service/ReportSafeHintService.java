/*
 * Reminds the user to report safe. On start it fetches the list of report-safe entries from the
 * server and keeps it in mReportSafeBeans. Once that list is non-empty, it registers a
 * DateTimeChangedReceiver for the ACTION_TIME_TICK broadcast. Because onEvent takes Object, it
 * receives every EventBus post. On a DateTimeChanedEvent it picks one due entry and tells the
 * server; on success it marks the entry reminded, shows a dialog over the top activity and starts
 * vibration and the default sound. A SyncReportSafesEvent refetches the list, and the service
 * stops itself when a fetch returns nothing or the list is empty at a tick.
 */
package com.veltatra.manager.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.google.gson.Gson;
import com.vondear.rxtool.RxDataTool;
import com.veltatra.manager.App;
import com.veltatra.manager.Bean.ReportSafeBean;
import com.veltatra.manager.Bean.event.DateTimeChanedEvent;
import com.veltatra.manager.Bean.event.SyncReportSafesEvent;
import com.veltatra.manager.Bean.jsondata.BaseJsonData;
import com.veltatra.manager.Bean.jsondata.DataReportSafes;
import com.veltatra.manager.base.ActivityManager;
import com.veltatra.manager.network.config.HttpConfig;
import com.veltatra.manager.network.rx.ResultExceptionUtil;
import com.veltatra.manager.network.rx.RetrofitClient;
import com.veltatra.manager.network.rx.RxCallBack;
import com.veltatra.manager.network.rx.RxUtils;
import com.veltatra.manager.receiver.DateTimeChangedReceiver;
import com.veltatra.manager.util.SystemUtil;
import com.veltatra.manager.weigit.CommMessageDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 报平安提示服务
 */
public class ReportSafeHintService extends Service {
    private static final String TAG = "ReportSafeHintService";
    /**
     * 30 minutes in milliseconds (1000 * 60 * 30 = 1,800,000), the longest an entry's hint time
     * may lie behind a tick for that tick to pick it.
     */
    private static final long HINT_DURATION = 1000 * 60 * 30;
    private DateTimeChangedReceiver mDateTimeChangedReceiver;
    /**
     * Entries from the last fetch that returned data; null until then. Only a fetch with a
     * non-empty list replaces it, and the reminded flag is set on these same objects.
     */
    private List<ReportSafeBean> mReportSafeBeans;
    /**
     * Id of the entry whose reminder request was sent last; the success callback uses it to find
     * which entry to mark.
     */
    private String mCurrentHintId;

    public static void start() {
        App.getInstance().startService(new Intent(App.getInstance(), ReportSafeHintService.class));
    }

    public static void stop() {
        App.getInstance().stopService(new Intent(App.getInstance(), ReportSafeHintService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before the first fetch so that ticks and SyncReportSafesEvent reach onEvent
        // for the whole life of the service; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command refetches the list, including a repeat start() on a service that is
        // already running.
        syncReportSafes();
        return super.onStartCommand(intent, flags, startId);
    }

    private void syncReportSafes() {
        // The list endpoint takes an empty JSON object as its body.
        RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, "{}");
        RetrofitClient.getInstance().postAsync(DataReportSafes.class, HttpConfig.RequestUrl.getReportSafes(), body)
                .subscribe(RxUtils.getDefaultSubscriber((new RxCallBack<DataReportSafes>() {
                    @Override
                    public void onSucessed(DataReportSafes dataReportSafes) {
                        if (dataReportSafes != null && dataReportSafes.isSuccess() && !RxDataTool.isEmpty(dataReportSafes.getData())) {
                            mReportSafeBeans = dataReportSafes.getData();
                            // The null check keeps a refetch from registering the tick receiver a
                            // second time; it stays registered until onDestroy.
                            if (mDateTimeChangedReceiver == null) {
                                mDateTimeChangedReceiver = new DateTimeChangedReceiver();
                                registerReceiver(mDateTimeChangedReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
                            }
                        } else {
                            // A null reply, a reply not marked successful or an empty list ends
                            // the service.
                            stopSelf();
                        }
                    }

                    @Override
                    public void onFailed(ResultExceptionUtil.ResponseThrowable e) {

                    }
                })));
    }

    @Override
    public void onDestroy() {
        // The receiver only exists after a fetch that returned data, so it may never have been
        // registered.
        if (mDateTimeChangedReceiver != null) {
            unregisterReceiver(mDateTimeChangedReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof DateTimeChanedEvent) {
            // With nothing left to check, for example a tick before any list was stored, the
            // service ends.
            if (RxDataTool.isEmpty(mReportSafeBeans)) {
                stopSelf();
                return;
            }
            long currentTime = ((DateTimeChanedEvent) event).getCurrentTime();
            ReportSafeBean item = null;
            // Takes the first bean that is neither reported nor reminded and whose hint time the
            // current time has passed by at most 30 min: for a 10:00 hint, ticks after 10:00 up to
            // 10:30 match. At most one reminder is sent per tick.
            for (ReportSafeBean bean : mReportSafeBeans) {
                //没有报平安 & 当前时间大于提示时间 & 未提醒
                if (!bean.isReportedSafe() && (currentTime - bean.getReportSafeHintTime() > 0)
                        && currentTime - bean.getReportSafeHintTime() <= HINT_DURATION && !bean.isRemind()) {
                    item = bean;
                    break;
                }
            }
            if (item == null) {
                return;
            }
            // Recorded before the request so the callback can find the entry by id.
            mCurrentHintId = item.getId();
            Map<String, String> map = new HashMap<>(1);
            map.put("id", item.getId());
            RequestBody body = RequestBody.create(HttpConfig.JsonMediaType, new Gson().toJson(map));
            RetrofitClient.getInstance().postAsync(BaseJsonData.class, HttpConfig.RequestUrl.remindYesOrNo(), body)
                    .subscribe(RxUtils.getDefaultSubscriber((new RxCallBack<BaseJsonData>() {
                        @Override
                        public void onSucessed(BaseJsonData baseJsonData) {
                            if (baseJsonData != null && baseJsonData.isSuccess()) {
                                // Marking the entry makes the !isRemind() test skip it on later
                                // ticks. If the request fails, the entry stays unmarked and a
                                // later tick inside its 30-minute window picks it again.
                                for (ReportSafeBean bean : mReportSafeBeans) {
                                    if (bean.getId().equals(mCurrentHintId)) {
                                        bean.setHasRemind();
                                        break;
                                    }
                                }
                                // With no activity on top no dialog appears, yet the vibration and
                                // sound below still start.
                                Activity lastActivity = ActivityManager.getInstance().getLastActivity();
                                if (lastActivity != null) {
                                    new CommMessageDialog(lastActivity)
                                            .setTitle("报平安提示")
                                            .setMessage("当前时段还未报平安，请报平安。")
                                            .setCancel(false)
                                            .setOnPositiveClickListener(() -> {
                                                // The positive button is the only place in this
                                                // class that stops the vibration and sound.
                                                SystemUtil.closeVibrate();
                                                SystemUtil.stopDefaultMediaPlayer();
                                            })
                                            .show();
                                }
                                SystemUtil.playVibrate(App.getInstance(), false);
                                SystemUtil.startDefaultMediaPlayer(App.getInstance());
                            }
                        }

                        @Override
                        public void onFailed(ResultExceptionUtil.ResponseThrowable e) {

                        }
                    })));
        } else if (event instanceof SyncReportSafesEvent) {
            // Refetches on request; a non-empty reply replaces the stored list.
            syncReportSafes();
        }
    }
}
