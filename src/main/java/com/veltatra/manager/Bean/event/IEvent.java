package com.veltatra.manager.Bean.event;

/**
 * 事件接口, 使用接口来区分不同的事件
 */
public interface IEvent {
    
}
