/*
 * Marker event with no data; receivers react to its type alone.
 */
package com.veltatra.manager.Bean.event;

/**
 * 刷新公告消息列表
 */
public class RefreshNoticeEvent implements IEvent {

    public RefreshNoticeEvent() {
        
    }

}
