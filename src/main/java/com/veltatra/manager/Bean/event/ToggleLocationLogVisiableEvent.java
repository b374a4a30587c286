package com.veltatra.manager.Bean.event;

/**
 * 地图界面切换控制GPS轨迹显示隐藏
 */
public class ToggleLocationLogVisiableEvent {
}
