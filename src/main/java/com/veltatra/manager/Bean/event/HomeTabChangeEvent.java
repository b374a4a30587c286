/*
 * Event carrying an int tab index; getWorkTabEvent builds one with tab 1 through the private
 * factory, and the index cannot change after construction.
 */
package com.veltatra.manager.Bean.event;

/**
 * Home Tab 的 切换
 */
public class HomeTabChangeEvent implements IEvent {

    public HomeTabChangeEvent(int tab) {
        this.tab = tab;
    }

    public static HomeTabChangeEvent getWorkTabEvent() {
        return getCommTabEvent(1);
    }

    private static HomeTabChangeEvent getCommTabEvent(int tab) {
        return new HomeTabChangeEvent(tab);
    }

    private int tab;

    public int getTab() {
        return tab;
    }
}
