package com.veltatra.manager.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veltatra.manager.Bean.event.DateTimeChanedEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.HashSet;
import java.util.Set;

/**
 * 系统每分钟的时间广播(ACTION_TIME_TICK)，转成DateTimeChanedEvent
 */
public class DateTimeChangedReceiver extends BroadcastReceiver {
    /**
     * Receivers that got the current tick. ReportSafeHintService and RestEndHintService each
     * register their own receiver and each of them gets every tick, so only the first one to get a
     * tick posts it and each service acts once per tick. A receiver getting a tick again means a
     * new tick.
     */
    private static final Set<DateTimeChangedReceiver> sTickReceivers = new HashSet<>();

    public DateTimeChangedReceiver() {
        // Receivers of stopped services stay in the set; a new one starts afresh so that its
        // first tick is posted.
        sTickReceivers.clear();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (sTickReceivers.contains(this)) {
            sTickReceivers.clear();
        }
        boolean first = sTickReceivers.isEmpty();
        sTickReceivers.add(this);
        if (first) {
            EventBus.getDefault().post(new DateTimeChanedEvent(System.currentTimeMillis()));
        }
    }
}
