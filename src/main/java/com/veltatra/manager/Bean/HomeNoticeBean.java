package com.veltatra.manager.Bean;

/**
 * 首页公告 (getHomeNotice), JSON: id, title, time, isRead
 */
public class HomeNoticeBean {
    private String id;
    private String title;
    private String time;//发布时间
    private boolean isRead;//是否已读

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public boolean isRead() {
        return isRead;
    }
}
