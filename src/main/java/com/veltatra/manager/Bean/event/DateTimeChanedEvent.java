/*
 * Event object carrying a long time value that is fixed at construction and read back through its
 * getter.
 */
package com.veltatra.manager.Bean.event;

/**
 * 日期时间变更的事件,携带当前时间
 */
public class DateTimeChanedEvent {
    private long currentTime;

    public DateTimeChanedEvent(long currentTime) {
        this.currentTime = currentTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

}
