package com.veltatra.manager.Bean.event;

/**
 * 扫描的事件
 */
public class ScanEvent implements IEvent {
}
