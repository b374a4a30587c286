/*
 * Marker event with no data; receivers react to its type alone.
 */
package com.veltatra.manager.Bean.event;

/**
 * 刷新常用工作列表
 */
public class RefreshCommonWorkEvent implements IEvent {
    public RefreshCommonWorkEvent() {

    }

}
