package com.veltatra.manager.Bean.event;

/**
 * 检查版本的事件
 */
public class CheckVersionEvent implements IEvent {
}
