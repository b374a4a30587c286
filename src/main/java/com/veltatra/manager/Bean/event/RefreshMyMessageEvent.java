/*
 * Marker event with no data; receivers react to its type alone.
 */
package com.veltatra.manager.Bean.event;

/**
 * 消息更新
 */
public class RefreshMyMessageEvent implements IEvent {
    public RefreshMyMessageEvent() {

    }

}
