package com.veltatra.manager.Bean.event;

/**
 * 消息同步
 */
public class SyncReportSafesEvent {
}
